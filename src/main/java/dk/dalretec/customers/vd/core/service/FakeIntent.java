/*
 * Holds an int id plus one optional argument, chosen by the constructor used: a download flag, an
 * area string or a RefreshHandler.PublicTransportArea. Fields not set stay null or false.
 */
package dk.dalretec.customers.vd.core.service;

/*
* Fake intent
*/
class FakeIntent {
    int id;
    boolean doDownload = false;
    String areaP4;
    RefreshHandler.PublicTransportArea area;

    FakeIntent(int id, String areaP4) {
        this.id = id;
        this.areaP4 = areaP4;
    }

    FakeIntent(int id, boolean doDownload) {
        this.id = id;
        this.doDownload = doDownload;
    }

    FakeIntent(int id) {
        this.id = id;
        this.doDownload = false;
    }

    FakeIntent(int id, RefreshHandler.PublicTransportArea area) {
        this.id = id;
        this.area = area;
        this.doDownload = false;
    }
}
