/*
 * Shows a count as a five-star rating in whole steps and stores the chosen star count back on the
 * field.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;

public class DynamicCountRatingWidget extends DynamicWidgetView<CountDynamicField>{
    private TextView name;
    private RatingBar ratingBar;

    public DynamicCountRatingWidget(Context context, CountDynamicField dynamicField, boolean editable, int layout) {
        super(context, dynamicField, editable, layout);
    }

    @Override
    protected View createView(int layout) {
        View root = inflate(getContext(), layout, null);
        ratingBar = (RatingBar) root.findViewById(R.id.dynamic_rating_view_rating_bar);
        name = (TextView) root.findViewById(R.id.dynamic_rating_title_text);
        errorText = root.findViewById(R.id.tv_error);
        ratingBar.setMax(5);
        ratingBar.setNumStars(5);
        // The rating is set before the listener is attached, so the initial value is not written
        // back.
        ratingBar.setRating(getDynamicField().getCount());
        ratingBar.setStepSize(1.0f);
        // fromUser is not checked, so rating changes made in code also update the count.
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> getDynamicField().setCount((int) rating));
        return root;
    }
}
