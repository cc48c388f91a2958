/*
 * Shows the registration terms as HTML and sends the registration when its button is tapped.
 * onCreateView renders the text from RegisterPresenter, using compact HTML mode on Android N and
 * later. attachScreen supplies the IRegisterScreen that the button calls; taps before it is
 * attached do nothing.
 */
package com.velvotia.serveturelibrary.provider.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.common.registration.IRegisterScreen;
import com.velvotia.serveturelibrary.common.registration.RegisterPresenter;

public class TermsAndConditionsFragment extends Fragment {

    private TextView termsAndConditions;
    private IRegisterScreen screen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_terms_conditions, container, false);
        termsAndConditions = view.findViewById(R.id.terms_conditions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsAndConditions.setText(Html.fromHtml(RegisterPresenter.Companion.getTermsAndConditions(), Html.FROM_HTML_MODE_COMPACT));} else {
            termsAndConditions.setText(Html.fromHtml(RegisterPresenter.Companion.getTermsAndConditions()));
        }

        Button sendButton = view.findViewById(R.id.register_next_step);
        sendButton.setOnClickListener(view1 -> {
            if (screen != null) {
                screen.sendRegistration();
            }
        });
        return view;
    }

    /**
     * Replaces the rendered HTML with plain text; call it only after onCreateView has set
     * termsAndConditions.
     */
    public void setText(String text) {
        termsAndConditions.setText(text);
    }

    public void attachScreen(IRegisterScreen screen) {
        this.screen = screen;
    }
}
