package com.velvotia.vertical.jobsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem;
import com.velvotia.serveturelibrary.jobsearch.model.BranchLocation;
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobSearchHistory;
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch;
import com.velvotia.serveturelibrary.jobsearch.presenter.BranchPresenter;
import com.velvotia.serveturelibrary.jobsearch.presenter.JobSearchDetailsPresenter;
import com.velvotia.serveturelibrary.jobsearch.presenter.LoginSelectPresenter;
import com.velvotia.serveturelibrary.jobsearch.screen.BranchScreen;
import com.velvotia.serveturelibrary.jobsearch.server.ServerInitializer;
import com.velvotia.serveturelibrary.model.ApiInfo;
import com.velvotia.serveturelibrary.provider.presenter.ProviderMainPresenter;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.activity.LoginSelectActivity;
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
 * External jobs of the Bullhorn and RGS brands (search, details, apply), cancelling an application,
 * the branch finder, the search history and the per-brand routing of applications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSearchBrandsTest.TexasGeocoder.class)
public class JobSearchBrandsTest {

    /** The device's geocoding service (the host's part): ZIP 90001 is in Los Angeles, every other place in Austin, TX. */
    @Implements(Geocoder.class)
    public static class TexasGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return name.contains("90001") ? place(34.05, -118.25, "90001") : place(30.27, -97.74, "73301");
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return place(latitude, longitude, "73301");
        }

        private static List<Address> place(double latitude, double longitude, String zip) {
            Address address = new Address(Locale.US);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAdminArea(zip.equals("90001") ? "California" : "Texas");
            address.setPostalCode(zip);
            return Collections.singletonList(address);
        }
    }

    /** App ids (AppConfig): 16 coregroup and 58 archworks search Bullhorn, 7 staffmark RGS, 13 hiredynamics TempWorks. */
    private static final int BULLHORN_APP = 16;
    private static final int ARCHWORKS_APP = 58;
    private static final int RGS_APP = 7;
    private static final int TEMPWORKS_APP = 13;

    @Before
    public void startServers() throws Exception {
        AppDriver.startServers();
    }

    /** The brand is fixed per build: set it, then set up and sign in to the back ends as the splash does. */
    private static void useBrand(int appId) throws Exception {
        Field id = com.velvotia.serveturelibrary.util.Config.class.getDeclaredField("APP_ID");
        id.setAccessible(true);
        id.setInt(null, appId);
        List<ApiInfo> apis = com.velvotia.serveturelibrary.util.Config.getInstance().getDefaultInitialDataResponse().getApiInfoList();
        ServerInitializer.Companion.initializeJobSearchServers(apis);
        List<Object> done = new ArrayList<>();
        ServerInitializer.Companion.authenticateJobSearchServers(apis).subscribe(done::add, done::add);
        AppDriver.settleUntil(() -> !done.isEmpty());
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static List<String> titles(List<BaseJobSearchItem> jobs) {
        List<String> titles = new ArrayList<>();
        for (BaseJobSearchItem job : jobs) titles.add(job.getJobTitle());
        return titles;
    }

    private static ProviderMainActivity signInProvider() {
        return (ProviderMainActivity) AppDriver.signIn("alex.provider@example.com", "provider-pass");
    }

    private static LoginSelectPresenter selectPresenter(Intent intent) throws Exception {
        LoginSelectPresenter presenter = JobSearchTest.field(AppDriver.launch(intent), "presenter");
        presenter.subscribeLoadList();
        return presenter;
    }

    // Bullhorn: all jobs of the state the device is in; the job in another state is not listed.
    @Test
    public void bullhornSearchListsJobsOfTheState() throws Exception {
        LoginSelectPresenter presenter = selectPresenter(AppDriver.launcher());
        useBrand(BULLHORN_APP);
        presenter.setCurrentLocation(at(30.27, -97.74));
        presenter.getJobs(0, 20, 0, 1, 50, "All Jobs", 30.27, -97.74, null, false, null, null, null, false);
        AppDriver.settleUntil(() -> presenter.getSearchList().size() >= 2);
        AppDriver.settle();
        List<String> titles = titles(presenter.getSearchList());
        Collections.sort(titles);
        assertEquals(Arrays.asList("Forklift Operator", "Warehouse Associate"), titles);
    }

    // RGS (the brand codes come with the signed-in worker's marketplace): closest first, by title otherwise.
    @Test
    public void rgsSearchSortsByDistance() throws Exception {
        signInProvider();
        LoginSelectPresenter presenter = selectPresenter(new Intent(RuntimeEnvironment.getApplication(), LoginSelectActivity.class));
        useBrand(RGS_APP);
        presenter.getJobs(0, 20, 0, 1, 50, "Warehouse", 30.40, -97.74, null, false, null, null, null, false);
        AppDriver.settleUntil(() -> presenter.getSearchList().size() == 2);
        assertEquals(Arrays.asList("Warehouse Associate", "Forklift Operator"),
                titles(presenter.returnFilteredList(null, null, null, true, null, null, null, null)));
        assertEquals(Arrays.asList("Forklift Operator", "Warehouse Associate"),
                titles(presenter.returnFilteredList(null, null, null, false, null, null, null, null)));
    }

    // History: a search is offered again on the next screen, newest first, once per text; blanks are not kept.
    @Test
    public void searchHistoryIsOfferedAgain() throws Exception {
        LoginSelectPresenter first = selectPresenter(AppDriver.launcher());
        first.saveSearch("Warehouse");
        first.saveSearch("Forklift");
        first.saveSearch(" warehouse ");
        first.saveSearch("  ");
        List<String> offered = new ArrayList<>();
        for (ExternalJobSearchHistory h : selectPresenter(AppDriver.launcher()).getHistoryList()) offered.add(h.getSearchText());
        assertEquals(Arrays.asList("warehouse", "Forklift"), offered);
    }

    /** JobSearchTest's job details screen, also recording a cancelled application. */
    static class DetailsScreen extends JobSearchTest.DetailsScreen {
        boolean canceled;

        @Override
        public void jobCanceled() { canceled = true; }
    }

    /** Details of the job, then applies to it; the screen shows where that led. */
    private static DetailsScreen apply(ProviderMainActivity home, long orderId) {
        JobSearchDetailsPresenter presenter = new JobSearchDetailsPresenter(home);
        DetailsScreen screen = new DetailsScreen();
        presenter.addView(screen);
        presenter.getProfileInfo(home);
        presenter.getDetails(orderId);
        AppDriver.settleUntil(() -> screen.job != null);
        presenter.applyForJob(screen.job);
        AppDriver.settleUntil(() -> screen.back || screen.message != null);
        return screen;
    }

    // Bullhorn: details load from Bullhorn and the application goes back to the list (after the job-order
    // note); an archworks build, which searches Bullhorn, applies there too.
    @Test
    public void bullhornDetailsAndApply() throws Exception {
        ProviderMainActivity home = signInProvider();
        useBrand(BULLHORN_APP);
        DetailsScreen screen = apply(home, 7001L);
        assertEquals("Warehouse Associate", screen.job.getJobTitle());
        assertEquals(18.5, screen.job.getPayRate(), 0.001);
        assertTrue(screen.back);
        useBrand(ARCHWORKS_APP);
        DetailsScreen archworks = apply(home, 7001L);
        assertTrue(archworks.message, archworks.back);
    }

    // RGS: the job already applied to is refused, another one is applied to.
    @Test
    public void rgsApplyRefusesAJobAppliedTo() throws Exception {
        ProviderMainActivity home = signInProvider();
        useBrand(RGS_APP);
        DetailsScreen refused = apply(home, 7003L);
        assertEquals("Receptionist", refused.job.getJobTitle());
        assertEquals("Conflict", refused.message);
        assertTrue(apply(home, 7002L).back);
    }

    // Cancel: the worker's application to a TempWorks order is withdrawn; an unknown candidate's is refused.
    @Test
    public void cancelApplication() throws Exception {
        ProviderMainActivity home = signInProvider();
        useBrand(TEMPWORKS_APP);
        long employee = Long.parseLong(UserAuth.getUserEmployeeId(home));
        JobSearchDetailsPresenter presenter = new JobSearchDetailsPresenter(home);
        DetailsScreen screen = new DetailsScreen();
        presenter.addView(screen);
        presenter.setInitialDataForCancelJob();
        presenter.cancelJob(7003L, employee);
        AppDriver.settleUntil(() -> screen.canceled);
        assertTrue(screen.canceled);
        presenter.cancelJob(7003L, 0L);
        AppDriver.settleUntil(() -> screen.message != null);
        assertEquals("Not Found", screen.message);
    }

    /** A branch finder screen for the library's BranchPresenter, which nothing in the app hosts. */
    static class BranchList implements BranchScreen {
        List<String> names;
        int located;
        boolean askedZip;
        public void showZipCodeDialog() { askedZip = true; }
        public void showLoading() {}
        public void hideLoading() {}
        public void showMessage(String message) {}
        public void loadBranchList(ArrayList<RGSBranch> branchList, ArrayList<BranchLocation> locations) {
            names = new ArrayList<>();
            for (RGSBranch b : branchList) names.add(b.getName());
            located = locations.size();
        }
    }

    // Branches near a point, then (with no point known) the ZIP is asked for and its branches are listed.
    @Test
    public void branchFinder() throws Exception {
        ProviderMainActivity home = signInProvider();
        useBrand(RGS_APP);
        BranchPresenter presenter = new BranchPresenter(home);
        BranchList screen = new BranchList();
        presenter.addView(screen);
        presenter.getBranchesByCoordinates(50, at(30.27, -97.74));
        AppDriver.settleUntil(() -> screen.names != null);
        assertEquals(Collections.singletonList("North Branch"), screen.names);
        assertEquals(1, screen.located);
        screen.names = null;
        presenter.getBranchesByCoordinates(50, null);
        assertTrue(screen.askedZip);
        presenter.setPostalCode("90001");
        presenter.getBranchesByCoordinates(50, null);
        AppDriver.settleUntil(() -> screen.names != null);
        assertEquals(Collections.singletonList("West Branch"), screen.names);
        // A ZIP code that begins with zero keeps it.
        screen.names = null;
        presenter.setPostalCode("02108");
        presenter.getBranchesByCoordinates(50, null);
        AppDriver.settleUntil(() -> screen.names != null);
        assertEquals(Collections.singletonList("East Branch"), screen.names);
    }

    // Per brand: the provider home applies through Bullhorn (confirmed), and through RGS, which refuses a job applied to.
    @Test
    public void providerHomeAppliesPerBrand() throws Exception {
        ProviderMainActivity home = signInProvider();
        ProviderMainPresenter presenter = JobSearchTest.field(home, "presenter");
        String worker = UserAuth.getUserEmployeeId(home);
        useBrand(BULLHORN_APP);
        presenter.applyForJob(7001L, "Warehouse Associate", worker, "SAMPLE");
        AppDriver.settleUntil(() -> "Applied for job".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Applied for job", ShadowToast.getTextOfLatestToast());
        useBrand(RGS_APP);
        presenter.applyForJob(7003L, "Receptionist", worker, "SAMPLE");
        AppDriver.settleUntil(() -> "Could not apply. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Could not apply. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
