package com.velvotia.vertical.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velvotia.serveturelibrary.common.splash.ISplashScreen;
import com.velvotia.serveturelibrary.common.splash.SplashPresenter;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.util.DeepLinkHandler;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;
import com.velvotia.vertical.requester.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: shown while SplashPresenter sets the app up, then replaced by the first screen.
 */
public class SplashActivity extends BaseActivity implements ISplashScreen {

    private SplashPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        presenter = new SplashPresenter(this);
        presenter.start(getResources().getInteger(R.integer.default_marketplace_id),
                getResources().getInteger(R.integer.app_id),
                getString(R.string.app_name),
                getAppVersion());
    }

    @Override
    protected void onDestroy() {
        presenter.detachScreen();
        super.onDestroy();
    }

    private String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String getToken() {
        return getString(R.string.app_api_token);
    }

    /**
     * Opened from this activity rather than from the application context, so the start needs no
     * new task.
     */
    @Override
    public void startLoginActivity() {
        startActivity(new Intent(this, LoginSelectActivity.class));
        finish();
    }

    @Override
    public void startUserValidationActivity(int userId, String requestId, int validResult, UserResponse userResponse) {
        Intent intent = new Intent(this, UserValidationActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("requestId", requestId);
        intent.putExtra("validResult", validResult);
        intent.putExtra("userResponse", userResponse);
        Intent target = DeepLinkHandler.getInstance().getTarget();
        if (target != null) {
            intent.putExtra("deepLink", target.getStringExtra("deepLink"));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void startRequesterMainActivity(String userToken, List<StratusLocation> stratusLocationList) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putParcelableArrayListExtra("user_locations", new ArrayList<>(stratusLocationList));
        startActivity(intent);
        finish();
    }

    @Override
    public void startProviderMainActivity(int status, boolean isStaffWorker) {
        Intent intent = new Intent(this, ProviderMainActivity.class);
        intent.putExtra("user_status", status);
        intent.putExtra("is_staff_worker", isStaffWorker);
        startActivity(intent);
        finish();
    }
}
