package dk.dalretec.customers.vd.core.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.dalretec.customers.vd.core.content.map.MapSection;

import java.util.List;

/**
 * One tab per map section, titled with the section's title. All sections share the one map of
 * ContentFragment, which swaps the overlays when the page changes, so each page is an empty view
 * that leaves the map usable.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<MapSection> mapSections;

    public SectionsPagerAdapter(Context context, FragmentManager fm, List<MapSection> mapSections) {
        super(fm);
        this.mapSections = mapSections;
    }

    @Override
    public Fragment getItem(int position) {
        return new SectionFragment();
    }

    @Override
    public int getCount() {
        return mapSections != null ? mapSections.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mapSections.get(position).getTitle();
    }

    /**
     * An empty, transparent page (a plain View takes no clicks).
     */
    public static class SectionFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }
}
