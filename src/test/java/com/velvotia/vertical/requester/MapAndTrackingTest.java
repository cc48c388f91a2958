package com.velvotia.vertical.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.requester.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/** An address chosen on the map for a new request, the worker tracked on a request's map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = {MapAndTrackingTest.PlayServicesMap.class, MapAndTrackingTest.PlayServicesConnection.class,
        MapAndTrackingTest.CoordinateGeocoder.class})
public class MapAndTrackingTest {

    /** Play services' map, which a device provides: ready and loaded at once, it keeps the markers added and a camera,
     *  moved by camera updates and the user's drag and then told to the camera listener (via the library's delegates). */
    @Implements(className = "com.google.android.gms.maps.SupportMapFragment", isInAndroidSdk = false)
    public static class PlayServicesMap {
        static PlayServicesMap last;
        LatLng target = new LatLng(0, 0);
        float zoom = 2;
        final List<LatLng> markers = new java.util.ArrayList<>();
        Object cameraListener;
        String onCameraChange;

        @Implementation
        protected void getMapAsync(com.google.android.gms.maps.OnMapReadyCallback callback) {
            com.google.android.gms.maps.CameraUpdateFactory.zza(delegate(com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate.class,
                    (m, a) -> ObjectWrapper.wrap(new Object[]{m.getName(), a})));
            com.google.android.gms.maps.model.BitmapDescriptorFactory.zza(delegate(com.google.android.gms.internal.maps.zze.class, (m, a) -> ObjectWrapper.wrap(a)));
            last = this;
            GoogleMap map = new GoogleMap(delegate(com.google.android.gms.maps.internal.IGoogleMapDelegate.class, this::answer));
            post(() -> callback.onMapReady(map));
        }

        private Object answer(Method method, Object[] args) {
            switch (method.getName()) {
                case "moveCamera": case "animateCamera": move(ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0])); return null;
                case "addMarker": markers.add(((com.google.android.gms.maps.model.MarkerOptions) args[0]).getPosition());
                    return delegate(com.google.android.gms.internal.maps.zzt.class, (m, a) -> null);
                case "clear": markers.clear(); return null;
                case "getUiSettings": return delegate(com.google.android.gms.maps.internal.IUiSettingsDelegate.class, (m, a) -> null);
                case "setOnCameraChangeListener": cameraListener = args[0]; onCameraChange = listenerMethod(method); return null;
                case "setOnMapLoadedCallback": post(() -> ReflectionHelpers.callInstanceMethod(args[0], listenerMethod(method))); return null;
                default: return null;
            }
        }

        private void move(Object[] update) {  // {CameraUpdateFactory method, its arguments}
            Object[] a = (Object[]) update[1];
            switch ((String) update[0]) {
                case "newLatLngZoom": zoom = (Float) a[1]; target = (LatLng) a[0]; break;
                case "newLatLng": target = (LatLng) a[0]; break;
                case "newLatLngBounds": target = ((com.google.android.gms.maps.model.LatLngBounds) a[0]).getCenter(); break;
                default: throw new UnsupportedOperationException((String) update[0]);
            }
            post(() -> {
                if (cameraListener != null) ReflectionHelpers.callInstanceMethod(cameraListener, onCameraChange,
                        ReflectionHelpers.ClassParameter.from(CameraPosition.class, new CameraPosition(target, zoom, 0, 0)));
            });
        }

        private static String listenerMethod(Method setter) {  // a listener comes wrapped in a one-method interface
            return setter.getParameterTypes()[0].getDeclaredMethods()[0].getName();
        }

        void drag(LatLng to) {  // the user drags the map until the point is under its centre
            move(new Object[]{"newLatLng", new Object[]{to}});
        }

        private static <T> T delegate(Class<T> type, java.util.function.BiFunction<Method, Object[], Object> answer) {
            return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : answer.apply(method, args)));
        }
    }

    /** Play services' connection, which a device makes: it succeeds (zaaw is play-services-base 17's GoogleApiClient). */
    @Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
    public static class PlayServicesConnection {
        @RealObject Object client;
        boolean connected;

        @Implementation
        protected void connect() {
            if (connected) return;
            connected = true;
            com.google.android.gms.common.internal.GmsClientEventManager events = ReflectionHelpers.getField(client, "zags");
            events.enableCallbacks();
            post(() -> events.onConnectionSuccess(null));
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }
    }

    private static void post(Runnable runnable) {
        new android.os.Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The device's geocoding service (the host's part): a place is named by its coordinates. */
    @Implements(Geocoder.class)
    public static class CoordinateGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, String.format(Locale.US, "%.4f, %.4f", latitude, longitude));
            return java.util.Collections.singletonList(address);
        }
    }

    @Test
    public void addressChosenOnTheMapIsTheRequestsLocation() throws Exception {
        AppDriver.startServers();
        // The device knows where it is, and the app may read it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2672);
        here.setLongitude(-97.7431);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity home = RequesterHomeTest.signIn();
        View form = NewRequestTest.scheduleForm(home);
        NewRequestTest.choose(home, form, "Position", "Front Desk");
        NewRequestTest.clickRow(form, "Location");
        Activity locations = AppDriver.follow(home);
        NewRequestTest.pick(locations, R.id.recycler_with_ab, "Choose from map");
        Activity map = AppDriver.follow(locations);
        // The map opens where the device is; the user drags it a few blocks north and sets the location.
        AppDriver.settleUntil(() -> AppDriver.texts(map).contains("30.2672, -97.7431"));
        PlayServicesMap.last.drag(new LatLng(30.2747, -97.7404));
        AppDriver.settleUntil(() -> AppDriver.texts(map).contains("30.2747, -97.7404"));
        map.findViewById(R.id.request_button).performClick();
        shadowOf(locations).receiveResult(shadowOf(locations).getNextStartedActivityForResult().intent,
                shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        NewRequestTest.returnResult(home, locations);
        assertTrue(RequesterHomeTest.texts(form).contains("30.2747, -97.7404"));

        form.findViewById(R.id.ri_overview_submit).performClick();
        AppDriver.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Request posted = AppDriver.follow(home).getIntent().getParcelableExtra("request");
        assertEquals("30.2747, -97.7404", posted.getLocation());
        assertEquals(new LatLng(30.2747, -97.7404), posted.getLatLng());
    }

    @Test
    public void workerOnSiteIsShownWhereHeLastReported() throws Exception {
        AppDriver.startServers();
        Activity details = RequestDetailsTest.openSession("Front Desk", "Active");
        View unavailable = details.findViewById(R.id.worker_location_status_layout);
        // The map asks the server where the worker is every 15 seconds; the seed has Jordan's last report.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        AppDriver.settleUntil(() -> unavailable.getVisibility() == View.GONE);
        assertEquals(View.GONE, unavailable.getVisibility());
        assertTrue(PlayServicesMap.last.markers.contains(new LatLng(30.25, -97.75)));
    }
}
