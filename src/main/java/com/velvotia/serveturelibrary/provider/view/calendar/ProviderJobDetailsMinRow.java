/*
 * A compact row that shows a request's status as a colored dot, plus its job position, date and
 * time. Each constructor inflates the row layout and keeps the child views. populateRequestDetails
 * then copies the request's fields into them. Clicks go to the inner layout found by id, not to
 * this frame.
 */
package com.velvotia.serveturelibrary.provider.view.calendar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;

public class ProviderJobDetailsMinRow extends FrameLayout {

    private RelativeLayout parent;
    private ImageView sessionStatusIcon;
    private TextView sessionLanguage;
    private TextView sessionDate;
    private TextView sessionTime;

    public ProviderJobDetailsMinRow(@NonNull Context context) {
        super(context);
        initialize();
    }

    public ProviderJobDetailsMinRow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ProviderJobDetailsMinRow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // With a null root, the layout root's own layout_ attributes are not applied, and addView
        // attaches it with this frame's default params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.session_row_dup, null);
        parent = view.findViewById(R.id.parent);
        sessionStatusIcon = view.findViewById(R.id.session_status_icon);
        sessionLanguage = view.findViewById(R.id.session_language);
        sessionDate = view.findViewById(R.id.session_date);
        sessionTime = view.findViewById(R.id.session_time);
        addView(view);
    }

    public void setCustomOnClickListener(OnClickListener onClickListener) {
        // Set on the inner layout, so taps on it go to this listener instead of to the frame.
        parent.setOnClickListener(onClickListener);
    }

    public void populateRequestDetails(Request request) {
        // The status color comes from the request. The circle drawable is filtered with that color
        // first.
        int color = request.getStatusColor(getResources());
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_circle);
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        // A new drawable from the shared constant state is mutated, so tinting it leaves other
        // users of the same resource unchanged. SRC_IN then fills its shape with the status color.
        Drawable vector = drawable.getConstantState().newDrawable().mutate();
        vector.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        sessionStatusIcon.setBackgroundDrawable(vector);
        // The view named for language shows the request's job position.
        sessionLanguage.setText(request.getJobPosition());

        sessionDate.setText(request.getRequestDateString());
        sessionTime.setText(request.getRequestTime());
    }
}
