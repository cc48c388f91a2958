/*
 * Card-style view that inflates map_search_view and shows a title, a location name and an address.
 * The title starts as the localized meeting-location string, and the three setters replace each
 * text. Being clickable with a card background, the whole card acts as one tap target.
 */
package com.velvotia.serveturelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.LanguageManager;

public class MapSearchView extends FrameLayout {

    private TextView titleText;

    private TextView locationNameText;

    private TextView addressText;

    public MapSearchView(Context context) {
        super(context);
        init();
    }

    public MapSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        View v = inflate(getContext(), R.layout.map_search_view, null);

        titleText =(TextView) v.findViewById(R.id.search_view_title);
        locationNameText =(TextView) v.findViewById(R.id.search_view_location);
        addressText =(TextView) v.findViewById(R.id.search_view_address);

        // Read through LanguageManager rather than the context, so the default title follows the
        // app's chosen language.
        titleText.setText(LanguageManager.getInstance().getString(R.string.map_meeting_location));

        addView(v);

        // Lets taps on any part of the card reach a click listener set on this view.
        setClickable(true);

        setBackgroundResource(R.drawable.card_background);
    }

    public void setTitleText(String title){
        titleText.setText(title);
    }

    public void setLocationText(String location){
        locationNameText.setText(location);
    }

    public void setAddressText(String address){
        addressText.setText(address);
    }

}
