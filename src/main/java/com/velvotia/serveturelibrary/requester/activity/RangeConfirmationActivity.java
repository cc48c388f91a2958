/*
 * Confirmation screen for checking in at a request location some distance away: it shows that
 * distance in miles, a map of the request location, and two buttons. Check-in returns RESULT_OK,
 * the do-not-check-in button returns RESULT_CANCELED, and the toolbar arrow only finishes, which
 * leaves the default canceled result. The color extra tints the header, the toolbar and the button
 * text.
 */
package com.velvotia.serveturelibrary.requester.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.requester.fragment.RequestMapFragment;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.LocationUtil;

public class RangeConfirmationActivity extends AppCompatActivity {

    private RequestMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rangeconfirmation);

        //Set Title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString(R.string.check_in_confirmation_title));
        toolbar.setTitleTextColor(Color.WHITE);
        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_navigate_before_white_24dp);
        backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backArrow);
        toolbar.setNavigationOnClickListener(view -> finish());

        //Set Request Location
        final Request request = getIntent().getParcelableExtra("request");

        // The distance arrives in meters, is 0.0 when the extra is absent, and is rounded to two
        // places by LocationUtil.round before the mile conversion.
        Double meter = getIntent().getDoubleExtra("distance", 0.0);
        meter = LocationUtil.round(meter,2);

        TextView tvCheckNote = (TextView)findViewById(R.id.tv_checkin_location_warning);
        // %.2f prints the mile value with two decimals, so 0.456 miles shows as "0.46" in the
        // warning text.
        tvCheckNote.setText(LanguageManager.getInstance().getString(R.string.checkin_location_warning_in_miles,
                String.format("%.2f", LocationUtil.meterToMile(meter))));

        tvCheckNote.setBackgroundColor(ColorUtil.getPrimaryColor());

        // Defaults to 0, which as an ARGB int is fully transparent, when the caller passes no
        // color.
        int color = getIntent().getIntExtra("color",0);
        findViewById(R.id.containter_header).setBackgroundColor(color);
        toolbar.setBackgroundColor(color);

        Button btnCancel = (Button)findViewById(R.id.btn_cancel);
        Button btnCheckIn = (Button)findViewById(R.id.btn_checkin);
        btnCancel.setTextColor(color);
        btnCheckIn.setTextColor(color);

        btnCancel.setText(LanguageManager.getInstance().getString(R.string.alert_popup_do_no_checkin));
        btnCheckIn.setText(LanguageManager.getInstance().getString(R.string.alert_popup_checkin));

        btnCancel.setOnClickListener(view -> {

            Intent returnInt = new Intent();
            // Both buttons return an empty intent, so the caller tells them apart only by result
            // code.
            setResult(RESULT_CANCELED, returnInt);
            finish();
        });

        btnCheckIn.setOnClickListener(view -> {

            Intent returnInt = new Intent();
            setResult(RESULT_OK, returnInt);
            finish();

        });

        //Set Map Fragment
        mapFragment =
                (RequestMapFragment) getSupportFragmentManager().findFragmentById(R.id.request_activity_map_fragment);
        // The request extra must be present, since its LatLng is read here to set the map
        // fragment's request location.
        mapFragment.setRequestLocation(request.getLatLng());
        mapFragment.setTrackInterpreter(true);
        mapFragment.showCurrentLocationStopCallingVelvotiaLocationAPI();



    }
}
