/*
 * Runs TrafficTask's download on the test thread against the Host server. It reads the stored
 * Traffic rows back as one line of syncIds in order, with a star on rows whose text starts with
 * Ryddet. Between fetches, tests change the server feed, local rows, the server's kept deletions
 * or its error state, then check the rows and the stored sync version. Other tests build an
 * AbstractEntityHandler directly to check the method and body it sends, saving with a sub-query,
 * status message replacement, addressing a row by id, and gzip reading in HttpUtil.
 */
package dk.dalretec.customers.vd.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.StatusMessage;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.nordjylland.Host;

/** The sync protocol as AbstractSyncEntityHandler keeps it, through TrafficTask against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public Host host = new Host();

    private String fetch() {
        Context context = RuntimeEnvironment.getApplication();
        // fetchFromURL runs on this thread, so the rows are settled when it returns.
        new TrafficTask(context, false).fetchFromURL();
        return rows();
    }

    private String rows() {
        String rows = "";
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Traffic.CONTENT_URI, new String[] { "syncId", "bodytext1" }, null, null, "syncId");
        while (cursor.moveToNext()) {
            rows += cursor.getString(0) + (cursor.getString(1).startsWith("Ryddet") ? "*" : "") + " ";
        }
        cursor.close();
        return rows.trim();
    }

    private void changeFirst() throws Exception {
        // The first feed item is copied, given the text Ryddet and put back under the same syncId,
        // which the server counts as a change.
        JSONObject first = new JSONObject(host.server.feed("traffic").items().get(0).toString());
        host.server.put("traffic", first.put("bodyText1", "Ryddet"));
    }

    private void dropLocally(String syncId) {
        RuntimeEnvironment.getApplication().getContentResolver().delete(Traffic.CONTENT_URI, "syncId=?", new String[] { syncId });
    }

    @Test
    public void theStoredVersionBringsOnlyWhatChangedSince() throws Exception {
        assertEquals("NJ-1001 NJ-1002 NJ-1003 NJ-1004 NJ-1005-A NJ-1005-B NJ-1006", fetch());
        // After the first fetch the stored version is 7, and one server change moves it to 8.
        assertEquals(7, App.getInstance().getSync("traffic").getSyncVersion());
        dropLocally("NJ-1002");
        changeFirst();
        // NJ-1002, dropped only locally, is not brought back, because the fetch asks for changes
        // since version 7; NJ-1001 gets its star.
        assertEquals("NJ-1001* NJ-1003 NJ-1004 NJ-1005-A NJ-1005-B NJ-1006", fetch());
        assertEquals(8, App.getInstance().getSync("traffic").getSyncVersion());
    }

    @Test
    public void deletionsAreAppliedAndAClientBehindForgottenDeletionsStartsOver() throws Exception {
        fetch();
        host.server.delete("traffic", "NJ-1003");
        // The server's deletion of NJ-1003 is applied to the local rows.
        assertEquals("NJ-1001 NJ-1002 NJ-1004 NJ-1005-A NJ-1005-B NJ-1006", fetch());
        dropLocally("NJ-1002");
        // With no deletions kept, the server cannot tell this client that NJ-1004 went, so the
        // client starts over. The full download brings NJ-1002 back and leaves NJ-1004 out.
        host.server.setDeletionsKept(0);
        host.server.delete("traffic", "NJ-1004");
        assertEquals("NJ-1001 NJ-1002 NJ-1005-A NJ-1005-B NJ-1006", fetch());
    }

    @Test
    public void aRowAddressedByItsIdIsTheOnlyOneUpdatedOrDeleted() throws Exception {
        fetch();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] firstTwo = { "NJ-1001", "NJ-1002" };
        ContentValues cleared = new ContentValues();
        cleared.put("bodytext1", "Ryddet");
        // The selection matches NJ-1001 and NJ-1002, but the id in the Uri limits the update and
        // delete to NJ-1002 alone.
        assertEquals(1, resolver.update(row("NJ-1002"), cleared, "syncId=? or syncId=?", firstTwo));
        assertEquals("NJ-1001 NJ-1002* NJ-1003 NJ-1004 NJ-1005-A NJ-1005-B NJ-1006", rows());
        assertEquals(1, resolver.delete(row("NJ-1002"), "syncId=? or syncId=?", firstTwo));
        assertEquals("NJ-1001 NJ-1003 NJ-1004 NJ-1005-A NJ-1005-B NJ-1006", rows());
    }

    private Uri row(String syncId) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Traffic.CONTENT_URI, new String[] { "_id" }, "syncId=?", new String[] { syncId }, null);
        // The row must exist; otherwise getLong on an empty cursor throws.
        cursor.moveToFirst();
        Uri row = ContentUris.withAppendedId(Traffic.CONTENT_URI, cursor.getLong(0));
        cursor.close();
        return row;
    }

    @Test
    public void aHandlerSendsItsMethodAndTheBodyItIsGiven() throws Exception {
        // Built with PUT, the handler's fetch must reach the server as a PUT to
        // traffic/json/synced.
        AbstractEntityHandler<Traffic> handler = handler(AbstractEntityHandler.HttpMethod.PUT, null);
        handler.fetchFromURL();
        assertTrue(host.server.requests().toString(), host.server.requests().contains("PUT /api/traffic/json/synced"));
        Map<String, String> device = new HashMap<String, String>();
        device.put("deviceId", App.getInstance().id());
        Context context = RuntimeEnvironment.getApplication();
        // Both calls POST a body to push/savearea with the device id as a parameter; area keys 1
        // and 2 show that each body arrived.
        handler.executeHttp(Constants.URLPREFIX + "push/savearea", device, null, "{\"areaId\":\"1\"}", "POST", context);
        handler.executeHttpGetArray(Constants.URLPREFIX + "push/savearea", device, null, "{\"areaId\":\"2\"}", "POST", context);
        assertEquals("[1, 2]", host.server.device(App.getInstance().id()).savedAreas.keySet().toString());
    }

    @Test
    public void aHandlerWithOnlyASubQueryKeepsEveryItem() throws Exception {
        JSONArray items = new JSONArray(host.server.feed("traffic").items().subList(0, 2).toString());
        // The two items are saved under a sub-query covering their syncIds, and both remain.
        handler(AbstractEntityHandler.HttpMethod.GET, "syncId like 'NJ-%'").saveJSONArray(items, null);
        assertEquals("NJ-1001 NJ-1002", rows());
    }

    /**
     * The anonymous subclass gives an empty parameter map and a fresh Traffic for each item read.
     */
    private AbstractEntityHandler<Traffic> handler(AbstractEntityHandler.HttpMethod method, String subQuery) {
        return new AbstractEntityHandler<Traffic>(RuntimeEnvironment.getApplication(), Constants.URLPREFIX + "traffic/json/synced", method,
                "entities", Traffic.CONTENT_URI, null, "SyncTest", subQuery, false) {
            @Override
            protected Map<String, String> getParameters() {
                return new HashMap<String, String>();
            }

            @Override
            public Traffic newInstance() {
                return new Traffic();
            }
        };
    }

    @Test
    public void statusMessagesOfTheListAreReplaced() throws Exception {
        fetch();
        // The first fetch brings one status message. After the server's list changes, only the new
        // one is left, since titles are joined with no separator.
        assertEquals("Trafikinformation", statusTitles());
        host.server.setStatusMessages("traffic", new JSONArray().put(new JSONObject().put("title", "Nedbrud").put("messageType", "ERROR")));
        fetch();
        assertEquals("Nedbrud", statusTitles());
    }

    private String statusTitles() {
        String titles = "";
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(StatusMessage.CONTENT_URI, null, "entityType=?", new String[] { "traffic" }, null);
        while (cursor.moveToNext()) {
            titles += new StatusMessage().buildFromCursor(cursor).getTitle();
        }
        cursor.close();
        return titles;
    }

    @Test
    public void aFailedDownloadKeepsTheRowsAndTheVersion() throws Exception {
        String rows = fetch();
        changeFirst();
        // A 500 answer and then a stopped server each leave the rows and version 7 as they were,
        // though a change waits on the server.
        host.server.setErrorStatus(500);
        assertEquals(rows, fetch());
        host.server.stop();
        assertEquals(rows, fetch());
        assertEquals(7, App.getInstance().getSync("traffic").getSyncVersion());
    }

    @Test
    public void aGzippedAnswerIsReadUnzipped() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write("{\"æøå\":1}".getBytes("UTF-8"));
        gzip.close();
        // The same method reads gzip bytes and plain bytes; æøå checks UTF-8 decoding after
        // unzipping.
        assertEquals("{\"æøå\":1}", new HttpUtil().convertStreamToString(new ByteArrayInputStream(zipped.toByteArray())));
        assertEquals("{}", new HttpUtil().convertStreamToString(new ByteArrayInputStream("{}".getBytes("UTF-8"))));
    }
}
