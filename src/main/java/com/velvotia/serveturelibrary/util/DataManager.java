/*
 * Keeps app-wide static state and wraps reads and writes to the private "velvotia-android"
 * preferences file, the default preferences file, the Realm store of RealmRequest rows and two
 * Retrofit calls. Every preference helper and both server calls get their Context from the
 * BaseCallbacks held in screen. Initialize must therefore be called before any of them, or the
 * dereference of screen fails with a NullPointerException. Values written by one method feed
 * others. The "lastLat"/"lastLon" floats are sent by callSetCurrentLocationApi, the "silence"
 * timestamp drives the notification checks, and the "externalJobsLocation" JSON list is read back
 * and rewritten whole on each save. checkActiveRequests links the Realm store, the screen's
 * request list and refreshMySessions to open details for the earliest active request.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.accessories.BaseCallbacks;
import com.velvotia.serveturelibrary.jobsearch.model.RealmExternalJobLocation;
import com.velvotia.serveturelibrary.model.RealmRequest;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.model.response.RequestsResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static access point for the "velvotia-android" preferences file, the Realm request store and a
 * few server calls. Almost every method reaches the context through screen, so Initialize must run
 * first.
 */
public class DataManager {

    /**
     * Name of the private preferences file used by every keyed helper here. setNewProfileImageUri
     * and getSharedPreferences use the default preferences file instead, so values stored there
     * are not visible through these helpers.
     */
    public static final String KEY = "velvotia-android";
    /**
     * Set only by Initialize. Every Context lookup in this class dereferences it.
     */
    private static BaseCallbacks screen;
    private static String mKeyAttribute;
    /**
     * Adjusted by increaseStackCount and decreaseStackCount, and isOnScreen reports true while it
     * is above zero. It lives only in memory and starts at 0 with each process, unlike the
     * persisted "app_in_foreground_counter".
     */
    private static int currentStackCount;
    private static Uri newProfileImageUri;
    /**
     * Starts as an empty ConfigInfo and is replaced, never cleared, by setConfigInfo. Because it
     * is public, callers may also read or assign it directly.
     */
    public static ConfigInfo configInfo = new ConfigInfo();

    public static void Initialize(BaseCallbacks _screen) {
        screen = _screen;
    }

    public static BaseCallbacks getScreen() {
        return screen;
    }

    public static void setKeyAttribute(String keyAttribute) {
        mKeyAttribute = keyAttribute;
    }

    public static String getKeyAttribute() {
        return mKeyAttribute;
    }

