/*
 * Status banner built in code rather than from a layout: a horizontal row with an icon and a text
 * message on a colored background. init builds the row in the waiting state, with the alert icon
 * and a red background. setStatus then picks the icon, text and background from a numeric code:
 * 100 and 101 give a red banner with the waiting or denied label, 102 shows how long notifications
 * stay silenced, and any other value shows the verified label. The last two cases use
 * verifiedColor.
 */
package com.velvotia.vertical.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.vertical.R;

/**
 * Class for the Profile Status banner
 */
public class ProfileStatusView extends LinearLayout {

    private TextView message;
    private ImageView icon;

    /**
     * Parsed once when the class loads and shared by every instance in the 102 branch and the
     * default branch.
     */
    private static final int verifiedColor = Color.parseColor("#126C81");

    public ProfileStatusView(Context context) {
        super(context);
        init();
    }

    public ProfileStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileStatusView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Density turns dp into pixels: at density 2.0, padding is (int)(12 * 2.0) = 24 px and the
        // left inset is 32 px, while the right padding stays zero.
        float scale = getResources().getDisplayMetrics().density;

        int padding = (int) (12 * scale);
        setPadding((int) (16 * scale) , padding, 0, padding);


        LayoutParams iconParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the icon a 12 dp right margin, which separates it from the message.
        iconParam.setMargins(0, 0, padding, 0);

        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_alert_icon);
        addView(icon, iconParam);

        message = new TextView(getContext());
        LayoutParams msgParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the message vertically against the icon, because the row itself sets no gravity.
        msgParam.gravity = Gravity.CENTER_VERTICAL;

        // This initial text and the red background match the waiting state that setStatus(100)
        // produces.
        message.setText("Status: " + LanguageManager.getInstance().getString("status_waiting_label"));

        message.setTextAppearance(getContext(), R.style.statusJobType);

        addView(message, msgParam);
        setBackgroundColor(getResources().getColor(R.color.status_red));

    }


    /**
     * Sets the status of the interpreter.
     */
    public void setStatus(int status) {

        // update the icon image and the message indicating the interpreter status
        if(status == 100) {

            icon.setImageResource(R.drawable.ic_alert_icon);
            message.setText(LanguageManager.getInstance().getString("status") + " "
                    + LanguageManager.getInstance().getString("status_waiting_label"));
            setBackgroundColor(getResources().getColor(R.color.status_red));

        } else if (status == 101) {

            icon.setImageResource(R.drawable.ic_alert_icon);
            message.setText(LanguageManager.getInstance().getString("status") + " "
                    + LanguageManager.getInstance().getString("status_denied_label"));
            setBackgroundColor(getResources().getColor(R.color.status_red));

        } else if (status == 102) {
            icon.setImageResource(R.drawable.ic_now);
            // The time left is read from DataManager only when this runs, and the text does not
            // update on its own, so setStatus has to be called again to refresh it.
            message.setText("Notifications silenced: " + DataManager.getTimeleftForNotifications());
            setBackgroundColor(verifiedColor);
        } else {

            // Reached by every code other than 100, 101 and 102, including zero and negative
            // values.
            icon.setImageResource(R.drawable.ic_approved_icon);
            message.setText(LanguageManager.getInstance().getString("status") + " "
                    + LanguageManager.getInstance().getString("bio_verified"));
            setBackgroundColor(verifiedColor);
        }
    }
}
