/*
 * Shows a request's job position, date, time, duration and location in text views inflated from a
 * layout, and decides whether the location row is visible. Each constructor runs init, which looks
 * up the views once and keeps them, so the setters rely on init having run. populateRequestDetails
 * fills every field from a Request and, only for status types 3 and 4, shows or hides the location
 * row based on the shared configuration's hide-address flag.
 */
package com.velvotia.vertical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.vertical.R;

public class JobDetailsView extends FrameLayout {

    private TextView jobPosition;
    private TextView date;
    private TextView time;
    private TextView duration;
    private TextView location;
    private View locationContainer;

    public JobDetailsView(Context context) {
        super(context);
        init();
    }

    public JobDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JobDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent and then added as this frame's child, so every view looked up
        // below lives inside this FrameLayout.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.job_details_view, null);

        jobPosition = root.findViewById(R.id.job_details_language);
        date = root.findViewById(R.id.job_details_date);
        time = root.findViewById(R.id.job_details_time);
        duration = root.findViewById(R.id.job_details_duration);
        location = root.findViewById(R.id.job_details_location);

        // Visibility is toggled on this container rather than on the location text, so hiding it
        // with GONE removes the whole row and frees its space.
        locationContainer = root.findViewById(R.id.job_details_location_container);

        addView(root);
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition.setText(jobPosition);
    }

    public void setDate(String date) {
        this.date.setText(date);
    }

    public void setTime(String time) {
        this.time.setText(time);
    }

    public void setDuration(String duration) {
        this.duration.setText(duration);
    }

    public void setLocation(String location) {
        this.location.setText(location);
    }

    public void showLocation(boolean show) {
        this.locationContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void populateRequestDetails(Request request) {
        setJobPosition(request.getJobPosition());
        setDate(request.getRequestDateString());
        setTime(request.getRequestTime());
        setDuration(request.getDurationString());
        setLocation(request.getLocationFullName());

        // For any other status type the container's visibility is left unchanged, so a row hidden
        // by an earlier call stays hidden if the view is reused. For example, status 3 with
        // isHideAddress true calls showLocation(false), which sets the row to GONE.
        if(request.getStatusType() == 4 || request.getStatusType() == 3)
            showLocation(!DataManager.configInfo.isHideAddress());

    }
}
