/*
 * Holds configuration values parsed from a response and persists them through DataManager's keyed
 * store. save() writes each field under a fixed key, then one start and one end time per cancel
 * action. Most getters read those keys back rather than the fields, so they report the last saved
 * values, whichever instance saved them. Call save() before relying on those getters.
 * getCheckinGpsWarning, getCurrencyType and getCheckinRadius instead return this instance's
 * fields. isSuperHideAddress depends only on the configured app id.
 */
package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.util.AppConfig;
import com.velvotia.serveturelibrary.util.AppName;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;

import java.util.ArrayList;
import java.util.List;

public class ConfigInfo {

    /**
     * The -1, false and "WARNING" initialisers are what save() stores for any value the parsed
     * JSON leaves out, since Gson keeps field initialisers when it builds the object through the
     * no-argument constructor.
     */
    private int checkoutRadius = -1;
    private int warningRadius = -1;
    private boolean hideAddress = false;
    private int checkinRadiusBuffer = -1;
    private boolean earningEnabled = false;
    private int checkinBuffer = -1;
    private boolean checkinEnabled = false;
    private String checkinGpsWarning = "WARNING";
    private int checkoutRadiusBuffer = -1;
    private int checkinRadius = -1;
    private List<CancelRequestAction> cancelAction;
    private String currencyType;
    private String offerOrApply;
    private int cancelMinutesThreshold = -1;
    private int gpsWarningRadius = -1;
    private boolean smart_link_confirm = false;



    public int getCheckoutRadius() {

        // Reads the stored "checkout_radius" value, not the checkoutRadius field, so it reflects
        // the last save() by any instance.
        return DataManager.integerValueWithKey("checkout_radius");
    }

    public int getWarningRadius() {
        return DataManager.integerValueWithKey("warning_radius");
    }

    public boolean isHideAddress() {
        return DataManager.boolValueWithKey("hide_address");
    }

    public boolean isSuperHideAddress() {
        // True only when the configured app id resolves to AppName.gospindle; unlike isHideAddress
        // it ignores stored settings.
        return AppConfig.Companion.getAppName(Config.getInstance().getAppId()) == AppName.gospindle;
    }

    public int getCheckinRadiusBuffer() {
        return DataManager.integerValueWithKey("checkin_radius_buffer");
    }

    public boolean isEarningEnabled() {
        return DataManager.boolValueWithKey("earning_enabled");

    }

    public int getCheckinBuffer() {

        return DataManager.integerValueWithKey("checkin_buffer");
    }

    public boolean isCheckinEnabled() {
        return DataManager.boolValueWithKey("checkin_enabled");

    }

    public boolean isSmartLinkConfirmed() {
        return DataManager.boolValueWithKey("smart_link_confirm");
    }
    public String getCheckinGpsWarning() {
        // Returns the field directly, so a value saved under "checkin_gps_warning" is not read
        // back here; getCurrencyType and getCheckinRadius behave the same way.
        return checkinGpsWarning;
    }

    public int getCheckoutRadiusBuffer() {
        return DataManager.integerValueWithKey("checkout_radius_buffer");
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public int getCheckinRadius() {
        return checkinRadius;
    }

    public String getOfferOrApply() {

        return DataManager.stringValueWithKey("offer_or_apply");
    }

    public int getCancelMinutesThreshold() {
        return DataManager.integerValueWithKey("cancel_minutes_threshold");
    }

    public int getGpsWarningRadius() {
        return DataManager.integerValueWithKey("gps_warning_radius");
    }

    private void saveCancelAction(){
        // Each action name becomes a key prefix, so "REQUEUE" with start 5 and end 30 stores
        // "REQUEUE_time_start" = 5 and "REQUEUE_time_end" = 30; a null list stores nothing and
        // leaves earlier values in place.
        if (cancelAction == null) return;
        for (CancelRequestAction action : cancelAction){
            DataManager.putIntegerValueWithKey(action.getAction()+"_time_start", action.getTimeStart());
            DataManager.putIntegerValueWithKey(action.getAction() + "_time_end", action.getTimeEnd());
        }
    }

    // Rebuilds the cancel actions from the values stored by saveCancelAction()
    private List<CancelRequestAction> getCancelAction() {
        // Always returns three entries in the order REQUEUE, CANCEL, NONE; an action saved under
        // any other name is not rebuilt here.
        List<CancelRequestAction> list = new ArrayList<>();
        CancelRequestAction act = new CancelRequestAction();
        act.setAction("REQUEUE");
        act.setTimeStart(DataManager.integerValueWithKey("REQUEUE_time_start"));
        act.setTimeEnd(DataManager.integerValueWithKey("REQUEUE_time_end"));

        CancelRequestAction act1 = new CancelRequestAction();
        act1.setAction("CANCEL");
        act1.setTimeStart(DataManager.integerValueWithKey("CANCEL_time_start"));
        act1.setTimeEnd(DataManager.integerValueWithKey("CANCEL_time_end"));

        CancelRequestAction act2 = new CancelRequestAction();
        act2.setAction("NONE");
        act2.setTimeStart(DataManager.integerValueWithKey("NONE_time_start"));
        act2.setTimeEnd(DataManager.integerValueWithKey("NONE_time_end"));

        list.add(act);
        list.add(act1);
        list.add(act2);

        return list;
    }

    public CancelRequestAction getCancelAction(String action) {
        // Matches case-insensitively against the rebuilt list, so "cancel" finds the CANCEL entry;
        // any other name, including null, yields null.
        List<CancelRequestAction> list = getCancelAction();
        for(CancelRequestAction act : list){
            if(act.getAction().equalsIgnoreCase(action))
                return act;
        }
        return null;
    }

    public void save(){
        // Each field goes under its own fixed key, with currencyType stored as "currency"; the
        // cancel actions are written last through saveCancelAction.
        DataManager.putIntegerValueWithKey("checkout_radius", checkoutRadius);
        DataManager.putIntegerValueWithKey("warning_radius", warningRadius);
        DataManager.putBoolValueWithKey("hide_address", hideAddress);
        DataManager.putIntegerValueWithKey("checkin_radius_buffer", checkinRadiusBuffer);
        DataManager.putBoolValueWithKey("earning_enabled", earningEnabled);
        DataManager.putIntegerValueWithKey("checkin_buffer", checkinBuffer);
        DataManager.putBoolValueWithKey("checkin_enabled", checkinEnabled);
        DataManager.putStringValueWithKey("checkin_gps_warning", checkinGpsWarning);
        DataManager.putIntegerValueWithKey("checkout_radius_buffer", checkoutRadiusBuffer);
        DataManager.putIntegerValueWithKey("checkin_radius", checkinRadius);
        DataManager.putStringValueWithKey("currency", currencyType);
        DataManager.putStringValueWithKey("offer_or_apply", offerOrApply);
        DataManager.putIntegerValueWithKey("cancel_minutes_threshold", cancelMinutesThreshold);
        DataManager.putIntegerValueWithKey("gps_warning_radius", gpsWarningRadius);
        DataManager.putBoolValueWithKey("smart_link_confirm", smart_link_confirm);
        saveCancelAction();
    }
}
