package com.velvotia.vertical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.common.registration.IRegisterScreen;
import com.velvotia.serveturelibrary.common.registration.RegisterPresenter;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.fragment.RegisterProfessionalDynamicFragment;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DecimalDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicImageWidget;
import com.velvotia.serveturelibrary.jobsearch.server.ServerInitializer;
import com.velvotia.serveturelibrary.model.ApiInfo;
import com.velvotia.serveturelibrary.model.RegistrationInfo;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.RegistrationInfoResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.provider.fragment.TermsAndConditionsFragment;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.ImageActivity;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.vertical.provider.activity.registration.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Registration extras: LinkedIn profile import, the nearest recruiting branch for the
 * address, the full-screen image, and the dynamic field rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegistrationTest.TownGeocoder.class)
public class RegistrationExtrasTest {

    @Before
    public void startServers() throws Exception {
        AppDriver.startServers();
    }

    /** A registration screen that keeps what the presenter hands it from LinkedIn. */
    private static IRegisterScreen linkedInScreen(List<List<Object>> imported) {
        return (IRegisterScreen) Proxy.newProxyInstance(IRegisterScreen.class.getClassLoader(), new Class<?>[] {IRegisterScreen.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("loadLinkedInInfo")) imported.add(Arrays.asList(args));
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    // An authorization code becomes a token, then the member's name, picture and e-mail reach the
    // registration screen; a code LinkedIn refuses brings nothing.
    @Test
    public void linkedInCodeImportsTheMembersProfile() {
        AppDriver.launch(AppDriver.launcher());
        List<List<Object>> imported = Collections.synchronizedList(new ArrayList<>());
        RegisterPresenter presenter = new RegisterPresenter(linkedInScreen(imported));
        presenter.linkedInRequestForAccessToken("expired-code");
        presenter.linkedInRequestForAccessToken("sample-linkedin-code");
        AppDriver.settleUntil(() -> !imported.isEmpty());
        AppDriver.settle();
        String root = System.getProperty("vertical.standin");
        assertEquals(Collections.singletonList(Arrays.asList("Casey", "Applicant", "casey.applicant@example.com",
                root + "linkedin/media/li-100-400.jpg")), imported);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void next(Activity activity, Class<? extends Fragment> step) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (step.isInstance(fragment)) fragment.getView().findViewById(R.id.register_next_step).performClick();
        }
        AppDriver.settle();
    }

    private static AlertDialog answer() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && latest.isShowing() ? (AlertDialog) latest : null;
    }

    /** The brand is fixed per build: an RGS one (staffmark), set up and signed in to RGS as the splash does. */
    private static void useRgsBrand() throws Exception {
        Field id = com.velvotia.serveturelibrary.util.Config.class.getDeclaredField("APP_ID");
        id.setAccessible(true);
        id.setInt(null, 7);
        List<ApiInfo> apis = com.velvotia.serveturelibrary.util.Config.getInstance().getDefaultInitialDataResponse().getApiInfoList();
        ServerInitializer.Companion.initializeJobSearchServers(apis);
        List<Object> done = new ArrayList<>();
        ServerInitializer.Companion.authenticateJobSearchServers(apis).subscribe(done::add, done::add);
        AppDriver.settleUntil(() -> !done.isEmpty());
    }

