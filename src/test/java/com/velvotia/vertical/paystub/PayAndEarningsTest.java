package com.velvotia.vertical.paystub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.PopupWindow;

import android.webkit.WebView;

import com.velvotia.serveturelibrary.onboarding.model.Step;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;
import com.velvotia.serveturelibrary.provider.model.MoreMenuItem;
import com.velvotia.serveturelibrary.provider.presenter.ProviderMainPresenter;
import com.velvotia.vertical.provider.activity.EarningsActivity;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;
import paystub.com.velvotia.paystublibrary.ui.PayDetails.PayDetailsActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.model.Credential;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.SplashActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import paystub.com.velvotia.paystublibrary.ui.PayList.PayListActivity;

@RunWith(RobolectricTestRunner.class)
public class PayAndEarningsTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    /** From the launcher, signs in as the seeded provider and returns the screen the app opens. */
    private ProviderMainActivity signIn() {
        Activity home = AppDriver.signIn("alex.provider@example.com", "provider-pass");
        assertEquals(ProviderMainActivity.class, home.getClass());
        return (ProviderMainActivity) home;
    }

    /** Opens the home's more menu from the toolbar and clicks the row with the given id. */
    private Activity clickMoreMenu(ProviderMainActivity home, int rowId) {
        Toolbar toolbar = home.findViewById(io.intercom.android.R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.provider_toolbar_overflow, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView row = popup.getContentView().findViewById(rowId);
        assertTrue(row.getVisibility() == View.VISIBLE && row.length() > 0); // shown, with its label
        row.performClick();
        return AppDriver.follow(home);
    }

    /** The pay-check extras ProviderMainActivity.onPayHoursClicked builds from the signed-in data. */
    private static Bundle payHoursExtras() {
        Bundle bundle = new Bundle();
        for (Credential credential : Config.getInstance().getDefaultInitialDataResponse().getCredentialsForID(2)) {
            if (credential.getFieldName().equalsIgnoreCase("accountsid")) bundle.putString("accountsid", credential.getFieldValue());
            if (credential.getFieldName().equalsIgnoreCase("authtoken")) bundle.putString("authtoken", credential.getFieldValue());
            if (credential.getFieldName().equalsIgnoreCase("url")) bundle.putString("url", credential.getFieldValue());
        }
        bundle.putString("ext_epmloyee_id", SessionManager.getInstance().getCurrentUser().getExtEmployeeId());
        return bundle;
    }

    /** The texts of every row of the screen's list, scrolling each row into view. */
    private static List<String> rowTexts(Activity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            recyclerView.scrollToPosition(i);
            AppDriver.settle();
            collect(recyclerView.findViewHolderForAdapterPosition(i).itemView, texts);
        }
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the newest pay check's card (list position 2) and follows to the screen it opens. */
    private static Activity openNewestPayCheck(Activity list) {
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chart_view).performClick();
        return AppDriver.follow(list);
    }

    // Prism: the home's Pay & hours asks the main API for the last 31 days (the seeded
    // partner 12 selects Prism) and the list and details are built from that answer alone.
    @Test
    public void payAndHoursShowsPrismPayChecks() {
        ProviderMainActivity home = signIn();
        Activity list = clickMoreMenu(home, R.id.provider_more_paystub);
        assertEquals(PayListActivity.class, list.getClass());
        List<String> texts = AppDriver.texts(list);
        // Newest check 3101: gross 740.00, taxes and deductions 88.80 + 29.60 + 20.10, net 601.50.
        assertTrue(texts.containsAll(Arrays.asList("740.00", "138.50", "601.50", "40.00")));

        Activity details = openNewestPayCheck(list);
        assertEquals(PayDetailsActivity.class, details.getClass());
        List<String> shown = rowTexts(details);
        assertTrue(shown.containsAll(Arrays.asList("Taxes", "118.40", "Federal", "88.80", "Deductions", "Uniform", "20.10")));
    }

    // TempWorks pay stubs: the list comes from the pay-stub API with the api_info 2
    // credentials; a tapped check's taxes, deductions and adjustments are fetched from it.
    @Test
    public void payStubListAndDetailsFromPayStubApi() {
        ProviderMainActivity home = signIn();
        Activity list = AppDriver.launch(new Intent(home, PayListActivity.class).putExtras(payHoursExtras()));
        List<String> texts = rowTexts(list);
        assertTrue(texts.containsAll(Arrays.asList("740.00", "118.40", "601.50", "20.10", "40.00")));

        Activity details = openNewestPayCheck(list);
        assertEquals(PayDetailsActivity.class, details.getClass());
        List<String> shown = rowTexts(details);
        assertTrue(shown.containsAll(Arrays.asList("Taxes", "118.40", "State", "29.60", "Deductions", "Other", "Uniform", "20.10")));
    }

    // Earnings from the more menu shows the completed shifts' total; a row opens that job.
    @Test
    public void earningsShowTotalsAndOpenTheJob() {
        ProviderMainActivity home = signIn();
        Activity earnings = clickMoreMenu(home, R.id.provider_more_earnings);
        assertEquals(EarningsActivity.class, earnings.getClass());
        AppDriver.settleUntil(() -> AppDriver.texts(earnings).contains("USD279"));
        assertTrue(AppDriver.texts(earnings).toString(), AppDriver.texts(earnings).contains("USD279"));
        RecyclerView recyclerView = earnings.findViewById(R.id.recycler_with_ab);
        recyclerView.scrollToPosition(1);
        AppDriver.settle();
        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(earnings).getNextStartedActivity();
        assertEquals(ProviderJobDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The first row is the provider's first completed shift, request 105.
        assertEquals(105, started.getIntExtra("id_from_notification", 0));
        Activity details = AppDriver.launch(started);
        assertTrue(AppDriver.texts(details).contains("Warehouse Associate"));
        assertTrue(((TextView) details.findViewById(R.id.tv_date_range)).length() > 0);
    }

    // The employee portal is authorized with partner 4 and the access URL opens in the web view.
    @Test
    public void employeePortalOpensAccessUrl() {
        ProviderMainActivity home = signIn();
        MoreMenuItem item = new MoreMenuItem();
        item.setTitle("Employee Portal");
        item.setLink("pay");
        home.initEmployeePortal(item);
        Activity web = AppDriver.follow(home);
        assertEquals(FlyoverWebViewActivity.class, web.getClass());
        String url = shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertTrue(url.startsWith(System.getProperty("vertical.standin") + "portal/home?token="));
        assertTrue(url.matches(".*/portal/home\\?token=portal-[0-9a-f]+&target=pay"));
    }

    // An onboarding step of a SAML partner opens the HTML the main API returns.
    @Test
    public void samlStepOpensReturnedHtml() throws Exception {
        ProviderMainActivity home = signIn();
        Field field = ProviderMainActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        ProviderMainPresenter presenter = (ProviderMainPresenter) field.get(home);
        presenter.onOnBoardingAction(new Step("Sign", "", "", "Sign documents", "https://example.com", "", 11, Step.Status.PENDING));
        Activity web = AppDriver.follow(home);
        assertEquals(FlyoverWebViewActivity.class, web.getClass());
        String html = web.getIntent().getStringExtra("action_html");
        assertTrue(html.contains("alex.provider@example.com"));
        assertTrue(html.contains("value=\"11\""));
    }
}
