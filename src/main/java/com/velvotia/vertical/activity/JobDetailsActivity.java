/*
 * Displays one job request: its status, details, specialties, vaccinations, instructions and map
 * location, plus the hired worker's name and photo, with contact and cancel actions. The request
 * comes from the "request" extra or, when that is absent, is fetched by id. The worker profile is
 * then fetched and fills in the name, photo and phone. The interpreter field is the shared state:
 * the intent, the request's first provider and the profile response each update it, and the
 * contact, call, SMS and profile actions read it when tapped. Cancellation uses RxJava
 * subscriptions that are disposed in onDestroy.
 */
package com.velvotia.vertical.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.Provider;
import com.velvotia.serveturelibrary.model.RealmAttribute;
import com.velvotia.serveturelibrary.model.RealmAttributeList;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.AttributeListResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.requester.fragment.RequestMapFragment;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.view.JobDetailsView;
import com.velvotia.vertical.view.request.RequestStatusView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobDetailsActivity extends BaseActivity {

    private final String TAG = "JobDetailsActivity";

    private CircleImageView profileImage;
    private String providerPhotoUrl = null;
    private Interpreter interpreter;
    private Request request;
    /**
     * Holds the RxJava cancellation calls; onDestroy clears it so their results are not delivered
     * after the screen is gone.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private Button contactButton;

    private TextView providerNameText;
    private JobDetailsView jobDetailsView;
    private RequestStatusView requestStatusView;
    private LinearLayout attributesLinear;
    private RequestMapFragment mapFragment;
    private TextView specialties;
    private TextView vaccinations;
    private TextView instructions;
    private View instructionsContainer;
    private View lyContent;
    private ProgressBar progressBar;

    /**
     * Left empty because this screen shows progress through showSpinner and hideSpinner instead.
     */
    @Override
    public void showLoadingBar() {

    }

    @Override
    public void hideLoadingBar() {

    }

    /**
     * Request code for the CALL_PHONE prompt; onRequestPermissionsResult acts only on this code.
     */
    public static final int CALL_PERMISSION_REQUEST = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_details);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(LanguageManager.getInstance().getString( "provider_job_details_title" ));
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        mToolbar.setNavigationOnClickListener(v -> finish());

        requestStatusView = findViewById(R.id.job_details_request_status);
        profileImage = findViewById(R.id.job_details_profile_image);

        profileImage.setClickable(true);

        providerNameText = findViewById(R.id.job_details_provider_name);
        contactButton = findViewById(R.id.job_details_contact);

        contactButton.setText(LanguageManager.getInstance().getString("contact_button"));
        contactButton.setBackgroundColor(ColorUtil.getPrimaryColor());

        jobDetailsView = findViewById(R.id.job_details_view);
        attributesLinear = findViewById(R.id.job_details_attributes_linear);
        mapFragment = (RequestMapFragment)getSupportFragmentManager().findFragmentById(R.id.job_details_map);
        specialties = findViewById(R.id.job_details_specialties);
        vaccinations = findViewById(R.id.job_details_vaccinations);
        instructions = findViewById(R.id.job_details_instructions);
        instructionsContainer = findViewById(R.id.job_details_special_instructions_container);
        progressBar = findViewById(R.id.job_details_progress);
        lyContent = findViewById(R.id.lyContent);

        // A blank Interpreter is the default, so the later setters have an object to write to when
        // no "interpreter" extra is passed.
        interpreter = new Interpreter();

        request = getIntent().getParcelableExtra("request");
        providerPhotoUrl = getIntent().getStringExtra("provider_photo");
        if (getIntent().hasExtra("interpreter")) {
            interpreter = getIntent().getParcelableExtra("interpreter");
        }
        // Without a request extra, the data is fetched by the id_from_notification extra, which
        // reads as 0 when absent.
        if (request == null) {
            updateRequestData(getIntent().getIntExtra("id_from_notification", 0));
        } else {
            initUserInterface(request);
            // With the request already at hand, the UI is drawn at once and only the worker
            // profile is fetched.
            getProviderProfileInfo(request.getRequestId(), interpreter.getInterpreterId());
        }
    }


    /**
     * INVISIBLE rather than GONE keeps the content's layout space, so the page does not reflow
     * while the spinner shows.
     */
    private void showSpinner() {
        lyContent.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideSpinner() {
        lyContent.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Loads the request by id and builds the UI from the response. A non-success response shows a
     * toast, and a transport failure prints the stack trace and shows a toast.
     */
    private void updateRequestData(int id_request) {

        showSpinner();

        Server.getInstance().getRequestDetails(
                UserAuth.getAuthToken(this),
                ModelUtil.getMapBody(id_request)).enqueue(new Callback<ServerModelRequest>() {
            @Override
            public void onResponse(Call<ServerModelRequest> call, Response<ServerModelRequest> response) {

                if (response.isSuccessful()) {
                    hideSpinner();
                    request = response.body().createRequest();
                    initUserInterface(request);
                    // A request with no interpreter is handed to RequesterJobDetailsActivity and
                    // this activity finishes; the return skips the profile fetch.
                    if (request.getInterpreter() == null) {

                        Intent intent = new Intent(JobDetailsActivity.this, RequesterJobDetailsActivity.class);
                        intent.putExtra("request", request);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // Copies the fetched request's interpreter id into the shared interpreter,
                    // which the profile screen later receives.
                    interpreter.setId(request.getInterpreter().getInterpreterId());
                    getProviderProfileInfo(request.getRequestId(), request.getInterpreter().getInterpreterId());
                } else {
                    Toast.makeText(JobDetailsActivity.this, "Could not load request details", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<ServerModelRequest> call, Throwable t) {
                t.printStackTrace();
                hideSpinner();
                Toast.makeText(JobDetailsActivity.this, "Could not load request details", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Sends only the ids that are non-negative. For example, interpreterId -1 with request 42
     * sends only request_id=42. An unsuccessful response or a failure leaves the name and photo as
     * they were.
     */
    private void getProviderProfileInfo(int id_request, int interpreterId) {
        HashMap<String, Integer> params = new HashMap<>();
        if (interpreterId >= 0) {
            params.put("user_id", interpreterId);
        }
        if (id_request >= 0) {
            params.put("request_id", id_request);
        }
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(this), params)
                .enqueue(new Callback<ProfileInfoResponse>() {
                    @Override
                    public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                        if (response.isSuccessful()) {
                            UserProfile profile = UserProfile.createFromProfileInfoResponse(response.body());
                            updateProfileData(profile);
                        }
                    }

                    @Override
                    public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * The phone from the profile replaces the one the interpreter extra brought, so contact actions
     * use it once this response arrives. The photo path is relative to Server.RESOURCE_BASE.
     */
    private void updateProfileData(UserProfile profile) {
        // A later contact tap reads this number through interpreter, so calls and texts made
        // before this response use the earlier value.
        interpreter.setPhoneNumber(profile.getPhone());
        providerNameText.setText(profile.getFirstName() + " " + profile.getLastName());
        Picasso.get().load(Server.RESOURCE_BASE + profile.getProfilePhoto())
                .placeholder(R.drawable.ic_missing_photo)
                .into(profileImage);
    }

    private void initUserInterface(Request request) {
        // Only the first provider in the list names the worker, and its picture replaces the
        // providerPhotoUrl that came from the intent.
        if (request.getProviderList() != null && request.getProviderList().size() > 0) {
            Provider provider = request.getProviderList().get(0);
            interpreter.setName(provider.getName());
            providerPhotoUrl = provider.getProfilePicture();
        }

        // Status 1 or 2 shows the hired state with the job position and wires the cancel action.
        // Status 5 shows completion. Other values leave the status view as laid out.
        if (request.getStatusType() == 2
                || request.getStatusType() == 1) {
            requestStatusView.setStatusInterpreterHired( request.getJobPosition() );
            requestStatusView.setActionButtonListener(view -> cancelRequest());
        } else if (request.getStatusType() == 5) {

            requestStatusView.setStatusComplete();

        }

        // Runs after the block above, so status 1 first gets the hired setup and then the active
        // state on top of it.
        if (request.getStatusType() == 1) {
            requestStatusView.setStatusActive();
        }
        requestStatusView.setRequestType(request.getWhenType());
        jobDetailsView.populateRequestDetails(request);
        // A null list hides its whole container; a non-null list, even an empty one, stays visible
        // with whatever text createCommaSeparatedString returns.
        if (request.getSpecialties() == null) {
            findViewById(R.id.job_details_specialites_container).setVisibility(View.GONE);
        } else {
            specialties.setText(ViewUtil.createCommaSeparatedString(request.getSpecialties()));
        }
        if (request.getVaccinations() == null) {
            findViewById(R.id.job_details_vaccinations_container).setVisibility(View.GONE);
        } else {
            vaccinations.setText(ViewUtil.createCommaSeparatedString(request.getVaccinations()));
        }
        // Unlike the lists, instructions are hidden when empty as well as when null.
        if (request.getSpecialInstructions() == null || request.getSpecialInstructions().isEmpty()) {
            instructionsContainer.setVisibility(View.GONE);
        } else {
            instructions.setText(request.getSpecialInstructions());
        }
        mapFragment.setRequestLocation(request.getLatLng());
        // The profile listener captures this request and sends its id as request_id.
        setProfilePictureOnClickListener(request);
        // The interpreter's name is read when the button is tapped, not now; ContactListener
        // routes the popup's choices back to callProvider and sendSMS.
        contactButton.setOnClickListener(view -> ViewUtil.showContactPopupWindow(view, interpreter.getName(), new ContactListener(this)));
    }


    private void setProfilePictureOnClickListener( final Request request ) {
        profileImage.setOnClickListener(v -> {
            Intent intent = new Intent(JobDetailsActivity.this, ProfileActivity.class);
            intent.putExtra("interpreter", interpreter);
            intent.putExtra("request_id", request.getRequestId());
            startActivity(intent);
        });
    }

    /**
     * callback from the contact view
     */
    final void sendSMS() {
        // Opens a messaging app through an sms: URI with ACTION_VIEW, which needs no runtime
        // permission.
        if (interpreter != null && interpreter.hasPhoneNumber()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + interpreter.getPhoneNumber())));
        } else {
            Toast.makeText(this, "No Phone Number for this Worker", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Checks the permission before the number. Without CALL_PHONE it starts the permission flow,
     * and after a grant onRequestPermissionsResult calls this method again.
     */
    final void callProvider() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            //all good we have permissions!
            if (interpreter != null && interpreter.hasPhoneNumber()) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + interpreter.getPhoneNumber()));
                startActivity(callIntent);
            } else {
                Toast.makeText(this, "No Phone Number for this Worker", Toast.LENGTH_LONG).show();
            }
        } else {
            requestCallPermission();
        }
    }

    private void requestCallPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // When the system says a rationale is due, this code sends the user to the app's
            // settings page instead of prompting again.
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE))) {
                //go to the system settings to enable it
                showAppSettings();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE }, CALL_PERMISSION_REQUEST);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case CALL_PERMISSION_REQUEST: {

                // An empty result array, which the system can deliver when the request is
                // interrupted, is treated as a denial.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    callProvider();//has the permission and need call
                } else {

                    //if we are here, the permission was denied, we check if they checked never show again or not
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // After a denial, a false rationale flag indicates the prompt will not be
                        // shown again, so the settings page is opened. When the flag is true,
                        // nothing more happens.
                        if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                            //we know the user checked never show again, show info what they need to do
                            showAppSettings();

                        }
                    }
                }
            }

        }
    }

    /**
     * Opens the system details screen for this app's package, where its permissions can be
     * changed.
     */
    private void showAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 667);
    }

    /**
     * Asks for confirmation first; only the positive button continues to checkCancelReason, which
     * decides whether to ask for a comment.
     */
    private void cancelRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancel Job");
        builder.setMessage("Are you sure you want to cancel this job?");
        builder.setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setPositiveButton("Cancel Job", (dialogInterface, i) -> {
            checkCancelReason();
        });
        builder.create().show();
    }

    /**
     * Returns true at the first attribute named requester_cancel_comments that is marked required,
     * and false when there is none, including for an empty list.
     */
    private Boolean isCancelCommentRequired(AttributeListResponse response){
        List<Attribute> attributes = response.getAttributeList();

        for (Attribute a : attributes) {

            if (a.getName().equals("requester_cancel_comments") && a.isRequired()) {

                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same name match as isCancelCommentRequired but tests the display flag, which
     * decides whether the comment dialog appears at all.
     */
    private Boolean checkCancelReasonAttribute(AttributeListResponse response){
        List<Attribute> attributes = response.getAttributeList();

        for (Attribute a : attributes) {

            if (a.getName().equals("requester_cancel_comments") && a.isDisplay()) {

                return true;
            }
        }
        return false;
    }

    /**
     * Takes the name of the location held in action attribute 5, for the cancellation message.
     */
    private String getSelectedLocation(){
        return request.getActionAttributes().getAttributeById(5).getValueLocation().getName();
    }

    /**
     * Fetches the attributes of realm 12 to learn how the cancel comment field is configured. If
     * the field is displayed, the comment dialog opens; otherwise the job is cancelled at once
     * with an empty comment. An unsuccessful response or an error cancels nothing.
     */
    private void checkCancelReason() {
        RealmAttribute attribute = new RealmAttribute();
        RealmAttributeList attr_list = new RealmAttributeList();

        attribute.setRealm(12);

        ArrayList<RealmAttribute> attributes = new ArrayList<>();
        attributes.add(attribute);

        attr_list.setRealm_list(attributes);

        subscriptions.add(Server.getInstance().getRealmAttributes(UserAuth.getAuthToken(this), attr_list).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(response -> {
                    if (response.isSuccess()) {
                        if(checkCancelReasonAttribute(response)) {
                            showCommentCancelDialog(isCancelCommentRequired(response));
                        } else {
                            cancelRequest("");
                        }
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * Fills the message with the location, "date, time" and the job position. OK passes the typed
     * comment on, Cancel leaves the job as it is, and isRequired is handed to the dialog.
     */
    private void showCommentCancelDialog(Boolean isRequired) {
        String location = getSelectedLocation();
        String datetime = request.getRequestDateString() + ", " + request.getRequestTime();
        String jobPosition = request.getJobPosition();

        ViewUtil.showAlertDialogWithInputField(LanguageManager.getInstance().getString("alert_popup_warning_title"),
                LanguageManager.getInstance().getString("provider_job_details_cancelling_message", new String[]{location, datetime, jobPosition}),
                LanguageManager.getInstance().getString("alert_popup_OK"),
                LanguageManager.getInstance().getString("alert_popup_cancel"),
                new ViewUtil.DialogCommentListener() {
            @Override
            public void onOkClickedWithComment(String comment) {
                cancelRequest(comment);
            }

            @Override
            public void onCancelClicked() {

            }
        }, this, false, 1, LanguageManager.getInstance().getString("cancel_reason_button"), isRequired);
    }

    /**
     * An empty comment is left unset on the completion. On success the request id is logged and
     * the screen closes through onBackPressed; a failure is only printed.
     */
    private void cancelRequest(String comment) {
        ServiceRequestCompletion completion = new ServiceRequestCompletion();
        completion.setCancelled();
        completion.setRequestId(request.getRequestId());
        if (!comment.isEmpty()) {
            completion.setCancelComment(comment);
        }
        Disposable disposable = Server.getInstance().completeServiceRequest(UserAuth.getAuthToken(this), completion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "Request Canceled with id:" + request.getRequestId());
                        onBackPressed();
                    }
                }, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every pending subscription, so a late cancellation result does not reach
        // the destroyed activity.
        subscriptions.clear();
    }
}
