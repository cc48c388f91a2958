/*
 * Drives the communication settings screen. It loads the profile from the server and holds the
 * user's choices for notification silence, pre-shift reminders and preferred contact in fields. On
 * save it writes those settings to DataManager, posts an AddReminderEvent, and sends a profile
 * diff to the server. The spinner and checkbox callbacks only update fields, which
 * saveCommunicationPreference reads later. The preferred-contact entry is sent only once
 * getProfileInfo has succeeded, and the screen closes only after the server confirms success.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.widget.ArrayAdapter;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.AddReminderEvent;
import com.velvotia.serveturelibrary.model.PreShiftReminderOptions;
import com.velvotia.serveturelibrary.model.ProfileInfoManager;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunicationPresenter extends Presenter<ICommunicationScreen, Void> {

    /**
     * Assigned only by a successful getProfileInfo response. While it is null, save leaves out the
     * preferred-contact entry.
     */
    private ProfileInfoManager profileInfoManager;
    private UserProfile userProfile;
    /**
     * Silence spinner position, saved as "selected_time" so getDefaultSelection can restore it.
     */
    private int selectedSilenceItem;
    private boolean preShiftReminderEnabled;
    /**
     * silenceInMinutes and silenceIndefinitly are set together by silenceSpinnerClicked. On save,
     * the indefinite flag wins over the minutes.
     */
    private int silenceInMinutes = 0;
    private boolean silenceIndefinitly = false;
    /**
     * Minutes from the chosen pre-shift option. getDefaultPreShiftSelection treats a stored zero
     * as "never chosen".
     */
    private int preShiftReminderMinutes = 0;

    public CommunicationPresenter(ICommunicationScreen screen) {
        super(screen, null);
    }

    public void navigateBack() {
        screen.close();
    }

    /**
     * Sends an empty params map. On success it builds the manager and the user profile from the
     * same response, gives the raw profile info to the screen, and then refreshes the UI. Failures
     * and unsuccessful responses leave all state unchanged and show nothing.
     */
    public void getProfileInfo() {
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(screen.getContext()), new HashMap<>())
                .enqueue(new Callback<ProfileInfoResponse>() {
                    @Override
                    public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                        if (response.isSuccessful()) {
                            ProfileInfoResponse profileInfoResponse = response.body();
                            profileInfoManager = new ProfileInfoManager(profileInfoResponse.getProfileInfo());
                            userProfile = UserProfile.createFromProfileInfoResponse(profileInfoResponse);
                            screen.setEditProfileController(profileInfoResponse.getProfileInfo());
                            screen.updateUI(profileInfoManager);
                        }
                    }

                    @Override
                    public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {
                    }
                });
    }

    public void editCommunicationClick() {
        // Passes userProfile, which stays null until getProfileInfo has succeeded.
        screen.startProviderEditProfileActivity(userProfile);
    }

    /**
     * Local settings are stored and the reminder event is posted before the network call, so they
     * take effect even if the server rejects the profile update.
     */
    public void saveCommunicationPreference() {
        // Silence is stored as an absolute end time in milliseconds, and "indefinitely" becomes
        // now plus 100 years. Example: choosing 30 min at 10:00 stores 10:30, which
        // getDefaultSelection later compares with the current time.
        if (silenceIndefinitly) {
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.add(Calendar.YEAR, 100);
            DataManager.putLongValueWithKey("silence", calendar.getTimeInMillis());
        }
        else {
            // Position 0 leaves silenceInMinutes at 0, so the stored end time is now, and
            // getDefaultSelection treats it as expired right away.
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.add(Calendar.MINUTE, silenceInMinutes);
            DataManager.putLongValueWithKey("silence", calendar.getTimeInMillis());
        }
        DataManager.putIntegerValueWithKey("selected_time", selectedSilenceItem);
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", preShiftReminderMinutes);
        DataManager.putBoolValueWithKey("pre_shift_reminder_enabled", preShiftReminderEnabled);
        EventBus.Companion.getInstance().putAddReminderEvent(new AddReminderEvent(preShiftReminderEnabled));

        List<ProfileInfo> profileInfoList = new ArrayList<>();
        UserProfileDiff profileEdit = new UserProfileDiff(profileInfoList);

        // Email and phone are sent only while the edit container is visible, each as a value_text
        // entry built from the screen's current text.
        if (screen.editContainerVisible()) {
            JsonObject emailAddressInfo = new JsonObject();
            emailAddressInfo.addProperty("attrib_id", 18);
            emailAddressInfo.addProperty("name", "email_address");
            emailAddressInfo.addProperty("value_text", screen.getEmailAddress());
            JsonObject mobilePhoneInfo = new JsonObject();
            mobilePhoneInfo.addProperty("attrib_id", 17);
            mobilePhoneInfo.addProperty("name", "mobile_phone");
            mobilePhoneInfo.addProperty("value_text", screen.getPhoneNumber());
            profileEdit.getProfileInfo().add(emailAddressInfo);
            profileEdit.getProfileInfo().add(mobilePhoneInfo);
        }

        if (profileInfoManager != null) {
            // The ProfileInfo from the manager is updated in place so the local copy matches the
            // choice. The JSON entry is added even when profileInfo is null or no box is checked,
            // and in those cases it has no value_single_list.
            final int PREFERRED_CONTACT_ATTRIB_ID = 19;
            ProfileInfo profileInfo = profileInfoManager.getInfo("pref_contact");
            profileInfoList.add(profileInfo);

            JsonObject preferredContactInfo = new JsonObject();
            preferredContactInfo.addProperty("attrib_id", PREFERRED_CONTACT_ATTRIB_ID);
            preferredContactInfo.addProperty("name", "pref_contact");

            // single list values: 0 none, 1 text, 2 email, 3 both
            if (profileInfo != null) {
                // "None" wins over the other boxes, and text plus email together are checked
                // before either box alone.
                if (screen.contactNoneIsChecked()) {
                    profileInfo.clearSelectedChoices();
                    preferredContactInfo.addProperty("value_single_list", 0);
                } else if (screen.contactTextIsChecked() && screen.contactEmailIsChecked()) {
                    profileInfo.setSelectedChoice(LanguageManager.getInstance().getString(R.string.preferred_contact_both));
                    preferredContactInfo.addProperty("value_single_list", 3);
                } else if (screen.contactTextIsChecked()) {
                    profileInfo.setSelectedChoice(LanguageManager.getInstance().getString(R.string.preferred_contact_text));
                    preferredContactInfo.addProperty("value_single_list", 1);
                } else if (screen.contactEmailIsChecked()) {
                    profileInfo.setSelectedChoice(LanguageManager.getInstance().getString(R.string.preferred_contact_email));
                    preferredContactInfo.addProperty("value_single_list", 2);
                }
            }
            profileEdit.getProfileInfo().add(preferredContactInfo);
        }

        Server.getInstance().setProfileInfo(UserAuth.getAuthToken(screen.getContext()), profileEdit)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // Closes only when both the HTTP status and the body report success. A
                        // body-level failure shows its message if there is one. A non-2xx response
                        // shows the raw error body, and an IOException while reading it is
                        // ignored.
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                screen.close();
                            }
                            else {
                                if (response.body().getMessage() != null) {
                                    ViewUtil.showTempErrorDialog(screen.getContext(), response.body().getMessage());
                                }
                            }
                        }
                        else {
                            if (response.errorBody() != null) {
                                try {
                                    ViewUtil.showTempErrorDialog(screen.getContext(), response.errorBody().string());
                                } catch (IOException e) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // Shows the exception message, or toString() when the message is null.
                        ViewUtil.showTempErrorDialog(screen.getContext(), t.getMessage() != null ? t.getMessage() : t.toString());
                    }
                });
    }

    /**
     * The label order must match silenceSpinnerClicked's switch, because position i here is case i
     * there. Example: "4 hours" is position 3, which gives 240 minutes.
     */
    public ArrayAdapter<String> initSilenceSpinnerAdapter(int itemLayout) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(screen.getContext(), itemLayout);
        adapter.add("Not set");
        adapter.add("30 min");
        adapter.add("1 hour");
        adapter.add("4 hours");
        adapter.add("8 hours");
        adapter.add("10 hours");
        adapter.add("1 day");
        adapter.add("1 week");
        adapter.add("1 month");
        adapter.add("Indefinitely");
        return adapter;
    }

    /**
     * Returns 0 ("Not set") once the stored end time has passed; otherwise it returns the saved
     * position.
     */
    public int getDefaultSelection() {
        long currentTime = System.currentTimeMillis();
        if (DataManager.longValueWithKey("silence") < currentTime) {
            return 0;
        }
        return DataManager.integerValueWithKey("selected_time");
    }

    /**
     * Every click clears the indefinite flag, so only position 9 sets it. The minutes come from
     * day multiples: 1 day is 1440, 1 week is 7×1440 = 10080, and "1 month" is 28×1440 = 40320. A
     * position outside 0–9 keeps the previous minutes.
     */
    public void silenceSpinnerClicked(int position) {
        selectedSilenceItem = position;
        silenceIndefinitly = false;
        switch (position) {
            case 0: silenceInMinutes = 0; break;
            case 1: silenceInMinutes = 30; break;
            case 2: silenceInMinutes = 60; break;
            case 3: silenceInMinutes = 240; break;
            case 4: silenceInMinutes = 480; break;
            case 5: silenceInMinutes = 600; break;
            case 6: silenceInMinutes = 1440; break;
            case 7: silenceInMinutes = 10080; break;
            case 8: silenceInMinutes = 40320; break;
            case 9: silenceIndefinitly = true; break;
        }
    }

    /**
     * Each call flips the stored flag, which is on while never stored, as the switch shows it.
     */
    public void startTimeReminderClicked() {
        DataManager.putBoolValueWithKey("start_time_reminder", !DataManager.boolValueWithKey("start_time_reminder", true));
    }

    /**
     * The same toggle for the "end_time_reminder" key, which also defaults to true.
     */
    public void endTimeReminderClicked() {
        DataManager.putBoolValueWithKey("end_time_reminder", !DataManager.boolValueWithKey("end_time_reminder", true));
    }

    /**
     * Kept in memory only; it is stored and broadcast when saveCommunicationPreference runs.
     */
    public void preShiftReminderClicked(boolean checked) {
        preShiftReminderEnabled = checked;
    }

    /**
     * Entries follow the order of PreShiftReminderOptions, so a spinner position indexes that same
     * list in preShiftReminderSpinnerClicked and getPreShiftReminderItemTitleForPosition.
     */
    public ArrayAdapter<String> initPreShiftReminderSpinnerAdapter(int itemLayout) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(screen.getContext(), itemLayout);
        for (PreShiftReminderOptions.PreShiftReminderItem item : PreShiftReminderOptions.INSTANCE.getOptions()) {
            adapter.add(item.getTitle());
        }
        return adapter;
    }

    /**
     * position must be a valid index into the options list, or get() throws.
     */
    public void preShiftReminderSpinnerClicked(int position) {
        PreShiftReminderOptions.PreShiftReminderItem item = PreShiftReminderOptions.INSTANCE.getOptions().get(position);
        preShiftReminderMinutes = item.getValue();
    }

    /**
     * Maps the stored minutes back to a position by matching the option values. A stored zero, or
     * a value that matches no option, falls back to position 0.
     */
    public int getDefaultPreShiftSelection() {
        // make sure user has previously selected a value
        if (DataManager.integerValueWithKey("pre_shift_reminder_minutes") != 0) {
            int minutes = DataManager.integerValueWithKey("pre_shift_reminder_minutes");
            for (int i=0;i<PreShiftReminderOptions.INSTANCE.getOptions().size();i++) {
                PreShiftReminderOptions.PreShiftReminderItem item = PreShiftReminderOptions.INSTANCE.getOptions().get(i);
                if (item.getValue() == minutes) {
                    return i;
                }
            }
        }
        return 0;
    }

    public String getPreShiftReminderItemTitleForPosition(int position) {
        PreShiftReminderOptions.PreShiftReminderItem item = PreShiftReminderOptions.INSTANCE.getOptions().get(position);
        return item.getTitle();
    }
}