    public static String stringValueWithKey(String key) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // A missing key yields the empty string, not null.
        return sharedPreferences.getString(key, "");
    }

    public static void putStringValueWithKey(String key, String value) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static Set<String> stringSetWithKey(String key, Set<String> defaultValue) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getStringSet(key, defaultValue);
    }

    public static void putStringSetWithKey(String key, Set<String> value) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public static boolean boolValueWithKey(String key) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // A missing key reads as false; the two-argument overload lets the caller choose another
        // default.
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean boolValueWithKey(String key, boolean init) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, init);
    }

    public static void putBoolValueWithKey(String key, boolean value) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putDoubleValueWithKey(String key, double value) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The value is narrowed to float before storing, so precision beyond about seven
        // significant digits is lost. For a coordinate near 45, that leaves roughly five reliable
        // decimals.
        editor.putFloat(key, (float)value);
        editor.apply();
    }

    public static double doubleValueWithKey(String key) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns the stored float widened to double, or 0.0 when the key is absent.
        return sharedPreferences.getFloat(key, 0.0f);
    }

    public static void putLongValueWithKey(String key, long value) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        // Uses commit rather than apply, so the write finishes synchronously on the calling thread
        // before the method returns.
        editor.commit();
    }

    public static long longValueWithKey(String key) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, 0);
    }

    public static void putIntegerValueWithKey(String key, int value) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(DataManager.KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int integerValueWithKey(String key) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(DataManager.KEY, Context.MODE_PRIVATE);
        // An absent key reads as 0, so the first increaseAppInForegroundCount call stores 1.
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Saves the user's answer to the fingerprint dialog
     *
     * @param myEnum
     */
    public static void putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage myEnum) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(DataManager.KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as the enum's toString, which getUserFingerPrintStage reads back through
        // Stage.toStage.
        editor.putString("fingerprint_user_stage", myEnum.toString());
        editor.apply();
    }

    public static void removeDataForKey(String key) {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void removeDataForKeyImmediately(String key){
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // commit blocks until the removal is written, whereas removeDataForKey's apply returns at
        // once and writes in the background.
        editor.commit();
    }

    public static FingerprintAuthenticationDialogFragment.Stage getUserFingerPrintStage() {
        SharedPreferences sharedPreferences = screen.getContext().getSharedPreferences(DataManager.KEY, Context.MODE_PRIVATE);
        // With nothing stored, the default is NOT_DECIDED's string, so the result is whatever
        // toStage returns for it.
        String stringStage = sharedPreferences.getString("fingerprint_user_stage", FingerprintAuthenticationDialogFragment.Stage.NOT_DECIDED.toString());
        return FingerprintAuthenticationDialogFragment.Stage.toStage(stringStage);
    }

    public static Context getContext(){
        return screen.getContext();
    }

    public static void setNewProfileImageUri(Uri uri){

        // The in-memory copy is kept next to the persisted string, and a null uri clears both.
        newProfileImageUri = uri;

        // Written to the default preferences file, not the KEY file, so
        // stringValueWithKey("profile_image_uri") does not see it.
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(newProfileImageUri != null) {
            editor.putString("profile_image_uri", newProfileImageUri.toString());
            editor.apply();
        }else{
            editor.remove("profile_image_uri");
            editor.apply();
        }

    }

    public static  String getTimeleftForNotifications(){
        Calendar cal = Calendar.getInstance();
        Date di2 = cal.getTime();
        // An absent "silence" key reads as 0, which is the epoch.
        Date di = new Date(longValueWithKey("silence"));
        // The span is the silence time minus now. Once the silence time has passed, the span is
        // negative and getDurationBreakdown throws IllegalArgumentException, so a valid result
        // exists only while isNotificationsAreDisabled is true.
        String dur = getDurationBreakdown(di.getTime() - di2.getTime());
        return dur;
    }

    public static boolean isNotificationsAreDisabled(){
        Calendar cal = Calendar.getInstance();
        Date di2 = cal.getTime();
        Date di = new Date(longValueWithKey("silence"));
        // True only while the current time is strictly before the stored "silence" instant. A
        // never-set key reads as the epoch and gives false.
        if(di2.before(di))
        {
            Log.d("notifications",  "Notifications are DISABLED!");
            return true;
        }
        return false;
    }

    public static  SharedPreferences getSharedPreferences(){
       return PreferenceManager.getDefaultSharedPreferences(screen.getContext());
    }


    public static void increaseStackCount() {
        currentStackCount++;
    }

    public static void increaseAppInForegroundCount(){
        int count = integerValueWithKey("app_in_foreground_counter");
        count++;
        putIntegerValueWithKey("app_in_foreground_counter", count);
    }

    public static void decreaseStackCount() {
        currentStackCount--;
    }

    public static boolean isOnScreen() {
        return currentStackCount > 0;
    }

    public static void callSetCurrentLocationApi() {

        // The coordinates come from the last saved "lastLat"/"lastLon" floats, which read as 0.0
        // when never saved.
        HashMap<String, Double> frameMap = new HashMap<>();
        double lat = DataManager.doubleValueWithKey("lastLat");
        double lon = DataManager.doubleValueWithKey("lastLon");

        frameMap.put("latitude", lat);
        frameMap.put("longitude", lon);

        Server.getInstance().updateCurrentLocation(UserAuth.getAuthToken(DataManager.getContext()), frameMap).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Only a successful response copies the sent pair into "lat"/"lon", so those keys
                // hold the last location the server accepted. Failures and error responses leave
                // them unchanged.
                if(response.isSuccessful()){
                    DataManager.putDoubleValueWithKey("lat", lat);
                    DataManager.putDoubleValueWithKey("lon", lon);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }


    public static String getDurationBreakdown(long millis) {
        // Negative spans are rejected. Zero is accepted and yields "less than one minute".
        if (millis < 0)
            throw new IllegalArgumentException("Duration must be greater than zero!");
        // Removes whole days, then hours, then minutes, subtracting each from millis; leftover
        // seconds are dropped. Example: 90,061,000 ms is 1 day with 3,661,000 left, then 1 hr with
        // 61,000 left, then 1 min, giving "1 d 1 hr 1 min".
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);

        StringBuilder sb = new StringBuilder(64);
        // Zero units are skipped, so exactly 2 hours yields "2 hr " with a trailing space.
        if (days != 0) {
            sb.append(days);
            sb.append(" d ");
        }
        if (hours != 0) {
            sb.append(hours);
            sb.append(" hr ");
        }
        if (minutes != 0) {
            sb.append(minutes);
            sb.append(" min");
        }

        if(days == 0 && hours==0 && minutes==0){
            sb.append("less than one minute");
        }
        // Any span above 31 days replaces the whole text; for example, 32 days gives
        // "Indefinitely".
        if(days > 31){
            sb.replace(0, sb.length(), "Indefinitely");
        }

        return (sb.toString());

    }

    /**
     * Deserialises the whole saved list on every call and returns the first entry whose id
     * matches. With no saved string, Gson returns null and so does this method.
     */
    public static LatLng getExternalJobLocation(long eJobId){
        Gson gson = new Gson();
        SharedPreferences prefs = getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        String externalJobsData = prefs.getString("externalJobsLocation", null);
        ArrayList<RealmExternalJobLocation> jobLocations = gson.fromJson(externalJobsData, new TypeToken<ArrayList<RealmExternalJobLocation>>(){}.getType());
        if(jobLocations != null){
            for(RealmExternalJobLocation rejl : jobLocations){
                // saveExternalJobLocation appends without replacing, so for a repeated id the
                // earliest saved location is returned here.
                if(rejl.getId() == eJobId){
                    return rejl.getLatlong();
                }
            }
        }
        return null;
    }

    private static ArrayList<RealmExternalJobLocation> getAllExternalJobLocation(){
        Gson gson = new Gson();
        SharedPreferences prefs = getContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        String externalJobsData = prefs.getString("externalJobsLocation", null);
        ArrayList<RealmExternalJobLocation> jobLocations = gson.fromJson(externalJobsData, new TypeToken<ArrayList<RealmExternalJobLocation>>(){}.getType());
        return jobLocations;

    }

    /**
     * Reads, appends and rewrites the full JSON list on each call; entries are never removed or
     * replaced.
     */
    public static void saveExternalJobLocation(long eJobId, LatLng latLng){

        RealmExternalJobLocation rejl = new RealmExternalJobLocation(eJobId, latLng);
        ArrayList<RealmExternalJobLocation> jobLocations = getAllExternalJobLocation();
        if(jobLocations != null){
           jobLocations.add(rejl);
        } else {
            jobLocations = new ArrayList<RealmExternalJobLocation>();
            jobLocations.add(rejl);
        }

        Gson gson = new Gson();
        putStringValueWithKey("externalJobsLocation",  gson.toJson(jobLocations));

    }


    /**
     * Goes through saved or retrieved requests and checks what we have for active requests. In the case we
     * find an active request we open job details for it. In the case we don't find any active request
     * we try to retrieve one and then opening a details for it
     *
      * @param screen Current activity screen
     */
    public static void checkActiveRequests(ApplicationScreen screen) {
        // Closed in the finally block. The refreshMySessions callback runs later and uses no
        // Realm, so it does not depend on this instance staying open.
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // Status-1 rows are sorted by requestDate ascending, so first() is the oldest active
            // request.
            RealmResults<RealmRequest> realmRequests = realm.where(RealmRequest.class)
                    .equalTo("status", 1)
                    .sort("requestDate", Sort.ASCENDING)
                    .findAll();
            if (realmRequests.size() > 0) {
                // find active service
                RealmRequest realmRequest = realmRequests.first();
                // Only the id, date, status and job position are copied into the Request handed to
                // the screen.
                Request request = new Request();
                request.setRequestId(realmRequest.getId());
                request.setRequestDate(realmRequest.getRequestDate());
                request.setStatusType(realmRequest.getStatus());
                request.setJobPosition(realmRequest.getJobPosition());
                screen.startJobDetailsActivity(request);
            } else {
                // The fallback runs only when the store is completely empty. If rows exist but
                // none has status 1, nothing is opened.
                RealmResults<RealmRequest> obtainedRealmRequests = realm.where(RealmRequest.class).findAll();
                if (obtainedRealmRequests.size() == 0) {
                    // no stored requests: use the screen's list or fetch them from the server
                    List<Request> requests = screen.getMyRequests();
                    if (requests != null && requests.size() > 0) {
                        searchForActiveSession(screen, requests);
                    } else {
                        // The server reply arrives asynchronously. On failure or an empty body the
                        // callback never fires and no screen opens.
                        refreshMySessions(requests1 -> searchForActiveSession(screen, requests1));
                    }
                }
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    private static void searchForActiveSession(ApplicationScreen screen, List<Request> requests) {
        // check if we have active service
        Collections.sort(requests, (o1, o2) -> o1.getRequestDateTime().compareTo(o2.getRequestDateTime()));
        for (Request request : requests) {
            if (request.getStatusType() == 1) {
                screen.startJobDetailsActivity(request);
                break;
            }
        }
    }

    public static void saveOrUpdateAll(List<Request> requests) {

        for(Request req : requests){
            req.saveOrUpdate();
        }

    }

    static void deleteAllRealmRequests() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            RealmResults<RealmRequest> realmRequests = realm.where(RealmRequest.class).findAll();
            // Realm deletions must run inside a write transaction; executeTransaction commits it,
            // or cancels it if an exception is thrown.
            realm.executeTransaction(realm1 -> {
                realmRequests.deleteAllFromRealm();
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public static void setConfigInfo(ConfigInfo confInfo) {
        // A null argument is ignored, and the previous config stays in place.
        if(confInfo != null) {
            configInfo = confInfo;
            configInfo.save();
        }
    }

    private static void refreshMySessions(final RefreshRequestCallback requestCallback) {
        HashMap<String, Object> frameMap = new HashMap<>();
        frameMap.put("count", 0);
        frameMap.put("scope_type", 1);
        Server.getInstance().getMyRequests(UserAuth.getAuthToken(screen.getContext()), frameMap).enqueue(new Callback<RequestsResponse>() {
            @Override
            public void onResponse(Call<RequestsResponse> call, Response<RequestsResponse> response) {
                // Only a successful reply with a body reaches the callback; error replies and
                // onFailure are dropped without notice.
                if (response.isSuccessful() && response.body() != null) {
                    RequestListParser requestListParser = new RequestListParser();
                    List<Request> requests = requestListParser.createRequestList(response.body().getRequestList());
                    requestCallback.onSuccess(requests);
                }
            }

            @Override
            public void onFailure(Call<RequestsResponse> call, Throwable t) {
            }
        });
    }

    public static int getRandomInt(){
        Random r = new Random();
        // nextInt(15000) yields 0 to 14999, so the result lies in 5000 to 19999 inclusive.
        return r.nextInt(15000) + 5000;

    }

    /**
     * Lets refreshMySessions hand its parsed list to the lambda passed in by checkActiveRequests.
     */
    private interface RefreshRequestCallback {
        void onSuccess(List<Request> requests);
    }
}
