/*
 * Clickable, card-styled box with a title, a location name and an address line, inflated from a
 * layout. init stores the three text views and gives the title a localized default, and the
 * setters then replace any of the texts.
 */
package com.velvotia.vertical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.vertical.R;

public class MapSearchView extends FrameLayout {

    private TextView titleText;
    private TextView locationNameText;
    private TextView addressText;

    public MapSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MapSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapSearchView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View root = View.inflate(getContext(), R.layout.map_search_view, null);

        titleText = root.findViewById(R.id.search_view_title);
        locationNameText = root.findViewById(R.id.search_view_location);
        addressText = root.findViewById(R.id.search_view_address);

        // The title gets a localized default here, before any caller runs, and a later
        // setTitleText call overwrites it.
        titleText.setText(LanguageManager.getInstance().getString("search_view_title"));

        addView(root);
        // With this set, the frame takes taps itself, so a click listener set by a caller fires
        // anywhere on the card.
        setClickable(true);
        setBackgroundResource(R.drawable.card_background);
    }

    public void setTitleText(String text) {
        this.titleText.setText(text);
    }

    public void setLocationText(String text) {
        this.locationNameText.setText(text);
    }

    public void setAddressText(String text) {
        this.addressText.setText(text);
    }
}