    // In an RGS build the address picks the nearest branch of the marketplace's brand, whose
    // recruiter is registered with the new worker.
    @Test
    public void addressPicksTheNearestBranchsRecruiter() throws Exception {
        Activity select = AppDriver.launch(AppDriver.launcher());
        useRgsBrand();
        select.findViewById(R.id.btn_apply).performClick();
        Activity market = AppDriver.follow(select);
        RecyclerView list = market.findViewById(R.id.rv_marketplaces);
        AppDriver.settleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        Activity register = AppDriver.follow(market);
        assertTrue(register instanceof RegisterActivity);
        AppDriver.settleUntil(() -> register.findViewById(R.id.register_username) != null);

        int[] ids = {R.id.register_username, R.id.register_password, R.id.register_first_name, R.id.register_last_name, R.id.register_phone, R.id.register_email};
        String[] values = {"lee.branch@example.com", "secret-pass", "Lee", "Branch", "555-123-9876", "lee.branch@example.com"};
        for (int i = 0; i < ids.length; i++) ((EditText) register.findViewById(ids[i])).setText(values[i]);
        ((RadioButton) register.findViewById(R.id.register_email_contact)).setChecked(true);
        ViewGroup search = register.findViewById(R.id.place_autocomplete_fragment);
        ((EditText) search.getChildAt(1)).setText("12 Main St");
        AppDriver.settleUntil(() -> popup() != null && popup().isShowing());
        ListView suggestions = (ListView) popup().getContentView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        AppDriver.settle();
        register.findViewById(R.id.register_next_step).performClick();
        AppDriver.settle();
        next(register, RegisterProfessionalDynamicFragment.class);
        next(register, TermsAndConditionsFragment.class);
        AppDriver.settleUntil(() -> answer() != null);
        answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        Activity home = AppDriver.signIn("lee.branch@example.com", "secret-pass");
        String recruiter = null;
        for (ProfileInfo info : Server.getInstance().getProfileInfo(UserAuth.getAuthToken(home), new HashMap<>()).execute().body().getProfileInfo()) {
            if (info.getName().equals("erecruit_owner_id")) recruiter = info.getData().getAsString();
        }
        assertEquals("7001", recruiter);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // A job's read-only image field opens the full-screen image with the server's URL.
    @Test
    public void jobImageFieldOpensTheFullScreenImage() throws Exception {
        Activity home = AppDriver.signIn("alex.provider@example.com", "provider-pass");
        Request job = Server.getInstance().getRequestDetails(UserAuth.getAuthToken(home), ModelUtil.getMapBody(106))
                .execute().body().createRequest();
        Activity details = AppDriver.launch(new Intent(home, ProviderJobDetailsActivity.class).putExtra("request", job));
        View image = find(details.getWindow().getDecorView(), DynamicImageWidget.class);
        assertTrue(AppDriver.texts(details).contains("Site map"));
        image.findViewById(R.id.sl_surface_view).performClick();
        Activity full = AppDriver.follow(details);
        assertTrue(full instanceof ImageActivity);
        assertEquals(Server.RESOURCE_BASE + "/media/jobs/site-map.png", full.getIntent().getStringExtra("image_url"));
    }

    /** The registration fields as the server sends them, read with the app's own JSON settings. */
    private static List<RegistrationInfo> registrationInfo() {
        Server.getInstance();
        String json = "{\"success\": true, \"registration_info\": ["
                + "{\"attrib_id\": 101, \"name\": \"first_name\", \"type\": \"text\", \"order\": 1, \"required\": true},"
                + "{\"attrib_id\": 130, \"name\": \"home\", \"type\": \"location\", \"order\": 0},"
                + "{\"attrib_id\": 122, \"name\": \"hourly_rate\", \"type\": \"decimal\", \"order\": 6, \"min_amount\": 10, \"max_amount\": 40.5, \"inc_amount\": 0.5},"
                + "{\"attrib_id\": 114, \"name\": \"key_attribute\", \"type\": \"multi_list\", \"order\": 5, \"choice_list\": ["
                + "  {\"choice_id\": 1, \"name\": \"Warehouse Associate\"}, {\"choice_id\": 2, \"name\": \"Forklift Operator\"}],"
                + "  \"child_attribs\": [{\"attrib_id\": 132, \"name\": \"forklift_license\", \"type\": \"text\", \"order\": 2},"
                + "  {\"attrib_id\": 109, \"name\": \"city\", \"type\": \"text\", \"order\": 1}]},"
                + "{\"attrib_id\": 121, \"name\": \"shirt_size\", \"type\": \"single_list\", \"order\": 4, \"required\": true, \"choice_list\": ["
                + "  {\"choice_id\": 1, \"name\": \"S\"}, {\"choice_id\": 2, \"name\": \"M\"}]},"
                + "{\"attrib_id\": 113, \"name\": \"radius\", \"type\": \"count\", \"order\": 3, \"widget_type\": 10, \"default_count\": 25},"
                + "{\"attrib_id\": 112, \"name\": \"biography\", \"type\": \"text\", \"order\": 2, \"read_only\": true, \"default_text\": \"Hi\"}]}";
        return Server.serverGsonVelvotia.fromJson(json, RegistrationInfoResponse.class).getRegistrationInfo();
    }

    private static DynamicField named(List<DynamicField> fields, String name) {
        for (DynamicField field : fields) if (field.getName().equals(name)) return field;
        throw new AssertionError("no " + name);
    }

    // Parsing: personal-step names and unknown types get no field, the rest come in order with
    // their children, defaults, read-only text and decimal bounds.
    @Test
    public void registrationInfoBecomesOrderedProfessionalFields() {
        List<DynamicField> fields = DynamicFieldsFactory.createFromRegInfo(registrationInfo());
        List<String> names = new ArrayList<>();
        for (DynamicField field : fields) names.add(field.getName());
        assertEquals(Arrays.asList("biography", "radius", "shirt_size", "key_attribute", "hourly_rate"), names);
        List<DynamicField> children = named(fields, "key_attribute").getChildAttribs();
        assertEquals(1, children.size());
        assertEquals("forklift_license", children.get(0).getName());
        assertTrue(named(fields, "biography").isReadOnly());
        assertEquals("Hi", ((TextDynamicField) named(fields, "biography")).getText());
        assertEquals(25, ((CountDynamicField) named(fields, "radius")).getCount());
        assertTrue(named(fields, "shirt_size").isRequired());
        DecimalDynamicField rate = (DecimalDynamicField) named(fields, "hourly_rate");
        assertEquals(Arrays.asList(10.0, 40.5), Arrays.asList(rate.getMinAmount(), rate.getMaxAmount()));
    }
}
