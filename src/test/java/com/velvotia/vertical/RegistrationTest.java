package com.velvotia.vertical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.dynamic.fragment.RegisterProfessionalDynamicFragment;
import com.velvotia.serveturelibrary.provider.fragment.TermsAndConditionsFragment;
import com.velvotia.serveturelibrary.util.ChooseProfilePhotoActivity;
import com.velvotia.vertical.activity.LoginSelectActivity;
import com.velvotia.vertical.activity.SelectMarketplaceActivity;
import com.velvotia.vertical.activity.SplashActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;
import com.velvotia.vertical.provider.activity.registration.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Sign-up: from the login select screen through the marketplace choice and the
 * registration steps to the new user's first sign-in, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegistrationTest.TownGeocoder.class)
public class RegistrationTest {

    /** The device's geocoding service (the host's part): every lookup finds one street address. */
    @Implements(Geocoder.class)
    public static class TownGeocoder {
        private static List<Address> town() {
            Address address = new Address(Locale.US);
            address.setFeatureName("12");
            address.setThoroughfare("Main St");
            address.setLocality("Austin");
            address.setAdminArea("TX");
            address.setCountryCode("US");
            address.setPostalCode("78701");
            address.setLatitude(30.27);
            address.setLongitude(-97.74);
            return Collections.singletonList(address);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return town();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return town();
        }
    }

    @Before
    public void startServers() throws IOException {
        AppDriver.startServers();
    }

    /** Launcher, Apply, and the first marketplace of the stand-in's two: the registration's first step. */
    static Activity[] openRegistration() {
        Activity select = AppDriver.launch(AppDriver.launcher());
        assertTrue(select instanceof LoginSelectActivity);
        select.findViewById(R.id.btn_apply).performClick();
        Activity market = AppDriver.follow(select);
        assertTrue(market instanceof SelectMarketplaceActivity);
        RecyclerView list = market.findViewById(R.id.rv_marketplaces);
        AppDriver.settleUntil(() -> list.getChildCount() == 2);
        assertTrue(AppDriver.texts(market).containsAll(Arrays.asList("Sample Staffing", "Sample Interpreting")));
        list.getChildAt(0).performClick();
        Activity register = AppDriver.follow(market);
        assertTrue(register instanceof RegisterActivity);
        AppDriver.settleUntil(() -> register.findViewById(R.id.register_username) != null);
        return new Activity[] {select, market, register};
    }

    static void fillPersonal(Activity register, String username, String email) {
        text(register, R.id.register_username, username);
        text(register, R.id.register_password, "secret-pass");
        text(register, R.id.register_first_name, "Sam");
        text(register, R.id.register_last_name, "Newcomer");
        text(register, R.id.register_phone, "555-123-4567");
        text(register, R.id.register_email, email);
        ((RadioButton) register.findViewById(R.id.register_email_contact)).setChecked(true);
        // The address search: type, then pick the first suggestion.
        ViewGroup search = register.findViewById(R.id.place_autocomplete_fragment);
        ((EditText) search.getChildAt(1)).setText("12 Main St");
        AppDriver.settleUntil(() -> popup() != null && popup().isShowing());
        ListView suggestions = (ListView) popup().getContentView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        AppDriver.settle();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Hands the finished activity's result to the one that started it, as the system does. */
    private static void returnResult(Activity from, Activity to, Intent asked) {
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static AlertDialog answer() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE
                ? (AlertDialog) latest : null;
    }

    private static View inFragment(Activity activity, Class<? extends Fragment> type, int id) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    // Marketplace, personal step, professional step, terms, then the new user signs in.
    @Test
    public void newWorkerRegistersAndSignsIn() {
        Activity[] screens = openRegistration();
        Activity register = screens[2];
        fillPersonal(register, "sam.newcomer@example.com", "sam.newcomer@example.com");
        register.findViewById(R.id.register_next_step).performClick();
        AppDriver.settle();
        inFragment(register, RegisterProfessionalDynamicFragment.class, R.id.register_next_step).performClick();
        AppDriver.settle();
        inFragment(register, TermsAndConditionsFragment.class, R.id.register_next_step).performClick();
        // The loading dialog shows first; the server's answer comes in a dialog with an OK button.
        AppDriver.settleUntil(() -> answer() != null);
        AlertDialog done = answer();
        assertEquals("Thanks for applying.", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        returnResult(register, screens[1], new Intent(screens[1], RegisterActivity.class));
        assertTrue(screens[1].isFinishing());
        returnResult(screens[1], screens[0], new Intent(screens[0], SelectMarketplaceActivity.class));
        assertTrue(AppDriver.follow(screens[0]) instanceof ProviderMainActivity);
    }

    // A bad e-mail keeps the user on the personal step with the error banner shown.
    @Test
    public void badEmailIsRefusedOnThePersonalStep() {
        Activity register = openRegistration()[2];
        fillPersonal(register, "kim.typo@example.com", "kim.typo-at-example.com");
        register.findViewById(R.id.register_next_step).performClick();
        AppDriver.settle();
        assertEquals(View.VISIBLE, register.findViewById(R.id.register_personal_error_view).getVisibility());
        assertFalse(((FragmentActivity) register).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RegisterProfessionalDynamicFragment));
    }

    // The personal step's photo button, the gallery, the cropper, and the picked photo shown.
    @Test
    public void profilePhotoFromGalleryIsShown() {
        Activity register = openRegistration()[2];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's gallery app (the host's part).
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(register.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        // A picture as the gallery hands it back (a file Uri would need JVM access to file descriptors).
        Uri photo = Uri.parse("android.resource://" + register.getPackageName() + "/" + R.drawable.calendar_white);

        register.findViewById(R.id.register_add_photo).performClick();
        Activity choose = AppDriver.follow(register);
        assertTrue(choose instanceof ChooseProfilePhotoActivity);
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        sources.getListView().performItemClick(sources.getListView().getChildAt(1), 1, 1);
        Intent asked = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        shadowOf(choose).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(photo));
        Activity crop = AppDriver.follow(choose);
        returnResult(crop, choose, shadowOf(choose).getNextStartedActivityForResult().intent);
        assertTrue(choose.isFinishing());
        returnResult(choose, register, new Intent(register, ChooseProfilePhotoActivity.class));
        AppDriver.settle();
        assertNotNull(((ImageView) register.findViewById(R.id.register_profile_image)).getDrawable());
    }
}
