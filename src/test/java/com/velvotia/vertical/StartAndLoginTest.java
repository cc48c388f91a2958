package com.velvotia.vertical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;
import com.velvotia.vertical.activity.LoginActivity;
import com.velvotia.vertical.activity.LoginSelectActivity;
import com.velvotia.vertical.activity.RequesterJobDetailsActivity;
import com.velvotia.vertical.activity.SelectMarketplaceActivity;
import com.velvotia.vertical.activity.SplashActivity;
import com.velvotia.vertical.activity.UserValidationActivity;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;
import com.velvotia.vertical.requester.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Start of the app and sign-in, from the launcher against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void startServers() throws IOException {
        AppDriver.startServers();
    }

    /** Launcher, then the login select screen's Login button. */
    private static Activity openLogin() {
        Activity select = AppDriver.launch(AppDriver.launcher());
        select.findViewById(R.id.btn_login).performClick();
        return AppDriver.follow(select);
    }

    /** The login screen as BaseActivity.startLogin opens it, for a second sign-in in one test. */
    private static Activity loginScreen() {
        return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static Activity submit(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return AppDriver.follow(login);
    }

    private static String dialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    // A signed-out start reaches the login select screen.
    @Test
    public void signedOutStartShowsLoginSelect() {
        Activity screen = AppDriver.launch(AppDriver.launcher());
        assertTrue(screen instanceof LoginSelectActivity);
    }

    // A signed-in user's next start goes straight to their home screen.
    @Test
    public void relaunchRoutesSignedInRequesterToRequesterHome() {
        submit(openLogin(), "riley.requester@example.com", "requester-pass");
        Activity screen = AppDriver.launch(AppDriver.launcher());
        assertTrue(screen instanceof MainActivity);
    }

    @Test
    public void relaunchRoutesSignedInProviderToProviderHome() {
        submit(openLogin(), "alex.provider@example.com", "provider-pass");
        Activity screen = AppDriver.launch(AppDriver.launcher());
        assertTrue(screen instanceof ProviderMainActivity);
    }

    // Login opens the login screen; Apply goes to registration, picking a marketplace first
    // because the stand-in has two.
    @Test
    public void loginSelectButtonsOpenLoginAndRegistration() {
        Activity select = AppDriver.launch(AppDriver.launcher());
        select.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        select.findViewById(R.id.btn_apply).performClick();
        Intent apply = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(SelectMarketplaceActivity.class.getName(), apply.getComponent().getClassName());
    }

    // The API's message for a wrong password, and the screen stays.
    @Test
    public void wrongPasswordShowsApiMessageAndStays() {
        Activity login = openLogin();
        Activity after = submit(login, "alex.provider@example.com", "wrong-pass");
        assertTrue(after == login && !login.isFinishing());
        assertEquals("Unable to log in with provided credentials.", dialogText());
    }

    @Test
    public void emptyPasswordIsRefusedAndStays() {
        Activity login = openLogin();
        Activity after = submit(login, "alex.provider@example.com", "");
        assertTrue(after == login);
        assertEquals(login.getString(R.string.login_empty_fields), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberMeFillsInUsernameNextTime() {
        Activity login = openLogin();
        ((CheckBox) login.findViewById(R.id.cb_remember_me)).setChecked(true);
        submit(login, "riley.requester@example.com", "requester-pass");
        Activity again = loginScreen();
        assertEquals("riley.requester@example.com", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_remember_me)).isChecked());
    }

    // With the fingerprint enabled, a scan signs in with the remembered credentials, also when the
    // login screen is recreated (turned) while the fingerprint dialog shows.
    @Test
    public void fingerprintSignsInAfterTheScreenIsRecreated() {
        submit(openLogin(), "alex.provider@example.com", "provider-pass");
        DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.ENABLED);
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.btn_fingerprint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        login.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.get().getString(R.string.fingerprint_message), dialogText());
        fingerprints.authenticationSucceeds();
        assertTrue(AppDriver.follow(login.get()) instanceof ProviderMainActivity);
    }

    // The role decides the home screen.
    @Test
    public void signInOpensHomeOfTheRole() {
        assertTrue(submit(openLogin(), "alex.provider@example.com", "provider-pass") instanceof ProviderMainActivity);
        assertTrue(submit(loginScreen(), "riley.requester@example.com", "requester-pass") instanceof MainActivity);
    }

    // A deep link naming the signed-in provider asks for their identity on the next start.
    private static Activity openValidation(String username, String password, int userId) {
        submit(openLogin(), username, password);
        Activity screen = AppDriver.launch(link(userId));
        assertTrue(screen instanceof UserValidationActivity);
        return screen;
    }

    private static Intent link(int userId) {
        return AppDriver.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://app.example.com/link?user_id=" + userId));
    }

    // A passed check is kept: a later link naming the same user opens the home without asking again.
    @Test
    public void rightEmailOpensProviderHome() {
        Activity validation = openValidation("alex.provider@example.com", "provider-pass", 1);
        assertTrue(((TextView) validation.findViewById(R.id.tv_desciption)).getText().toString().startsWith("Welcome to Sample Staffing."));
        ((EditText) validation.findViewById(R.id.et_email)).setText("alex.provider@example.com");
        validation.findViewById(R.id.btn_apply).performClick();
        assertTrue(AppDriver.follow(validation) instanceof ProviderMainActivity);
        assertTrue(AppDriver.launch(link(1)) instanceof ProviderMainActivity);
    }

    @Test
    public void tooManyWrongAnswersDisableTheAccount() {
        Activity validation = openValidation("jordan.worker@example.com", "worker-pass", 3);
        ((EditText) validation.findViewById(R.id.et_email)).setText("Nobody");
        // The screen allows 11 wrong tries; the next press disables the account.
        for (int i = 0; i < 12; i++) {
            validation.findViewById(R.id.btn_apply).performClick();
        }
        AppDriver.settle();
        submit(loginScreen(), "jordan.worker@example.com", "worker-pass");
        assertEquals("This account is disabled.", dialogText());
    }

    // Job details open by the signed-in role.
    @Test
    public void jobDetailsOpenByRole() {
        ProviderMainActivity provider = (ProviderMainActivity) submit(openLogin(), "alex.provider@example.com", "provider-pass");
        Request session = provider.getMyRequests().get(0);
        provider.startJobDetailsActivity(session);
        Intent details = shadowOf(provider).getNextStartedActivity();
        assertEquals(ProviderJobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(session.getRequestId(), ((Request) details.getParcelableExtra("request")).getRequestId());

        MainActivity requester = (MainActivity) submit(loginScreen(), "riley.requester@example.com", "requester-pass");
        requester.startJobDetailsActivity(session);
        assertEquals(RequesterJobDetailsActivity.class.getName(), shadowOf(requester).getNextStartedActivity().getComponent().getClassName());
    }
}
