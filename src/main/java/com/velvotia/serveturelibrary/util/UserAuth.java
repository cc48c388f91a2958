/*
 * Keeps the signed-in user's session and settings in the application's default SharedPreferences,
 * with some values held in DataManager instead. login writes the server's user response into
 * preferences, the getters read it back with per-key defaults, and signOut removes the session
 * keys, notifies SessionManager, logs a user property and clears location, reminder and request
 * data in DataManager. Each call resolves the application context, so any Context can be passed.
 * Some writes use apply, which updates memory at once and writes to disk in the background; others
 * use commit, which writes synchronously.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.provider.SessionManager;

public class UserAuth {
    /**
     * Values written under these keys must be read back with the same type, because
     * SharedPreferences throws ClassCastException on a type mismatch.
     */
    private static final String TOKEN = "token";
    public static final String LOGIN_STATUS = "login_status";
    private static final String VALIDATION = "validation";
    private static final String AVAILABLE = "available";
    private static final String USER_STAFF = "user_staff";

    private static final String REMEMBER_ME = "remember_me";
    private static final String USERNAME_TO_REMEMBER = "username_to_remember";
    private static final String PASSWORD_TO_REMEMBER = "password_to_remember";
    private static final String TEST_MODE = "test_mode";
    private static final String EMPLOYEE_ID = "employeeId";
    private static final String USER_MARKETPLACE_ID = "user_marketplace_ID";

    private static final String PUSH_TOKEN = "push_token";

    /**
     * User type codes, compared against the value stored under USER_TYPE by login.
     */
    public static final int USER_TYPE_SYSTEM_ADMIN = 1;
    public static final int USER_TYPE_MARKET_PLACE_ADMIN = 2;
    public static final int USER_TYPE_ENTERPRISE_ADMIN = 3;
    public static final int USER_TYPE_PROVIDER = 4;
    public static final int USER_TYPE_REQUESTER = 5;

    private static final String USER_TYPE = "user_type";

    /**
     * Expects market_place_info to be present, since its id is read directly; the staff flag is
     * true exactly when enterprise_info is set.
     */
    public static void login(Context context, UserResponse userResponse) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        editor.putString(UserAuth.TOKEN, userResponse.getToken());
        editor.putInt(UserAuth.USER_TYPE, userResponse.getUserType());
        editor.putInt(UserAuth.LOGIN_STATUS, userResponse.getLoginStatus());
        editor.putInt(UserAuth.AVAILABLE, userResponse.getAvailableStatus());
        editor.putInt(UserAuth.USER_MARKETPLACE_ID, userResponse.market_place_info.id);
        editor.putBoolean(UserAuth.USER_STAFF, userResponse.enterprise_info != null);
        editor.apply();
    }

    public static boolean isTestMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(TEST_MODE, false);
    }

    public static void setTestMode(Context context, boolean isOn) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(UserAuth.TEST_MODE, isOn);
        editor.commit();
        // This expiry value lives in DataManager, not in preferences, and is reset to 0 whenever
        // the mode changes in either direction.
        DataManager.putLongValueWithKey("BHTokenExpireDate", 0);
    }

    public static boolean isLoggedIn(Context context) {
        // Only the presence of the token key counts, whatever its value; signOut removes it.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains(UserAuth.TOKEN);
    }

    public static String getAuthToken(Context context) {
        // With no stored token, the result is just the prefix "Token ".
        return "Token " + PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(UserAuth.TOKEN, "");
    }

    public static boolean isRequester(Context context) {
        // A missing user type defaults to requester here, so before login this returns true, while
        // isProvider returns false and getUserType returns -1.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(UserAuth.USER_TYPE, USER_TYPE_REQUESTER) == USER_TYPE_REQUESTER;
    }

    public static boolean isProvider(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(UserAuth.USER_TYPE, USER_TYPE_REQUESTER) == USER_TYPE_PROVIDER;
    }

    public static boolean isStaff(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(UserAuth.USER_STAFF, false);
    }

    public static boolean isValid(Context context) {
        // Written only through setValidation; reads false when unset.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(UserAuth.VALIDATION, false);
    }

    public static boolean isApproved(Context context) {
        // Read from DataManager under "provider_approved", not from preferences.
        return DataManager.boolValueWithKey("provider_approved");
    }

    public static boolean isUserAvailable(Context context) {
        // Any non-zero stored status counts as available; a missing value reads as 0, which is
        // unavailable.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(UserAuth.AVAILABLE, 0) != 0;
    }

    /**
     * Removes only the session keys below; the remember-me flag, the saved username and password,
     * the push token, login status, staff flag and validation flag all stay in preferences.
     */
    public static void signOut(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        editor.remove(UserAuth.TOKEN);
        editor.remove(UserAuth.USER_TYPE);
        editor.remove(UserAuth.EMPLOYEE_ID);
        editor.remove(UserAuth.USER_MARKETPLACE_ID);
        editor.remove(UserAuth.AVAILABLE);
        // commit writes synchronously, so the keys are gone before SessionManager is told of the
        // logout.
        editor.commit();
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.onLoggedOut();
        FirebaseEventLogger.logUserProperty(context, "LOGGED_IN", "FALSE");
        DataManager.putDoubleValueWithKey("lat", 0);
        DataManager.putDoubleValueWithKey("lon", 0);
        DataManager.putLongValueWithKey("silence", 0);
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 0);
        DataManager.putStringValueWithKey("authcode", null);
        DataManager.putLongValueWithKey("BHTokenExpireDate", 0);
        DataManager.deleteAllRealmRequests();
    }

    public static int getUserType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(UserAuth.USER_TYPE, -1);
    }

    public static int getLoginStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(UserAuth.LOGIN_STATUS, -1);
    }

    public static void setLastPushToken(Context context, String token) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        prefs.putString(PUSH_TOKEN, token);
        prefs.commit();
    }

    public static String getLastPushToken(Context context) {
        // Returns null until setLastPushToken has been called.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(PUSH_TOKEN, null);
    }

    public static void setShouldRemember(Context context, boolean remember) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(UserAuth.REMEMBER_ME, remember);
        editor.apply();
    }

    public static void setValidation(Context context, boolean validation) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(UserAuth.VALIDATION, validation);
        editor.apply();
    }

    public static void setUserEmployeeId(Context context, String employeeId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        editor.putString(UserAuth.EMPLOYEE_ID, employeeId);
        editor.apply();
    }

    /**
     * Returns an empty string when unset; signOut removes this key.
     */
    public static String getUserEmployeeId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(UserAuth.EMPLOYEE_ID, "");
    }

    public static boolean shouldRemember(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(UserAuth.REMEMBER_ME, false);
    }

    /**
     * Both values are stored as given and read back by getUsernameToRemember and
     * getPasswordToRemember, which return an empty string when unset.
     */
    public static void setUserCredentialsToSave(Context context, String userName, String password) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        editor.putString(UserAuth.USERNAME_TO_REMEMBER, userName);
        editor.putString(UserAuth.PASSWORD_TO_REMEMBER, password);
        editor.commit();
    }

    public static String getUsernameToRemember(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(UserAuth.USERNAME_TO_REMEMBER, "");
    }

    public static String getPasswordToRemember(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(UserAuth.PASSWORD_TO_REMEMBER, "");
    }

    /**
     * These values go to DataManager rather than to preferences, and the four getters below read
     * them back from there.
     */
    public static void saveUser(UserProfile userProfile) {
        DataManager.putStringValueWithKey("USER_MOBILE", userProfile.getPhone());
        DataManager.putStringValueWithKey("USER_EMAIL", userProfile.getEmailAddress());
        DataManager.putStringValueWithKey("USER_FIRST_NAME", userProfile.getFirstName());
        DataManager.putStringValueWithKey("USER_LAST_NAME", userProfile.getLastName());
    }

    public static String getUserLastName() {
        return DataManager.stringValueWithKey("USER_LAST_NAME");
    }

    public static String getUserFirstName() {
        return DataManager.stringValueWithKey("USER_FIRST_NAME");
    }

    public static String getMobileNumber() {
        return DataManager.stringValueWithKey("USER_MOBILE");
    }

    public static String getEmail() {
        return DataManager.stringValueWithKey("USER_EMAIL");
    }

    public static int getUserMarketplaceId(Context context) {
        // Returns -1 when nothing is stored, for example after signOut.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(USER_MARKETPLACE_ID, -1);
    }

    /**
     * Stores the whole response as Gson JSON under "userResponse"; getUserResponse turns it back
     * into an object and returns null if nothing was saved.
     */
    public static void saveUserResponse(Context context, UserResponse userResponse) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        Gson gson = new Gson();
        String userResponseJson = gson.toJson(userResponse);
        prefs.putString("userResponse", userResponseJson);
        prefs.commit();
    }

    public static UserResponse getUserResponse(Context context) {
        String userResponseString = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("userResponse", null);
        if (userResponseString == null)
            return null;

        Gson gson = new Gson();
        UserResponse userResponse = gson.fromJson(userResponseString, UserResponse.class);

        return userResponse;
    }
}
