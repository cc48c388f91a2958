/*
 * Builds an alert dialog with a message, a counter view and accept and cancel buttons, and reports
 * the choice to a listener the caller sets. The starting count comes from the fragment arguments
 * under "count". A value given earlier through setCount is cached and applied after that, so it
 * takes precedence. setCountSettings works on the counter directly, so it has to run after
 * onCreateDialog has created it.
 */
package com.velvotia.serveturelibrary.provider.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.view.CountView;

public class AlmostThereDialog extends DialogFragment {
    private CountView countView;
    private DialogInterface.OnClickListener onClickListener;
    /**
     * -1 means nothing is cached; any value of 0 or more is applied when the dialog is created.
     */
    private int setCount = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View inflatedView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_with_eta_controller, null, false);
        TextView textView = inflatedView.findViewById(R.id.eta_dialot_message);
        textView.setText(LanguageManager.getInstance().getString(R.string.job_details_alert_message_2));

        countView = inflatedView.findViewById(R.id.dialog_with_eta_count_view);
        countView.setCount(getArguments().getInt("count"));
        builder.setView(inflatedView);

        builder.setTitle(LanguageManager.getInstance().getString(R.string.almost_there_title));
        // 0 = accept, 1 = cancel
        builder.setPositiveButton(LanguageManager.getInstance().getString(R.string.accept_job_button), (dialog, which) -> {
            // The listener must be set before a button is pressed; the dialog is dismissed first,
            // then the listener is told the choice.
            dialog.dismiss();
            onClickListener.onClick(dialog, 0);
        });
        builder.setNegativeButton(LanguageManager.getInstance().getString(R.string.cancel_button), (dialog, which) -> {
            dialog.dismiss();
            onClickListener.onClick(dialog, 1);
        });

        // Applied after the argument count so a value cached through setCount replaces it.
        if (setCount >= 0) {
            countView.setCount(setCount);
        }

        return builder.create();
    }

    public CountView getCountView() {
        return countView;
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setCount(int count) {
        setCount = count; // cache this to use if onCreateDialog has not been called yet
        if (countView != null) {
            countView.setCount(count);
        }
    }

    /**
     * Also updates the cached count, so a recreated dialog gets the default count again, though
     * its max, min and increment are not reapplied.
     */
    public void setCountSettings(Attribute attribute) {
        setCount = attribute.getDefaultCount();
        countView.setCount(attribute.getDefaultCount());
        countView.setMax(attribute.getMaxAmount());
        countView.setMin(attribute.getMinAmount());
        countView.setIncrement(attribute.getIncAmount());
    }
}
