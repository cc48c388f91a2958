/*
 * Collects the payment step of registration: account type (checking or savings), account number
 * and routing number. It copies those values into the host activity's RegistrationManager and
 * submits the manager's assembled form through a RegisterPaymentPresenter. The presenter works
 * with this fragment through the IRegisterPaymentScreen callbacks, which drive the loading dialog,
 * the error view and the final result dialog. The activity and manager are normally set in
 * onActivityCreated, and the register click handler fetches them itself if they are still null.
 * After a successful registration, dismissing the result dialog hands the new username and
 * password back as the activity result and finishes the activity.
 */
package com.velvotia.vertical.provider.fragment.registration;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvotia.serveturelibrary.common.registration.IRegisterPaymentScreen;
import com.velvotia.serveturelibrary.common.registration.RegisterPaymentPresenter;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.provider.view.RegistrationErrorView;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;
import com.velvotia.vertical.provider.activity.registration.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

public class RegisterPaymentFragment extends RegisterValidationFragment implements IRegisterPaymentScreen {

    private RegisterActivity activity;
    private RegisterPaymentPresenter presenter;
    private EditText accountNumber, routingNumber;
    private AlertDialog alertDialog;
    private RadioGroup accountRadioGroup;
    private RegistrationManager registrationManager;
    private RegistrationErrorView errorView;
    private Button registerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the root's layout_* attributes are ignored, and the
        // caller attaches the returned view.
        View view = inflater.inflate(R.layout.provider_register_payment, null);

        // A new presenter is created for each view creation, with this fragment as its screen.
        presenter = new RegisterPaymentPresenter(this);

        accountRadioGroup = view.findViewById(R.id.register_account_type);
        // Each change of the checked account type is passed to the presenter.
        // changeAccountTypeColor is the screen hook for recolouring the account type label.
        accountRadioGroup.setOnCheckedChangeListener((group, checkedId) -> presenter.accountRadioGroupCheckChanged());
        // A single dialog instance is reused by every showLoadingBar and hideLoadingBar call.
        alertDialog = ViewUtil.createLoadingDialog(getContext());
        accountNumber = view.findViewById(R.id.register_account_number);
        routingNumber = view.findViewById(R.id.register_routing_number);
        errorView = view.findViewById(R.id.registration_error_view);

        registerButton = view.findViewById(R.id.register_create_account);
        registerButton.setOnClickListener((view1) -> {
            // Fallback lookup so the click still has an activity and manager if onActivityCreated
            // has not set them yet.
            if(activity == null) {
                activity = ((RegisterActivity)getActivity());
                registrationManager = activity.getRegistrationManager();
            }
            // Copies the current field values into the manager first, so the form built on the
            // next line includes them.
            validateData();
            presenter.submitRegistration(activity.getRegistrationManager().createRegistrationForm());

        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a RegisterActivity, or this cast throws ClassCastException.
        activity = ((RegisterActivity)getActivity());
        registrationManager = activity.getRegistrationManager();
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public android.app.Application getApplication() {
        return getActivity().getApplication();
    }

    @Override
    public void startLoginActivity() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void hideLoadingBar() {
        alertDialog.dismiss();
    }

    @Override
    public void showLoadingBar() {
        alertDialog.show();
    }

    @Override
    public void showLoadingBar(String message) {
        alertDialog.show();
    }

    @Override
    public boolean validateData() {
        ArrayList<Integer> errorIds = new ArrayList<>();
        int radioAccountId = accountRadioGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, so no account type is stored
        // in that case.
        if( radioAccountId == R.id.register_checking_account || radioAccountId == R.id.register_savings_account) {
            // The radio button's view id itself is stored as the value. The personal step instead
            // maps its radio buttons to small codes.
            registrationManager.resolveRadioButton(radioAccountId, "dd_acct_type");
        }

        // Text is trimmed before the check, so "  123 " is stored as "123" and whitespace-only
        // input counts as empty.
        String accountNumberText = accountNumber.getText().toString().trim();
        if(!accountNumberText.isEmpty()) {
            registrationManager.resolveTextItem(accountNumberText, "dd_acct_number");
        }

        String routingNumberText = routingNumber.getText().toString().trim();
        if(!routingNumberText.isEmpty()) {
            registrationManager.resolveTextItem(routingNumberText, "dd_route_number");
        }

        boolean noErrors = errorIds.size() == 0;
        if(!noErrors) {
            setErrorStates(errorIds);
        }
        return errorIds.size() == 0;
    }

    @Override
    public List<Request> getMyRequests() {
        return null;
    }

    @Override
    public void startJobDetailsActivity(Request request) {

    }

    @Override
    public void showRegistrationProcessEndingDialog(final boolean success, final String username, final String password) {
        // The message names the marketplace currently selected in Config, taken from the Config
        // singleton.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (success) {
            builder.setTitle("Success");
            builder.setMessage(getString(R.string.registration_success_message, Config.getInstance().getSelectedMarketplace().getName()));
        } else {
            builder.setTitle("Error");
            builder.setMessage(getString(R.string.registration_failed_message));
        }
        builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        // A dismiss listener fires on any dismissal, whether from OK, back or a touch outside, so
        // the success result is delivered however the dialog closes.
        builder.setOnDismissListener(dialogInterface -> {
            if (success) {
                Intent intent = new Intent();
                intent.putExtra("username", username);
                intent.putExtra("password", password);
                // The result and credentials are set before close() finishes the activity, so the
                // caller receives them.
                getActivity().setResult(Activity.RESULT_OK, intent);
                close();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void showAlertDialog(String message) {

    }

    @Override
    public void showAlertDialog(String title, String message, String positiveButton, String negativeButton, Runnable positiveRunnable, Runnable negativeRunnable) {

    }

    @Override
    public void showFlyoverWebView(String url, String title, boolean isHtml) {

    }

    @Override
    public void setErrorViewVisible(boolean visible) {
        if(visible) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the view's layout space, whereas INVISIBLE would keep it.
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeAccountTypeColor() {
        // Looks the label up on every call and needs the fragment's view to exist. textColor is
        // the field inherited from the validation base class.
        TextView textView = getView().findViewById(R.id.register_account_type_text);
        textView.setTextColor(textColor);
    }
}
