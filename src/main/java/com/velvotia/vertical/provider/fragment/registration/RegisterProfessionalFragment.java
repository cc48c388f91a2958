/*
 * Collects the professional part of a provider's registration: four tappable rows each open a
 * shared multi-select list screen, while the bio and travel distance are typed in directly.
 * Choices come back through onActivityResult, keyed by request code. They are stored in the
 * RegistrationManager owned by the hosting RegisterActivity and shown as summary text under each
 * row. The activity and manager are only fetched in onActivityCreated, so the click and result
 * handlers rely on that callback having run first. The next button validates the typed fields,
 * using the inherited error colouring, and on success asks the activity to show the payment step.
 */
package com.velvotia.vertical.provider.fragment.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvotia.serveturelibrary.common.registration.activity.RegistrationMultiListActivity;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.provider.view.RegistrationErrorView;
import com.velvotia.vertical.R;
import com.velvotia.vertical.provider.activity.registration.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits the red colouring of views tagged "validation" and itself handles clicks on the four
 * list rows.
 */
public class RegisterProfessionalFragment extends RegisterValidationFragment implements View.OnClickListener {

    /**
     * Tappable rows that launch the list picker; onClick tells the four apart by their view id.
     */
    private View languages;
    private View specialties;
    private View statesLicensedFrame;
    private View vaccinationsFrame;
    private EditText bioText;
    private EditText maxTravelDistance;
    /**
     * Summary labels under each row, hidden by setSelectedText when the manager reports no
     * selection.
     */
    private TextView selectedKeyAttributes;
    private TextView selectedSpecialties;
    private TextView selectedStates;
    private TextView selectedVaccinations;
    private ScrollView scrollView;
    private RegistrationErrorView errorView;

    /**
     * Both are assigned in onActivityCreated and stay null before it, so clicks and results
     * arriving earlier would fail.
     */
    private RegisterActivity activity;
    private RegistrationManager registrationManager;

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to route a
     * returned selection to the right setter; the four values must stay distinct.
     */
    public static final int KEY_ATTRIBUTES_OFFERED_REQUEST = 8;
    public static final int SPECIALTIES_REQUEST = 9;
    public static final int STATES_LICENSED_REQUEST = 16;
    public static final int VACCINATIONS_REQUEST = 17;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the fragment container are not
        // applied to the root view.
        View view = inflater.inflate(R.layout.provider_register_professional, null);
        languages = view.findViewById(R.id.register_languages_offered);
        specialties = view.findViewById(R.id.register_specialties);
        bioText = view.findViewById(R.id.register_bio);
        statesLicensedFrame = view.findViewById(R.id.register_stats_license);
        vaccinationsFrame = view.findViewById(R.id.register_medical_vaccinations);
        maxTravelDistance = view.findViewById(R.id.register_max_travel_distance);
        selectedKeyAttributes = view.findViewById(R.id.register_selected_languages);
        selectedSpecialties = view.findViewById(R.id.register_selected_specialties);
        selectedStates = view.findViewById(R.id.register_selected_states);
        selectedVaccinations = view.findViewById(R.id.register_selected_vaccinations);
        scrollView = view.findViewById(R.id.register_professional_content);
        errorView = view.findViewById(R.id.registration_error_view);

        Button nextStep = view.findViewById(R.id.register_next_step);
        // The next button has its own listener so that this fragment's onClick only has to handle
        // the four list rows.
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        languages.setOnClickListener(this);
        specialties.setOnClickListener(this);
        statesLicensedFrame.setOnClickListener(this);
        vaccinationsFrame.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast ties this fragment to RegisterActivity; any other host throws
        // ClassCastException here.
        activity = (RegisterActivity) getActivity();
        registrationManager = activity.getRegistrationManager();

