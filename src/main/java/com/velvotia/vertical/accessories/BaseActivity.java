/*
 * Provides shared behavior for the app's screens on top of the framework base activity: calling
 * the stored phoneNumber with a CALL_PHONE check, opening the login screens, restarting the app
 * through the splash screen, and opening the job details screen that matches the user's role.
 * Subclasses set phoneNumber before they call startCallIntent.
 */
package com.velvotia.vertical.accessories;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.activity.LoginActivity;
import com.velvotia.vertical.activity.LoginSelectActivity;
import com.velvotia.vertical.activity.RequesterJobDetailsActivity;
import com.velvotia.vertical.activity.SplashActivity;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;

public abstract class BaseActivity extends FrameworkBaseActivity implements ApplicationScreen {

    /**
     * Extra key under which triggerRebirth passes the caller's follow-up intent to the splash
     * screen.
     */
    private static final String KEY_RESTART_INTENT = "restartApp";
    /**
     * Request code used by both startCallIntent and checkPermission.
     */
    private static final int MY_CUSTOM_PERMISSION_REQUEST = 1121;
    protected String phoneNumber = null;

    /**
     * Calls directly only when CALL_PHONE is already granted. Otherwise it requests the permission
     * and returns without calling, so the caller must invoke it again after the grant. A null
     * number shows an error dialog.
     */
    protected void startCallIntent() {
        if (phoneNumber != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE ) == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //not granted
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_CUSTOM_PERMISSION_REQUEST );
                }
            }

        } else {
            ViewUtil.showTempErrorDialog( this, "No phone number." );
        }
    }


    @Override
    public void startLoginActivity() {
        Intent myIntent = new Intent(getApplicationContext(), LoginSelectActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task before the login choice opens, so Back
        // cannot return to earlier screens.
        myIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK );

        startActivity(myIntent);
    }

    /**
     * Opens the login screen on top of the existing stack without clearing it.
     */
    public void startLogin( Activity currentActivity ) {

        Intent myIntent = new Intent( currentActivity, LoginActivity.class);

        startActivity(myIntent);
    }


    /**
     * Requests the permission only when it is missing and no rationale is due; when a rationale is
     * due, it shows a message dialog instead of asking.
     */
    private void checkPermission( String what2check ) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, what2check );

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, what2check)) {

                ViewUtil.showMessageDialog( this,"Permission denied by the user. Please, grant the " +
                        "appropriate permission for this app." );
            } else {
                ActivityCompat.requestPermissions(this,  new String[]{ what2check }, MY_CUSTOM_PERMISSION_REQUEST );
            }
        }
    }

    /**
     * Launches the splash screen in a fresh, cleared task, finishes the calling activity, and then
     * ends the process with exit(0), so the splash screen starts in a new process. A non-null
     * nextIntent travels along under the restartApp extra.
     */
    public void triggerRebirth(Context context, Intent nextIntent) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (nextIntent != null) {
            intent.putExtra(KEY_RESTART_INTENT, nextIntent);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void startJobDetailsActivity(Request r) {
        Intent details;
        // The role stored by UserAuth picks the screen, and both screens get the request under the
        // "request" extra.
        if (UserAuth.isRequester(this)) {
            details = new Intent(this, RequesterJobDetailsActivity.class);
            details.putExtra("request", r);
        } else {
            details = new Intent(this, ProviderJobDetailsActivity.class);
            details.putExtra("request", r);
        }
        startActivity(details);
    }
}
