package com.velvotia.vertical.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.common.login.ILoginScreen;
import com.velvotia.serveturelibrary.common.login.LoginPresenter;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;
import com.velvotia.vertical.provider.activity.registration.RegisterActivity;
import com.velvotia.vertical.requester.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Username/password sign-in with remember me, fingerprint sign-in, forgot password and a way into
 * registration.
 */
public class LoginActivity extends BaseActivity implements ILoginScreen, View.OnClickListener {

    private static final int REGISTRATION_REQUEST_CODE = 35209;
    private static final int PERMISSIONS_REQUEST_CODE = 1122;

    private LoginPresenter presenter;

    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox rememberMeCheckBox;
    private Button loginButton;
    private Button fingerprintButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameInput = findViewById(R.id.et_username);
        passwordInput = findViewById(R.id.et_password);
        rememberMeCheckBox = findViewById(R.id.cb_remember_me);
        loginButton = findViewById(R.id.btn_login);
        fingerprintButton = findViewById(R.id.btn_fingerprint);

        loginButton.setOnClickListener(this);
        fingerprintButton.setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

        presenter = new LoginPresenter(this);
        presenter.onScreenCreated();

        // A fingerprint dialog restored after the screen was recreated gets the new presenter and
        // the stored stage, as a new one does.
        Fragment fingerprint = getSupportFragmentManager().findFragmentByTag("fingerprint");
        if (fingerprint instanceof FingerprintAuthenticationDialogFragment) {
            ((FingerprintAuthenticationDialogFragment) fingerprint).setFingerprintCallback(presenter);
            ((FingerprintAuthenticationDialogFragment) fingerprint).setStage(DataManager.getUserFingerPrintStage());
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detachScreen();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                presenter.submitLogin(usernameInput.getText().toString(), passwordInput.getText().toString(),
                        rememberMeCheckBox.isChecked());
                break;
            case R.id.btn_fingerprint:
                FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
                fragment.setFingerprintCallback(presenter);
                fragment.setStage(DataManager.getUserFingerPrintStage());
                fragment.show(getSupportFragmentManager(), "fingerprint");
                break;
            case R.id.tv_forgot_password:
                presenter.onForgotPasswordClicked();
                break;
            case R.id.btn_register:
                startRegistration();
                break;
        }
    }

    /**
     * Called when registration finishes with the new user's username and password: signs them in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGISTRATION_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra("username") && data.hasExtra("password")) {
            setUsername(data.getStringExtra("username"));
            setPassword(data.getStringExtra("password"));
            presenter.submitLogin(data.getStringExtra("username"), data.getStringExtra("password"),
                    rememberMeCheckBox.isChecked());
        }
    }

    @Override
    public void setInputsEnabled(boolean enable) {
        usernameInput.setEnabled(enable);
        passwordInput.setEnabled(enable);
        rememberMeCheckBox.setEnabled(enable);
        loginButton.setEnabled(enable);
        fingerprintButton.setEnabled(enable);
    }

    @Override
    public void startRequesterMainActivity(String token, List<StratusLocation> locations) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putParcelableArrayListExtra("user_locations", new ArrayList<>(locations));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void startProviderMainActivity(int status, boolean isFirstLogin, UserResponse userResponse) {
        Intent intent = new Intent(this, ProviderMainActivity.class);
        intent.putExtra("user_status", status);
        intent.putExtra("is_staff_worker", UserAuth.isStaff(this));
        intent.putExtra("is_first_login", isFirstLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Multi-marketplace setups pick a marketplace first; both return the new credentials here.
     */
    @Override
    public void startRegistration() {
        Intent intent;
        if (Config.getInstance().isMultiMarketplace()) {
            intent = new Intent(this, SelectMarketplaceActivity.class);
        } else {
            intent = new Intent(this, RegisterActivity.class);
        }
        startActivityForResult(intent, REGISTRATION_REQUEST_CODE);
    }

    @Override
    public void startRequestingPermissionsIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void showFingerPrintButton() {
        fingerprintButton.setVisibility(View.VISIBLE);
    }

    /**
     * The API has no password reset, so the request goes to the marketplace's support address by
     * e-mail.
     */
    @Override
    public void createForgotPasswordDialog() {
        final EditText emailInput = new EditText(this);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setHint(LanguageManager.getInstance().getString(R.string.placeholder_email));
        emailInput.setText(usernameInput.getText());

        new AlertDialog.Builder(this)
                .setTitle(LanguageManager.getInstance().getString(R.string.forgot_password_title))
                .setMessage(LanguageManager.getInstance().getString(R.string.forgot_password_message))
                .setView(emailInput)
                .setPositiveButton(LanguageManager.getInstance().getString(R.string.forgot_password_send), (dialog, which) -> {
                    String email = emailInput.getText().toString().trim();
                    if (email.isEmpty()) {
                        showToast(LanguageManager.getInstance().getString(R.string.forgot_password_empty_email));
                        return;
                    }
                    String supportEmail = presenter.getSupportEmail();
                    if (supportEmail == null) {
                        showAlertDialog(LanguageManager.getInstance().getString(R.string.forgot_password_no_support_email));
                    } else {
                        sendEmail(supportEmail, LanguageManager.getInstance().getString(R.string.forgot_password_subject, email));
                    }
                })
                .setNegativeButton(LanguageManager.getInstance().getString(R.string.cancel), null)
                .show();
    }

    @Override
    public String getToken() {
        return getString(R.string.app_api_token);
    }

    @Override
    public void setUsername(String username) {
        usernameInput.setText(username);
    }

    @Override
    public void setPassword(String password) {
        passwordInput.setText(password);
    }

    @Override
    public void setRememberMeCheckBox(boolean rememberMeChecked) {
        rememberMeCheckBox.setChecked(rememberMeChecked);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void restartApp() {
        triggerRebirth(this, null);
    }
}
