package com.velvotia.vertical.jobsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem;
import com.velvotia.serveturelibrary.jobsearch.model.Workflow;
import com.velvotia.serveturelibrary.jobsearch.presenter.JobSearchDetailsPresenter;
import com.velvotia.serveturelibrary.jobsearch.presenter.LoginSelectPresenter;
import com.velvotia.serveturelibrary.jobsearch.screen.JobSearchDetailsScreen;
import com.velvotia.serveturelibrary.jobsearch.server.ServerInitializer;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.provider.presenter.IProviderMainExternalScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderMainPresenter;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.LoginSelectActivity;
import com.velvotia.vertical.activity.SplashActivity;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * External jobs against the TempWorks stand-in: search from the login select screen, details
 * and apply, apply from the provider home and onboarding workflows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSearchTest.TownGeocoder.class)
public class JobSearchTest {

    /** The device's geocoding service (the host's part): every address is found in Austin, TX. */
    @Implements(Geocoder.class)
    public static class TownGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(30.27);
            address.setLongitude(-97.74);
            return Collections.singletonList(address);
        }
    }

    /** App id of the TempWorks brand (AppConfig: 13 -> hiredynamics). */
    private static final int TEMPWORKS_APP = 13;

    @Before
    public void startServers() throws Exception {
        AppDriver.startServers();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The brand is fixed per build (R.integer.app_id, not a job-search brand here): set it, then initialise as the splash does. */
    private static void useBrand(int appId) throws Exception {
        Field id = com.velvotia.serveturelibrary.util.Config.class.getDeclaredField("APP_ID");
        id.setAccessible(true);
        id.setInt(null, appId);
        ServerInitializer.Companion.initializeJobSearchServers(com.velvotia.serveturelibrary.util.Config.getInstance().getDefaultInitialDataResponse().getApiInfoList());
    }

    private static List<String> titles(List<BaseJobSearchItem> jobs) {
        List<String> titles = new ArrayList<>();
        for (BaseJobSearchItem job : jobs) titles.add(job.getJobTitle());
        return titles;
    }

    private static ProviderMainActivity signInProvider() {
        return (ProviderMainActivity) AppDriver.signIn("alex.provider@example.com", "provider-pass");
    }

    /** The login select screen's presenter after a "Warehouse" search within 50 miles of the point. */
    private static LoginSelectPresenter searchWarehouseJobs(double latitude, double longitude) throws Exception {
        LoginSelectActivity select = (LoginSelectActivity) AppDriver.launch(AppDriver.launcher());
        useBrand(TEMPWORKS_APP);
        LoginSelectPresenter presenter = field(select, "presenter");
        presenter.subscribeLoadList();
        presenter.getJobs(0, 20, 0, 1, 50, "Warehouse", latitude, longitude, null, false, null, null, null, null);
        AppDriver.settleUntil(() -> presenter.getSearchList().size() == 2);
        return presenter;
    }

    // A keyword search near a point lists the two warehouse jobs in range, not the one far away.
    @Test
    public void searchFromLoginSelectListsNearbyJobs() throws Exception {
        LoginSelectPresenter presenter = searchWarehouseJobs(30.27, -97.74);

        List<String> titles = titles(presenter.getSearchList());
        Collections.sort(titles);
        assertEquals(Arrays.asList("Forklift Operator", "Warehouse Associate"), titles);
    }

    // Rule: the radius filter keeps only the jobs the back end placed within the radius.
    @Test
    public void radiusFilterKeepsOnlyCloseJobs() throws Exception {
        LoginSelectPresenter presenter = searchWarehouseJobs(30.29, -97.73);

        List<BaseJobSearchItem> close = presenter.returnFilteredList(null, null, 1, null, null, null, null, null);
        assertEquals(Collections.singletonList("Warehouse Associate"), titles(close));
    }

    // The provider applies to a TempWorks job order and the home confirms it.
    @Test
    public void providerAppliesToExternalJob() throws Exception {
        ProviderMainActivity home = signInProvider();
        useBrand(TEMPWORKS_APP);
        ProviderMainPresenter presenter = field(home, "presenter");
        presenter.applyForJob(7002L, "Forklift Operator", UserAuth.getUserEmployeeId(home), "SAMPLE");
        AppDriver.settleUntil(() -> "Applied for job".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Applied for job", ShadowToast.getTextOfLatestToast());
    }

    /** The external part of the provider home, which this app does not supply: records what it is shown. */
    static class ExternalHome implements IProviderMainExternalScreen {
        boolean formsButton;
        List<Workflow> workflows;
        String url;

        public void showLoadingBar() {}
        public void hideLoadingBar() {}
        public void setAvailabilityIconStatus(boolean available) {}
        public void setJobSearchBarVisibility(boolean visible) {}
        public void setWorkflowButtonVisibility(boolean visible, String title) { formsButton = visible; }
        public void showWorkflowList(List<Workflow> workflows) { this.workflows = workflows; }
        public void showFlyoverWebView(String url, String title, boolean isHtml) { this.url = url; }
    }

    // The provider's pending TempWorks workflows are listed and one opens as a signed link.
    @Test
    public void onboardingWorkflowsOpenSignedLink() throws Exception {
        ProviderMainActivity home = signInProvider();
        useBrand(TEMPWORKS_APP);
        ExternalHome external = new ExternalHome();
        ProviderMainPresenter presenter = new ProviderMainPresenter(home, external);
        presenter.getUserProfile(11);
        AppDriver.settleUntil(() -> external.formsButton);
        DataManager.putStringValueWithKey("ESApiTokenKey", ""); // no EmployStream token: the forms are TempWorks'
        presenter.getCorrectWorkFlows();
        AppDriver.settleUntil(() -> external.workflows != null);

        assertEquals("New Hire Paperwork", external.workflows.get(0).getWorkflow());
        assertEquals("Safety Training", external.workflows.get(1).getWorkflow());
        assertEquals(2, external.workflows.size());
        presenter.getWorkflowAuthenticationUrl(external.workflows.get(1));
        AppDriver.settleUntil(() -> external.url != null);
        assertTrue(external.url, external.url.contains("/employstream/sign/wf-2?token="));
    }

    /** A job details screen for the library's JobSearchDetailsPresenter, which nothing in the app hosts. */
    static class DetailsScreen implements JobSearchDetailsScreen {
        BaseJobSearchItem job;
        boolean back;
        String message;

        public void loadDetails(BaseJobSearchItem job) { this.job = job; }
        public void showLoading() {}
        public void hideLoading() {}
        public void startNavigation(LatLng latLng) {}
        public void jobCanceled() {}
        public void showMessage(String message) { this.message = message; }
        public void navigateToMainScreen() {}
        public void navigateBack() { back = true; }
        public void startRequesterMainActivity(String parameter, List<? extends StratusLocation> list) {}
        public void startProviderMainActivity(int status, boolean isStaffWorker) {}
    }

    /** The details screen for a job, with the signed-in provider's profile loaded. */
    private static DetailsScreen openDetails(JobSearchDetailsPresenter presenter, ProviderMainActivity home, long orderId) {
        DetailsScreen screen = new DetailsScreen();
        presenter.addView(screen);
        presenter.getProfileInfo(home);
        presenter.getDetails(orderId);
        AppDriver.settleUntil(() -> screen.job != null);
        return screen;
    }

    // A job's details load and applying to it goes back to the list.
    @Test
    public void jobDetailsAndApply() throws Exception {
        ProviderMainActivity home = signInProvider();
        useBrand(TEMPWORKS_APP);
        JobSearchDetailsPresenter presenter = new JobSearchDetailsPresenter(home);
        DetailsScreen screen = openDetails(presenter, home, 7001L);
        assertEquals("Warehouse Associate", screen.job.getJobTitle());
        assertEquals(18.5, screen.job.getPayRate(), 0.001);

        presenter.applyForJob(screen.job);
        AppDriver.settleUntil(() -> screen.back);

        assertTrue(screen.back);
    }

    // Refused: the seeded provider already applied to job 7003, so TempWorks refuses a second application.
    @Test
    public void applyingAgainIsRefused() throws Exception {
        ProviderMainActivity home = signInProvider();
        useBrand(TEMPWORKS_APP);
        JobSearchDetailsPresenter presenter = new JobSearchDetailsPresenter(home);
        DetailsScreen screen = openDetails(presenter, home, 7003L);
        presenter.applyForJob(screen.job);
        AppDriver.settleUntil(() -> screen.message != null);

        assertEquals("You applied to this job", screen.message);
        assertFalse(screen.back);
    }
}
