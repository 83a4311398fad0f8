/*
 * Checks that CommonFunction's location helpers take the device's last known GPS fix,
 * reverse-geocode it and return fields of the address found, or null when the geocoder finds
 * nothing. The test gives Robolectric's LocationManager shadow a fix. It then points the static
 * PlaceGeocoder fields at that same fix and an Address before it calls each helper. Moving the
 * shadow's point to a fresh Location afterwards makes every lookup miss.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.PlaceGeocoder.class)
public class LocationTest {

    /**
     * Robolectric's own Geocoder shadow keeps its answer per Geocoder, and CommonFunction makes a new one
     * for every call; this one answers every Geocoder, and only for the point the device is at.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so every Geocoder instance the helpers create sees the same point and address.
         * Both fields must be set before any helper runs, because getFromLocation reads at's
         * coordinates.
         */
        static Location at;
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Compares with exact double equality, so 26.9124 and 75.7873 match only if the
            // coordinates reach here unchanged. Any other point, such as the 0,0 of a new
            // Location, gets an empty list. maxResults is not used.
            return latitude == at.getLatitude() && longitude == at.getLongitude()
                    ? Collections.singletonList(place) : new ArrayList<Address>();
        }
    }

    @Test
    public void locationHelpersNameThePlaceOfTheLastKnownLocation() {
        Context app = RuntimeEnvironment.getApplication();
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(26.9124);
        gps.setLongitude(75.7873);
        // Robolectric's shadow returns this fix from getLastKnownLocation for the GPS provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        Address address = new Address(Locale.getDefault());
        address.setCountryName("India");
        address.setLocality("Jaipur");
        address.setSubLocality("Civil Lines");
        address.setAddressLine(0, "12 Market Road");
        address.setAddressLine(1, "Near Clock Tower");
        address.setAddressLine(2, "Civil Lines, Jaipur 302001");
        PlaceGeocoder.at = gps;
        PlaceGeocoder.place = address;

        assertEquals("India", CommonFunction.CountryName(app));
        assertEquals("Jaipur", CommonFunction.CityName(app));
        assertEquals("Civil Lines", CommonFunction.SubLocality(app));
        assertEquals("Near Clock Tower", CommonFunction.addressLine1(app));
        assertEquals("Civil Lines, Jaipur 302001", CommonFunction.addressLine2(app));

        // a place the geocoder has no address for
        PlaceGeocoder.at = new Location(LocationManager.GPS_PROVIDER);
        // A new Location sits at 0,0 while the fix is still at Jaipur, so the shadow answers an
        // empty list and each helper is expected to return null.
        assertNull(CommonFunction.CountryName(app));
        assertNull(CommonFunction.CityName(app));
        assertNull(CommonFunction.SubLocality(app));
        assertNull(CommonFunction.addressLine1(app));
        assertNull(CommonFunction.addressLine2(app));
    }
}
