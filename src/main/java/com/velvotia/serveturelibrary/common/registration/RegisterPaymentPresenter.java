/*
 * Submits a registration form to the server for a payment registration screen and reports the
 * outcome through that screen. The screen must first pass validateData. Then a loading bar is
 * shown, the request is enqueued asynchronously and the error view is hidden at once. The callback
 * later hides the bar and shows either the ending dialog or an error dialog.
 */
package com.velvotia.serveturelibrary.common.registration;

import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterPaymentPresenter extends Presenter<IRegisterPaymentScreen, Void> {

    public RegisterPaymentPresenter(IRegisterPaymentScreen screen) {
        super(screen, null);
    }

    public void submitRegistration(final RegistrationForm registrationForm) {

        // When validation fails, nothing is sent and only the error view is shown.
        if (screen.validateData()) {
            screen.showLoadingBar();
            Server.getInstance().registerNewUser(registrationForm).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    screen.hideLoadingBar();
                    if (response.isSuccessful()) {
                        // Reached on any 2xx status; the ending dialog gets true or false from the
                        // body's success flag, together with the submitted username and password.
                        if (response.body().isSuccess())
                            screen.showRegistrationProcessEndingDialog(true, registrationForm.getUsername(), registrationForm.getPassword());
                        else
                            screen.showRegistrationProcessEndingDialog(false, registrationForm.getUsername(), registrationForm.getPassword());
                    } else {
                        // A non-2xx response with no error body ends with only the loading bar
                        // hidden and no message shown.
                        if (response.errorBody() != null) {
                            try {
                                ViewUtil.showTempErrorDialog(screen.getContext(), response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // Network failures are printed, hide the loading bar and show an error dialog.
                    t.printStackTrace();
                    screen.hideLoadingBar();
                    ViewUtil.showTempErrorDialog(screen.getContext(), t.getMessage() != null ? t.getMessage() : t.toString());
                }
            });

            // Runs right after enqueue, before the response arrives.
            screen.setErrorViewVisible(false);
        } else {
            screen.setErrorViewVisible(true);
        }
    }

    public void accountRadioGroupCheckChanged() {
        screen.changeAccountTypeColor();
    }
}
