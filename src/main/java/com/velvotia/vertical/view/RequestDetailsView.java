/*
 * Clickable card that shows a request's job position, date, time, duration and location in five
 * text views inflated from a layout. init looks up and keeps the views, so the setters rely on it
 * having run. populateRequestDetails fills all five fields from a Request at once, and each setter
 * can also be called on its own. No row is ever hidden here, so the location is always written.
 */
package com.velvotia.vertical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.vertical.R;

public class RequestDetailsView extends FrameLayout {

    private TextView languageTv;
    private TextView dateTv;
    private TextView timeTv;
    private TextView durationTv;
    private TextView locationTv;

    public RequestDetailsView(Context context) {
        super(context);
        init();
    }

    public RequestDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RequestDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.request_details_view, null);

        languageTv = root.findViewById(R.id.request_details_language);
        dateTv = root.findViewById(R.id.request_details_date);
        timeTv = root.findViewById(R.id.request_details_time);
        durationTv = root.findViewById(R.id.request_details_duration);
        locationTv = root.findViewById(R.id.request_details_location);

        addView(root);

        // Clickable so the whole frame receives taps, and a caller's click listener fires anywhere
        // on the card.
        setClickable(true);
    }

    /**
     * Reads each value from the request fresh and caches nothing, so calling it with another
     * request overwrites all five fields.
     */
    public void populateRequestDetails(Request request) {
        setJobPosition(request.getJobPosition());
        setDate(request.getRequestDateString());
        setTime(request.getRequestTime());
        setDuration(request.getDurationString());
        setLocation(request.getLocationFullName());
    }

    /**
     * Writes into the view looked up as request_details_language; the setter name and the view id
     * differ, but they refer to the same field.
     */
    public void setJobPosition(String text) {
        languageTv.setText(text);
    }

    public void setDate(String text) {
        dateTv.setText(text);
    }

    public void setTime(String text) {
        timeTv.setText(text);
    }

    public void setDuration(String text) {
        durationTv.setText(text);
    }

    public void setLocation(String text) {
        locationTv.setText(text);
    }
}