        // Fills the summaries from selections the manager already holds, so earlier choices
        // reappear when the view is recreated.
        setSelectedText(selectedKeyAttributes, registrationManager.getSelectedLanguages());
        setSelectedText(selectedSpecialties, registrationManager.getSelectedSpecialties());
        setSelectedText(selectedStates, registrationManager.getSelectedStates());
        setSelectedText(selectedVaccinations, registrationManager.getSelectedVaccinations());
    }

    @Override
    public void onClick(View view) {
        // Each row sends its full option list and a title; the request code is what later tells
        // which list the returned indices belong to.
        switch (view.getId()) {
            case R.id.register_languages_offered:
                startMultiListActivity(registrationManager.getToLanguagesList(), "Select Languages Offered", KEY_ATTRIBUTES_OFFERED_REQUEST);
                break;
            case R.id.register_specialties:
                startMultiListActivity(registrationManager.getSpecialties(), "Select Specialties", SPECIALTIES_REQUEST);
                break;
            case R.id.register_stats_license:
                startMultiListActivity(registrationManager.getStatesLicensed(), "Select Registered States", STATES_LICENSED_REQUEST);
                break;
            case R.id.register_medical_vaccinations:
                startMultiListActivity(registrationManager.getVaccinations(), "Select Vaccinations", VACCINATIONS_REQUEST);
                break;
        }
    }

    /**
     * On failure the fields that broke the rules are already red from validateAndResolveFields;
     * the content scrolls back to its start and the error banner is shown.
     */
    private void onNextClick() {
        if (validateAndResolveFields()) {
            activity.showPaymentFragment();
            errorView.setVisibility(View.GONE);
        } else {
            scrollView.scrollTo(0, 0);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * putParcelableArrayListExtra takes an ArrayList, hence the copy; the options travel under
     * "items" and the title under "title".
     */
    private void startMultiListActivity(final List<ListChoice> items, final String title, final int requestCode) {
        Intent intent = new Intent(getActivity(), RegistrationMultiListActivity.class);
        intent.putParcelableArrayListExtra("items", new ArrayList<>(items));
        intent.putExtra("title", title);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the stored selection untouched; only RESULT_OK replaces it
        // with the returned "list_choices" integers.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<Integer> list = data.getIntegerArrayListExtra("list_choices");
            switch (requestCode) {
                // The languages picker result is stored with setSelectedKeyAttributes, and its
                // summary is read back from getSelectedLanguages.
                case KEY_ATTRIBUTES_OFFERED_REQUEST:
                    registrationManager.setSelectedKeyAttributes(list);
                    setSelectedText(selectedKeyAttributes, registrationManager.getSelectedLanguages());
                    break;
                case SPECIALTIES_REQUEST:
                    registrationManager.setSelectedSpecialties(list);
                    setSelectedText(selectedSpecialties, registrationManager.getSelectedSpecialties());
                    break;
                case STATES_LICENSED_REQUEST:
                    registrationManager.setSelectedStateLicenses(list);
                    setSelectedText(selectedStates, registrationManager.getSelectedStates());
                    break;
                case VACCINATIONS_REQUEST:
                    registrationManager.setSelectedVaccinations(list);
                    setSelectedText(selectedVaccinations, registrationManager.getSelectedVaccinations());
                    break;
            }
        }
    }

    /**
     * Only the bio is checked here; it must be 1 to 1023 characters long. Valid text is written to
     * the manager under "biography". Invalid text is not written, and its view is marked red. The
     * maximum travel distance is written as typed, under "radius".
     */
    private boolean validateAndResolveFields() {
        // Ids of failing views are gathered so setErrorStates can colour them in one pass; an
        // empty list means success.
        List<Integer> invalidViewIds = new ArrayList<>();

        String bioTextString = bioText.getText().toString();
        // String.length counts UTF-16 units, so characters outside the basic plane count twice
        // toward the 1023 limit.
        if (bioTextString.isEmpty() || bioTextString.length() > 1023) {
            invalidViewIds.add(bioText.getId());
        } else {
            registrationManager.resolveTextItem(bioTextString, "biography");
        }
        // The distance is written whatever the bio outcome, so even a failed validation updates it
        // in the manager.
        registrationManager.resolveTextItem(maxTravelDistance.getText().toString(), RegistrationManager.TRAVEL_DISTANCE);

        boolean validFields = invalidViewIds.size() == 0;

        if (!validFields) {
            setErrorStates(invalidViewIds);
        }

        return validFields;
    }

    /**
     * Null and empty descriptions are treated alike: the label is hidden so a row with no
     * selection shows no summary.
     */
    private void setSelectedText(TextView textView, String listDescription) {
        if (listDescription != null && !listDescription.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(listDescription);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
