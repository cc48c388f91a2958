/*
 * A frame that inflates one layout and shows an error message in a text view from it. Every
 * constructor runs the same inflation, so the text view is found before setErrorText can be
 * called.
 */
package com.velvotia.serveturelibrary.provider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvotia.serveturelibrary.R;

public class RegistrationErrorView extends FrameLayout {

    private TextView errorText;

    public RegistrationErrorView(@NonNull Context context) {
        super(context);
        init();
    }

    public RegistrationErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegistrationErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With a null root, the layout root's own layout_ attributes are not applied. addView then
        // attaches it with this frame's default params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.registration_error_view, null);
        errorText = view.findViewById(R.id.registration_error_text);
        addView(view);
    }

    public void setErrorText(String message) {
        errorText.setText(message);
    }
}
