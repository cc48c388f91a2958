/*
 * Base fragment for registration steps that colours fields carrying the view tag "validation".
 * Subclasses pass the ids of failing views to setErrorStates, which paints the matching tagged
 * views in the error colour; giving focus to a tagged EditText restores the normal text colour.
 * Colours are loaded and focus listeners attached in onActivityCreated, when getView is available
 * for the tag search, so subclasses that override that callback must call super.
 */
package com.velvotia.vertical.provider.fragment.registration;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;

import java.util.List;

public class RegisterValidationFragment extends Fragment implements View.OnFocusChangeListener {

    /**
     * Both colours stay 0 until onActivityCreated resolves them from resources.
     */
    protected int textColor;
    protected int errorColor;
    protected ColorStateList editTextHintColor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        textColor = getResources().getColor(R.color.text_secondary);
        errorColor = getResources().getColor(R.color.status_red);

        addFocusChangeListenerToValidationViews();
    }

    /**
     * Compares every tagged view with every invalid id; ids of views without the tag are ignored.
     */
    protected void setErrorStates(List<Integer> invalidViewIds) {
        List<View> validationViews = ViewUtil.getViewsByTag(
                (ViewGroup) getView(),
                "validation"
        );
        for (View view : validationViews) {
            for (int id : invalidViewIds) {
                if (view.getId() == id) {
                    // EditText is tested first because it is a TextView subclass; its hint is
                    // coloured too, so an empty field also shows the error.
                    if (view instanceof EditText) {
                        ((EditText) view).setHintTextColor(errorColor);
                        ((EditText) view).setTextColor(errorColor);
                    } else if (view instanceof TextView) {
                        ((TextView) view).setTextColor(errorColor);
                    }
                }
            }
        }
    }

    protected void recolorValidationViews() {
        List<View> validationViews = ViewUtil.getViewsByTag(
                (ViewGroup) getView(),
                "validation"
        );
        for (View view : validationViews) {
            ((TextView) view).setTextColor(textColor);
        }
    }

    /**
     * Only EditText views get the listener, so a tagged plain TextView keeps the error colour
     * until recolorValidationViews runs.
     */
    protected void addFocusChangeListenerToValidationViews() {
        List<View> validationViews = ViewUtil.getViewsByTag(
                (ViewGroup) getView(),
                "validation"
        );
        for (View view : validationViews) {
            if (view instanceof EditText) {
                ((EditText) view).setOnFocusChangeListener(this);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (view instanceof TextView && b) {
            ((TextView) view).setTextColor(textColor);
        }
        if (view instanceof EditText && b) {
            ((EditText) view).setHintTextColor(editTextHintColor);
        }
    }
}
