package com.velvotia.vertical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiLevelMultiListActivity;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiLevelSingleListActivity;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiListActivity;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicSingleListActivity;
import com.velvotia.serveturelibrary.dynamic.fragment.RegisterProfessionalDynamicFragment;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.provider.fragment.TermsAndConditionsFragment;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The registration's list pickers, from the professional step's widgets to the stored profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegistrationTest.TownGeocoder.class)
public class RegistrationPickersTest {

    @Before
    public void startServers() throws Exception {
        // Two multi-level fields (widget type 15) named parent|child as the job equipment list, and a plain
        // single list (the seed's recruiter list is filled in by the app from the branch at sending).
        AppDriver.startServers(seed -> seed.getAsJsonArray("profile_fields").addAll(JsonParser.parseString("["
                + "{'attrib_id': 140, 'name': 'equipment', 'display_name': 'Equipment', 'type': 'multi_list', 'order': 17, 'widget_type': 15,"
                + " 'required': true, 'choice_list': [{'choice_id': 1, 'name': 'Forklift|Counterbalance'}, {'choice_id': 2, 'name': 'Forklift|Reach truck'},"
                + " {'choice_id': 3, 'name': 'Forklift|Training'}, {'choice_id': 4, 'name': 'Safety|Hi-vis vest'}, {'choice_id': 5, 'name': 'Safety|Training'}]},"
                + "{'attrib_id': 141, 'name': 'shift', 'display_name': 'Shift', 'type': 'single_list', 'order': 18, 'widget_type': 15,"
                + " 'choice_list': [{'choice_id': 1, 'name': 'Day|Morning'}, {'choice_id': 2, 'name': 'Night|Overnight'}]},"
                + "{'attrib_id': 142, 'name': 'shirt_size', 'display_name': 'Shirt size', 'type': 'single_list', 'order': 19,"
                + " 'choice_list': [{'choice_id': 1, 'name': 'S'}, {'choice_id': 2, 'name': 'M'}, {'choice_id': 3, 'name': 'L'}]}]")
                .getAsJsonArray()));
    }

    /** Launcher, Apply, the first marketplace, and the personal step filled in and passed. */
    private static Activity professionalStep(String username) {
        Activity register = RegistrationTest.openRegistration()[2];
        RegistrationTest.fillPersonal(register, username, username);
        register.findViewById(R.id.register_next_step).performClick();
        AppDriver.settle();
        return register;
    }

    private static Fragment step(Activity activity, Class<? extends Fragment> type) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null);
    }

    private static void next(Activity register, Class<? extends Fragment> type) {
        step(register, type).getView().findViewById(R.id.register_next_step).performClick();
        AppDriver.settle();
    }

    /** The first view under root of the type that shows the text (trimmed) in one of its TextViews. */
    private static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && shows(root, text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim().equals(text);
        return view instanceof ViewGroup && find(view, TextView.class, text) != null;
    }

    /** Opens the widget's picker, taps the rows (none: backs out), submits, returns the result; what the widget shows. */
    private static String pick(Activity register, String name, Class<? extends Activity> type, String... rows) {
        find(step(register, RegisterProfessionalDynamicFragment.class).getView(), DynamicWidgetView.class, name).performClick();
        AppDriver.settle();
        Intent asked = shadowOf(register).getNextStartedActivity();
        assertEquals(type.getName(), asked.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        asked.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity picker = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        for (String row : rows) tap(picker, row);
        if (rows.length == 0) picker.onBackPressed();
        else if (!picker.isFinishing()) picker.findViewById(R.id.submit).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(register).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.settle();
        View widget = find(step(register, RegisterProfessionalDynamicFragment.class).getView(), DynamicWidgetView.class, name);
        return ((TextView) widget.findViewById(R.id.dynamic_field_value)).getText().toString();
    }

    /** A finger's tap on the picker's row that shows the label. */
    private static void tap(Activity picker, String label) {
        RecyclerView list = (RecyclerView) find(picker.getWindow().getDecorView(), RecyclerView.class, label);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), label)) row = list.getChildAt(i);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle();
    }

    /** The server's answer's OK button, once shown (the loading dialog comes first). */
    private static View ok() {
        Dialog latest = ShadowDialog.getLatestDialog();
        View ok = latest instanceof AlertDialog ? ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE) : null;
        return ok != null && ok.getVisibility() == View.VISIBLE ? ok : null;
    }

    // Each list picker, from the widget to the new user's stored profile; a required list left empty keeps the step.
    @Test
    public void pickedChoicesShowOnTheStepAndReachTheProfile() throws Exception {
        Activity register = professionalStep("pat.picker@example.com");
        next(register, RegisterProfessionalDynamicFragment.class);
        assertTrue(AppDriver.texts(register).contains("Please fill in this field."));
        assertEquals(null, step(register, TermsAndConditionsFragment.class));

        assertEquals("M", pick(register, "Shirt size", DynamicSingleListActivity.class, "M"));
        // Backing out of the picker keeps the choice.
        assertEquals("M", pick(register, "Shirt size", DynamicSingleListActivity.class));
        assertEquals("Forklift Operator, Front Desk",
                pick(register, "Positions", DynamicMultiListActivity.class, "Forklift Operator", "Front Desk"));
        // Parents expand and collapse; two leaves of one name under different parents are both kept.
        assertEquals("Forklift|Reach truck, Forklift|Training, Safety|Training", pick(register, "Equipment",
                DynamicMultiLevelMultiListActivity.class, "Forklift", "Reach truck", "Training", "Forklift", "Safety", "Training"));
        assertEquals("Night|Overnight", pick(register, "Shift", DynamicMultiLevelSingleListActivity.class, "Night", "Overnight"));
        assertFalse(AppDriver.texts(register).contains("Please fill in this field."));

        next(register, RegisterProfessionalDynamicFragment.class);
        next(register, TermsAndConditionsFragment.class);
        AppDriver.settleUntil(() -> ok() != null);
        ok().performClick();
        AppDriver.settle();

        Activity home = AppDriver.signIn("pat.picker@example.com", "secret-pass");
        Map<String, String> profile = new HashMap<>(); // the stored profile as the app reads it
        for (ProfileInfo info : Server.getInstance().getProfileInfo(UserAuth.getAuthToken(home), new HashMap<>()).execute().body().getProfileInfo()) {
            profile.put(info.getName(), info.getData().getAsString());
        }
        assertEquals(Arrays.asList("M", "Forklift Operator, Front Desk", "Forklift|Reach truck, Forklift|Training, Safety|Training", "Night|Overnight"),
                Arrays.asList(profile.get("shirt_size"), profile.get("key_attribute"), profile.get("equipment"), profile.get("shift")));
    }
}
