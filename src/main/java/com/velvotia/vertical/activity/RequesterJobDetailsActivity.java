/*
 * Shows one request on a map, with a status view and an overlay that change with the request's
 * status code. It also lets the requester cancel the request, contact the accepted worker, or open
 * the review, details and profile screens. onCreate reads the Request from the "request" extra,
 * shows a progress view, subscribes to two event-bus streams and binds RequesterJobsService; once
 * the service connects, it posts a RefreshRequestEvent for the request id. A matching
 * RequestUpdateEvent replaces the RequestManager, reveals the content and calls configWithRequest,
 * which picks the toolbar, status view and overlay for the status. Cancelling first fetches realm
 * attributes to decide whether a comment dialog is needed, then routes to a single-request or a
 * job-level server call. Event and server subscriptions share one CompositeDisposable, which
 * onDestroy clears after unbinding the service.
 */
package com.velvotia.vertical.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshRequestEvent;
import com.velvotia.serveturelibrary.eventBus.requester.JobOrderCancelledEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestCancelEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.InterpreterReview;
import com.velvotia.serveturelibrary.model.RealmAttribute;
import com.velvotia.serveturelibrary.model.RealmAttributeList;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.RequestManager;
import com.velvotia.serveturelibrary.model.response.AttributeListResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.requester.fragment.RequestMapFragment;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.RequesterJobsService;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;
import com.velvotia.vertical.SipApplication;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.view.RequestDetailsView;
import com.velvotia.vertical.view.request.AwaitingInterpreterOverlay;
import com.velvotia.vertical.view.request.InterpreterHiredOverlay;
import com.velvotia.vertical.view.request.RequestStatusView;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The request Activity will display the details of a Request depending on the state of the Request. It will also have details about the Interpreters near a
 * request location and display request status to the client
 */
public class RequesterJobDetailsActivity extends BaseActivity implements RequestMapFragment.LiveTrackWorkerAvailabilityChangeListener {

