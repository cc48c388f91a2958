/*
 * Runs a multi-step provider registration flow. It builds the personal, professional, payment and
 * terms fragments once in onCreate, and a RegisterPresenter then decides which one is shown
 * through the IRegisterScreen callbacks. A RegistrationManager built around the same presenter
 * collects the registration info and the resolved dynamic fields. Those fields are copied from the
 * professional fragment whenever the user moves forward or back. When the presenter calls
 * signInUser, the username, password and any order id go back to the caller as an OK result and
 * the activity finishes.
 */
package com.velvotia.vertical.provider.activity.registration;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.common.registration.IRegisterScreen;
import com.velvotia.serveturelibrary.common.registration.RegisterPresenter;
import com.velvotia.serveturelibrary.dynamic.fragment.RegisterProfessionalDynamicFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.RegistrationInfo;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;
import com.velvotia.serveturelibrary.provider.fragment.TermsAndConditionsFragment;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.provider.fragment.registration.RegisterPaymentFragment;
import com.velvotia.vertical.provider.fragment.registration.RegisterPersonalFragment;
import com.velvotia.vertical.util.LoadingViewManager;

import java.util.List;

public class RegisterActivity extends BaseActivity implements IRegisterScreen {

    public static final int REGISTER_REQUEST_CODE = 35209;
    /**
     * Request code that onRequestPermissionsResult matches to start image handling once the
     * storage permission is answered.
     */
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST = 666;
    /**
     * Request code for the app-details settings screen opened by navigateToAppSettings.
     * onActivityResult does not branch on it and forwards every result to the professional
     * fragment.
     */
    public static final int REQUEST_PERMISSION_SETTING = 667;
    private LoadingViewManager loadingViewManager;
    private AlertDialog alertDialog;
    private RegistrationManager registrationManager;
    private RegisterPersonalFragment registerPersonalFragment;
    private RegisterProfessionalDynamicFragment registerProfessionalFragment;
    private RegisterPaymentFragment registerPaymentFragment;
    private TermsAndConditionsFragment termsAndConditionsFragment;
    public RegisterPresenter presenter;
    /**
     * Zero means no order. It stays zero unless the launch bundle carries a non-zero orderId
     * together with a jobTitle, and signInUser returns it only when it is non-zero.
     */
    private long orderID;
    /**
     * Stays 0 when the launch bundle lacks the primaryOwnerId key.
     */
    private int primaryOwnerId;
    private boolean autoNavigated = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_register);
        // The presenter is created first because the RegistrationManager below is constructed with
        // it.
        presenter = new RegisterPresenter(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString("registration_title"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        loadingViewManager = new LoadingViewManager(this);
        // Content starts out in the loading state until hideLoadingBar switches it to content.
        loadingViewManager.startLoading();
        alertDialog = ViewUtil.createLoadingDialog(this);
        registrationManager = new RegistrationManager(presenter);
        registerPersonalFragment = new RegisterPersonalFragment();
        registerProfessionalFragment = new RegisterProfessionalDynamicFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("next_step_color", R.color.primary);
        registerProfessionalFragment.setArguments(arguments);
        registerPaymentFragment = new RegisterPaymentFragment();
        termsAndConditionsFragment = new TermsAndConditionsFragment();
        termsAndConditionsFragment.attachScreen(this);
        if (null != getIntent().getExtras() && getIntent().getExtras()
            .containsKey("extraBundle")) {
            Bundle bundle = getIntent().getExtras().getBundle("extraBundle");
            // Both conditions are required. A bundle with orderId 42 but no jobTitle leaves
            // orderID at 0, so no orderId is returned later.
            if (null != bundle && 0 != bundle.getLong("orderId") && null != bundle
                .getString("jobTitle")) {
                orderID = bundle.getLong("orderId");
            }
            if (null != bundle && bundle.containsKey("primaryOwnerId")) {
                primaryOwnerId = bundle.getInt("primaryOwnerId");
            }
        }

        if(getIntent().hasExtra("autoNavigated")) {
            autoNavigated = getIntent().getBooleanExtra("autoNavigated", false);
        }
        // Asks the presenter for registration info; the list it delivers reaches the manager
        // through useRegInfo.
        presenter.getRegInfo();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        switch (requestCode) {
            // Only this request code is handled; any other code does nothing.
            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.startImageHandling();
                } else {
                    // On a denial on API 23+, a false rationale result for the first permission
                    // means the system will not show the prompt again, so the presenter is asked
                    // to route the user to app settings. Otherwise nothing happens and the
                    // permission can be requested again.
                    if (Build.VERSION.SDK_INT >= 23 && permissions.length > 0
                        && !shouldShowRequestPermissionRationale(permissions[0])) {
                        presenter.showAppSettings();
                    }
                }
            }
        }
    }

    @Override public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    /**
     * Terms are stacked over the current step with a back-stack entry, so back returns to that
     * step.
     */
    @Override public void showTermsAndConditionsFragment() {
        getSupportFragmentManager().beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack("terms_and_cond_fragment_transaction")
            .add(R.id.load_content, termsAndConditionsFragment)
            .commit();
    }

    public void showProfessionalFragment() {
        // Adding a fragment instance that is already added makes FragmentManager throw, so
        // repeated calls do nothing while it is shown.
        if (!registerProfessionalFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("prof_fragment_transaction")
                .add(R.id.load_content, registerProfessionalFragment)
                .commit();
        }
    }

    public void showPaymentFragment() {
        getSupportFragmentManager().beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack("payment_fragment_transaction")
            .add(R.id.load_content, registerPaymentFragment)
            .commit();
        // Commit is asynchronous, so this copies the professional fragment's fields into the
        // manager before the payment fragment is actually attached.
        addDynamicFieldsToManager();
    }

    /**
     * Copies the professional fragment's current dynamic fields into the registration manager.
     * When that fragment has no inner dynamic fragment, it calls the superclass back handling
     * instead of this class's onBackPressed override.
     */
    @Override public void addDynamicFieldsToManager() {
        if (registerProfessionalFragment.getDynamicFragment() != null) {
            DynamicFieldManager manager =
                registerProfessionalFragment.getDynamicFragment().getDynamicFieldManager();
            registrationManager.createAndAddResolvedDynamicFields(manager.getDynamicFields());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Walks the field tree depth-first, adding each filled field's resolved JSON and then its
     * children's. Children of an unfilled field are skipped entirely. Results accumulate in the
     * list passed in, which is also returned; for example, filled A with children [filled B, empty
     * C], followed by filled D, gives [A, B, D].
     */
    private List<JsonObject> resolveDynamicFields(List<DynamicField> dynamicFields,
        List<JsonObject> dynamicFieldJsonObjects) {
        for (DynamicField field : dynamicFields) {
            if (field.isFilled()) {
                dynamicFieldJsonObjects.add(field.getResolvedValue());
                if (field.hasChildAttribs()) {
                    resolveDynamicFields(field.getChildAttribs(), dynamicFieldJsonObjects);
                }
            }
        }
        return dynamicFieldJsonObjects;
    }

    @Override public void onBackPressed() {
        // With fragments on the stack, the fields are saved before the top fragment is popped so
        // values from the step being left are kept. The personal fragment shown on entry has no
        // back-stack entry, so backing out of it takes the else branch.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            addDynamicFieldsToManager();
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override public void hideLoadingBar() {
        loadingViewManager.showContent();
        alertDialog.hide();
    }

    @Override public void showLoadingBar() {
        loadingViewManager.startLoading();
        alertDialog.show();
    }

    @Override public void useRegInfo(List<RegistrationInfo> registrationInfo) {
        registrationManager.setRegistrationInfo(registrationInfo);
    }

    /**
     * On entry, the personal fragment replaces the container without a back-stack entry and allows
     * state loss, so the commit does not throw after state is saved. Otherwise it is stacked on
     * top and back can pop it.
     */
    @Override public void showPersonalFragment(boolean showOnEnter) {
        if (showOnEnter) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.load_content, registerPersonalFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("personal_fragment_transaction")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.load_content, registerPersonalFragment)
                    .commit();
        }
    }

    @Override public void navigateToAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI naming this app makes the settings screen open on this app's details
        // page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    @Override public void startImageHandling() {
        registerPersonalFragment.startImageHandlingActivity();
    }

    /**
     * Fields are synced into the manager before the presenter handles the step, so it sees the
     * values currently on screen.
     */
    @Override public void onNextButton() {
        addDynamicFieldsToManager();
        presenter.handleNextButton();
    }

    @Override public void sendRegistration() {
        presenter.sendRegistrationForm();
    }

    @Override public void loadLinkedInInfo(String firstName, String lastName, String email,
        String imageURL) {
    }

    @Override public void showApplyQuestions() {
    }

    /**
     * Builds the request from everything the manager has collected and passes it to the
     * presenter's registerNewUser.
     */
    public void sendRegistrationForm() {
        final RegistrationForm registrationForm = registrationManager.createRegistrationForm();
        presenter.registerNewUser(registrationForm);
    }

    /**
     * Hands the credentials back to the launching activity as its result instead of signing in
     * here; orderId is added only when a non-zero one was passed in.
     */
    @Override public void signInUser(RegistrationForm registrationForm) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("username", registrationForm.getUsername());
        resultIntent.putExtra("password", registrationForm.getPassword());
        if (0 != orderID) {
            resultIntent.putExtra("orderId", orderID);
        }

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * The next button belongs to the professional fragment; the presenter sets its state and label
     * through this method.
     */
    @Override public void setNextButton(boolean disabled, String text) {
        registerProfessionalFragment.setNextButton(disabled, text);
    }

    /**
     * These checks give meaning to a selected view id by comparing it with this layout's ids;
     * gender is never reported as selected.
     */
    @Override public boolean isEmailSelected(int id) {
        return id == R.id.register_email_contact;
    }

    @Override public boolean isTextSelected(int id) {
        return id == R.id.register_text_contact;
    }

    @Override public boolean isAccountSelected(int id) {
        return id == R.id.register_savings_account;
    }

    @Override public boolean isGenderSelected(int id) {
        return false;
    }

    /**
     * Every result is forwarded to the professional fragment regardless of request code.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (registerProfessionalFragment != null) {
            registerProfessionalFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
