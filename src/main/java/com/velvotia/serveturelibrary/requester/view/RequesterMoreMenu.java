package com.velvotia.serveturelibrary.requester.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;

/**
 * More menu of the requester main screen: communications, the fingerprint switch, the two verify
 * tab switches and sign out. The switches start hidden; the screen shows the ones that apply.
 */
public class RequesterMoreMenu extends FrameLayout {

    private TextView communicationsText;
    private TextView signOutText;
    private Switch fingerprintSwitch;
    private Switch showVerifiedJobOrdersSwitch;
    private Switch showCancelledShiftsSwitch;

    public RequesterMoreMenu(Context context) {
        super(context);
        init();
    }

    public RequesterMoreMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Rows are built in code: one vertical list with 16dp side padding and 12dp row padding.
     */
    private void init() {
        int sidePadding = dpToPx(16);
        int rowPadding = dpToPx(12);

        LinearLayout holder = new LinearLayout(getContext());
        holder.setOrientation(LinearLayout.VERTICAL);
        holder.setPadding(sidePadding, 0, sidePadding, 0);

        communicationsText = createTextRow(LanguageManager.getInstance().getString(R.string.communications_title), rowPadding);
        fingerprintSwitch = createSwitchRow("Fingerprint login", rowPadding);
        showVerifiedJobOrdersSwitch = createSwitchRow("Show verified job orders", rowPadding);
        showCancelledShiftsSwitch = createSwitchRow("Show cancelled shifts", rowPadding);
        signOutText = createTextRow(LanguageManager.getInstance().getString(R.string.logout_button), rowPadding);

        holder.addView(communicationsText);
        holder.addView(fingerprintSwitch);
        holder.addView(showVerifiedJobOrdersSwitch);
        holder.addView(showCancelledShiftsSwitch);
        holder.addView(signOutText);

        fingerprintSwitch.setChecked(DataManager.getUserFingerPrintStage() == FingerprintAuthenticationDialogFragment.Stage.ENABLED);
        fingerprintSwitch.setVisibility(View.GONE);
        showVerifiedJobOrdersSwitch.setVisibility(View.GONE);
        showCancelledShiftsSwitch.setVisibility(View.GONE);

        addView(holder);
    }

    private TextView createTextRow(String text, int rowPadding) {
        TextView textView = new TextView(getContext());
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        textView.setText(text);
        textView.setPadding(0, rowPadding, 0, rowPadding);
        textView.setTextSize(15);
        textView.setBackgroundResource(typedValue.resourceId);
        textView.setTextColor(getResources().getColor(R.color.text_primary));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private Switch createSwitchRow(String text, int rowPadding) {
        Switch switchView = new Switch(getContext());
        switchView.setText(text);
        switchView.setPadding(0, rowPadding, 0, rowPadding);
        switchView.setTextSize(15);
        switchView.setTextColor(getResources().getColor(R.color.text_primary));
        switchView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return switchView;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setMoreMenuClickListener(final MoreMenuClickListener listener) {
        communicationsText.setOnClickListener(view -> listener.onCommunicationClicked());
        fingerprintSwitch.setOnClickListener(view -> listener.onFingerprintAuthClicked());
        showVerifiedJobOrdersSwitch.setOnCheckedChangeListener((button, isChecked) -> listener.onShowVerifiedJobOrders(isChecked));
        showCancelledShiftsSwitch.setOnCheckedChangeListener((button, isChecked) -> listener.onShowCancelledShifts(isChecked));
        signOutText.setOnClickListener(view -> listener.onSignOutClicked());
    }

    public void setFingerprintSwitchVisibility(boolean visible) {
        fingerprintSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShowVerifiedJobOrdersSwitchVisibility(boolean visible) {
        showVerifiedJobOrdersSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the cancelled-shifts switch.
     */
    public void setShowCancelledShifts(boolean visible) {
        showCancelledShiftsSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface MoreMenuClickListener {
        void onCommunicationClicked();

        void onFingerprintAuthClicked();

        void onShowVerifiedJobOrders(boolean showVerifiedJobOrders);

        void onShowCancelledShifts(boolean showCancelledShifts);

        void onSignOutClicked();
    }
}
