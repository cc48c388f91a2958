package com.velvotia.vertical.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;
import com.velvotia.serveturelibrary.model.ProfileInfoManager;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsService;
import com.velvotia.serveturelibrary.util.ChooseProfilePhotoActivity;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.RequesterCommunicationsActivity;
import com.velvotia.vertical.activity.LoginSelectActivity;
import com.velvotia.vertical.activity.SplashActivity;
import com.velvotia.vertical.provider.activity.CommunicationsActivity;
import com.velvotia.vertical.provider.activity.ProviderEditProfileActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;
import com.velvotia.vertical.provider.activity.ProviderProfileActivity;
import com.velvotia.vertical.push.FirebaseMessagingListenerService;
import com.velvotia.vertical.receiver.PreShiftReminderReceiver;
import com.velvotia.vertical.requester.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provider communications, own profile, edit profile and requester notification
 * silence, each reached from the launcher by signing in as a seeded user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommunicationsAndProfileTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    private static ProviderMainActivity provider() {
        return (ProviderMainActivity) AppDriver.signIn("alex.provider@example.com", "provider-pass");
    }

    /** Opens the more menu behind the given toolbar item, clicks the row and returns the screen it opens. */
    private static Activity openFromMoreMenu(Activity home, int overflow, String row) {
        Toolbar toolbar = home.findViewById(io.intercom.android.R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(overflow, 0);
        AppDriver.settle();
        byText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), row).performClick();
        return AppDriver.follow(home);
    }

    private static ProviderEditProfileActivity openEditProfile(ProviderProfileActivity profile) {
        Toolbar toolbar = profile.findViewById(io.intercom.android.R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.provider_profile_menu_edit, 0);
        Intent intent = shadowOf(profile).peekNextStartedActivity();
        assertEquals(ProviderEditProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProviderEditProfileActivity.class, intent).setup().get();
    }

    /** What the server holds for the signed-in user now, read as the app reads it. */
    private static ProfileInfoManager serverProfile(Activity activity) throws Exception {
        return new ProfileInfoManager(Server.getInstance().getProfileInfo(UserAuth.getAuthToken(activity), new HashMap<>())
                .execute().body().getProfileInfo());
    }

    @Test
    public void communicationsSaveContactAndPreShiftMinutesAndShowThemOnTheNextRead() {
        ProviderMainActivity home = provider();
        CommunicationsActivity comms = (CommunicationsActivity) openFromMoreMenu(home, R.id.provider_toolbar_overflow, "Communications");
        assertTrue(AppDriver.texts(comms).contains("Email: alex.provider@example.com"));
        CheckBox text = comms.findViewById(R.id.communications_contact_text);
        CheckBox email = comms.findViewById(R.id.communications_contact_email);
        assertTrue(text.isChecked());
        assertFalse(email.isChecked());

        email.performClick();
        Switch startReminder = comms.findViewById(R.id.swStartTimeReminder);
        assertTrue(startReminder.isChecked());
        startReminder.performClick();
        ((Spinner) comms.findViewById(R.id.pre_shift_reminder_spinner)).setSelection(2);
        AppDriver.settle();
        comms.findViewById(R.id.communications_save).performClick();
        AppDriver.settle();
        assertTrue(comms.isFinishing());

        CommunicationsActivity again = (CommunicationsActivity) openFromMoreMenu(home, R.id.provider_toolbar_overflow, "Communications");
        assertTrue(((CheckBox) again.findViewById(R.id.communications_contact_text)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.communications_contact_email)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.communications_contact_none)).isChecked());
        assertEquals("2 hours", ((Spinner) again.findViewById(R.id.pre_shift_reminder_spinner)).getSelectedItem());
        assertFalse(((Switch) again.findViewById(R.id.swStartTimeReminder)).isChecked());
    }

    @Test
    public void communicationsStayOpenWithTheMessageWhenTheServerRefusesThePhone() throws Exception {
        CommunicationsActivity comms = (CommunicationsActivity) openFromMoreMenu(provider(), R.id.provider_toolbar_overflow, "Communications");
        ((EditText) comms.findViewById(R.id.communications_edit_phone)).setText("call me");
        comms.findViewById(R.id.communications_save).performClick();
        AppDriver.settle();
        assertFalse(comms.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enter a valid phone number.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse("call me".equals(serverProfile(comms).get("mobile_phone")));
    }

    @Test
    public void preShiftRemindersAreSetTheSavedMinutesBeforeEachCommittedShift() {
        CommunicationsActivity comms = (CommunicationsActivity) openFromMoreMenu(provider(), R.id.provider_toolbar_overflow, "Communications");
        ((Spinner) comms.findViewById(R.id.pre_shift_reminder_spinner)).setSelection(1);
        AppDriver.settle();
        comms.findViewById(R.id.communications_save).performClick();
        AppDriver.settle();
        // A push telling of an assigned job reloads the sessions, which sets their reminders again.
        Robolectric.setupService(FirebaseMessagingListenerService.class)
                .onMessageReceived(new RemoteMessage.Builder("app").addData("action", "ASSIGNEDJOB").build());
        AppDriver.settle();

        Set<Long> reminders = new HashSet<>();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (PreShiftReminderReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                reminders.add(alarm.getTriggerAtMs());
            }
        }
        int committed = 0;
        for (Request session : ProviderJobsService.getAllSessions()) {
            long start = session.getLocalRequestDateTime().getMillis();
            if (session.getStatusType() == 2 && start > System.currentTimeMillis() + 3600000L) {
                committed++;
                assertTrue(reminders.toString(), reminders.contains(start - 3600000L));
            }
        }
        assertTrue(committed > 0);
    }

    @Test
    public void ownProfileShowsTheServersProfile() {
        Activity profile = openFromMoreMenu(provider(), R.id.provider_toolbar_overflow, "Profile");
        assertEquals(ProviderProfileActivity.class, profile.getClass());
        List<String> texts = AppDriver.texts(profile);
        assertTrue(texts.toString(), texts.contains("alex.provider@example.com"));
        assertTrue(texts.contains("Reliable warehouse worker."));
    }

    @Test
    public void editProfileSavesTheChangedFieldsAndTheProfileShowsThem() {
        ProviderProfileActivity profile = (ProviderProfileActivity) openFromMoreMenu(provider(), R.id.provider_toolbar_overflow, "Profile");
        ProviderEditProfileActivity edit = openEditProfile(profile);
        EditText first = edit.findViewById(R.id.edit_profile_first_name);
        assertEquals("Alex", first.getText().toString());
        type(first, "Alexis");
        type(edit.findViewById(R.id.edit_profile_phone_number), "555-0199");
        edit.findViewById(R.id.provider_edit_update_button).performClick();
        AppDriver.settle();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        AppDriver.settle();
        List<String> texts = AppDriver.texts(profile);
        assertTrue(texts.toString(), texts.contains("Alexis Provider"));
        assertTrue(texts.contains("555-0199"));
    }

    @Test
    public void editProfileKeepsTheScreenOpenWhenTheServerRefusesTheEmail() throws Exception {
        ProviderProfileActivity profile = (ProviderProfileActivity) openFromMoreMenu(provider(), R.id.provider_toolbar_overflow, "Profile");
        ProviderEditProfileActivity edit = openEditProfile(profile);
        type(edit.findViewById(R.id.edit_profile_email_address), "alex.provider-at-example");
        type(edit.findViewById(R.id.edit_profile_last_name), "Refused");
        edit.findViewById(R.id.provider_edit_update_button).performClick();
        AppDriver.settle();
        assertFalse(edit.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a valid email address.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ProfileInfoManager stored = serverProfile(edit);
        assertEquals("alex.provider@example.com", stored.get("email_address"));
        assertEquals("Provider", stored.get("last_name"));
    }

    /** Photo: a gallery picture, through the cropper, is sent with the save and kept as the profile's picture. */
    @Test
    public void editProfileSendsTheNewPhoto() throws Exception {
        ProviderProfileActivity profile = (ProviderProfileActivity) openFromMoreMenu(provider(), R.id.provider_toolbar_overflow, "Profile");
        ProviderEditProfileActivity edit = openEditProfile(profile);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's gallery app and the picture it hands back (the host's part).
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        File picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("Change photo", ((TextView) edit.findViewById(R.id.edit_profile_change_photo)).getText().toString());
        edit.findViewById(R.id.edit_profile_change_photo).performClick();
        Intent chooseAsked = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity choose = Robolectric.buildActivity(ChooseProfilePhotoActivity.class, chooseAsked).setup().get();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        sources.getListView().performItemClick(sources.getListView().getChildAt(1), 1, 1);
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropAsked = shadowOf(choose).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropAsked).setup().get();
        shadowOf(choose).receiveResult(cropAsked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(edit).receiveResult(chooseAsked, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        edit.findViewById(R.id.provider_edit_update_button).performClick();
        AppDriver.settle();

        assertTrue(edit.isFinishing());
        assertTrue(serverProfile(edit).get("profile_picture"), serverProfile(edit).get("profile_picture").startsWith("/media/profile/"));
    }

    /** The hidden switch: signs out at the server, keeps the other server's mode and restarts the app in a new task. */
    @Test
    public void hiddenSwitchSignsOutAndRestartsInTheOtherMode() {
        ProviderProfileActivity profile = (ProviderProfileActivity) openFromMoreMenu(provider(), R.id.provider_toolbar_overflow, "Profile");
        ProviderEditProfileActivity edit = openEditProfile(profile);
        Button mode = edit.findViewById(R.id.test_mode_button);
        assertEquals("test", mode.getText().toString());
        mode.performClick();
        AppDriver.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(byText(ask.getWindow().getDecorView(), "Switch to test mode?") != null);
        // A device ends the process here; the test's JVM is kept by refusing the exit.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.settle();
            fail("the process was not ended");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(edit.isFinishing());
        Intent restart = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { } // the task is cleared
        assertEquals(LoginSelectActivity.class, AppDriver.launch(restart).getClass());

        ProviderProfileActivity again = (ProviderProfileActivity) openFromMoreMenu(provider(), R.id.provider_toolbar_overflow, "Profile");
        assertEquals("production", ((Button) openEditProfile(again).findViewById(R.id.test_mode_button)).getText().toString());
    }

    @Test
    public void requesterSilenceIsSavedAndShownOnTheNextVisit() {
        Activity home = AppDriver.signIn("riley.requester@example.com", "requester-pass");
        assertEquals(MainActivity.class, home.getClass());
        Activity comms = openFromMoreMenu(home, R.id.requester_toolbar_overflow, "Communications");
        assertEquals(RequesterCommunicationsActivity.class, comms.getClass());
        Spinner silence = comms.findViewById(R.id.silence_spinner);
        assertEquals("Not set", silence.getSelectedItem());
        silence.setSelection(3);
        AppDriver.settle();
        comms.findViewById(R.id.communications_save).performClick();
        assertTrue(comms.isFinishing());

        Activity again = openFromMoreMenu(home, R.id.requester_toolbar_overflow, "Communications");
        assertEquals("4 hours", ((Spinner) again.findViewById(R.id.silence_spinner)).getSelectedItem());
    }

    /** What a user does to change a field: touch it, which gives it the focus, and type. */
    private static void type(EditText field, String text) {
        assertTrue(field.requestFocus());
        field.setText(text);
    }

    private static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
