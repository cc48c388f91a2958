package com.velvotia.vertical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.vertical.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import stubs.server.StandInServer;

/**
 * Does the host's part for the app under Robolectric: runs the stand-in servers, points the app at
 * them, starts activities the way the system would when the app asks, and lets the main thread and
 * the network calls run until the screen settles.
 */
public class AppDriver {

    private static StandInServer server;

    /** Starts the stand-in servers once per test JVM and points the app's setting at them. */
    public static StandInServer startServers() throws java.io.IOException {
        return startServers(seed -> { });
    }

    /** As startServers(), the stand-in's seed first changed by the edit (once per test JVM, before the first start). */
    public static StandInServer startServers(java.util.function.Consumer<com.google.gson.JsonObject> edit) throws java.io.IOException {
        if (server == null) {
            com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(new String(
                    java.nio.file.Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8")).getAsJsonObject();
            edit.accept(seed);
            File data = File.createTempFile("data", ".json");
            data.deleteOnExit();
            java.nio.file.Files.write(data.toPath(), seed.toString().getBytes("UTF-8"));
            server = StandInServer.start(0, data);
            System.setProperty("vertical.standin", "http://127.0.0.1:" + server.getPort() + "/");
            // Drops a main-API client that an earlier test built before the setting was there.
            Server.setTestMode(false);
        }
        // Spinners report a selection as a device does: once, on layout, and only when it changed.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        return server;
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcher() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** From the launcher, the login select screen's Login button, then signs in; returns the screen the app opens. */
    public static Activity signIn(String username, String password) {
        Activity select = launch(launcher());
        select.findViewById(R.id.btn_login).performClick();
        Activity login = follow(select);
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return follow(login);
    }

    /** Starts the activity the intent names and follows every activity it opens until none is left to open. */
    public static Activity launch(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        return follow(controller.get());
    }

    /**
     * Runs the app and starts what the current activity asks for, and so on, until no activity has
     * been asked for within about ten seconds.
     */
    public static Activity follow(Activity activity) {
        Activity current = activity;
        for (int round = 0; round < 20; round++) {
            Intent next = null;
            for (int wait = 0; wait < 10 && next == null; wait++) {
                settle();
                next = shadowOf(current).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(current.getApplication()).getNextStartedActivity();
                }
            }
            if (next == null || next.getComponent() == null) {
                return current;
            }
            current = Robolectric.buildActivity(activityClass(next), parceled(next)).setup().get();
        }
        return current;
    }

    /**
     * The intent as the system hands it to the started activity: a copy that went through a
     * Parcel, so Parcelable and Serializable extras arrive as their parceled forms.
     */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Lets background work (network calls) finish and the main thread run what they posted. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run until the condition holds, for up to about twenty seconds. */
    public static void settleUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    /** The texts of the shown views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static Application servicesOf;
    private static final Map<String, IBinder> services = new HashMap<>();

    /**
     * The system's part of binding one of the app's services (robolectric.properties names it):
     * the first bind creates the service, and every bind gets the binder its onBind returned.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ServiceBinding extends ShadowContextImpl {

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            Application app = RuntimeEnvironment.getApplication();
            if (servicesOf != app) {
                servicesOf = app;
                services.clear();
            }
            if (intent.getComponent() != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.setupService(serviceClass(intent)).onBind(intent));
                }
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), services.get(name));
            }
            return super.bindService(intent, connection, flags);
        }
    }

    /**
     * Retrofit runs a call's callback on the main thread on a device and on the network thread on
     * a plain JVM; this gives it the device's main-thread executor (robolectric.properties names it).
     */
    @Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
    public static class MainThreadCallbacks {

        @Implementation
        protected Executor defaultCallbackExecutor() {
            Handler handler = new Handler(Looper.getMainLooper());
            return handler::post;
        }
    }

    /**
     * Play services' fused location, which a device provides and Robolectric has not (robolectric.properties
     * names it): the last fix is the platform's last known GPS fix.
     */
    @Implements(className = "com.google.android.gms.location.FusedLocationProviderClient", isInAndroidSdk = false)
    public static class PlayServicesLocation {

        @Implementation
        protected com.google.android.gms.tasks.Task<android.location.Location> getLastLocation() {
            android.location.LocationManager manager = (android.location.LocationManager)
                    RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
            return com.google.android.gms.tasks.Tasks.forResult(manager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
