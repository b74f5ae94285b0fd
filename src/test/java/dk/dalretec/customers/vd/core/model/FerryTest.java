/*
 * Builds ferries from JSON whose departure times are given in minutes from now. It checks which
 * departure counts as next and whether the ferry is all OK. It also checks that a ferry and stored
 * entities keep their departures and row ids through a Parcel. ferry() turns minutes into absolute
 * times and next() turns them back, so each assertion reads as a status plus minutes.
 */
package dk.dalretec.customers.vd.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.dalretec.customers.vd.nordjylland.Host;

/**
 * A ferry's departures: which is the next one, and whether the ferry is all OK (no trouble within 24 hours); and what
 * the stored items keep when they are passed on as a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class FerryTest {

    @Rule
    public Host host = new Host();

    /**
     * setDataPosition(0) rewinds, so the read starts at the value just written; recycle returns
     * the Parcel to the pool.
     */
    private static <T extends Parcelable> T parcelled(T entity) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(entity, 0);
        parcel.setDataPosition(0);
        T copy = parcel.readParcelable(entity.getClass().getClassLoader());
        parcel.recycle();
        return copy;
    }

    /**
     * The arguments alternate a status code and minutes from now; the minutes must be Integer for
     * the cast.
     */
    private static Ferry ferry(Object... statusAndMinutes) throws Exception {
        JSONArray departures = new JSONArray();
        for (int i = 0; i < statusAndMinutes.length; i += 2) {
            departures.put(new JSONObject().put("statusCode", statusAndMinutes[i])
                    .put("departureTime", System.currentTimeMillis() + 60000L * (Integer) statusAndMinutes[i + 1]));
        }
        return new Ferry().buildFromJSON(new JSONObject().put("ferryLine", "Hals - Egense").put("departures", departures));
    }

    private static String next(Ferry ferry) {
        FerryDeparture next = ferry.getNextDeparture();
        // The result is rounded because milliseconds pass between building and checking: 20
        // minutes ahead measures about 19.99 and rounds to 20.
        return next == null ? null : next.getStatusCode() + " " + Math.round((next.getDepartureTime().getTime() - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void theNextDepartureIsTheFirstNotGoneAndOnlyTroubleWithinADayCounts() throws Exception {
        // DELAYED ten minutes ago has gone, so the next departure is normal at 20. CANCELLED lies
        // 25 hours out, beyond the day, so the ferry is still all OK.
        Ferry ferry = ferry("DELAYED", -10, "normal", 20, "CANCELLED", 25 * 60);
        assertEquals("normal 20", next(ferry));
        assertEquals(true, ferry.isAllOk());

        ferry = ferry("NORMAL", -5, "NORESERVATION", 23 * 60, "NORMAL", 24 * 60 + 30);
        // 23 × 60 = 1380 minutes; NORESERVATION within the day makes the ferry not OK, while the
        // past NORMAL is skipped.
        assertEquals("NORESERVATION 1380", next(ferry));
        assertEquals(false, ferry.isAllOk());

        ferry = ferry("NORMAL", -30);
        // The only departure has gone: there is no next one, and nothing falls within the day.
        assertNull(next(ferry));
        assertEquals(true, ferry.isAllOk());
    }

    @Test
    public void aParcelledFerryStillHasItsDepartures() throws Exception {
        assertEquals("DELAYED 20", next(parcelled(ferry("DELAYED", 20))));
    }

    @Test
    public void aStoredItemPassedOnAsAParcelIsSavedIntoItsOwnRow() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (AbstractEntity<?> entity : new AbstractEntity<?>[] { new Bridge(), new WebCam(), new Metro() }) {
            // The insert's Uri ends with the new row id, which becomes the entity's id. The copy
            // must carry it, so the update by _id hits exactly one row.
            entity.setId(Long.valueOf(resolver.insert(entity.getContentUri(), entity.getContentValues()).getLastPathSegment()));
            AbstractEntity<?> copy = (AbstractEntity<?>) parcelled((Parcelable) entity);
            assertEquals(entity.getEntityName(), 1,
                    resolver.update(copy.getContentUri(), copy.getContentValues(), BaseColumns._ID + "=" + copy.getId(), null));
        }
    }
}
