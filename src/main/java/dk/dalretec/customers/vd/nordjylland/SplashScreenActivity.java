/*
 * Adds the Nordjylland area to the bundled areas that the base activity returns, keeping every
 * entry already in that list.
 */
package dk.dalretec.customers.vd.nordjylland;

import dk.dalretec.customers.vd.core.model.Area;

import java.util.ArrayList;

public class SplashScreenActivity extends dk.dalretec.customers.vd.core.SplashScreenActivity
{
    @Override
    protected ArrayList<Area> getBundledAreas()
    {
        ArrayList<Area> areas = super.getBundledAreas();

        Area nordjylland = new Area();
        nordjylland.setName("Nordjylland");
        nordjylland.setLatitude1(56.333501);
        nordjylland.setLongitude1(8.421325);
        nordjylland.setLatitude2(58.072986);
        nordjylland.setLongitude2(10.692434);
        // The filename field holds the drawable's resource id as a decimal string, not the name of
        // a file.
        nordjylland.setFilename(String.valueOf(R.drawable.nordjylland_area));
        areas.add(nordjylland);

        return areas;
    }
}
