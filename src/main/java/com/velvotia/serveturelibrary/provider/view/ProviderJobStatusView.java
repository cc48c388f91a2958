/*
 * Shows a job's status banner for a provider: the whole view's background color, a status line, a
 * job-type line, an icon and an action button, inflated from one layout. Each setStatus* method
 * paints one state by setting the background color and status text and, for most states, the
 * action button's visibility; setRequestType fills the job-type line separately. The setters
 * change only what they touch, so the visible result depends on the order of calls.
 */
package com.velvotia.serveturelibrary.provider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.LanguageManager;

public class ProviderJobStatusView extends FrameLayout {

    private TextView statusText;
    private TextView jobTypeText;
    private Button actionButton;
    private ImageView statusViewIcon;


    public ProviderJobStatusView(Context context) {
        super(context);
        init();
    }

    public ProviderJobStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProviderJobStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        View holder = LayoutInflater.from(getContext()).inflate(R.layout.request_status_view, null);
        statusText = holder.findViewById(R.id.status_view_status);
        jobTypeText = holder.findViewById(R.id.status_view_job_type);
        actionButton = holder.findViewById(R.id.status_view_button);
        statusViewIcon = holder.findViewById(R.id.status_view_icon);

        // Action button label; callers attach its click through setActionButtonListener or reach
        // the button through getActionButton.
        actionButton.setText(LanguageManager.getInstance().getString(R.string.change_button));

        addView(holder);
    }

    /**
     * A value of 1 selects the scheduled label; any other value, including 0 or a negative,
     * selects the now label. Both branches set 16sp on both lines.
     */
    public void setRequestType(int requestType) {
        if (requestType == 1) {
            jobTypeText.setText(LanguageManager.getInstance().getString(R.string.job_details_status_schedule));
            jobTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        } else {
            jobTypeText.setText(LanguageManager.getInstance().getString(R.string.earnings_receipt_now));
            jobTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    public void setStatusAwaitingResponse(String status) {
        // Leaves the action button's visibility as an earlier call set it.
        setBackgroundColor(getResources().getColor(R.color.status_yellow));
        statusText.setText(status);
    }

    /**
     * Hired is the only state that makes the action button visible.
     */
    public void setStatusHired(String status) {
        setBackgroundColor(getResources().getColor(R.color.status_green));
        statusText.setText(status);
        actionButton.setVisibility(VISIBLE);
    }

    public void setStatusCompleted(String status) {
        setBackgroundColor(getResources().getColor(R.color.status_black));
        statusText.setText(status);
        actionButton.setVisibility(GONE);
    }

    /**
     * Shows the fixed cancelled string on red and hides the action button.
     */
    public void setStatusCancelled(int cancellationReason) {
        setBackgroundColor(getResources().getColor(R.color.status_red));
        statusText.setText(LanguageManager.getInstance().getString(R.string.provider_job_status_cancelled));
        actionButton.setVisibility(GONE);
    }

    private static String getCancelMessage(int cancelReason) {
        String message = LanguageManager.getInstance().getString(R.string.provider_job_status_cancelled);
        switch (cancelReason) {
            case 1:
                message = LanguageManager.getInstance().getString(R.string.status_cancelled_by_admin);
                break;
            case 2:
            case 3:
                message = LanguageManager.getInstance().getString(R.string.request_status_cancelled_declined_or_timed_out_text);
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * The interest states hide the job-type line and action button and swap the icon; no setter in
     * this view shows the job-type line or sets the icon back, so reusing the view for another
     * state keeps them hidden and swapped.
     */
    public void setStatusInterestAvailable(String status) {
        setBackgroundColor(getResources().getColor(R.color.status_blue));
        statusText.setText(status);
        jobTypeText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        statusViewIcon.setImageResource(R.drawable.img_available);
    }

    public void setStatusInterestApplied(String status) {
        setBackgroundColor(getResources().getColor(R.color.apply_orange));
        statusText.setText(status);
        jobTypeText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        statusViewIcon.setImageResource(R.drawable.img_applied);
    }

    public void setActionButtonListener(OnClickListener clickListener) {
        actionButton.setOnClickListener(clickListener);
    }

    /**
     * Exposes the button so callers can change it beyond what the setters cover.
     */
    public Button getActionButton() {
        return actionButton;
    }

    /**
     * Same green as setStatusHired, but hides the action button.
     */
    public void setStatusActive(String status) {
        setBackgroundColor(getResources().getColor(R.color.status_green));
        statusText.setText(status);
        actionButton.setVisibility(GONE);
    }

}
