/*
 * Application startup and app-wide hooks. onCreate deletes a stored zoom-table file once and
 * registers a lifecycle handler. It then stores the application context and package name in static
 * fields, which the static helpers below need, so they only work after onCreate. Next it sets up
 * Realm, ThreeTen, Places, DataManager, SessionManager and colors. It subscribes to event-bus
 * streams whose handlers create or delete shift reminders through ReminderHelper, and it registers
 * itself as the deep-link converter. The class also serves as BaseCallbacks, opening push dialogs
 * and the login screen.
 */
package com.velvotia.vertical;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.google.android.libraries.places.api.Places;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.velvotia.serveturelibrary.accessories.BaseCallbacks;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.DeletePreShiftRemindersEvent;
import com.velvotia.serveturelibrary.eventBus.provider.JobOrderCancelledProviderEvent;
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.model.EditProfileController;
import com.velvotia.serveturelibrary.util.ApplicationLifeCycleHandler;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.DeepLinkHandler;
import com.velvotia.vertical.activity.LoginActivity;
import com.velvotia.vertical.activity.PushDialogWrapperActivity;
import com.velvotia.vertical.push.NotificationFactory;
import com.velvotia.vertical.util.ReminderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class SipApplication extends MultiDexApplication implements BaseCallbacks, DeepLinkHandler.DeepLinkIntentConverter {

    /**
     * Name of the private preferences file used by putBoolValueWithKey and boolValueWithKey. It is
     * separate from the default preferences returned by getSharedPreferences.
     */
    static final String KEY = "velvotia-android";
    /**
     * Holds the application context from onCreate; every static helper below dereferences it.
     */
    private static Context context;
    private Uri newProfileImageUri;
    /**
     * Both ids are attached to every push-dialog intent and stay 0 until a setter runs. The
     * setters unbox an Integer, so passing null throws NullPointerException.
     */
    private static int currentRequestId;
    private static int currentJobInstanceId;

    static String packageName;

    /**
     * When false, createPushDialog does nothing.
     */
    public static boolean shouldShowNotification = true;

    private EditProfileController editProfileController;

    private ApplicationLifeCycleHandler applicationLifeCycleHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        //Deletes ZoomTables.data once; the "fixed" flag marks that it has been done.
        SharedPreferences prefs = getSharedPreferences("google_bug", Context.MODE_PRIVATE);
        // Only the presence of the key is checked, not its value. Deleting a file that does not
        // exist just returns false, so the flag is still written.
        if(!prefs.contains("fixed")){
            File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
            corruptedZoomTables.delete();
            prefs.edit().putBoolean("fixed", true).apply();
        }

        applicationLifeCycleHandler = new ApplicationLifeCycleHandler();
        registerActivityLifecycleCallbacks(applicationLifeCycleHandler);
        registerComponentCallbacks(applicationLifeCycleHandler);

        context = getApplicationContext();
        packageName = getPackageName();
        // Replaces RxJava's default handling of undeliverable errors, which would route them to
        // the thread's uncaught-exception handler, with printing the stack trace.
        RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);

        // Runs on every process start, so "IsDisplay" always begins as false in the KEY file.
        putBoolValueWithKey("IsDisplay", false);

        Realm.init(this);
        // With schema version 2, deleteRealmIfMigrationNeeded wipes the stored Realm when the
        // schema does not match instead of migrating it. UI-thread writes are allowed.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(2)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);

        AndroidThreeTen.init(this);

        // Places must be initialized with the API key before createClient is called.
        Places.initialize(getApplicationContext(), getString(R.string.geo_api_key));
        Places.createClient(this);

        // DataManager is set up before the subscriptions, and createPushDialog reads its flag.
        DataManager.Initialize(this);
        SessionManager.getInstance().init(context);
        ColorUtil.setPrimaryColor(ContextCompat.getColor(this, R.color.primary));
        ColorUtil.setUnselectedColor(ContextCompat.getColor(this, R.color.unselected_color));

        // The returned subscriptions are not stored, so they stay active for the life of the
        // process.
        subscribeOnSessionRefreshEvent();
        subscribeRemoveRequestEvent();
        subscribeDeletePreShiftRemindersEvent();
        subscribeOnRequestDetails();
        subscribeOnJobOrderCancelledProviderEvent();

        DeepLinkHandler.getInstance().init(this);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseApp.initializeApp(this);
    }

    /**
     * Loads the URI lazily from the default preferences the first time it is needed, then returns
     * the cached value.
     */
    public Uri getNewProfileImageUri() {
        if (newProfileImageUri == null && getSharedPreferences().contains("profile_image_uri")) {
            newProfileImageUri = Uri.parse(getSharedPreferences().getString("profile_image_uri", null));
        }

        return newProfileImageUri;
    }

    public void setCurrentJobInstanceId(Integer jobInstanceId) {
        currentJobInstanceId = jobInstanceId;
    }

    public void setCurrentRequestId(Integer requestId) {
        currentRequestId = requestId;
    }

    @Override
    public void createInAppPushMessage(String title, String message, Bundle bundle) {
        createPushDialog(title, message, bundle);
    }

    /**
     * Opens at most one dialog while DataManager's "IsDisplay" flag is set. Once it sets the flag,
     * later calls do nothing until the flag is false again. The bundle extras are copied first, so
     * the explicit title, message and id extras below overwrite any same-named keys. The title is
     * added only when it is non-empty, while the message is always added, even when null.
     */
    public static void createPushDialog(String title, String message, Bundle bundle) {
        Log.e("IsDisplay", DataManager.boolValueWithKey("IsDisplay") + "");
        if (!DataManager.boolValueWithKey("IsDisplay") && shouldShowNotification) {
            DataManager.putBoolValueWithKey("IsDisplay", true);

            Intent pushIntent = new Intent(context, PushDialogWrapperActivity.class);

            if (bundle != null) {
                pushIntent.putExtras(bundle);
            }

            // Needed to start an activity from the application context rather than from an
            // activity.
            pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (title != null && !title.isEmpty()) {
                pushIntent.putExtra("title", title);
            }
            pushIntent.putExtra("message", message);
            pushIntent.putExtra("current_job_instance_id", currentJobInstanceId);
            pushIntent.putExtra("current_request_id", currentRequestId);

            context.startActivity(pushIntent);
        }
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Together these flags clear the existing task, so the login screen becomes the only
        // activity and Back cannot return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putBoolValueWithKey(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // commit writes synchronously before it returns, so a read made straight after sees the
        // value.
        editor.commit();
    }

    public static boolean boolValueWithKey(String key){
        SharedPreferences pre = context.getSharedPreferences(KEY, MODE_PRIVATE);
        // A key that was never written reads as false.
        return pre.getBoolean(key,false);
    }

    public void setEditProfileController(EditProfileController editProfileController) {
        this.editProfileController = editProfileController;
    }

    public EditProfileController getEditProfileController() {
        return this.editProfileController;
    }

    /**
     * Checks if this is the application's first install.
     */
    public static boolean isFirstInstall() {
        // Two equal timestamps mean the package has not been updated since install. If the package
        // lookup fails, the method returns false.
        try {
            return context.getPackageManager()
                    .getPackageInfo(packageName, 0).firstInstallTime
                    ==
                    context.getPackageManager()
                            .getPackageInfo(packageName, 0).lastUpdateTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isInstallFromUpdate() {
        // This is the negation of isFirstInstall, except that both return false when the package
        // lookup fails.
        try {
            return context.getPackageManager()
                    .getPackageInfo(packageName, 0).firstInstallTime
                    !=
                    context.getPackageManager()
                            .getPackageInfo(packageName, 0).lastUpdateTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Intent createIntentFromDeepLink(Uri deepLink) {
        Map<String, String> dataMap = new HashMap<>();
        for (String key : deepLink.getQueryParameterNames()) {
            dataMap.put(key, deepLink.getQueryParameter(key));
        }

        Intent intent = NotificationFactory.createIntent(dataMap, this);

        String userId = deepLink.getQueryParameter("user_id");
        if (userId != null) {
            // A non-numeric user_id adds no userId extra.
            try {
                intent.putExtra("userId", Integer.valueOf(userId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String action = deepLink.getQueryParameter("action");
        if (action != null) {
            intent.putExtra("action", action);
        }

        intent.putExtra("deepLink", deepLink.toString());

        return intent;
    }

    /**
     * Runs on AsyncTask's background executor. Each session is sorted by the first rule that
     * matches. A future start with status 2 creates or updates the check-in/out and pre-shift
     * reminders. Status 1 at any time sets up check-in/out and a proximity alert. Status 7 deletes
     * all three. A past session with status 2 matches no branch and is left alone.
     */
    private void onAllShiftsRefreshed(SessionsUpdatedEvent SessionsUpdatedEvent) {
        AsyncTask.execute(()->{
            List<Request> sessions = SessionsUpdatedEvent.getRequests();

            for (int i = 0; i < sessions.size() ; i++) {
                Request session = sessions.get(i);

                if (session.getLocalRequestDateTime().isAfter(DateTime.now()) && session.getStatusType() == 2) {
                    ReminderHelper.createOrUpdateCheckInOutReminder(session, getContext());
                    ReminderHelper.createOrUpdatePreShiftReminder(session, getContext());
                }
                else if (session.getStatusType() == 1) {
                    ReminderHelper.createOrUpdateCheckInOutReminder(session, getContext());
                    ReminderHelper.setProximityAlert(session, getContext());
                }
                else if (session.getStatusType() == 7) {
                    ReminderHelper.deletePreShiftReminder(session, getContext());
                    ReminderHelper.deleteCheckInOutReminder(session, getContext());
                    ReminderHelper.deleteProximityAlert(session, getContext());
                }
            }
        });

    }

    /**
     * Handled on the main thread. Status 7 deletes all three reminder kinds. Any other status
     * creates or updates the pre-shift and check-in/out reminders but sets no proximity alert.
     */
    private void onRequestDetails(RequestUpdateEvent requestUpdateEvent) {
        Request request = requestUpdateEvent.getRequest();
        if (request.getStatusType() == 7) {
            ReminderHelper.deletePreShiftReminder(request, getContext());
            ReminderHelper.deleteProximityAlert(request, getContext());
            ReminderHelper.deleteCheckInOutReminder(request, getContext());
        }
        else {
            ReminderHelper.createOrUpdatePreShiftReminder(requestUpdateEvent.getRequest(), getContext());
            ReminderHelper.createOrUpdateCheckInOutReminder(requestUpdateEvent.getRequest(), getContext());
        }
    }

    private void subscribeOnRequestDetails(){
        // Subscribes on the io scheduler and delivers events on the main thread; errors are only
        // printed.
        EventBus.Companion.getInstance().getRequestUpdateEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onRequestDetails,
                        Throwable::printStackTrace
                );
    }

    private void subscribeOnSessionRefreshEvent(){
        EventBus.Companion.getInstance().getSessionUpdatedEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onAllShiftsRefreshed,
                        Throwable::printStackTrace
                );
    }

    private void subscribeDeletePreShiftRemindersEvent(){
        EventBus.Companion.getInstance().getDeletePreShiftRemindersEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onDeletePreShiftRemindersEvent,
                        Throwable::printStackTrace
                );
    }

    private void subscribeRemoveRequestEvent(){
        // Events from this stream are received and then ignored.
        EventBus.Companion.getInstance().getRemoveJobEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        event -> {},
                        Throwable::printStackTrace
                );
    }

    private void subscribeOnJobOrderCancelledProviderEvent(){
        EventBus.Companion.getInstance().getJobOrderCancelledProviderEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onJobOrderCancelledProviderEvent,
                        Throwable::printStackTrace
                );
    }

    /**
     * Runs on the main thread and removes all three reminder kinds for each cancelled request.
     */
    private void onJobOrderCancelledProviderEvent(JobOrderCancelledProviderEvent jobOrderCancelledProviderEvent){
        List<Request> requests = jobOrderCancelledProviderEvent.getRequests();
        for (Request request : requests) {
            ReminderHelper.deleteCheckInOutReminder(request, this);
            ReminderHelper.deleteProximityAlert(request, this);
            ReminderHelper.deletePreShiftReminder(request, this);
        }
    }

    /**
     * Removes only the pre-shift reminders, on AsyncTask's background executor.
     */
    private void onDeletePreShiftRemindersEvent(DeletePreShiftRemindersEvent deletePreShiftRemindersEvent) {
        AsyncTask.execute(()-> {
            List<Request> sessions = deletePreShiftRemindersEvent.sessions;

            for (int i = 0; i < sessions.size(); i++) {
                Request session = sessions.get(i);
                ReminderHelper.deletePreShiftReminder(session, getContext());
            }
        });
    }
}
