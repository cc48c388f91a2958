package com.velvotia.vertical.util;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.velvotia.vertical.R;

/**
 * Both views are looked up once, so the activity's layout must already contain load_content and
 * load_progress when this is constructed.
 */
public class LoadingViewManager {

    private View loadContent;
    private ProgressBar loadProgress;

    public LoadingViewManager(Activity activity) {
        this.loadContent = activity.findViewById(R.id.load_content);
        this.loadProgress = activity.findViewById(R.id.load_progress);
    }

    /***
     * Displays the progress bar and hides the content.
     */
    public void startLoading() {
        loadProgress.setVisibility(View.VISIBLE);
        loadContent.setVisibility(View.GONE);
    }

    /***
     * Show the main content of the activity and hide the progress bar.
     */
    public void showContent() {
        loadContent.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.GONE);
    }
}