    /**
     * Tag for the Log.d lines written after a successful cancellation.
     */
    private final String TAG = "RequesterJobsDetailsActivity";
    /**
     * Request code passed to startActivityForResult when openRequestDetails launches
     * JobDetailsActivity.
     */
    private static final int JOB_DETAILS = 9;
    private RequestMapFragment mapFragment;
    private Toolbar toolbar;
    private RequestStatusView requestStatusView;
    /**
     * Set only by setAwaitingResponseOverlay; onRequestUpdated casts it to
     * AwaitingInterpreterOverlay when the status is 3.
     */
    private View overlayView;
    /**
     * Frame laid over the map. removeOverlay expects child 0 to belong to the layout and the one
     * added overlay to sit at index 1.
     */
    private FrameLayout mapOverlayContent;
    /**
     * Collects the event-bus and RxJava server subscriptions so onDestroy can dispose them
     * together. The Retrofit call in getProviderPhoneNumber uses enqueue and is not held here.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Wraps the current Request. onRequestDetailsRetrieved replaces it whenever a matching update
     * arrives, so listeners read it at click time rather than keeping their own copy.
     */
    private RequestManager requestManager;
    private View contentView;
    private View progressView;
    /**
     * Relative photo path from the profile lookup, null until a response carries a non-null
     * profile_picture. It is prefixed with Server.RESOURCE_BASE for loading into views, but passed
     * to other activities without the prefix.
     */
    String providerPhotoUrl;
    /**
     * Kept so onDestroy can unbind the same connection that onCreate bound.
     */
    private ServiceConnection serviceConnection;
    /**
     * Banner shown while no worker location is known. Both configWithRequest and the map fragment
     * callback toggle it.
     */
    private TextView workerLocationStatusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_activity);

        contentView = findViewById(R.id.request_activity_cotent);
        progressView = findViewById(R.id.request_activity_progress);
        workerLocationStatusLayout = (TextView) findViewById(R.id.worker_location_status_layout);
        // Only the initial text is set here; visibility is decided later by configWithRequest and
        // workerLocationAvailabilityChanged.
        workerLocationStatusLayout.setText(LanguageManager.getInstance().getString("ive_tracking_unavailable"));
        // Both bus subscriptions are in place before bindService is called, and so before the
        // refresh event that onServiceConnected posts.
        subscribeRefreshRequestData();
        subscribeOnRequestDetailsRetrieved();
        mapFragment = (RequestMapFragment) getSupportFragmentManager().findFragmentById(R.id.request_activity_map_fragment);
        // Registering this activity routes the fragment's worker-location availability changes to
        // workerLocationAvailabilityChanged.
        mapFragment.setWorkerTrackAvailabilityChangeListener(this);
        requestStatusView = (RequestStatusView) findViewById(R.id.request_activity_status_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mapOverlayContent = (FrameLayout) findViewById(R.id.request_activity_content_frame);

        // The extra may be absent. Only the status view's request type and the refresh post below
        // check it for null; requestManager wraps the value either way.
        final Request request = (Request) getIntent().getParcelableExtra("request");
        requestManager = new RequestManager(request);
        if (request != null) requestStatusView.setRequestType(request.getWhenType());

        // The content stays hidden behind the progress view until the first matching
        // RequestUpdateEvent reaches onRequestDetailsRetrieved.
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // On connection the callback posts a refresh for this request's id on the shared bus; a
        // disconnect is ignored.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                if (request != null) {
                    EventBus.Companion.getInstance().putRefreshRequestEvent(new RefreshRequestEvent(request.getRequestId()));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running. The binding lasts
        // until unbindService in onDestroy.
        bindService(new Intent(this, RequesterJobsService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handles a refresh for this request by redrawing from the RequestManager already held,
     * because a RefreshRequestEvent carries only an id. After that it updates the waiting
     * overlay's count, refreshes the map, and fetches contact details when the accepted worker has
     * no number.
     */
    private void onRequestUpdated(RefreshRequestEvent requestRefreshEvent) {
        if (requestRefreshEvent.getRequestId() == requestManager.getRequest().getRequestId()) {
            configWithRequest(requestManager.getStatus());
            if (requestManager.getStatus() == 3) {
                // The cast holds because configWithRequest(3) has just run setPendingStatus, which
                // stores a new AwaitingInterpreterOverlay in overlayView.
                AwaitingInterpreterOverlay awaitingInterpreterOverlay = (AwaitingInterpreterOverlay) overlayView;
                awaitingInterpreterOverlay.setPossibleInterpsText(requestManager.getAvailableInterpretersText());
            }
            // Markers are added first, then the request location is set without moving the camera,
            // and only then does showRequestLocationAndInterpreter frame both.
            mapFragment.addPossibleInterpreters(requestManager.getInterpreters());
            mapFragment.setRequestLocationWithoutMovingMap(requestManager.getRequest().getLatLng());
            mapFragment.showRequestLocationAndInterpreter();

            Interpreter selected = requestManager.getAcceptedInterpreter();
            // The profile lookup runs only while the accepted worker lacks a phone number; the
            // same response also fills providerPhotoUrl.
            if (selected!=null && !selected.hasPhoneNumber()) {
                getProviderPhoneNumber(selected.getInterpreterId());
            }
        }
    }

    private void subscribeRefreshRequestData() {
        // The work is subscribed on the io scheduler and observed on the main thread so the
        // handler may touch views. Errors are only printed, which ends this subscription.
        final Disposable disposable = EventBus.Companion.getInstance().getRefreshRequestEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestUpdated, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    private void subscribeOnRequestDetailsRetrieved() {
        // Same threading and error handling as the refresh stream, but for full request updates.
        final Disposable disposable = EventBus.Companion.getInstance().getRequestUpdateEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestDetailsRetrieved, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    /**
     * Only updates whose request id matches the shown request are used. Each one rebuilds the
     * RequestManager from the incoming request, then runs the same redraw as onRequestUpdated.
     */
    private void onRequestDetailsRetrieved (RequestUpdateEvent requestUpdateEvent) {
        if (requestUpdateEvent.getRequest().getRequestId()==requestManager.getRequest().getRequestId()) {
            requestManager = new RequestManager(requestUpdateEvent.getRequest());
            // The visibility checks make the first matching update reveal the content, while later
            // updates leave both views as they are.
            if (contentView.getVisibility() == View.GONE) {
                contentView.setVisibility(View.VISIBLE);
            }
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }

            configWithRequest(requestManager.getStatus());

            mapFragment.addPossibleInterpreters(requestManager.getInterpreters());
            mapFragment.setRequestLocationWithoutMovingMap(requestManager.getRequest().getLatLng());
            mapFragment.showRequestLocationAndInterpreter();

            Interpreter selected = requestManager.getAcceptedInterpreter();
            if (selected!=null && !selected.hasPhoneNumber()){
                getProviderPhoneNumber(selected.getInterpreterId());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 265, used when setInterpreterArrivedOverlay launches the review screen, is
        // handled. With result 137 the returned review is stored on the request and the screen
        // closes; data is read without a null check in that case.
        if (requestCode == 265) {
            if (resultCode == 137) {
                InterpreterReview interpreterReview = data.getParcelableExtra("interpreter_review");
                requestManager.getRequest().setInterpreterReview(interpreterReview);
                finish();
            }
        }
    }

    @Override
    public void showLoadingBar() {
    }

    @Override
    public void hideLoadingBar() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding and clearing the subscriptions stop service callbacks and bus events from
        // reaching views after destruction; clear() disposes every held subscription.
        unbindService(serviceConnection);
        subscriptions.clear();
    }

    /**
     * Applies the UI for a status code. The worker-location banner is decided first and is left
     * unchanged when the interpreter list is null or empty.
     */
    private void configWithRequest(int status) {
        Log.i("Request","Requester Job Details config");
        requestManager.getRequest().infoPrintStatus();
        if (requestManager.getInterpreters() != null && requestManager.getInterpreters().size()>0) {
            boolean hasLocation = false;
            for (Interpreter interpreter: requestManager.getInterpreters()) {
                // An interpreter counts as located only when both coordinates are non-zero. For
                // example, one at (0, 12.5) and one at (40.1, -3.2): the first fails on latitude
                // 0, the second passes, so the banner is hidden.
                if (interpreter.getLatLng()!=null && interpreter.getLatLng().longitude!=0 && interpreter.getLatLng().latitude!=0) {
                    hasLocation = true;
                }
            }
            workerLocationStatusLayout.setVisibility(hasLocation? View.GONE:View.VISIBLE);
        }
        // Codes missing from the switch leave the screen as it was. Codes 2 and 1 turn worker
        // tracking on after building the UI, code 5 turns it off before, and code 7 chooses
        // between the two setters on wasForceCancelled.
        switch (status) {
            case 4:
                setOpenStatus();
                break;
            case 6:
                setDeniedStatus();
                break;
            case 3:
                setPendingStatus();
                break;
            case 2:
                setInterpreterHiredStatus();
                mapFragment.setTrackInterpreter(true);
                break;
            case 7:
                if (requestManager.getRequest().wasForceCancelled() ) {
                    setCanceledStatus();
                } else {
                    setNoneFoundStatus();
                }
                break;
            case 5:
                mapFragment.setTrackInterpreter(false);
                setCompletedStatus();
                break;
            case 1:
                setInterpreterArrivedStatus();
                mapFragment.setTrackInterpreter(true);
                break;
            default:
                break;
        }
    }

    /**
     * Changes only the toolbar and status view. The overlay frame is not touched, and the close
     * icon finishes the screen.
     */
    private void setCanceledStatus() {
        toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_status_cancelled"));
        requestStatusView.setCanceledStatus();
        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Uses the combined cancelled, declined or timed-out title. The close icon finishes the
     * screen.
     */
    private void setNoneFoundStatus() {
        toolbar.setTitle(LanguageManager.getInstance().getString("request_status_cancelled_declined_or_timed_out_title"));
        requestStatusView.setNoneFoundStatus();
        setNoneAvailableOverlay();
        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setOpenStatus() {
        // The title key takes the profession string as its single argument. The action button
        // starts the cancel flow, but its visibility is not changed here.
        toolbar.setTitle(LanguageManager.getInstance().getString("request_status_active_title", new String[]{Config.getInstance().keyProfession()}));
        requestStatusView.setStatusAwaitingApproval();
        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestStatusView.setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRequest();
            }
        });
    }

    /**
     * Reuses the arrived overlay for its review button and hides the hired section. Once the
     * requester has completed the request, the button shows the reviewed label and is disabled.
     */
    private void setCompletedStatus() {
        toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_status_complete"));
        requestStatusView.setStatusComplete();
        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        InterpreterHiredOverlay interpreterHiredOverlay = setInterpreterArrivedOverlay();
        interpreterHiredOverlay.setInterpreterHiredOverlayVisibility(View.GONE);
        interpreterHiredOverlay.setReviewButtonText(LanguageManager.getInstance().getString("requester_submit_button"));
        if (requestManager.getRequest().isRequesterComplete()) {
            interpreterHiredOverlay.setReviewButtonText(LanguageManager.getInstance().getString("requester_submit_reviewed_button"));
            interpreterHiredOverlay.setReviewButtonEnabled(false);
        }
        // setInterpreterArrivedOverlay already attached this view at index 1. Calling
        // setOverlayView again removes it and adds it back, so only one overlay stays in the
        // frame.
        setOverlayView(interpreterHiredOverlay);
    }

    private void setDeniedStatus() {
        toolbar.setTitle(LanguageManager.getInstance().getString("request_status_open_title", new String[]{Config.getInstance().keyProfession()}));
        requestStatusView.setStatusDenied();
        // The only status that clears the overlay without adding a new one.
        removeOverlay();
        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setPendingStatus() {
        // The title comes from an Android string resource filled with the job position, unlike the
        // other titles, which use LanguageManager keys.
        toolbar.setTitle(getResources().getString(R.string.request_provider_requested, requestManager.getRequest().getJobPosition()));
        requestStatusView.setStatusAwaitingResponse();
        // Also stores the new overlay in overlayView, which the status-3 path of onRequestUpdated
        // relies on.
        setAwaitingResponseOverlay();
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The action button is made visible explicitly because an earlier arrived status may have
        // hidden it.
        requestStatusView.getActionButton().setVisibility(View.VISIBLE);
        requestStatusView.setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRequest();
            }
        });
        inflateActivePendingMenu();
    }

    private void setInterpreterHiredStatus() {
        // The profession string fills both the title and the status text.
        toolbar.setTitle(getResources().getString(R.string.request_provider_hired, Config.getInstance().keyProfession()));
        requestStatusView.setStatusInterpreterHired(Config.getInstance().keyProfession());
        final InterpreterHiredOverlay interpreterHiredOverlay = setInterpreterHiredOverlay();
        interpreterHiredOverlay.hideReviewButton();
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestStatusView.getActionButton().setVisibility(View.VISIBLE);
        requestStatusView.setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRequest();
            }
        });
        inflateActivePendingMenu();
        // The width is read in a posted runnable because the action button has no measured width
        // until layout has run. The contact button is then sized to match it.
        requestStatusView.post(new Runnable() {
            @Override
            public void run() {
                int width = requestStatusView.getActionButton().getWidth();
                interpreterHiredOverlay.getContactButton().setWidth(width);
            }
        });
    }

    private void setInterpreterArrivedStatus() {
        toolbar.setTitle(getResources().getString(R.string.request_provider_hired, Config.getInstance().keyProfession()));
        // Unlike the hired status, the status view here gets the job position rather than the
        // profession.
        requestStatusView.setStatusInterpreterHired(requestManager.getRequest().getJobPosition());
        final InterpreterHiredOverlay interpreterHiredOverlay = setInterpreterArrivedOverlay();
        interpreterHiredOverlay.hideReviewButton();
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The cancel button is hidden, although its click listener is still set.
        requestStatusView.getActionButton().setVisibility(View.GONE);
        requestStatusView.setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRequest();
            }
        });
        inflateActivePendingMenu();
        requestStatusView.post(new Runnable() {
            @Override
            public void run() {
                int width = requestStatusView.getActionButton().getWidth();
                interpreterHiredOverlay.getContactButton().setWidth(width);
            }
        });
    }

    /**
     * The expiry time comes from the request's local date-time. The possible-worker text is filled
     * only when the when-type is 2 and is disabled otherwise.
     */
    private void setAwaitingResponseOverlay() {
        AwaitingInterpreterOverlay awaitingInterpreterOverlay = new AwaitingInterpreterOverlay(this);
        awaitingInterpreterOverlay.setRequest(requestManager.getRequest());
        awaitingInterpreterOverlay.setTimeToExpire(requestManager.getRequest().getLocaleDateTime());
        if (requestManager.getRequest().getWhenType() == 2) {
            awaitingInterpreterOverlay.setPossibleInterpsText(requestManager.getAvailableInterpretersText());
        } else {
            awaitingInterpreterOverlay.enablePossibleText(false);
        }
        this.overlayView = awaitingInterpreterOverlay;
        setOverlayView(awaitingInterpreterOverlay);
    }

    /**
     * Builds the overlay shown while a hired worker is on the way. The contact button opens a
     * call-or-text popup named after the accepted worker. The arriving text is the name followed
     * directly by the localized suffix, with no separator added here.
     */
    private InterpreterHiredOverlay setInterpreterHiredOverlay() {
        final InterpreterHiredOverlay interpreterHiredOverlay = new InterpreterHiredOverlay(this);
        interpreterHiredOverlay.setRequest(requestManager.getRequest());
        interpreterHiredOverlay.setContactButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtil.showContactPopupWindow(view, requestManager.getAcceptedInterpreterName(), new ViewUtil.ContactPopupListener() {
                    @Override
                    public void onCallClicked() {
                        startPhoneCall();
                    }

                    @Override
                    public void onTextClicked() {
                        sendSMS();
                    }
                });
            }
        });
        interpreterHiredOverlay.setArrivingInText(requestManager.getAcceptedInterpreterName() +
                                            LanguageManager.getInstance().getString("request_status_arriving_in_text"));
        interpreterHiredOverlay.setProfileImageClickListener(profileClickListener);
        RequestDetailsView detailsView = interpreterHiredOverlay.getRequestDetailsView();
        detailsView.populateRequestDetails(requestManager.getRequest());
        detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRequestDetails(requestManager.getRequest());
            }
        });
        // If the photo path is not known yet, getProviderPhoneNumber loads it into this overlay's
        // image once its response arrives.
        if (providerPhotoUrl!=null){
            interpreterHiredOverlay.setProfileImageUrl(Server.RESOURCE_BASE + providerPhotoUrl);
        }
        setOverlayView(interpreterHiredOverlay);
        return interpreterHiredOverlay;
    }

    /**
     * Builds the overlay for a worker who has arrived, used by both the arrived and completed
     * statuses. The review button launches ReviewInterpreterActivity with request code 265,
     * handled in onActivityResult. Tapping the profile image or the details view opens the profile
     * or the details screen.
     */
    private InterpreterHiredOverlay setInterpreterArrivedOverlay() {
        InterpreterHiredOverlay interpreterHiredOverlay = new InterpreterHiredOverlay(this);
        interpreterHiredOverlay.setReviewButtonEnabled(true);
        interpreterHiredOverlay.setInterpreterHasArrived(requestManager.getAcceptedInterpreterName());
        interpreterHiredOverlay.setReviewButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RequesterJobDetailsActivity.this, ReviewInterpreterActivity.class);
                intent.putExtra("request", requestManager.getRequest());
                intent.putExtra("interpreter", requestManager.getAcceptedInterpreter());
                // The photo extra is added only when the path is known, so the review screen may
                // receive none.
                if (providerPhotoUrl!=null) {
                    intent.putExtra("interpreter_photo", providerPhotoUrl);
                }
                startActivityForResult(intent, 265);
            }
        });
        interpreterHiredOverlay.setProfileImageClickListener(profileClickListener);
        RequestDetailsView detailsView = interpreterHiredOverlay.getRequestDetailsView();
        detailsView.populateRequestDetails(requestManager.getRequest());
        detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRequestDetails(requestManager.getRequest());
            }
        });
        interpreterHiredOverlay.setContactButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtil.showContactPopupWindow(view, requestManager.getAcceptedInterpreterName(), new ViewUtil.ContactPopupListener() {
                    @Override
                    public void onCallClicked() {
                        startPhoneCall();
                    }

                    @Override
                    public void onTextClicked() {
                        sendSMS();
                    }
                });
            }
        });
        if (providerPhotoUrl!=null){
            interpreterHiredOverlay.setProfileImageUrl(Server.RESOURCE_BASE + providerPhotoUrl);
        }
        setOverlayView(interpreterHiredOverlay);
        return interpreterHiredOverlay;
    }

    private void setNoneAvailableOverlay() {}

    /**
     * Keeps at most one overlay in the frame by removing the previous one first. The overlay spans
     * the frame's width and is as tall as its content.
     */
    private void setOverlayView(View view) {
        removeOverlay();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mapOverlayContent.addView(view, params);
    }

    private void removeOverlay() {
        // A count above 1 means an overlay sits at index 1, next to the layout's own child at 0.
        if (mapOverlayContent.getChildCount() > 1) {
            mapOverlayContent.removeViewAt(1);
        }
    }

    /**
     * Entry point for every cancel button. It wraps the current request in an event and starts the
     * attribute check in checkCancelReason.
     */
    private void cancelRequest() {
        checkCancelReason(new RequestCancelEvent(requestManager.getRequest()));
    }

    /**
     * Chooses the confirmation dialog. A bundled job with provider id 0 gets the unassigned-shift
     * choices, any other job gets one-or-all choices, and a request that is not a job gets a plain
     * yes/no dialog.
     */
    private void handleCancelling(final RequestCancelEvent requestCancelEvent, String cancelComment) {
        if (requestManager.getRequest().isJob()) {
            if (requestManager.getRequest().isBundled() && requestManager.getRequest().getProviderId() == 0) {
                showCancelAllDialog(requestCancelEvent, cancelComment, LanguageManager.getInstance().getString(
                        "cancel_job_order_confirm_unassigned"), true, LanguageManager.getInstance().getString("cancel_all_shifts"),
                                                        LanguageManager.getInstance().getString("cancel_unfilled_shifts_only"));
            } else {
                showCancelAllDialog(requestCancelEvent, cancelComment, LanguageManager.getInstance().getString("alert_popup_cancel_confirm"),
                                            false, LanguageManager.getInstance().getString("cancel_one_shift"),
                                                LanguageManager.getInstance().getString("cancel_all_button"));
            }
        } else {
            showCancelOneDialog(requestCancelEvent, cancelComment);
        }
    }

    private void showCancelOneDialog(final RequestCancelEvent requestCancelEvent, final String cancelComment) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle(LanguageManager.getInstance().getString("alert_popup_cancel"));
        // With an accepted worker, the message names them and shows the request date and time;
        // otherwise a generic question is shown.
        if (requestManager.getAcceptedInterpreter() != null) {
            builder2.setMessage(LanguageManager.getInstance().getString("alert_popup_penalty", new String[]{requestManager.getAcceptedInterpreter().getName(),
                    requestManager.getRequest().getRequestDateString() + " " + requestManager.getRequest().getRequestTime()}));
        } else {
            builder2.setMessage(LanguageManager.getInstance().getString("alert_popup_cancel_job_question"));
        }
        builder2.setNegativeButton(LanguageManager.getInstance().getString("alert_popup_back"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder2.setPositiveButton(LanguageManager.getInstance().getString("alert_popup_OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelOneRequest(requestCancelEvent, cancelComment);
            }
        });
        AlertDialog dialog2 = builder2.create();
        dialog2.show();
    }

    /**
     * The first two buttons map to calls by unassignedOnly. When true: the first (all shifts)
     * calls cancelAllRequests with false, and the second (unfilled only) calls it with true. When
     * false: the first (one shift) calls cancelOneRequest, and the second (all) calls
     * cancelAllRequests with false. "No" does nothing.
     */
    private void showCancelAllDialog(final RequestCancelEvent requestCancelEvent, final String cancelCommentText, String dialogText, final Boolean unassignedOnly, String firstOptionTitle, String secondOptionTitle) {
        ViewUtil.showThreeOptionDialog(null, dialogText, firstOptionTitle, secondOptionTitle, LanguageManager.getInstance().getString("alert_popup_no"),
                new ViewUtil.DialogThreeOptionListener() {
                    @Override
                    public void onFirstOptionClicked() {
                        if (unassignedOnly) {
                            cancelAllRequests(requestCancelEvent, cancelCommentText, false);
                        } else {
                            cancelOneRequest(requestCancelEvent, cancelCommentText);
                        }
                    }

                    @Override
                    public void onSecondOptionClicked() {
                        cancelAllRequests(requestCancelEvent, cancelCommentText, unassignedOnly);
                    }

                    @Override
                    public void onNoClicked() {

                    }
                },this,false);
    }

    /**
     * Returns true as soon as any requester_cancel_comments attribute is marked required; an empty
     * list gives false.
     */
    private Boolean isCancelCommentRequired(AttributeListResponse result) {
        for (Attribute attribute: result.getAttributeList()) {
            if (attribute.getName().equals("requester_cancel_comments")) {
                if (attribute.isRequired()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isCancelCommentRequired, but it tests whether the comment attribute is
     * displayed, which decides whether the comment dialog appears at all.
     */
    private Boolean checkCancelReasonAttribute(AttributeListResponse result) {
        for (Attribute attribute: result.getAttributeList()) {
            if (attribute.getName().equals("requester_cancel_comments")) {
                if (attribute.isDisplay()) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getSelectedLocation(RequestCancelEvent requestCancelEvent) {
        // Reads the action attribute with id 5. It returns an empty string when that attribute has
        // no location value.
        Attribute attribute = requestCancelEvent.getRequest().getActionAttributes().getAttributeById(5);
        String location = "";
        if (attribute.getValueLocation() != null) {location = attribute.getValueLocation().getName();}
        return location;
    }


    /**
     * Asks the server for the attributes of the one realm, 12, built below. On success it either
     * shows the comment dialog or goes straight to handleCancelling with an empty comment. On an
     * unsuccessful result or an error nothing is shown and the cancel flow stops.
     */
    private void checkCancelReason(final RequestCancelEvent requestCancelEvent) {
        RealmAttributeList realmAttributeList = new RealmAttributeList();
        RealmAttribute realmAttribute = new RealmAttribute();
        realmAttribute.setRealm(12);
        ArrayList<RealmAttribute> realmAttributes = new ArrayList<>();
        realmAttributes.add(realmAttribute);
        realmAttributeList.setRealm_list(realmAttributes);

        final Disposable disposable = Server.getInstance().getRealmAttributes(UserAuth.getAuthToken(this), realmAttributeList)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        if (checkCancelReasonAttribute(result)) {
                            showCommentCancelDialog(isCancelCommentRequired(result), requestCancelEvent);
                        } else {
                            handleCancelling(requestCancelEvent, "");
                        }
                    }
                }, Throwable::printStackTrace);
        subscriptions.add(disposable);

    }

    /**
     * The message is filled with the location, a "date, time" string and the job title.
     * isCommentRequired is passed to the input dialog, and OK hands the typed comment on to
     * handleCancelling.
     */
    private void showCommentCancelDialog(Boolean isCommentRequired, RequestCancelEvent requestCancelEvent) {
        String cancelLocation = getSelectedLocation(requestCancelEvent);
        String reqDateTime = requestCancelEvent.getRequest().getRequestDateString() + ", " + requestCancelEvent.getRequest().getRequestTime();
        String jobTitle = requestCancelEvent.getRequest().getJobPosition();
        ViewUtil.showAlertDialogWithInputField(LanguageManager.getInstance().getString("alert_popup_warning_title"),
                LanguageManager.getInstance().getString(
                        "provider_job_details_cancelling_message", new String[]{cancelLocation, reqDateTime, jobTitle}),
                LanguageManager.getInstance().getString("alert_popup_OK"),
                LanguageManager.getInstance().getString("alert_popup_cancel"),
                new ViewUtil.DialogCommentListener() {
                    @Override
                    public void onOkClickedWithComment(String comment) {
                        handleCancelling(requestCancelEvent, comment);
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                },
                this, false, InputType.TYPE_CLASS_TEXT, LanguageManager.getInstance().getString("cancel_reason_button"), isCommentRequired
        );
    }


    /**
     * Cancels one request through a ServiceRequestCompletion marked as cancelled; an empty comment
     * is left off the body.
     */
    private void cancelOneRequest(final RequestCancelEvent requestCancelEvent, String cancelCommentText) {
        ServiceRequestCompletion completion = new ServiceRequestCompletion();
        completion.setCancelled();
        completion.setRequestId(requestCancelEvent.getRequest().getRequestId());
        if (!cancelCommentText.isEmpty()) completion.setCancelComment(cancelCommentText);

        final Disposable disposable = Server.getInstance().completeServiceRequest(UserAuth.getAuthToken(this), completion)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(serviceRequestCompleteResponse -> {
                EventBus.Companion.getInstance().putCancelRequestEvent(new RequestCancelEvent(requestManager.getRequest()));
                SipApplication.createPushDialog("", LanguageManager.getInstance().getString("successful_cancel"), null);
                FirebaseEventLogger.logEvent(RequesterJobDetailsActivity.this, "req_cancel_press", null);
                Log.d(TAG, "Request Canceled with id:" + requestCancelEvent.getRequest().getRequestId());
                finish();
            }, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    private void cancelAllRequests(final RequestCancelEvent requestCancelEvent, String cancelCommentText, Boolean unassignedOnly) {
        // Builds the job-level cancel body. attrib_list holds a single comment attribute only when
        // a comment was typed, and provider_id is omitted when it is 0. job_id, job_instance and
        // unassigned_only are always sent.
        Map<String, Object> cancelPost = new HashMap<>();
        if (!cancelCommentText.isEmpty()) {
            JsonObject attribute = new JsonObject();
            attribute.addProperty("attrib_id", 154);
            attribute.addProperty("name", "provider_cancel_comments");
            attribute.addProperty("value_text", cancelCommentText);
            cancelPost.put("attrib_list", attribute);
        }
        if (requestCancelEvent.getRequest().getProviderId() != 0) cancelPost.put("provider_id", requestCancelEvent.getRequest().getProviderId());
        cancelPost.put("job_id", requestCancelEvent.getRequest().getJobId());
        cancelPost.put("job_instance", requestCancelEvent.getRequest().getJobInstanceId());
        cancelPost.put("unassigned_only", unassignedOnly);

        final Disposable disposable = Server.getInstance().cancelBundledAndUnbundledJobs(UserAuth.getAuthToken(this), cancelPost)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(serviceRequestCompleteResponse -> {
                    // Success needs a non-null body reporting success. The request is then removed
                    // from the calendar and a JobOrderCancelledEvent is posted carrying the
                    // request id and job order id.
                    if (serviceRequestCompleteResponse.body()!= null && serviceRequestCompleteResponse.body().isSuccess() ) {
                        requestCancelEvent.getRequest().removeFromCalendar(this);
                        EventBus.Companion.getInstance().putJobOrderCancelledEvent(new JobOrderCancelledEvent(requestManager.getRequest().getRequestId(), requestManager.getRequest().getJobOrderId()));
                        SipApplication.createPushDialog("", LanguageManager.getInstance().getString("successful_cancel"), null);
                        FirebaseEventLogger.logEvent(RequesterJobDetailsActivity.this, "req_cancel_press", null);
                        Log.d(TAG, "Request Canceled with id:" + requestCancelEvent.getRequest().getRequestId());
                        finish();
                    } else {
                        // On failure the server's message is shown when there is one; otherwise
                        // nothing is shown.
                        if (serviceRequestCompleteResponse.body()!= null && serviceRequestCompleteResponse.body().getMessage()!=null) {
                            ViewUtil.showTempErrorDialog(this, serviceRequestCompleteResponse.body().getMessage());
                        }
                    }
                }, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    /**
     * Passes the request, the accepted worker (which may be null) and the unprefixed photo path to
     * JobDetailsActivity.
     */
    private void openRequestDetails(Request request) {
        Intent intent = new Intent(this, JobDetailsActivity.class);
        intent.putExtra("request", request);
        intent.putExtra("interpreter", (Parcelable) requestManager.getAcceptedInterpreter());
        intent.putExtra("provider_photo", providerPhotoUrl);
        startActivityForResult(intent, JOB_DETAILS);
    }

    private void onHelpActionClicked() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage("To call customer support, dial 1-800-555-1212");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Created with the activity, but it reads requestManager only when clicked, so it always uses
     * the latest request and accepted worker.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(RequesterJobDetailsActivity.this, ProfileActivity.class);
            intent.putExtra("request_id", requestManager.getRequest().getRequestId());
            intent.putExtra("interpreter", (Parcelable) requestManager.getAcceptedInterpreter());
            startActivity(intent);
        }
    };

    /**
     * Fetches profile fields for the accepted worker. Each id is sent only when it is 0 or more.
     * The phone number is stored on the accepted worker and the photo path in providerPhotoUrl;
     * failures are ignored.
     */
    private void getProviderPhoneNumber(int profileId) {
        HashMap<String, Integer> idsHash = new HashMap<>();
        if (profileId >= 0) {
            idsHash.put("user_id", profileId);
        }
        // request ID
        if (requestManager.getRequest().getRequestId() >= 0) {
            idsHash.put("request_id", requestManager.getRequest().getRequestId());
        }


        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(this), idsHash).enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                if (response.isSuccessful()) {
                    // The body is used without a null check once the response reports success.
                    List<ProfileInfo> profileInfoList = response.body().getProfileInfo();
                    if (profileInfoList != null) {
                        for (ProfileInfo profileInfo : profileInfoList) {
                            if (profileInfo.getName().equals("mobile_phone")) {
                                if (!profileInfo.getData().isJsonNull()) {
                                    // The accepted worker is looked up again at response time, so
                                    // the number goes to whichever worker the current
                                    // RequestManager holds.
                                    if (requestManager.getAcceptedInterpreter() != null) requestManager.getAcceptedInterpreter().setPhoneNumber(profileInfo.getData().getAsString());
                                }
                            }
                            if (profileInfo.getName().equals("profile_picture")) {
                                if (!profileInfo.getData().isJsonNull()) {
                                    providerPhotoUrl = profileInfo.getData().getAsString();
                                    // The image is found only while a hired or arrived overlay is
                                    // attached. Otherwise the path is still kept for the next
                                    // overlay built.
                                    ImageView img = mapOverlayContent.findViewById(R.id.interpreter_hired_profile);
                                    if (img!=null) {
                                        Picasso.get().load(Server.RESOURCE_BASE + providerPhotoUrl).into(img);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Does nothing when there is no accepted interpreter or no phone number. When a rationale is
     * due, the message is shown and permission is requested again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    final void startPhoneCall() {
        if (requestManager.getAcceptedInterpreter() == null) return;

        if (  requestManager.getAcceptedInterpreter().hasPhoneNumber() ) {
            // Without the permission, both branches request CALL_PHONE with code 200, so a grant
            // reaches executePhoneCall through onRequestPermissionsResult.
            int result = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);

            if (result != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {
                    ViewUtil.showMessageDialog(this, LanguageManager.getInstance().getString("phone_call_rationale"));
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 200);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 200);
                }
            } else {
                // With the permission already held, the call starts at once.
                executePhoneCall();
            }
        }
    }

    /**
     * ACTION_VIEW with an sms: URI hands the number to a messaging app, so no permission check is
     * needed. Without an accepted worker or a number, a toast is shown instead.
     */
    final void sendSMS() {
        if ( (requestManager.getAcceptedInterpreter() != null) && requestManager.getAcceptedInterpreter().hasPhoneNumber() ) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+requestManager.getAcceptedInterpreter().getPhoneNumber()));
            startActivity(smsIntent);
        } else {
            Toast.makeText(this, "No Phone Number for this Worker", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE. It is reached only through startPhoneCall's
     * permission check or a grant in onRequestPermissionsResult.
     */
    public void executePhoneCall() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+requestManager.getAcceptedInterpreter().getPhoneNumber()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 200 is handled. A single permission was requested, so only the first result is
        // checked, and an empty result array counts as denied.
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    executePhoneCall();
                }
        }
    }

    @Override
    public void workerLocationAvailabilityChanged(boolean isAvailable) {
        if (isAvailable) {
            workerLocationStatusLayout.setVisibility(View.GONE);
        } else {
            workerLocationStatusLayout.setVisibility(View.VISIBLE);
        }
    }

    private void inflateActivePendingMenu() {}
}
