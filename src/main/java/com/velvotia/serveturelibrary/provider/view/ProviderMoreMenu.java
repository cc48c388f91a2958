/*
 * Builds the provider's More menu: a job-availability switch, fixed navigation entries, a
 * fingerprint switch and optional menu items added at runtime, all inside one inflated layout.
 * init sets localized labels and reads configuration to pick the referral label, show or hide
 * earnings and preset the fingerprint switch. Runtime items are inserted before the last three
 * navigation entries and remember their child index; setMoreMenuClickListener later uses those
 * indexes to wire clicks, so it must run after all items are added for them to respond. Visibility
 * setters and setNavigationButtonsVisible let the caller trim the menu.
 */
package com.velvotia.serveturelibrary.provider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.provider.model.MoreMenuItem;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides UI components to present More menu items in the provider's view.
 */
public class ProviderMoreMenu extends FrameLayout {

    private Switch acceptingJobsSwitch;

    private TextView profileText;
    private TextView payHoursText;
    private TextView earningsText;
    private TextView communicationsText;
    private TextView signOutText;
    private TextView referralText;
    private TextView branchText;
    private Switch fingerprintSwitch;
    private LinearLayout navigationHolder;
    private View switchHolder;
    /**
     * Runtime items in insertion order; each holds the child index of its view in
     * navigationHolder, read back by setMoreMenuClickListener.
     */
    private List<MoreMenuItem> dynamicItems;

    public ProviderMoreMenu(Context context) {
        super(context);
        init();
    }

    public ProviderMoreMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProviderMoreMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View holder = LayoutInflater.from(getContext()).inflate(R.layout.provider_more_menu, null);
        acceptingJobsSwitch = (Switch) holder.findViewById(R.id.provider_more_accepting_switch);
        profileText = (TextView) holder.findViewById(R.id.provider_more_profile);
        payHoursText = (TextView) holder.findViewById(R.id.provider_more_paystub);
        earningsText = (TextView) holder.findViewById(R.id.provider_more_earnings);
        communicationsText = (TextView) holder.findViewById(R.id.provider_more_communication);
        referralText = (TextView) holder.findViewById(R.id.provider_invites);
        branchText = (TextView) holder.findViewById(R.id.provider_branch_search);
        fingerprintSwitch = (Switch) holder.findViewById(R.id.fingerprint_switch);
        signOutText = (TextView) holder.findViewById(R.id.provider_more_sign_out);
        navigationHolder = (LinearLayout) holder.findViewById(R.id.provider_more_navigation_holder);
        switchHolder = holder.findViewById(R.id.provider_more_menu_switch);

        acceptingJobsSwitch.setText(LanguageManager.getInstance().getString(R.string.availability_on));
        profileText.setText(LanguageManager.getInstance().getString(R.string.profile_title));
        payHoursText.setText(LanguageManager.getInstance().getString(R.string.pay_hours_title));
        earningsText.setText(LanguageManager.getInstance().getString(R.string.earnings_title));
        communicationsText.setText(LanguageManager.getInstance().getString(R.string.communications_title));
        // The staffing referral label is used only when the initial data response exists and has a
        // non-empty mobilePartners list; a null response, a null list or an empty list all give
        // the refer-colleague label.
        if (Config.getInstance().getDefaultInitialDataResponse() != null && Config.getInstance().getDefaultInitialDataResponse().mobilePartners != null && !Config.getInstance().getDefaultInitialDataResponse().mobilePartners.isEmpty()) {
            referralText.setText(LanguageManager.getInstance().getString(R.string.staffing_referrals_title));
        } else {
            referralText.setText(LanguageManager.getInstance().getString(R.string.refer_colleague_title));
        }
        signOutText.setText(LanguageManager.getInstance().getString(R.string.logout_button));

        // Earnings visibility is read from configuration once here; setEarningMenuItemVisibility
        // can change it later.
        setEarningMenuItemVisibility(DataManager.configInfo.isEarningEnabled());
        initFingerprintSwitch();

