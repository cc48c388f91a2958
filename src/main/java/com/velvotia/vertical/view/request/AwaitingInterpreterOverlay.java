/*
 * Inflates a panel that counts down to a request's expiration, shows a text about possible
 * interpreters and shows the request's details. Callers fill the texts and details through the
 * setters. setTimeToExpire takes the milliseconds left between now and the given expiration. It
 * starts a one-second CountDownTimer that rewrites the expiration text on each tick and shows a
 * zero duration when it finishes.
 */
package com.velvotia.vertical.view.request;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.vertical.R;
import com.velvotia.vertical.view.RequestDetailsView;

import org.joda.time.LocalDateTime;

public class AwaitingInterpreterOverlay extends FrameLayout {

    private TextView expireTimeText;
    private TextView possibleInterpsText;
    private View possibleContainer;
    private CountDownTimer countDownTimer;
    private RequestDetailsView requestDetailsView;

    public AwaitingInterpreterOverlay(Context context) {
        super(context);
        init();
    }

    public AwaitingInterpreterOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AwaitingInterpreterOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated with no parent and then added as the only child, so the
        // attributes on its root element are not applied. Every lookup must happen here, because
        // each setter uses these fields without a null check.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.awaiting_interp_overlay, null);
        expireTimeText = rootView.findViewById(R.id.expiration_time);
        possibleInterpsText = rootView.findViewById(R.id.possible_interps);
        possibleContainer = rootView.findViewById(R.id.possible_container);
        requestDetailsView = rootView.findViewById(R.id.interpreter_hired_details);
        addView(rootView);
    }

    public void setExpireTimeText(String expiration) {
        expireTimeText.setText(expiration);
    }

    public void setPossibleInterpsText(String pos) {
        possibleInterpsText.setText(pos);
    }

    /**
     * INVISIBLE keeps the container's space in the layout, unlike GONE, so nearby views do not
     * shift when it is hidden.
     */
    public void enablePossibleText(boolean enable) {
        if (enable) {
            possibleContainer.setVisibility(VISIBLE);
        } else {
            possibleContainer.setVisibility(INVISIBLE);
        }
    }

    public void setTimeToExpire(LocalDateTime expirationTime) {
        LocalDateTime now = new LocalDateTime();
        // Both times become epoch milliseconds in the default time zone. For example, an
        // expiration of 10:05:00 with now at 10:00:30 gives 270000 ms, which counts down from four
        // and a half minutes.
        long difference = expirationTime.toDate().getTime() - now.toDate().getTime();
        // Only the first call creates and starts a timer. Later calls, even with a different
        // expiration, leave the running countdown as it is.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(difference, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    expireTimeText.setText(ViewUtil.createDurationStringFromMillis(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // Writing the zero duration makes the text end at zero instead of at the last
                    // tick's value.
                    expireTimeText.setText(ViewUtil.createDurationStringFromMillis(0));
                }
            }.start();
        }
    }

    public void setRequest(Request request) {
        requestDetailsView.populateRequestDetails(request);
    }
}
