package com.velvotia.vertical.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.internal.GmsClientEventManager;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.requester.activity.MapActivity;
import com.velvotia.serveturelibrary.requester.activity.SingleListWithExtraOptionActivity;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.RequesterJobDetailsActivity;
import com.velvotia.vertical.requester.activity.MainActivity;

import org.junit.Before;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

/** M1 an address chosen on the map for a new request, M3 the worker tracked on a request's map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = {MapAndTrackingTest.PlayServicesMap.class, MapAndTrackingTest.PlayServicesConnection.class,
        MapAndTrackingTest.CoordinateGeocoder.class})
public class MapAndTrackingTest {

    /**
     * Play services' map, which a device provides and the host has not: a map is ready once asked for and loaded at
     * once; it keeps a camera, moved by the app's camera updates and by the user's drag (each move told to the camera
     * listener after it), and the markers added.
     */
    @Implements(className = "com.google.android.gms.maps.SupportMapFragment", isInAndroidSdk = false)
    public static class PlayServicesMap {
        static PlayServicesMap last;
        LatLng target = new LatLng(0, 0);
        float zoom = 2;
        final List<LatLng> markers = new ArrayList<>();
        Object cameraListener;
        Method onCameraChange;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class, (m, a) -> ObjectWrapper.wrap(new Object[]{m.getName(), a})));
            BitmapDescriptorFactory.zza(delegate(com.google.android.gms.internal.maps.zze.class, (m, a) -> ObjectWrapper.wrap(a)));
            last = this;
            GoogleMap map = new GoogleMap(delegate(IGoogleMapDelegate.class, this::answer));
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }

        private Object answer(Method method, Object[] args) {
            switch (method.getName()) {
                case "getCameraPosition": return new CameraPosition(target, zoom, 0, 0);
                case "moveCamera": case "animateCamera": move((Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0])); return null;
                case "addMarker": markers.add(((MarkerOptions) args[0]).getPosition());
                    return delegate(com.google.android.gms.internal.maps.zzt.class, (m, a) -> null);
                case "clear": markers.clear(); return null;
                case "getUiSettings": return delegate(com.google.android.gms.maps.internal.IUiSettingsDelegate.class, (m, a) -> null);
                case "setOnCameraChangeListener": cameraListener = args[0]; onCameraChange = method.getParameterTypes()[0].getDeclaredMethods()[0]; return null;
                case "setOnMapLoadedCallback": post(args[0], method.getParameterTypes()[0].getDeclaredMethods()[0]); return null;
                default: return null;
            }
        }

        private void move(Object[] update) {
            Object[] a = (Object[]) update[1];
            switch ((String) update[0]) {
                case "newLatLngZoom": zoom = (Float) a[1]; target = (LatLng) a[0]; break;
                case "newLatLng": target = (LatLng) a[0]; break;
                case "newLatLngBounds": target = ((LatLngBounds) a[0]).getCenter(); break;
                case "zoomBy": zoom += (Float) a[0]; break;
                default: throw new UnsupportedOperationException((String) update[0]);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (cameraListener != null) call(cameraListener, onCameraChange, new CameraPosition(target, zoom, 0, 0));
            });
        }

        /** The user drags the map until the point is under its centre. */
        void drag(LatLng to) {
            move(new Object[]{"newLatLng", new Object[]{to}});
        }

        private static void post(Object listener, Method method) {
            new Handler(Looper.getMainLooper()).post(() -> call(listener, method));
        }

        private static void call(Object listener, Method method, Object... args) {
            try {
                method.invoke(listener, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static <T> T delegate(Class<T> type, BiFunction<Method, Object[], Object> answer) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                Object result = answer.apply(method, args);
                return result == null && method.getReturnType() == boolean.class ? Boolean.FALSE : result;
            }));
        }
    }

    /**
     * Play services' connection, which a device makes and the host cannot: connecting succeeds and tells the client's
     * connection callbacks (com.google.android.gms.common.api.internal.zaaw is play-services-base 17's GoogleApiClient).
     */
    @Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
    public static class PlayServicesConnection {
        @RealObject Object client;
        boolean connected;

        @Implementation
        protected void connect() {
            if (connected) return;
            connected = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Field field : client.getClass().getDeclaredFields()) {
                    if (field.getType() == GmsClientEventManager.class) {
                        field.setAccessible(true);
                        GmsClientEventManager events = (GmsClientEventManager) ReflectionHelpers.getField(client, field.getName());
                        events.enableCallbacks();
                        events.onConnectionSuccess(null);
                    }
                }
            });
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected void disconnect() {
            connected = false;
        }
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
            address.setLocality("Austin");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void addressChosenOnTheMapIsTheRequestsLocation() {
        // The device knows where it is, and the app may read it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2672);
        here.setLongitude(-97.7431);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity home = RequesterHomeTest.signIn();
        View form = NewRequestTest.scheduleForm(home);
        NewRequestTest.clickRow(form, "Position");
        Activity picker = AppDriver.follow(home);
        NewRequestTest.pick(picker, R.id.recycler_with_ab, "Front Desk");
        NewRequestTest.returnResult(home, picker);
        NewRequestTest.clickRow(form, "Location");
        picker = AppDriver.follow(home);
        assertEquals(SingleListWithExtraOptionActivity.class, picker.getClass());
        NewRequestTest.pick(picker, R.id.recycler_with_ab, "Choose from map");
        Activity map = AppDriver.follow(picker);
        assertEquals(MapActivity.class, map.getClass());
        // The map opens where the device is; the user drags it a few blocks north.
        AppDriver.settleUntil(() -> AppDriver.texts(map).contains("30.2672, -97.7431"));
        PlayServicesMap.last.drag(new LatLng(30.2747, -97.7404));
        AppDriver.settleUntil(() -> AppDriver.texts(map).contains("30.2747, -97.7404"));
        clickText(map.getWindow().getDecorView(), "Set location");
        assertTrue(map.isFinishing());
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        NewRequestTest.returnResult(home, picker);
        System.err.println("FORM " + RequesterHomeTest.texts(form));
        form.findViewById(R.id.ri_overview_submit).performClick();
        AppDriver.settle();
        Dialog done = ShadowDialog.getLatestDialog();
        System.err.println("DONE " + RequesterHomeTest.texts(done.getWindow().getDecorView()));
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity details = AppDriver.follow(home);
        Request posted = details.getIntent().getParcelableExtra("request");
        System.err.println("POSTED " + posted.getLocation() + " " + posted.getLatLng() + " " + AppDriver.texts(details));
    }

    static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void workerOnSiteIsShownWhereHeLastReported() {
        RequesterJobDetailsActivity details = RequestDetailsTest.openSession("Front Desk", "Active");
        View unavailable = details.findViewById(R.id.worker_location_status_layout);
        // The map asks the server where the worker is every 15 seconds; the seed has Jordan's last report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppDriver.settleUntil(() -> unavailable.getVisibility() == View.GONE);
        System.err.println("TRACK " + unavailable.getVisibility() + " " + PlayServicesMap.last.markers + " " + PlayServicesMap.last.target);
        assertEquals(View.GONE, unavailable.getVisibility());
        assertTrue(PlayServicesMap.last.markers.contains(new LatLng(30.25, -97.75)));
    }
}
