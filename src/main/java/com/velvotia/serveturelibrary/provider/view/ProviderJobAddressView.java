/*
 * Shows a job's address card for a provider: an icon, a name line, the address line and a contact
 * button, inflated from one layout and filled in by the caller through setters. Every constructor
 * runs init, so the child views exist before any setter is called, whether the view is built in
 * code or from XML.
 */
package com.velvotia.serveturelibrary.provider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;

/**
 * Class to display Address view for Provider
 */

public class ProviderJobAddressView extends RelativeLayout {

    private TextView addressName;
    private TextView address;
    private Button contactButton;
    private ImageView icon;


    public ProviderJobAddressView(Context context) {
        super(context);
        init();

    }

    public ProviderJobAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProviderJobAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with a null root drops the layout_* attributes of the layout's root, so the
        // holder is added by addView with this RelativeLayout's default parameters.
        View holder = LayoutInflater.from(getContext()).inflate(R.layout.provider_job_address_view, null);

        icon = holder.findViewById(R.id.provider_job_address_icon);
        addressName = holder.findViewById(R.id.provider_job_address_name);
        address = holder.findViewById(R.id.provider_job_address_address);
        contactButton = holder.findViewById(R.id.provider_job_address_contact);
        // The button label comes from LanguageManager, and both the button background and the
        // address text take the primary color read once here, so a later change to that color is
        // not applied unless init runs again.
        contactButton.setText(LanguageManager.getInstance().getString(R.string.contact_button));
        contactButton.setBackgroundColor(ColorUtil.getPrimaryColor());
        address.setTextColor(ColorUtil.getPrimaryColor());

        addView(holder);
    }

    public void showAddress(boolean show) {
        // GONE rather than INVISIBLE, so a hidden address takes no space in the layout.
        address.setVisibility(show ? VISIBLE : GONE);
    }

    public void setAddressName(String addressName) {
        this.addressName.setText(addressName);
    }

    public void setAddress(String address) {
        this.address.setText(address);
    }

    public void setContactButtonClickListener(OnClickListener clickListener) {
        contactButton.setOnClickListener(clickListener);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and passes it straight
     * to the button.
     */
    public void setContactButtonVisibility(int visibility) {
        contactButton.setVisibility(visibility);
    }

    private void checkAddressNameForDuplicate() {
        String addressNameText = addressName.getText().toString().trim();
        if (address.getText().toString().trim().contains(addressNameText)) {
            addressName.setVisibility(GONE);
        }
    }

    public void setIconOnLongClickListener(OnLongClickListener onLongClickListener) {
        icon.setOnLongClickListener(onLongClickListener);
    }
}
