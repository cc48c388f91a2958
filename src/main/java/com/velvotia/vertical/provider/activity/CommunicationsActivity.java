/*
 * Shows and edits a user's contact details, preferred contact method, reminder settings and
 * calendar saving. onCreate finds the views, creates a CommunicationPresenter, sets switch states
 * from DataManager and default shared preferences, hides the content behind a loading view and
 * finally asks the presenter for profile info. The presenter answers through ICommunicationScreen:
 * updateUI fills the fields and reveals the content, and the getters let it read the checkboxes
 * and edited text. onCheckedChanged keeps None exclusive of the other two contact choices, and a
 * successful edit-profile result finishes the activity.
 */
package com.velvotia.vertical.provider.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvotia.serveturelibrary.model.ProfileInfoManager;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.provider.model.EditProfileController;
import com.velvotia.serveturelibrary.provider.presenter.CommunicationPresenter;
import com.velvotia.serveturelibrary.provider.presenter.ICommunicationScreen;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.vertical.R;
import com.velvotia.vertical.SipApplication;
import com.velvotia.vertical.accessories.BaseActivity;

import java.util.List;
import java.util.Locale;

public class CommunicationsActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, ICommunicationScreen
{
	/**
	 * Request code passed with the edit-profile intent and matched in onActivityResult.
	 */
	static final int EDIT_PROFILE_REQUEST = 1002;

	private Switch swAllowCalendar;
	private CommunicationPresenter presenter;
	private TextView mobile;
	private TextView email;
	private TextView  tvPreferredContact;
	private TextView  tvCommunicationsDescription;
	private EditText phoneEditText;
	private EditText emailEditText;
	private CheckBox contactText;
	private CheckBox contactEmail;
	private CheckBox contactNone;
	private View content;
	private View staticInfo;
	private View editContainer;
	private View loadingContent;
	private Switch swStartTimeReminder;
	private Switch swEndTimeReminder;
	private Switch swPreShiftReminder;
	private Spinner silenceSpinner;
	private Spinner preShiftReminderSpinner;
	private TextView tvStartTimeReminder;
	private TextView tvEndReminder;
	private TextView tvPreShiftReminder;
	private TextView tvAllowCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Created before any view or listener so every callback below can reach it; the activity
		// is passed in as its ICommunicationScreen.
		presenter = new CommunicationPresenter(this);

		setContentView(R.layout.activity_communications);

		Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
		// Back navigation is left to the presenter instead of calling finish here.
		toolbar.setNavigationOnClickListener(v -> presenter.navigateBack());

		mobile = (TextView) findViewById(R.id.communications_mobile);
		email = (TextView) findViewById(R.id.communications_email);
		Button editBtn = (Button) findViewById(R.id.communications_edit);
		editBtn.setBackgroundColor(ColorUtil.getPrimaryColor());
		tvPreferredContact = (TextView) findViewById(R.id.textView83);
        tvCommunicationsDescription = (TextView) findViewById(R.id.textView81);
        tvAllowCalendar = (TextView) findViewById(R.id.tvAllowCalendar);


		editContainer = findViewById(R.id.communications_edit_container);
		emailEditText = (EditText) findViewById(R.id.communications_edit_email);
		phoneEditText = (EditText) findViewById(R.id.communications_edit_phone);

		tvEndReminder = findViewById(R.id.tvEndReminder);

		swStartTimeReminder = findViewById(R.id.swStartTimeReminder);
		// Click listeners rather than checked-change listeners, so the setChecked calls in
		// initSwitchs do not notify the presenter.
		swStartTimeReminder.setOnClickListener(v -> {
			presenter.startTimeReminderClicked();
		});

		swEndTimeReminder = findViewById(R.id.swEndReminder);
		swEndTimeReminder.setOnClickListener(v -> {
			presenter.endTimeReminderClicked();
		});
		swEndTimeReminder = findViewById(R.id.swEndReminder);
		swEndTimeReminder.setOnClickListener(v -> {
			presenter.endTimeReminderClicked();
		});
		
