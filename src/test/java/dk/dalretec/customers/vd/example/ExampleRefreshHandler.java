/*
 * Fills the core refresh handler's lists for the example region: five jobs go in the one-minute
 * list and four in the five-minute list, and the startup list then gets all nine. The lists are
 * filled in the constructor, right after the super call, so the handler is complete as soon as it
 * is built.
 */
package dk.dalretec.customers.vd.example;

import android.content.Context;

import dk.dalretec.customers.vd.core.service.RefreshHandler;

/** The example region's refresh lists: the core jobs that no Nordjylland screen shows. */
public class ExampleRefreshHandler extends RefreshHandler {

    public ExampleRefreshHandler(Context ctx) {
        super(ctx);
        oneMinuteIntents.add(getWindIntent());
        oneMinuteIntents.add(getTemperatureIntent());
        oneMinuteIntents.add(getWinterAreaIntent());
        oneMinuteIntents.add(getTrimIntent());
        oneMinuteIntents.add(getTwitterRunnerIntent());
        fiveMinuteIntents.add(getFerryIntent());
        fiveMinuteIntents.add(getSTrainIntent(PublicTransportArea.HOVEDSTADEN));
        fiveMinuteIntents.add(getMetroIntent(PublicTransportArea.HOVEDSTADEN));
        fiveMinuteIntents.add(getLocalTrainIntent(PublicTransportArea.NORDJYLLAND));
        // The startup list copies both lists only after they are filled; copied any earlier, it
        // would miss the jobs added later.
        startupIntents.addAll(oneMinuteIntents);
        startupIntents.addAll(fiveMinuteIntents);
    }
}