        addView(holder);
    }

    private void initFingerprintSwitch() {
        // Only the ENABLED stage checks the switch; any other stage unchecks it.
        if (DataManager.getUserFingerPrintStage() == FingerprintAuthenticationDialogFragment.Stage.ENABLED) {
            fingerprintSwitch.setChecked(true);
        } else {
            fingerprintSwitch.setChecked(false);
        }
    }

    /** Init dynamic menu items, inserted before the last three navigation entries.**/

    public void initMoreMenuItems(List<MoreMenuItem> items) {

        // A null list is ignored and leaves dynamicItems unchanged; otherwise dynamicItems becomes
        // this same list object, replacing anything added before by
        // addEmployeePortalMoreMenuItems.
        if (items == null) {
            return;
        }
        dynamicItems = items;
        for (MoreMenuItem menuItem : items) {
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            // 12dp converted to pixels for this screen's density, used as top and bottom padding;
            // selectableItemBackground gives the theme's pressed feedback to the new row.
            int twelveDps = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

            textView.setText(menuItem.getTitle());
            textView.setPadding(0, twelveDps, 0, twelveDps);
            textView.setLayoutParams(params);
            textView.setTextSize(15);
            textView.setBackgroundResource(typedValue.resourceId);
            textView.setTextColor(getResources().getColor(R.color.text_primary));
            // Inserting at childCount - 3 puts each new row just above the last three fixed
            // entries and below rows added earlier, so earlier indexes stay valid. Example: with 8
            // children the first item goes to index 5 and the next to index 6. This needs at least
            // three children in the holder.
            navigationHolder.addView(textView, navigationHolder.getChildCount() - 3);
            menuItem.setCurrentPosition(navigationHolder.indexOfChild(textView));
            // A flag value of exactly 1 hides the built-in referral entry; other values leave it
            // as it is.
            if(menuItem.isReplaceReferral() == 1){
                referralText.setVisibility(GONE);
            }
        }
    }

    /** Adds Employee portal dynamic menu items to the existing dynamic items.**/

    public void addEmployeePortalMoreMenuItems(List<MoreMenuItem> menuItems) {

        // Null is ignored. Unlike initMoreMenuItems this appends to dynamicItems, which may be the
        // list passed to initMoreMenuItems, so that caller's list grows too.
        if (menuItems == null) {
            return;
        }
        if (dynamicItems == null) {
            dynamicItems = new ArrayList<MoreMenuItem>();
        }
        dynamicItems.addAll(menuItems);
        for (MoreMenuItem menuItem : menuItems) {
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            int twelveDps = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

            textView.setText(menuItem.getTitle());
            textView.setPadding(0, twelveDps, 0, twelveDps);
            textView.setLayoutParams(params);
            textView.setTextSize(15);
            textView.setBackgroundResource(typedValue.resourceId);
            textView.setTextColor(getResources().getColor(R.color.text_primary));
            // Same insertion as initMoreMenuItems, so these rows follow any added earlier; the
            // referral flag is not checked here.
            navigationHolder.addView(textView, navigationHolder.getChildCount() - 3);
            menuItem.setCurrentPosition(navigationHolder.indexOfChild(textView));
        }

    }

    public void setJobsSwitchChecked(boolean isOnline) {
        acceptingJobsSwitch.setChecked(isOnline);
    }

    public void setMoreMenuClickListener(final MoreMenuClickListener listener) {
        // The availability switch uses a checked-change listener, so setJobsSwitchChecked called
        // after this also reports onAcceptingSwitchChanged when the value changes; the fingerprint
        // switch uses a click listener and reports only taps.
        acceptingJobsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> listener.onAcceptingSwitchChanged(isChecked));
        profileText.setOnClickListener(view -> listener.onProfileClicked());
        payHoursText.setOnClickListener(view -> listener.onPayHoursClicked());
        earningsText.setOnClickListener(view -> listener.onEarningsClicked());
        communicationsText.setOnClickListener(view -> listener.onCommunicationClicked());
        referralText.setOnClickListener(view -> listener.onReferColleagueClicked());
        branchText.setOnClickListener(view -> listener.onBranchSearchClicked());
        fingerprintSwitch.setOnClickListener(view -> listener.onFingerprintAuthClicked());
        signOutText.setOnClickListener(view -> listener.onSignOutClicked());

        // Each runtime row is found by its stored index; rows added after this call get no
        // listener until it is called again.
        if (dynamicItems != null) {
            for (MoreMenuItem menuItem : dynamicItems) {
                navigationHolder.getChildAt(menuItem.getCurrentPosition()).setOnClickListener(view -> listener.onMoreMenuItemClicked(menuItem));
            }
        }
    }

    /**
     * Shows either the navigation list or the switch holder, never both.
     */
    public void setNavigationButtonsVisible(boolean visible) {
        if (visible) {
            navigationHolder.setVisibility(View.VISIBLE);
            switchHolder.setVisibility(View.GONE);
        } else {
            navigationHolder.setVisibility(View.GONE);
            switchHolder.setVisibility(View.VISIBLE);
        }
    }

    public void setEarningMenuItemVisibility(boolean visible) {
        if (visible) {
            earningsText.setVisibility(View.VISIBLE);
        } else {
            earningsText.setVisibility(View.GONE);
        }
    }

    public void setPayHoursMenuItemVisibility(boolean visible) {
        if (visible) {
            payHoursText.setVisibility(View.VISIBLE);
        } else {
            payHoursText.setVisibility(View.GONE);
        }
    }

    public void setFingerprintSwitchVisibility(boolean visible) {
        fingerprintSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBranchSearchVisibility(boolean visible) {
        branchText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProfileMenuVisibility(boolean visible) {
        profileText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAcceptingJobsSwitchText(String text) {
        acceptingJobsSwitch.setText(text);
        // Requests a redraw after the label change.
        invalidate();
    }

    /**
     * Callbacks for the menu's switches and entries; onMoreMenuItemClicked receives the
     * MoreMenuItem whose row was tapped.
     */
    public interface MoreMenuClickListener {
        void onAcceptingSwitchChanged(boolean isChecked);

        void onProfileClicked();

        void onPayHoursClicked();

        void onEarningsClicked();

        void onCommunicationClicked();

        void onSignOutClicked();

        void onReferColleagueClicked();

        void onBranchSearchClicked();

        void onFingerprintAuthClicked();

        void onMoreMenuItemClicked(MoreMenuItem item);
    }
}
