/*
 * Shows the collected request attributes as an overview list and submits them as a service
 * request. Attribute state lives in the controller obtained from the parent screen. The adapter
 * renders that state, and activity results go back to the controller before the list is refreshed.
 * Submitting first checks the user location and the required attributes, and may ask the user to
 * confirm a repeat count through the dialog callbacks. It then posts the submission and, on
 * success, fetches the created request to announce it and open its job details.
 */
package com.velvotia.serveturelibrary.requester.overview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.model.response.SendServiceRequestResponse;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission;
import com.velvotia.serveturelibrary.requester.adapter.OverviewFragmentAdapter;
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController;
import com.velvotia.serveturelibrary.requester.screen.IRequestInterpreterScreen;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestInterpreterOverviewFragment extends Fragment implements ViewUtil.DialogChoiceListener
{
    private RecyclerView recyclerView;

    private AttributeCollectionController attributeCollectionController;

    private IRequestInterpreterScreen screen;

    private Button submitButton;

    private static final String TAG = "OverviewFragment";

    /**
     * Repeat count read from the "repeat_session" attribute at submit time; it starts at 0, and
     * onOkClicked submits the request this many times.
     */
    private int numberOfRepeats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.request_interpreter_overview_recycler, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.request_interpreter_overview_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        submitButton = ((Button) view.findViewById(R.id.ri_overview_submit));

        submitButton.setOnClickListener(v -> submitRequest());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A screen passed through setParentScreen before this point is kept; otherwise the host
        // activity is used.
        if (screen == null) {
            try {
                screen = (IRequestInterpreterScreen) getActivity();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }


        attributeCollectionController = screen.getAttributeCollectionController();
        // Lets the controller launch activities through this fragment so their results arrive in
        // onActivityResult below.
        attributeCollectionController.setResultActivityCreator((intent, requestCode) -> startActivityForResult(intent, requestCode));
        showOverViewData(attributeCollectionController.getWhenAttribute());
    }

    private void submitRequest() {
        // Without a location no submission can be built, so the screen is closed after the toast.
        if (screen.getUserLocation() == null) {
        Toast.makeText(getActivity(), "An Error Occurred, Please Try Again", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        List<Attribute> requiredAttributes = attributeCollectionController.getRequiredAttributes();
        HashMap<Integer, ResolvedAttribute> resolvedAttributes = attributeCollectionController.getResolvedAttributes();

        // Required attributes are matched to resolved ones by name. The first one with no match
        // shows a dialog and stops the submit, e.g. required [a, b] with only a resolved reports b
        // as empty.
        for (Attribute attribute : requiredAttributes) {
            boolean hasValue = false;
            for (ResolvedAttribute resolvedAttribute : resolvedAttributes.values()) {
                if (attribute.getName().equals(resolvedAttribute.getAttribute().getName())) {
                    hasValue = true;
                }
            }
            if (!hasValue) {
                ViewUtil.showMessageDialog(getContext(), attribute.getDisplayName() + " is empty!");
                return;
            }
        }
        for (ResolvedAttribute resolvedAttribute : resolvedAttributes.values()) {


            // A count above 1 defers submission to the confirmation dialog, whose answer runs
            // onOkClicked or onCancelClicked. The loop keeps going, so the last matching entry
            // sets the count.
            if (resolvedAttribute.getAttribute().getName().equalsIgnoreCase("repeat_session")) {
                numberOfRepeats = (Integer) resolvedAttribute.getResolvedData();
                if(numberOfRepeats > 1){
                    ViewUtil.showConfirmationMessage(null,"Please acknowledge that you want " + numberOfRepeats +" number of this request type for the same conditions including date and time, duration, skills etc.",
                            LanguageManager.getInstance().getString(R.string.alert_popup_confirm2),
                            LanguageManager.getInstance().getString(R.string.alert_popup_no),
                            this, getContext(),false);

                }

            }
        }

        // Direct submission happens only for counts of 0 or 1; 0 remains while no repeat attribute
        // has been read since the fragment was created.
        if(numberOfRepeats == 0|| numberOfRepeats == 1){
            callSubmitRequestAPI();
        }

    }

    /**
     * Each call shows its own loading dialog and sends one submission, built fresh from the
     * controller with the current user location.
     */
    private void callSubmitRequestAPI()
    {
        AlertDialog dialog = ViewUtil.createLoadingDialog(screen.getContext());
        dialog.show();
        ServiceRequestSubmission serviceRequestSubmission = attributeCollectionController.createServiceRequestSubmission();
        serviceRequestSubmission.setFromLocation(screen.getUserLocation());

        Server.getInstance().submitServiceRequest(UserAuth.getAuthToken(getActivity()), serviceRequestSubmission).enqueue(new Callback<SendServiceRequestResponse>() {
            @Override
            public void onResponse(Call<SendServiceRequestResponse> call, Response<SendServiceRequestResponse> response) {
                // An HTTP error and a body whose isSuccess is false both end with a toast; only a
                // successful body moves on to fetching the created request.
                if (!response.isSuccessful()) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "An Error Occurred, Please Try Again", Toast.LENGTH_LONG).show();
                    return;
                }
                SendServiceRequestResponse sendResponse = response.body();
                if (sendResponse.isSuccess()) {
                    final String message = sendResponse.getMessage();
                    Map<String, Integer> params = new HashMap<>();
                    // The details call looks up the new request by the id returned in the submit
                    // response.
                    params.put("request_id", sendResponse.getRequestId());

                    Server.getInstance().getRequestDetails(UserAuth.getAuthToken(getActivity()), params).enqueue(new Callback<ServerModelRequest>() {
                        @Override
                        public void onResponse(Call<ServerModelRequest> call, Response<ServerModelRequest> response) {
                            dialog.dismiss();
                            if (!response.isSuccessful()) {
                                return;
                            }
                            dialog.dismiss();


                            // The created request is posted as an event first. The user then sees
                            // the server's message, and dismissing that dialog by any means opens
                            // the job details.
                            final Request request = response.body().createRequest();
                            screen.postRequestCreatedEvent(request);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(message);
                            builder.setOnDismissListener(dialogInterface -> screen.startRequesterJobDetails(request));
                            builder.setPositiveButton("OK", (dialog1, which) -> dialog1.dismiss());
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }

                        @Override
                        public void onFailure(Call<ServerModelRequest> call, Throwable t) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    Toast.makeText(getActivity(), sendResponse.getMessage(), Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<SendServiceRequestResponse> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(getActivity(), "An Error Occurred, Please Try Again", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onOkClicked() {
        // Confirming the repeat dialog sends the same submission numberOfRepeats times, e.g. 3
        // gives three independent calls, each with its own loading and result dialogs.
        for (int i = 0; i < numberOfRepeats; i++) {
            callSubmitRequestAPI();
        }

    }

    @Override
    public void onCancelClicked() {
        // Declining stores a repeat count of 1 back in the controller without submitting; the next
        // submit then reads 1 and goes straight to the API.
        ResolvedAttribute repeatAttribute = null;

        for (ResolvedAttribute resolvedAttribute : attributeCollectionController.getResolvedAttributes().values()) {
            if (resolvedAttribute.getAttribute().getName().equalsIgnoreCase("repeat_session")) {
                repeatAttribute = resolvedAttribute;
            }
        }
        if (repeatAttribute != null) {
            repeatAttribute.setResolvedData(1);
            attributeCollectionController.putResolvedAttribute(repeatAttribute.getAttribute().getAttributeId(), repeatAttribute);
        }

    }


    /**
     * The adapter is created once and reads from the controller; later calls only tell it that the
     * controller data changed.
     */
    public void showOverViewData(int decisionAttributeId) {
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new OverviewFragmentAdapter(attributeCollectionController, getActivity()));
        }
        else {
            OverviewFragmentAdapter adapter = (OverviewFragmentAdapter) recyclerView.getAdapter();
            adapter.notifyAttributesDataChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The controller handles the result first, so the refreshed adapter shows the updated
        // values.
        attributeCollectionController.onActivityResult(requestCode, resultCode, data);
        ((OverviewFragmentAdapter)recyclerView.getAdapter()).notifyAttributesDataChanged();
    }

    public void setParentScreen(IRequestInterpreterScreen parentScreen) {
        this.screen = parentScreen;


    }
}
