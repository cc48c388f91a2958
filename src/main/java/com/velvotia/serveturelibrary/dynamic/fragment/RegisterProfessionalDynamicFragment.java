/*
 * Shows the professional-details step of registration: a title, a nested DynamicFieldFragment
 * filled with the registration's professional fields, optional privacy policy and terms links, and
 * a next button. In onActivityCreated, after the view exists, the nested fragment is found and
 * given a new DynamicFieldManager built from the screen's registration manager. The next button
 * advances through IRegisterScreen only when the manager reports no field error; otherwise it
 * scrolls back to the top. Activity results are forwarded to the nested fragment, and the
 * image-picker code 1232 is forwarded only when it carries data.
 */
package com.velvotia.serveturelibrary.dynamic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.common.registration.IRegisterScreen;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.List;

public class RegisterProfessionalDynamicFragment extends Fragment{

    private TextView tvProfessionalInformation;

    private DynamicFieldFragment dynamicFragment;
    private DynamicFieldManager dynamicFieldManager;

    private ScrollView scrollView;
    private Button nextButton;

    /**
     * Host callback. It is set by setScreen, or, if still null in onActivityCreated, taken from
     * the host activity, which is then cast to IRegisterScreen.
     */
    private IRegisterScreen screen;

    private TextView tvPrivacyPolicy;
    private TextView tvTermsAndConditions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_professional_dynamic, null);

        tvProfessionalInformation = rootView.findViewById(R.id.textView69);
        tvProfessionalInformation.setText(LanguageManager.getInstance().getString(R.string.registration_professional_section_title));
        scrollView = rootView.findViewById(R.id.register_professional_content);

        nextButton = rootView.findViewById(R.id.register_next_step);
        nextButton.setText(LanguageManager.getInstance().getString(R.string.next_button));
        // Expects a "next_step_color" argument holding a colour state list resource id; the tint
        // is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nextButton.setBackgroundTintList(AppCompatResources.getColorStateList(getActivity(), getArguments().getInt("next_step_color")));
        }

        nextButton.setOnClickListener(view -> {
            // The error state comes from the nested fragment's manager, which is the one built in
            // onActivityCreated.
            if (!dynamicFragment.getDynamicFieldManager().hasDynamicFieldError()) {
                if (screen != null) {
                    screen.onNextButton();
                }
            } else {
                // On error the scroll view jumps to the top, and the screen is not advanced.
                scrollView.scrollTo(0, 0);
            }
        });

        tvPrivacyPolicy = rootView.findViewById(R.id.tv_privacy_policy);
        tvTermsAndConditions = rootView.findViewById(R.id.tv_tc);

        GeneralData privacyPolicy, termsAndConditions;

        privacyPolicy = Config.getInstance().getPrivacyPolicy();
        termsAndConditions = Config.getInstance().getTermsAndConditions();

        // Each link is shown only when Config holds content for it. Its dialog shows that content
        // with an empty title.
        if (privacyPolicy != null) {
            tvPrivacyPolicy.setVisibility(View.VISIBLE);
            tvPrivacyPolicy.setOnClickListener(view -> ViewUtil.showConfirmationMessage("", privacyPolicy.getData_content(), "OK", "Cancel", null, getContext(), false));
        }

        if (termsAndConditions != null) {
            tvTermsAndConditions.setVisibility(View.VISIBLE);
            tvTermsAndConditions.setOnClickListener(view -> ViewUtil.showConfirmationMessage("", termsAndConditions.getData_content(), "OK", "Cancel", null, getContext(), false));
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dynamicFragment = (DynamicFieldFragment) getChildFragmentManager().findFragmentById(R.id.register_professional_dynamic_fragment);
        if (screen == null) {
            screen = (IRegisterScreen) getActivity();
        }
        List<DynamicField> dynamicFields = screen.getRegistrationManager().getProfessionalDynamicFields();
        // The true flag is passed straight to DynamicFieldManager; setDynamicFieldManager then
        // draws the widgets immediately.
        dynamicFieldManager = new DynamicFieldManager(getActivity(), dynamicFields, true);
        dynamicFragment.setDynamicFieldManager(dynamicFieldManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded, so cancelled results never reach the nested
        // fragment.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1232) {
                if (data != null) {
                    if (dynamicFragment != null) {
                        dynamicFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            } else {
                if (dynamicFragment != null) {
                    dynamicFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public DynamicFieldFragment getDynamicFragment() {
        return dynamicFragment;
    }

    /**
     * Returns false at the first required field that is not filled; an empty field list counts as
     * valid.
     */
    private boolean fieldsAreValid() {
        List<DynamicField> fields = dynamicFieldManager.getDynamicFields();
        boolean valid = true;
        for(DynamicField field : fields) {
            if (field.isRequired() && !field.isFilled()) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    public void setScreen(IRegisterScreen screen) {
        this.screen = screen;
    }

    /**
     * When hide is true, disables the button and shows message in place of its label; when false,
     * re-enables it and restores the next label from string resources. Does nothing before the
     * view is created.
     */
    public void setNextButton(boolean hide, String message) {
        if (nextButton != null) {
            nextButton.setEnabled(!hide);
            if (hide) {
                nextButton.setText(message);
            } else {
                nextButton.setText(getString(R.string.next_button));
            }
        }
    }
}
