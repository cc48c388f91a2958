/*
 * Tracks activity lifecycle callbacks to detect when the app comes to the foreground and to
 * remember the most recently started activity. onActivityStarted and onActivityStopped share a
 * count of started activities. A step from zero to one, when not caused by a configuration change,
 * counts as entering the foreground: DataManager's foreground counter is raised, and certain
 * provider and communication screens trigger an active-request check. Resume and pause separately
 * adjust a DataManager stack count, destroy only logs, and the other callbacks do nothing.
 */
package com.velvotia.serveturelibrary.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.provider.presenter.ICommunicationScreen;
import com.velvotia.serveturelibrary.provider.presenter.IProviderEditProfileScreen;
import com.velvotia.serveturelibrary.provider.presenter.IProviderMainScreen;
import com.velvotia.serveturelibrary.provider.presenter.IProviderProfileScreen;

public class ApplicationLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static final String TAG = ApplicationLifeCycleHandler.class.getSimpleName();

    /**
     * Number of activities started but not yet stopped; only a start that takes it from 0 to 1 is
     * treated as the app entering the foreground.
     */
    private int activityReferences = 0;
    /**
     * Copied from the last activity that stopped; true means that stop was part of a rotation or
     * other configuration change, so the restart that follows is not counted as a new foreground
     * entry.
     */
    private boolean isActivityChangingConfigurations = false;
    private Activity currentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // Pre-increment, then compare: with nothing started the count goes 0 to 1 and the block
        // runs, while a second activity starting on top gives 2 and skips it. A restart after
        // rotation also skips, because the flag is still true from the stop.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            DataManager.increaseAppInForegroundCount();
            // Screens on which active requests are checked when the app comes to the foreground
            if (((activity instanceof IProviderMainScreen) && !((IProviderMainScreen) activity).startedFromNotification()) ||
                    activity instanceof IProviderProfileScreen ||
                    activity instanceof IProviderEditProfileScreen ||
                    activity instanceof ICommunicationScreen) {
                // The cast requires every matched screen type to also be an ApplicationScreen.
                DataManager.checkActiveRequests(((ApplicationScreen) activity));
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        DataManager.increaseStackCount();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        DataManager.decreaseStackCount();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // activity is about to be stopped
        if (currentActivity == activity) {
            // Clear only if the stopping activity is still the current one: a new activity's
            // onStart runs before the old one's onStop, so the newer reference is kept.
            currentActivity = null;
        }
        // Recorded before the decrement so that the next onActivityStarted can tell a
        // configuration-change restart from a real return to the foreground.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        --activityReferences;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "Activity destroyed= " + activity.getLocalClassName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