		swPreShiftReminder = findViewById(R.id.swPreShiftReminder);
		// setChecked from code also fires this listener; isPressed limits forwarding to changes
		// made by touch.
		swPreShiftReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(swPreShiftReminder.isPressed()) {
				presenter.preShiftReminderClicked(isChecked);
			}
		});
		//lets set the default value
		presenter.preShiftReminderClicked(DataManager.boolValueWithKey("pre_shift_reminder_enabled", true));
		
		swAllowCalendar = findViewById(R.id.swAllowCalendar);

		// Must run after all four switches are looked up, since it sets their checked state and
		// reads swAllowCalendar.
		initSwitchs();		
		loadingContent = findViewById(R.id.communications_loading);
		content = findViewById(R.id.communications_content);

		contactText = (CheckBox) findViewById(R.id.communications_contact_text);
		contactEmail = (CheckBox) findViewById(R.id.communications_contact_email);
		contactNone = (CheckBox) findViewById(R.id.communications_contact_none);
		
		staticInfo = findViewById(R.id.communications_info_static);
		
		TextView silenceTitle = (TextView) findViewById(R.id.silence_notifications_title);
		silenceTitle.setText(LanguageManager.getInstance().getString("preferred_contact_silence_notifications"));
		
		silenceSpinner = (Spinner) findViewById(R.id.silence_spinner);
		
		// Set adapter
		silenceSpinner.setAdapter(presenter.initSilenceSpinnerAdapter(R.layout.support_simple_spinner_dropdown_item));
		// Set default selection
		silenceSpinner.setSelection(presenter.getDefaultSelection());
		
		// Set selection listener
		silenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The spinner may also report its initial selection once laid out, so the
				// presenter can receive the default position here.
				presenter.silenceSpinnerClicked(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
				});
		
		// Pre shift reminder spinner
		preShiftReminderSpinner = findViewById(R.id.pre_shift_reminder_spinner);
		preShiftReminderSpinner.setAdapter(presenter.initPreShiftReminderSpinnerAdapter(R.layout.support_simple_spinner_dropdown_item));
		preShiftReminderSpinner.setSelection(presenter.getDefaultPreShiftSelection());
		
		preShiftReminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				presenter.preShiftReminderSpinnerClicked(position);
				// tvPreShiftReminder is assigned further down in onCreate; this works because
				// selection callbacks arrive after onCreate has returned.
				tvPreShiftReminder.setText(LanguageManager.getInstance().getString("time_shift_reminder_title",new String[] {presenter.getPreShiftReminderItemTitleForPosition(position)}));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Initialize pre shift reminder txt
		tvPreShiftReminder = findViewById(R.id.tv_pre_shift_reminder);
		
		
		// The loading view stays up until the presenter calls updateUI, which swaps the two.
		content.setVisibility(View.GONE);
		loadingContent.setVisibility(View.VISIBLE);
		
		((Button)findViewById(R.id.communications_save)).setOnClickListener(v -> presenter.saveCommunicationPreference());
		editBtn.setText(LanguageManager.getInstance().getString("edit_button"));
		editBtn.setOnClickListener(v -> presenter.editCommunicationClick());
		
		toolbar.setTitle(LanguageManager.getInstance().getString("communications_title"));
		tvPreferredContact.setText(LanguageManager.getInstance().getString("preferred_contact_title"));
        tvCommunicationsDescription.setText(LanguageManager.getInstance().getString("communications_description"));
        contactText.setText(LanguageManager.getInstance().getString("registration_personal_text"));
		contactEmail.setText(LanguageManager.getInstance().getString("registration_personal_email"));
		contactNone.setText(LanguageManager.getInstance().getString("preferred_contact_none"));
        tvAllowCalendar.setText(LanguageManager.getInstance().getString("save_jobs_to_calendar"));
		
		((Button) findViewById(R.id.communications_save)).setText(LanguageManager.getInstance().getString("save_button"));
		
		// Attached before the profile loads, so the checks updateUI sets are kept mutually
		// consistent by onCheckedChanged.
		contactNone.setOnCheckedChangeListener(this);
		contactEmail.setOnCheckedChangeListener(this);
		contactText.setOnCheckedChangeListener(this);
		
		// Last step: the answer comes back through updateUI or the other screen callbacks.
		presenter.getProfileInfo();
	}
	
	private void initCalenderSwitcher()
	{
		// The calendar flag lives in default shared preferences, unlike the reminder flags read
		// through DataManager; it defaults to true.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		boolean saveToCalender = preferences.getBoolean("save_to_calendar", true);

		swAllowCalendar.setChecked(saveToCalender);

		swAllowCalendar.setOnClickListener(view -> {
            // The new value negates the stored one rather than reading the switch, which stays in
            // step because each click flips both; commit writes synchronously.
            boolean isEnableCalendar = !preferences.getBoolean("save_to_calendar", true);
		    SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("save_to_calendar", isEnableCalendar);
            editor.commit();

        });
	}
	
	private void initSwitchs()
	{
		// Each reminder defaults to on when its key has never been stored.
		swPreShiftReminder.setChecked(DataManager.boolValueWithKey("pre_shift_reminder_enabled", true));
		swEndTimeReminder.setChecked(DataManager.boolValueWithKey("end_time_reminder", true));
		swStartTimeReminder.setChecked(DataManager.boolValueWithKey("start_time_reminder", true));
		initCalenderSwitcher();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		// Only a successful return from the edit-profile screen closes this one; any other result
		// leaves it open.
		if (requestCode == EDIT_PROFILE_REQUEST)
		{
			if (resultCode == RESULT_OK)
			{
				finish();
			}
		}
	}
	
	@Override
	public void updateUI(ProfileInfoManager profileManager)
	{	
		loadingContent.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);

		// The stored mobile number is formatted using the device locale's country, for both the
		// read-only line and the edit field.
		mobile.setText("Mobile: " + PhoneNumberUtils.formatNumber(profileManager.get("mobile_phone"), Locale.getDefault().getCountry()));
		email.setText("Email: " + profileManager.get("email_address"));

		phoneEditText.setText(PhoneNumberUtils.formatNumber(profileManager.get("mobile_phone"), Locale.getDefault().getCountry()));
		emailEditText.setText(profileManager.get("email_address"));

		// "Text", "Email" and "Both" check the matching boxes; null or any other value checks
		// None, which through onCheckedChanged clears Text and Email.
		String preferredContact = profileManager.getSelectedListChoice("pref_contact");

		if (preferredContact != null)
		{
			if (preferredContact.equals("Text"))
			{
				contactText.setChecked(true);
			}
			else if (preferredContact.equals("Email"))
			{
				contactEmail.setChecked(true);
			}
			else if(preferredContact.equals("Both"))
			{
				contactText.setChecked(true);
				contactEmail.setChecked(true);
			}
			else
			{
				contactNone.setChecked(true);
			}
		}
		else
		{
			contactNone.setChecked(true);		
		}
	}

	/**
	 * The controller built from info is kept on the application object, so it outlives this
	 * activity.
	 */
	@Override
	public void setEditProfileController(List<ProfileInfo> info)
	{
		((SipApplication)getApplication()).setEditProfileController(new EditProfileController(info));
	}

	@Override
	public void startProviderEditProfileActivity(UserProfile userProfile)
	{
		// Started for a result with EDIT_PROFILE_REQUEST so that onActivityResult can close this
		// screen after a successful edit.
		Intent intent = new Intent(this, ProviderEditProfileActivity.class);
		intent.putExtra("user_profile", userProfile);
		startActivityForResult(intent, EDIT_PROFILE_REQUEST);
	}

	@Override
	public boolean contactNoneIsChecked()
	{
		return contactNone.isChecked();
	}

	@Override
	public boolean contactTextIsChecked()
	{
		return contactText.isChecked();
	}

	@Override
	public boolean contactEmailIsChecked()
	{
		return contactEmail.isChecked();
	}

	@Override
	public boolean editContainerVisible()
	{
		return editContainer.getVisibility() == View.VISIBLE;
	}

	@Override
	public String getEmailAddress()
	{
		// Both edit fields are returned trimmed of surrounding whitespace.
		return emailEditText.getText().toString().trim();
	}

	@Override
	public String getPhoneNumber()
	{
		return phoneEditText.getText().toString().trim();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checking None clears Text and Email, and checking either of those clears None; the
		// setChecked(false) calls re-enter this method with isChecked false and do nothing, so
		// there is no loop. Unchecking never checks another box, so all three can end up
		// unchecked.
		if(buttonView == contactNone && isChecked)
		{
			contactText.setChecked(false);
			contactEmail.setChecked(false);
		}
		else if ((buttonView == contactEmail || buttonView == contactText) && isChecked)
		{
			contactNone.setChecked(false);
		}
		
	}

	@Override
	public void hideLoadingBar() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void showLoadingBar() {
		throw new UnsupportedOperationException();
	}
}
