package dk.dalretec.customers.vd.example;

import dk.dalretec.customers.vd.core.service.RefreshHandler;
import dk.dalretec.customers.vd.nordjylland.NordjyllandApplication;

/** The example region's application: the Nordjylland one with the example's refresh lists. Tests name it in @Config. */
public class ExampleApplication extends NordjyllandApplication {

    @Override
    protected RefreshHandler getRefreshHandler() {
        return new ExampleRefreshHandler(this);
    }
}
