package com.velvotia.serveturelibrary.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Class that handles necessary operations on device GPS location, such as calculating distance
 * from one location to another, saving users location to shared prefs for later use, etc
 */
public class LocationUtil {

    /**
     * Check if we have a permission to access device location
     *
     * @param context Interface to application environment
     * @return true if fine or coarse location permission is granted, otherwise - false
     */
    public static boolean checkLocationPermission(Context context) {
        // A null context counts as no permission. Either fine or coarse permission is enough.
        if (context == null) {
            return false;
        }
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkLocationServices(Context context) {
        // Unlike checkLocationPermission, this throws when context is null.
        LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        return LocationManagerCompat.isLocationEnabled(manager);
    }

    /**
     * Shows alert dialog with request for enabling location services
     *
     * @param context Activity that will trigger settings screen if needed
     */
    public static void showLocationServicesNotEnabledDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Enable Location")
                .setMessage("Please enable location in Settings.")
                .setPositiveButton("OK", (dialog, which) -> {
                    // The dialog offers only OK, which opens the system location settings.
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }).create().show();
    }


    public static void navigateToAppSettings(Context context) {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI selects this app's details page in system settings.
        i.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(i);

    }

    /**
     * Calculates distance between two sets of location coordinates
     *
     * @param lat1 Latitude of 1st location
     * @param lng1 Longitude of 1st location
     * @param lat2 Latitude of 2nd location
     * @param lng2 Longitude of 2nd location
     * @return distance between these two locations
     */
    public static int distanceBetweenLocationsInMeters(double lat1, double lng1, double lat2, double lng2) {

        // The provider name is left empty because distanceTo only uses the coordinates.
        Location start = new Location("");
        start.setLatitude(lat1);
        start.setLongitude(lng1);

        Location end = new Location("");
        end.setLatitude(lat2);
        end.setLongitude(lng2);

        double distance = start.distanceTo(end);

        // The distance is truncated, not rounded: 1234.9 m becomes 1234.
        return (int) distance;
    }

    /**
     * Extracts coordinates from current location and saves them in shared preferences
     *
     * @param location New location containing data to be saved to storage
     */
    public static void saveUserLocation(Location location) {
        // Stored through putDoubleValueWithKey as floats, so the values read back are less precise
        // than the fix.
        DataManager.putDoubleValueWithKey("lastLat", location.getLatitude());
        DataManager.putDoubleValueWithKey("lastLon", location.getLongitude());
    }

    /**
     * Retrieves last saved user location
     *
     * @return last saved user location (if any); otherwise - default coordinate values
     */
    public static LatLng getUserLocation() {
        // Before any save, both values read 0.0, so the result is LatLng(0, 0) rather than null.
        double lastLat = DataManager.doubleValueWithKey("lastLat");
        double lastLon = DataManager.doubleValueWithKey("lastLon");
        return new LatLng(lastLat, lastLon);
    }

    /**
     * Rounds user coordination to given decimal places number
     *
     * @param value  Value to round
     * @param places Number of decimals to truncate coordinates to
     * @return Rounded value
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        // new BigDecimal(double) keeps the exact binary value, so HALF_UP can round down at
        // apparent halves. For example, round(2.675, 2) returns 2.67.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Calculates miles from meters
     *
     * @param meters Current amount of meters
     * @return Converted amount of miles
     */
    public static double meterToMile(double meters) {
        // This factor and 1609.34 in mileToMeter are not exact inverses: meterToMile(1609.34) is
        // about 0.9999975.
        return meters * 0.000621371192;
    }

    /**
     * Calculates meters from miles
     *
     * @param miles Current amount of miles
     * @return Converted amount of meters
     */
    public static double mileToMeter(double miles) {
        return miles * 1609.34;
    }
}
