package dk.dalretec.customers.vd.core.fragments;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The platform Geocoder as the tests answer it (@Config(shadows = TestGeocoder.class)): a few Danish addresses, found
 * by a word of their name or as the one within 0.1 degree of a point; Havnegade 1 in Frederikshavn is found twice, at
 * two points, as a geocoder may answer. Robolectric's own ShadowGeocoder answers only
 * what a test sets on one Geocoder object, and its synchronous name lookup waits for a service and times out; the
 * app makes a new Geocoder for each lookup and looks names up synchronously.
 */
@Implements(Geocoder.class)
public class TestGeocoder {

    static final Address AALBORG = address("Boulevarden 1", "9000 Aalborg", 57.0480, 9.9187);
    static final Address HJOERRING = address("Østergade 1", "9800 Hjørring", 57.4580, 9.9830);
    static final Address FREDERIKSHAVN = address("Havnegade 1", "9900 Frederikshavn", 57.4400, 10.5400);
    static final Address FREDERIKSHAVN_AGAIN = address("Havnegade 1", "9900 Frederikshavn", 57.4410, 10.5390);
    static final Address SKAGEN = address("Havnegade 1", "9990 Skagen", 57.7200, 10.5900);

    static Address address(String street, String city, double latitude, double longitude) {
        Address address = new Address(new Locale("da"));
        address.setAddressLine(0, street);
        address.setAddressLine(1, city);
        address.setCountryCode("DK");
        address.setCountryName("Danmark");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address address : new Address[] { AALBORG, HJOERRING, FREDERIKSHAVN, FREDERIKSHAVN_AGAIN, SKAGEN }) {
            String text = (address.getAddressLine(0) + " " + address.getAddressLine(1)).toLowerCase();
            if (found.size() < maxResults && text.contains(name.split("[ ,]")[0].toLowerCase())) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address address : new Address[] { AALBORG, HJOERRING, FREDERIKSHAVN, FREDERIKSHAVN_AGAIN, SKAGEN }) {
            if (found.size() < maxResults && Math.abs(address.getLatitude() - latitude) < 0.1
                    && Math.abs(address.getLongitude() - longitude) < 0.1) {
                found.add(address);
            }
        }
        return found;
    }
}
