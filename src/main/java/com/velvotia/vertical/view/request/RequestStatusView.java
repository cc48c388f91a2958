/*
 * Shows a request's status as a banner with a colored background, a localized status text, a
 * job-type label and an action button. Each status method sets some mix of background color,
 * status text and button visibility. Any of these a method skips keeps the value from the previous
 * call. init ends in the cancelled state, so a new view shows red with the cancelled text and no
 * button until a caller changes it.
 */
package com.velvotia.vertical.view.request;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.vertical.R;

public class RequestStatusView extends FrameLayout {
    private TextView statusText;
    private TextView jobTypeText;
    private Button actionButton;
    private ImageView statusViewIcon;

    public RequestStatusView(Context context) {
        super(context);
        init();
    }

    public RequestStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RequestStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.request_status_view, null);
        statusText = rootView.findViewById(R.id.status_view_status);
        jobTypeText = rootView.findViewById(R.id.status_view_job_type);
        actionButton = rootView.findViewById(R.id.status_view_button);
        statusViewIcon = rootView.findViewById(R.id.status_view_icon);

        // The button's label and color are fixed here. Its click behavior comes from
        // setActionButtonListener, or from a caller working on getActionButton.
        actionButton.setText(LanguageManager.getInstance().getString("change_button"));
        actionButton.setBackgroundColor(ColorUtil.getPrimaryColor());
        this.addView(rootView);

        // Default status
        this.setCanceledStatus();
    }

    public void setCanceledStatus() {
        setBackgroundColor(getResources().getColor(R.color.status_red));
        statusText.setText(LanguageManager.getInstance().getString("request_status_cancelled_text"));
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Hides the button only. The background and status text stay as the last status left them.
     */
    public void setStatusActive() {
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Uses the same red and hidden button as the cancelled and denied states; only the text
     * differs.
     */
    public void setNoneFoundStatus() {
        setBackgroundColor(getResources().getColor(R.color.status_red));
        statusText.setText(LanguageManager.getInstance().getString("request_status_cancelled_declined_or_timed_out_text"));
        actionButton.setVisibility(View.GONE);
    }

    /**
     * The only red state that shows the action button.
     */
    public void setStatusAwaitingApproval() {
        setBackgroundColor(getResources().getColor(R.color.status_red));
        statusText.setText(LanguageManager.getInstance().getString("request_status_open_text"));
        actionButton.setVisibility(View.VISIBLE);
    }

    public void setStatusDenied() {
        setBackgroundColor(getResources().getColor(R.color.status_red));
        statusText.setText(LanguageManager.getInstance().getString("request_status_denied_text"));
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Changes only the color and text. The button keeps its visibility from the prior status,
     * which is GONE after init's default cancelled state.
     */
    public void setStatusAwaitingResponse() {
        setBackgroundColor(getResources().getColor(R.color.status_yellow));
        statusText.setText(LanguageManager.getInstance().getString("request_status_pending_text"));
    }

    /**
     * The job position fills the placeholder of "request_status_active_title". This hired state
     * shows the action button.
     */
    public void setStatusInterpreterHired(String jobPosition) {
        setBackgroundColor(getResources().getColor(R.color.status_green));
        statusText.setText(
                LanguageManager.getInstance().getString("request_status_active_title", new String[]{jobPosition}));
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same green as the hired state but hides the button.
     */
    public void setStatusComplete() {
        statusText.setText(LanguageManager.getInstance().getString("request_status_completed_title"));
        setBackgroundColor(getResources().getColor(R.color.status_green));
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Hides the button without touching the text or color. It can hide it again after
     * setStatusAwaitingApproval or setStatusInterpreterHired has shown it.
     */
    public void hideActionButton() {
        actionButton.setVisibility(GONE);
    }

    public void setActionButtonListener(OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    public Button getActionButton() {
        return actionButton;
    }

    /**
     * Any value other than 1, including 0 or a negative number, gets the "now" label. The
     * scheduled label sets both texts to 14 sp and the other label sets both to 16 sp, in scaled
     * pixels that follow the user's font size.
     */
    public void setRequestType(int type) {
        // 1 marks a scheduled job
        if (type == 1) {
            jobTypeText.setText(LanguageManager.getInstance().getString("job_details_status_schedule"));
            jobTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            jobTypeText.setText(LanguageManager.getInstance().getString("earnings_receipt_now"));
            jobTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }
}
