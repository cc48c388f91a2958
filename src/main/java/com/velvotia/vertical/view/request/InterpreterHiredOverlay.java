/*
 * Shows a hired worker: a profile image, an arrival text, an ETA countdown, contact and review
 * buttons, and request details. setRequest starts a java.util.Timer that posts a refresh of the
 * ETA text from the request's time until arrival to the UI thread once a second. The timer follows
 * window attachment. Detaching cancels and clears it, and attaching again restarts it with the
 * request held by the last task. The other methods set text, visibility and click listeners on the
 * inflated children.
 */
package com.velvotia.vertical.view.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;
import com.velvotia.vertical.view.RequestDetailsView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public class InterpreterHiredOverlay extends FrameLayout {

    private CircleImageView profileImage;
    private TextView arrivingInText;
    private TextView etaTimeText;
    private Button contactButton;
    private Button reviewButton;
    private RequestDetailsView requestDetailsView;
    private View interpreterHiredOverlay;
    /**
     * This is null before the first setRequest call and again after a detach. onAttachedToWindow
     * uses that null to decide whether to restart.
     */
    private Timer timer;
    /**
     * Keeps the last request passed to setRequest across a detach, so the countdown can resume
     * with it.
     */
    private JobsTimeTask jobsTimeTask;


    public InterpreterHiredOverlay(Context context) {
        super(context);
        init();
    }

    public InterpreterHiredOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InterpreterHiredOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.interpreter_hired, null);
        profileImage = rootView.findViewById(R.id.interpreter_hired_profile);
        arrivingInText = rootView.findViewById(R.id.interpreter_hired_arrives_in);
        etaTimeText = rootView.findViewById(R.id.interpreter_hired_eta_countdown);
        contactButton = rootView.findViewById(R.id.interpreter_hired_contact);
        // The contact button takes the shared primary color. Its label is set below and its
        // listener comes from the caller.
        contactButton.setBackgroundColor(ColorUtil.getPrimaryColor());
        requestDetailsView = rootView.findViewById(R.id.interpreter_hired_details);
        reviewButton = rootView.findViewById(R.id.interpreter_hired_review_button);
        interpreterHiredOverlay = rootView.findViewById(R.id.interpreter_hired_overlay);

        // The review label is the localized "review_title" string with a fixed uppercase suffix
        // added to it.
        reviewButton.setText(LanguageManager.getInstance().getString("review_title") + " WORKER");
        contactButton.setText(LanguageManager.getInstance().getString("contact_button"));

        profileImage.setClickable(true);
        this.addView(rootView);
    }

    public void setProfileImageUrl(String imageUrl) {
        Picasso.get().load(imageUrl).into(profileImage);
    }

    public void setArrivingInText(String arrivingIn) {
        arrivingInText.setText(arrivingIn);
    }

    public void setRequest(Request request) {
        // A cancelled Timer cannot schedule again, and a TimerTask cannot be scheduled twice. So
        // each call builds a new task and a new timer instead of reusing the old ones.
        if (timer != null) {
            timer.cancel();
        }
        jobsTimeTask = new JobsTimeTask(request);
        timer = new Timer();
        // A delay of 0 runs the first refresh at once and then every 1000 ms. At a fixed rate,
        // runs that were delayed are made up in quick succession.
        timer.scheduleAtFixedRate(jobsTimeTask, 0, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when a detach stopped the countdown (timer is null) and a request was set
        // earlier. A new view with no request stays idle.
        if (timer == null && jobsTimeTask != null) {
            setRequest(jobsTimeTask.request);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the ticks on the background thread, so no more refreshes are posted to
        // a detached view. Setting the timer to null lets onAttachedToWindow see that it must
        // restart.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    public void setContactButtonListener(OnClickListener listener) {
        contactButton.setOnClickListener(listener);
    }

    public RequestDetailsView getRequestDetailsView() {
        return requestDetailsView;
    }

    public void setInterpreterHasArrived(String name) {
        arrivingInText.setVisibility(GONE);
        etaTimeText.setVisibility(GONE);
        // This view is not cached in init, so each call looks it up through this view's hierarchy,
        // which includes the inflated root added as a child.
        TextView arrivedTextView = findViewById(R.id.interpreter_hired_has_arrived_text);
        arrivedTextView.setVisibility(VISIBLE);
        // The worker's name fills the single placeholder argument of the "position_arrived"
        // string.
        arrivedTextView.setText(LanguageManager.getInstance().getString("position_arrived", new String[]{name}));
    }

    public Button getContactButton() {
        return contactButton;
    }

    public void setReviewButtonEnabled(boolean enable) {
        reviewButton.setEnabled(enable);
    }

    public void setReviewButtonClickListener(OnClickListener listener) {
        reviewButton.setOnClickListener(listener);
    }

    public void hideReviewButton() {
        reviewButton.setVisibility(GONE);
    }

    public void setReviewButtonText(String text) {
        reviewButton.setText(text);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE). It applies to the inner
     * overlay child, not to this view.
     */
    public void setInterpreterHiredOverlayVisibility(int visibility) {
        interpreterHiredOverlay.setVisibility(visibility);
    }

    public void setProfileImageClickListener(OnClickListener listener) {
        profileImage.setOnClickListener(listener);
    }

    /**
     * Runs on the Timer's background thread. onAttachedToWindow reads its request field back to
     * resume the countdown.
     */
    private class JobsTimeTask extends TimerTask {
        private static final String TAG = "JobsTimeTask";
        Request request;

        public JobsTimeTask(Request request) {
            this.request = request;
        }

        @Override
        public void run() {
            // post moves the text update to the UI thread, because views may only be changed
            // there.
            post(new Runnable() {
                @Override
                public void run() {
                    long timeUntilProviderArrives = request.getTimeUntilProviderArrives();
                    // A negative value means the arrival time has passed and is clamped to zero.
                    // For example, -5000 shows a zero duration, while 90000 shows one and a half
                    // minutes.
                    long timeUntilArrival = timeUntilProviderArrives < 0 ?
                            0 :
                            timeUntilProviderArrives;
                    etaTimeText.setText(ViewUtil.createDurationStringFromMillis(timeUntilArrival));
                }
            });
        }
    }
}
