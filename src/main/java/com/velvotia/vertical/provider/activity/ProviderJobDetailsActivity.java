package com.velvotia.vertical.provider.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.Direction;
import at.grabner.circleprogress.TextMode;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.provider.AddRequestToCalendarEvent;
import com.velvotia.serveturelibrary.eventBus.provider.RequestUnavailableEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.DeclineReason;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.dialog.AlmostThereDialog;
import com.velvotia.serveturelibrary.provider.presenter.IProviderJobDetailsScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderJobDetailsPresenter;
import com.velvotia.serveturelibrary.provider.view.ProviderJobDetailsBottomButton;
import com.velvotia.serveturelibrary.provider.view.ProviderJobGeneralDataView;
import com.velvotia.serveturelibrary.provider.view.ProviderJobStatusView;
import com.velvotia.serveturelibrary.requester.activity.RangeConfirmationActivity;
import com.velvotia.serveturelibrary.server.PeopleNetServer;
import com.velvotia.serveturelibrary.server.callback.VelvotiaApiCallback;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.serveturelibrary.view.CountView;
import com.velvotia.vertical.R;
import com.velvotia.vertical.SipApplication;
import com.velvotia.vertical.accessories.BaseActivity;
import com.velvotia.vertical.activity.DeclineReasonActivity;
import com.velvotia.vertical.provider.fragment.ProviderJobDetailsMapFragment;
import com.velvotia.vertical.util.ReminderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProviderJobDetailsActivity extends BaseActivity
		implements ProviderJobDetailsBottomButton.ButtonsListener, View.OnClickListener, IProviderJobDetailsScreen {

	private static final int DECLINE_WITH_REASON = 1;
	private int acceptedEta = -1;
	private int originalState = -1;// status the job was opened with while still an interest offer (8 or 9)
	public static final int CALL_PERMISSION_REQUEST = 200;
	private boolean declineReasonEnabled = false;
	private boolean declineReasonRequired = false;
	private int declineReasonAttributeId;

	/**
	 * choiceId 0 means no reason was picked; the screen finishes only after the server accepts the
	 * decline.
	 */
	public void declineJob(int choiceId) {
		binder.declineJob(presenter.getRequestId(), choiceId, declineReasonAttributeId, new VelvotiaApiCallback() {
			@Override
			public void onSuccess() {
				finish();
			}

			@Override
			public void onError(String error) {
				ViewUtil.showTempErrorDialog(ProviderJobDetailsActivity.this, error);
			}
		});
	}

	/**
	 * The defaults, id -1 and a fixed label, hold only until getCalendars overwrites both from the
	 * provider row.
	 */
	private static class CalendarInfo {
		int id = -1;
		String name = "Do not Save To Calendar";
	}

	private List<CalendarInfo> getCalendars() {
		List<CalendarInfo> list = new ArrayList<>();
		String[] projection = new String[]{"_id", "name"};
		Uri calendars = Uri.parse("content://com.android.calendar/calendars");

		Cursor managedCursor = getContentResolver().query(calendars, projection, null, null, null);
		// An empty cursor gives an empty list.
		if (managedCursor.moveToFirst()) {
			String calName;
			String calId;
			int nameCol = managedCursor.getColumnIndex(projection[1]);
			int idCol = managedCursor.getColumnIndex(projection[0]);
			do {
				calName = managedCursor.getString(nameCol);
				calId = managedCursor.getString(idCol);
				// Integer.valueOf throws NumberFormatException if the id column is not numeric.
				int v = Integer.valueOf(calId);
				CalendarInfo cal = new CalendarInfo();
				cal.name = calName;
				cal.id = Integer.valueOf(calId);
				// Calendars without a name are skipped.
				if (cal.name != null)
					list.add(cal);
			} while (managedCursor.moveToNext());
			managedCursor.close();
		}
		return list;
	}

	private Toolbar toolbar;
	private ScrollView scrollView;
	private View contentView;
	private Button btnPause;
	private FrameLayout progressBarContainer;
	private ProviderJobGeneralDataView providerJobGeneralDataView;
	private DynamicFieldFragment dynamicFieldFragment;
	private ProviderJobDetailsBottomButton providerJobDetailsBottomButton;
	private View bottomButtonContainer;
	private View timeDetailsContainer;
	private View timeWorkedContainer;
	private TextView timeWorked;
	private ProviderJobStatusView providerJobStatusView;
	private ImageButton ibDirection;
	private ServiceConnection serviceConnection;
	private ProviderJobsBinder binder;
	private CircleProgressView circleProgressView;

	private AlmostThereDialog almostThereDialog;
	private Timer responseTimeTimer;
	private Timer etaTimer;
	private CountView countView;
	private FrameLayout etaHolder;
	private Handler handler;
	private ProviderJobDetailsMapFragment providerJobDetailsMapFragment;
	private ArrayList<DeclineReason> declineReasonArrayList = new ArrayList<>();
	private RelativeLayout mapContainer;
	TextView responseTime;
	ProviderJobDetailsPresenter presenter;
	private CompositeDisposable subscriptions = new CompositeDisposable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provider_job_details);
		setupViews();
		// Handlers are delivered through the main-thread scheduler after subscribing on the io
		// scheduler, so none runs before onCreate returns and presenter is set below.
		subscribeOnRemoveRequestEvent();
		subscribeOnRequestDetailsRetrieved();
		subscribeOnRequestAddToCalendarEvent();
		subscribeOnRequestUnavailableEvent();
		subscribeOnRefreshDataEvent();
		Request request = null;
		if (getIntent().hasExtra("request")) {
			request = getIntent().getParcelableExtra("request");
		}

		int requestId = getIntent().getIntExtra("id_from_notification", -1);
		if (request != null) {
			setCurrentJobInstanceId(request.getJobInstanceId());
			setCurrentRequestIdToApplication(request.getRequestId());
			requestId = request.getRequestId();
		}

		if (getIntent().hasExtra("action")) {
			// A check-in notification suppresses further notifications while this screen is open;
			// onPause turns them back on.
			if (getIntent().getStringExtra("action").equals("checkin_notification")) {
				SipApplication.shouldShowNotification = false;
			}
		}

		// Without a request id there is nothing to load; the alert closes the screen, though setup
		// below still runs with -1.
		if (requestId == -1) {
			ViewUtil.showAlertDialog(this, LanguageManager.getInstance().getString("general_warning_popup_title"),
					LanguageManager.getInstance().getString("general_network_error_message"),
					LanguageManager.getInstance().getString("general_ok"), null, this::close, null);
		}

		presenter = new ProviderJobDetailsPresenter(this, requestId, getIntent());

		handler = new Handler();
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// binder is only set here; every binder call in this class expects the service to
				// be connected by then.
				binder = (ProviderJobsBinder) service;
				// The first refresh waits for the service, since the request details are fetched
				// through the binder.
				updateDetails();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		bindService(new Intent(this, ProviderJobsPushService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void setupViews() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
		toolbar.setNavigationOnClickListener(v -> presenter.navigateBack());
		providerJobDetailsBottomButton = findViewById(R.id.provider_job_details_bottom_bar);
		bottomButtonContainer = findViewById(R.id.provider_job_details_bottom_button_container);
		timeDetailsContainer = findViewById(R.id.provider_job_details_times_container);

		dynamicFieldFragment = (DynamicFieldFragment) getSupportFragmentManager().findFragmentById(R.id.provider_job_details_dynamic_fragment);

		responseTime = findViewById(R.id.provider_job_details_response_time);
		countView = findViewById(R.id.provider_job_details_eta_count);
		providerJobGeneralDataView = findViewById(R.id.provider_job_general_data_view);
		providerJobStatusView = findViewById(R.id.provider_job_details_status);
		TextView tvExpires = findViewById(R.id.tvExpiresLabel);
		tvExpires.setText(LanguageManager.getInstance().getString("label_expires"));
		scrollView = findViewById(R.id.provider_job_details_scroll_view);
		contentView = findViewById(R.id.provider_job_details_content);
		progressBarContainer = findViewById(R.id.provider_job_details_progress);
		providerJobDetailsMapFragment = (ProviderJobDetailsMapFragment) getSupportFragmentManager().findFragmentById(R.id.provider_job_details_map_fragment);

		btnPause = findViewById(R.id.btn_pause);
		btnPause.setText(LanguageManager.getInstance().getString("btn_go_on_break"));
		btnPause.setOnClickListener(v -> presenter.handleBreakRequest());

		etaHolder = findViewById(R.id.provider_job_details_eta_holder);
		etaHolder.setVisibility(View.GONE);

		timeWorkedContainer = findViewById(R.id.provider_job_details_time_worked_container);
		timeWorked = findViewById(R.id.provider_time_worked);
		startTimeWorkedBlinkAnimation();

		ibDirection = findViewById(R.id.iv_directions);
		ibDirection.setOnClickListener(view -> presenter.showDirectionsWithGoogleMaps());
		circleProgressView = findViewById(R.id.circleProgressView);
		mapContainer = findViewById(R.id.map_container);
	}

	private void setCurrentJobInstanceId(int currentJobInstanceId) {
		((SipApplication) getApplication()).setCurrentJobInstanceId(currentJobInstanceId);
	}

	@Override
	public void setCurrentRequestIdToApplication(int requestId) {
		((SipApplication) getApplication()).setCurrentRequestId(requestId);
	}

	private void startTimeWorkedBlinkAnimation() {
		// Fades between 20% and full opacity; with REVERSE one full cycle takes 1.6 seconds and
		// repeats forever.
		AlphaAnimation anim = new AlphaAnimation(0.2f, 1.0f);
		anim.setDuration(800);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		timeWorked.startAnimation(anim);
	}

	private void onRequestDetailsEvent(RequestUpdateEvent requestUpdateEvent) {
		hideLoadingBar();
		// The loading bar is hidden for every update event, including updates for other requests,
		// which are otherwise ignored.
		if (requestUpdateEvent.getRequest().getRequestId() == presenter.getRequestId()) {
			Request request = requestUpdateEvent.getRequest();
			List<Attribute> attributeForDeclineReason = request.getActionAttributes().getServiceRequestAttributes();
			List<Attribute> attributeForDeclineReason2 = request.getActionAttributes().getDeclineReasonAttribute();
			// Decline-reason attributes are appended to the service request attributes, and the
			// attribute id is taken from the first entry of the combined list.
			if (attributeForDeclineReason2 != null && attributeForDeclineReason2.size() > 0) {
				attributeForDeclineReason.addAll(attributeForDeclineReason2);
				declineReasonAttributeId = attributeForDeclineReason.get(0).getAttributeId();
			}
			setDeclineChoiceList(DynamicFieldsFactory.createFromActionAttributesForServiceRequest(attributeForDeclineReason), declineReasonAttributeId);
			if (request.getStatusType() == 4 || request.getStatusType() == 3) {
				int visibility = DataManager.configInfo.isHideAddress() ? View.GONE : View.VISIBLE;
				mapContainer.setVisibility(visibility);
			}

			if (request.getStatusType() != 4 && request.getStatusType() != 3
					&& request.getStatusType() != 8 && request.getStatusType() != 9) {
				// Only a job that was not opened as an interest offer reports "committed" back to
				// the caller once it leaves statuses 3, 4, 8 and 9.
				if (originalState != 9 && originalState != 8) {
					Intent returnIntent = new Intent();
					Bundle b = new Bundle();
					b.putBoolean("committed", true);
					returnIntent.putExtras(b);
					setResult(RESULT_OK, returnIntent);
				}
			}
			if (request.getStatusType() == 5) {
				setBreakButtonVisibility(View.GONE);
			}
			presenter.onSingleRequestUpdated(request);
			presenter.getProfileDetails(request.getRequestId());
		}
	}

	public void subscribeOnRequestDetailsRetrieved() {
		final ProviderJobDetailsActivity context = this;
		Disposable disposable = EventBus.Companion.getInstance().getRequestUpdateEvent()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(context::onRequestDetailsEvent, Throwable::printStackTrace);
		subscriptions.add(disposable);
	}

	public void subscribeOnRefreshDataEvent() {
		Disposable disposable = EventBus.Companion.getInstance().getRefreshDataEvent().subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(refreshDataEvents -> {
					for (RefreshDataEvent refreshDataEvent : refreshDataEvents) {
						// One refresh is started for each entry of type 2 in the batch.
						if (refreshDataEvent.getDataToRefresh() == 2) {
							updateDetails();
						}
					}
				}, Throwable::printStackTrace);
		subscriptions.add(disposable);
	}

	private void subscribeOnRemoveRequestEvent() {
		Disposable disposable = EventBus.Companion.getInstance()
				.getRemoveJobEvent()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(removeJobEvent -> presenter.onRequestRemoved(removeJobEvent.getRequestId()), Throwable::printStackTrace);
		subscriptions.add(disposable);
	}

	private void subscribeOnRequestAddToCalendarEvent() {
		final ProviderJobDetailsActivity context = this;
		Disposable disposable = EventBus.Companion.getInstance()
				.getAddRequestToCalendarEvent()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(context::onRequestAddToCalendarEvent, Throwable::printStackTrace);
		subscriptions.add(disposable);
	}

	private void subscribeOnRequestUnavailableEvent() {
		final ProviderJobDetailsActivity context = this;
		Disposable disposable = EventBus.Companion.getInstance().getRequestUnavailableEvent()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(context::onRequestUnavailableEvent, Throwable::printStackTrace);
		subscriptions.add(disposable);
	}

	private void updateDetails() {
		if (binder == null) {
			return;
		}
		binder.refreshRequestDetails(presenter.getRequestId());
	}

	private void onRequestAddToCalendarEvent(AddRequestToCalendarEvent addRequestToCalendarEvent) {
		presenter.addRequestToCalendar(addRequestToCalendarEvent.getRequest());
	}

	public void showTimeWorked() {
		timeWorkedContainer.setVisibility(View.VISIBLE);
		// Both timers are stopped first so only one ticker updates the circle text.
		if (timeWorkedTimer != null) {
			timeWorkedTimer.cancel();
		}
		if (etaTimer != null) {
			etaTimer.cancel();
		}
		timeWorkedTimer = new Timer();
		// TimerTask.run is on the timer's own thread; view changes must go through runOnUiThread.
		timeWorkedTimer.schedule(new TimerTask() {
			long originalTimeWorked;

			@Override
			public void run() {

				if (presenter != null) {
					Request request = presenter.getRequest();
					originalTimeWorked = request.getLocalCheckInDateTime().getMillis();
					// A check-in time still in the future shows the check-in label and a zero
					// circle rather than a negative duration.
					if (System.currentTimeMillis() < originalTimeWorked) {
						runOnUiThread(() -> {
							timeWorked.setText(LanguageManager.getInstance().getString("checked_in_at", new String[]{request.getRequestTime()}));
							circleProgressView.setText(ViewUtil.createDurationStringFromMillis(0));
							circleProgressView.setValue(0);
						});
					} else {
						// While on break the end point is the last break start, so the counter
						// stops instead of counting break time.
						long endTime = presenter.getRequest().getOnBreak() == null ? System.currentTimeMillis() : request.getLocalLastBreakStartTime().getMillis();
						// Worked time is now (or break start) minus check-in minus all breaks
						// taken. Example: check-in 09:00, now 11:30, 15 minutes of breaks gives
						// 2h15m.
						long elapsed = endTime - originalTimeWorked - presenter.getSumBreakInMillis();
						Log.d("Time Worked", ViewUtil.createDurationStringFromMillis(elapsed));
						runOnUiThread(() -> {
							timeWorked.setText(ViewUtil.createDurationStringFromMillis(elapsed));
							circleProgressView.setText(ViewUtil.createDurationStringFromMillis(elapsed));
							// The circle value is in seconds to match setMaxValue, which uses the
							// duration times 60; 2h15m is a value of 8100.
							circleProgressView.setValue(elapsed / 1000);
						});
					}
				}
			}
		}, 0, 1000);
	}

	public void startReviewActivity() {
		FirebaseEventLogger.logEvent(this, "prov_job_end_press", null);
		resetScroll();
		Intent intent = new Intent(ProviderJobDetailsActivity.this, ProviderReviewActivity.class);
		intent.putExtra("request", presenter.getRequest());
		startActivity(intent);
		// Finishing here keeps back navigation from returning to this job after the review screen.
		finish();
	}

	public void showLoadingBarKeepContent() {
		progressBarContainer.setVisibility(View.VISIBLE);
	}

	public void closeNavigateToApplied() {
		Intent returnIntent = new Intent();
		Bundle b = new Bundle();
		// The result key is the R.string.applied text, so the caller must read it with the same
		// resource.
		b.putBoolean(getString(R.string.applied), true);
		returnIntent.putExtras(b);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	public void hideTimeWorked() {
		timeWorkedContainer.setVisibility(View.GONE);
		if (timeWorkedTimer != null) {
			timeWorkedTimer.cancel();
		}
	}

	public void setDeclineChoiceList(List<DynamicField> serviceRequestFields, int id) {
		getChoiceList(serviceRequestFields);
		declineReasonAttributeId = id;

	}

	/**
	 * Every single-list field turns decline reasons on; the required flag comes from the last such
	 * field, and choices from all of them are appended to declineReasonArrayList.
	 */
	private void getChoiceList(List<DynamicField> serviceRequestFields) {
		declineReasonArrayList.clear();
		for (int i = 0; i < serviceRequestFields.size(); i++) {
			if (serviceRequestFields.get(i) instanceof SingleListDynamicField) {
				declineReasonEnabled = true;
				declineReasonRequired = serviceRequestFields.get(i).isRequired();
				List<ListChoice> list = ((SingleListDynamicField) serviceRequestFields.get(i)).getChoiceList();
				if (list != null) {
					for (ListChoice choice : list) {
						declineReasonArrayList.add(new DeclineReason(choice.getId(), choice.getName()));
					}
				}
			}
		}
	}

	private void configEtaWidget(final Request request) {
		if (request.getWhenType() == 2) {
			etaHolder.setVisibility(View.VISIBLE);
		}
		// Statuses 1, 2 and 5 or higher hide the ETA widget even when when type 2 showed it just
		// above.
		if (request.getStatusType() == 2 || request.getStatusType() >= 5 || request.getStatusType() == 1) {
			countView.hideControls();
			etaHolder.setVisibility(View.GONE);
		}

		// The count is reset to the minutes left on every call, whichever branch ran.
		int etaLeft = ModelUtil.millisLeftToMinutes(request.getMaxEtaTime());
		countView.setCount(etaLeft);
	}

	private void updateCircleProgressBarTime() {
		if (etaTimer != null) {
			etaTimer.cancel();
		}
		etaTimer = new Timer();
		// Counts down to the request start every second; the text is computed on the UI thread.
		etaTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long intervalLeft = presenter.getRequest().getLocalRequestDateTime().getMillis() - System.currentTimeMillis();
						String countdownText = ViewUtil.createDurationStringFromMillis(intervalLeft);
						circleProgressView.setText(countdownText);
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Counts are only ever lowered, so a chosen ETA never exceeds the remaining max ETA. Example:
	 * 20 minutes left and a count of 30 sets the count to 20; a count of 10 stays.
	 */
	private void updateEtaWidgets() {
		int etaLeft = ModelUtil.millisLeftToMinutes(presenter.getRequest().getMaxEtaTime());
		if (countView.getCount() > etaLeft) {
			countView.setCount(etaLeft);
		}
		if (almostThereDialog != null) {
			if (almostThereDialog.getCountView().getCount() > etaLeft) {
				almostThereDialog.getCountView().setCount(etaLeft);
			}
		}
	}

	@Override
	public void onJobAcceptClicked() {
		FirebaseEventLogger.logEvent(this, "prov_accept_press", null);
		if (presenter.getRequest().getWhenType() == 2) {
			almostThereDialog = new AlmostThereDialog();
			int etaLeft1 = ModelUtil.millisLeftToMinutes(presenter.getRequest().getMaxEtaTime());
			int eta = countView.getCount();
			int etaLeft = ModelUtil.millisLeftToMinutes(presenter.getRequest().getMaxEtaTime());
			if (eta > etaLeft) {
				countView.setCount(etaLeft);
				eta = etaLeft;
			}

			Bundle bundle = new Bundle();
			bundle.putInt("count", eta);
			almostThereDialog.setArguments(bundle);
			almostThereDialog.setCount(eta);
			almostThereDialog.setOnClickListener((dialog, which) -> {
				// Only button index 0 sends the acceptance; any button resets the scroll.
				if (which == 0) {
					int count = almostThereDialog.getCountView().getCount();
					// Compared with the minutes left when the dialog was opened, not when the
					// button is pressed.
					if (count > etaLeft1) {
						Toast toast = Toast.makeText(ProviderJobDetailsActivity.this, "ETA cannot be less than the max ETA", Toast.LENGTH_LONG);
						toast.show();
					} else {
						showLoadingBar();
						acceptedEta = count;
						// Accepts with the ETA from the dialog, which the check above limits to
						// the minutes left at opening.
						binder.acceptJob(presenter.getRequestId(), almostThereDialog.getCountView().getCount(), new VelvotiaApiCallback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onError(String error) {
								hideLoadingBar();
								ViewUtil.showTempErrorDialog(ProviderJobDetailsActivity.this, error);
							}
						});
					}
				}
				resetScroll();
			});
			almostThereDialog.show(getSupportFragmentManager(), "almost_there_dialog");
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProviderJobDetailsActivity.this);
			alertDialog.setTitle(LanguageManager.getInstance().getString("almost_there_title"));
			alertDialog.setMessage(LanguageManager.getInstance().getString("job_details_alert_message", new String[]{presenter.getRequest().getLocation(), presenter.getRequest().getRequestDateString() + " " + presenter.getRequest().getRequestTime()}));
			alertDialog.setPositiveButton(LanguageManager.getInstance().getString("accept_job_button"), (dialog, which) -> {
				// Unlike showLoadingBar, the content stays visible under the progress overlay.
				showLoadingBarKeepContent();
				// Jobs with a when type other than 2 are accepted with an ETA of -1 and without
				// the ETA dialog.
				binder.acceptJob(presenter.getRequestId(), -1, new VelvotiaApiCallback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError(String error) {
						hideLoadingBar();
						ViewUtil.showTempErrorDialog(ProviderJobDetailsActivity.this, error);
					}
				});
				dialog.dismiss();
			});
			alertDialog.setNegativeButton(LanguageManager.getInstance().getString("alert_popup_cancel"), (dialog, which) -> dialog.dismiss());
			alertDialog.create().show();
		}
	}

	@Override
	public void onJobDeclinedClicked() {
		// With reasons enabled the choice is made in DeclineReasonActivity and the decline is sent
		// from onActivityResult.
		if (declineReasonEnabled) {
			Intent i = new Intent(ProviderJobDetailsActivity.this, DeclineReasonActivity.class);
			i.putExtra("decline_list", declineReasonArrayList);
			i.putExtra("required", declineReasonRequired);
			startActivityForResult(i, DECLINE_WITH_REASON);
		} else {
			FirebaseEventLogger.logEvent(this, "prov_decline_press", null);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProviderJobDetailsActivity.this);
			alertDialog.setTitle("Hold On");
			alertDialog.setMessage(LanguageManager.getInstance().getString("provider_job_details_decline_message"));
			alertDialog.setNegativeButton(LanguageManager.getInstance().getString("alert_popup_back"), (dialog, which) -> dialog.dismiss());
			alertDialog.setPositiveButton(LanguageManager.getInstance().getString("alert_popup_OK"), (dialog, which) -> {
				dialog.dismiss();
				// Without reasons the decline is sent with 0 for both the choice and the attribute
				// id.
				binder.declineJob(presenter.getRequestId(), 0, 0, new VelvotiaApiCallback() {
					@Override
					public void onSuccess() {
						finish();
					}

					@Override
					public void onError(String error) {
						ViewUtil.showTempErrorDialog(ProviderJobDetailsActivity.this, error);
					}
				});
			});
			alertDialog.create().show();
		}
	}

	@Override
	public void onExternalJobDeclineClicked() {
	}

	@Override
	public void onCheckInClick() {
		presenter.handleCheckInClick();
	}

	@Override
	public void onEndJobClick() {
		presenter.handleEndJobClick();
	}


    @Override
	public void onApplyClick() {
		presenter.handleApplyClick();

	}

	@Override
	public void onInterestDeclineClicked() {
		presenter.handleInterestDeclineClick();
	}


	@Override
	public void onInterestRemoveClicked() {
		presenter.handleInterestRemoveClick();
	}

	@Override
	public void onDecline() {
	}

	@Override
	public void onDeclineCanceled() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Notifications were suppressed while this screen was in front; leaving it turns them back
		// on.
		SipApplication.shouldShowNotification = true;
	}

	private Timer timeWorkedTimer;

	/**
	 * Joins the items with ", ". Example: ["a", "b"] gives "a, b"; an empty array gives "".
	 */
	private static String createStringFromArray(String[] access) {
		StringBuilder sb = new StringBuilder();
		for (String s : access) {
			sb.append(s);
			sb.append(", ");
		}
		// drop the trailing separator
		if (sb.length() >= 2) {
			sb.delete(sb.length() - 2, sb.length());
		}
		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		// Unbinding first stops further binder callbacks while the rest is torn down.
		unbindService(serviceConnection);
		subscriptions.clear();
		if (timeWorkedTimer != null) {
			timeWorkedTimer.cancel();
		}
		if (responseTimeTimer != null) {
			responseTimeTimer.cancel();
		}
		if (etaTimer != null) {
			etaTimer.cancel();
		}
		((SipApplication) getApplication()).setCurrentRequestId(0);
		((SipApplication) getApplication()).setCurrentJobInstanceId(0);

		super.onDestroy();
	}

	private void resetScroll() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		FirebaseEventLogger.logEvent(this, "prov_job_replace_press", null);
		presenter.changeButtonClicked();
	}

	private void onRequestUnavailableEvent(RequestUnavailableEvent requestUnavailableEvent) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProviderJobDetailsActivity.this);
		alertDialog.setTitle("Error");
		alertDialog.setMessage(requestUnavailableEvent.getMessage());
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			dialog.dismiss();
			close();
		});
		alertDialog.create().show();

	}

	@Override
	public void requestCallPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Permission is not granted
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CALL_PHONE)) {
				navigateToAppSettings();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CALL_PHONE},
						CALL_PERMISSION_REQUEST);
			}
		}
	}

	@Override
	public void checkIn() {
		showLoadingBar();
		binder.checkIn(presenter.getRequestId(), LocationUtil.getUserLocation(), new VelvotiaApiCallback() {
			@Override
			public void onSuccess() {
				// After check-in the check-in reminder is no longer needed.
				ReminderHelper.deleteCheckInOutReminder(presenter.getRequest(), getContext());
				resetScroll();
				// The break button appears only after a successful check-in and only if PeopleNet
				// is enabled or the request allows mobile breaks.
				if (PeopleNetServer.isServiceEnabled() || presenter.getRequest().isMobileBreak()) {
					btnPause.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(String error) {
				hideLoadingBar();
				ViewUtil.showTempErrorDialog(ProviderJobDetailsActivity.this, error);
			}
		});

	}

	@Override
	public void startRangeAlertActivity(double distance) {
		Intent intent = new Intent(ProviderJobDetailsActivity.this, RangeConfirmationActivity.class);
		intent.putExtra("distance", distance);
		intent.putExtra("color", ContextCompat.getColor(this, R.color.primary));
		intent.putExtra("request", presenter.getRequest());
		startActivityForResult(intent, 1711);
	}

	@Override
	public void removeRequestFromService(int requestId) {
		binder.cancelRequest(presenter.getRequestId());
	}

	@Override
	public List<Request> getAllRequestFromService() {
		return binder.getSessions();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case CALL_PERMISSION_REQUEST: {
				// An empty result array means the request was interrupted and is treated as a
				// denial.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					presenter.callRequester();
				} else {
					// A denial with no rationale to show means the system will not ask again, so
					// only the settings screen can grant it; the rationale API exists from Android
					// M.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
						boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
						if (!showRationale) {
							navigateToAppSettings();
						}
					}
				}
				return;
			}
		}
	}


	@Override
	public void hideLoadingBar() {
		contentView.setVisibility(View.VISIBLE);
		progressBarContainer.setVisibility(View.GONE);
	}

	@Override
	public void showLoadingBar() {
		contentView.setVisibility(View.GONE);
		progressBarContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void updateUI(final Request request) {
		Log.i("Request", "init views");
		request.infoPrintStatus();
		providerJobStatusView.setRequestType(request.getWhenType());
		// The response countdown only runs for status 3; it is stopped on any other status.
		if (request.getStatusType() != 3) {
			if (responseTimeTimer != null) {
				responseTimeTimer.cancel();
			}
		}
		switch (request.getStatusType()) {
			case 4:
			case 3: {
				if (request.getStatusType() == 4) {
					providerJobGeneralDataView.setAddressName(request.getShortAddress());
					int visibility = DataManager.configInfo.isHideAddress() ? View.GONE : View.VISIBLE;
					mapContainer.setVisibility(visibility);
					if (DataManager.configInfo.isHideAddress()){
						providerJobGeneralDataView.showAddress(false);
					}
				}
				providerJobStatusView.setStatusAwaitingResponse(request.getStatusTitle());
				providerJobStatusView.getActionButton().setVisibility(View.GONE);
				TextView responseTime = findViewById(R.id.provider_job_details_response_time);
				if (responseTimeTimer == null) {
					responseTimeTimer = new Timer();
					// Created only once per screen, so every tick keeps reading the Request passed
					// on that first updateUI call; later updates do not replace it in this
					// closure.
					responseTimeTimer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							handler.post(() -> {
								long responseTimeLeft = request.getTimeTilExpires();
								responseTime.setText(ViewUtil.createDurationStringFromMillis(responseTimeLeft));
								updateEtaWidgets();
							});
						}
					}, 0, 1000);
				}
				providerJobDetailsBottomButton.setAcceptDeclineJobButtons(this);
				hideTimerGraphic();
				providerJobGeneralDataView.setAddressName(request.getShortAddress());
				mapContainer.setVisibility(DataManager.configInfo.isHideAddress() ? View.GONE : View.VISIBLE);
				if (DataManager.configInfo.isHideAddress()){
					providerJobGeneralDataView.showAddress(false);
				}
				break;
			}

			case 2:
				timeDetailsContainer.setVisibility(View.GONE);
				providerJobStatusView.setStatusHired(request.getStatusTitle());
				providerJobStatusView.getActionButton().setOnClickListener(this);
				providerJobDetailsBottomButton.setCheckInButton(this);
				showTimerGraphicForCommittedSession();
				updateCircleProgressBarTime();
				bottomButtonContainer.setVisibility(request.isCheckInEnabled() ? View.VISIBLE : View.GONE);
				break;

			// A completed service breaks out here; otherwise status 5 falls through to the
			// active-session branch below.
			case 5:
				toolbar.getMenu().clear();
				hideTimeWorked();
				hideTimerGraphic();
				if (request.isServiceComplete()) {
					timeDetailsContainer.setVisibility(View.GONE);
					providerJobStatusView.setStatusCompleted(request.getStatusTitle());
					// A finished job's receipt opens from its status.
					providerJobStatusView.getActionButton().setText(LanguageManager.getInstance().getString(R.string.btn_receipt));
					providerJobStatusView.getActionButton().setVisibility(View.VISIBLE);
					providerJobStatusView.getActionButton().setOnClickListener(v -> startActivity(new Intent(this, ProviderReceiptActivity.class).putExtra("request", request)));
					bottomButtonContainer.setVisibility(View.GONE);
					break;
				}
				// service not complete yet: shown like an active session
			case 1:
				showTimeWorked();
				showTimerGraphicForActiveSession();
				presenter.checkIfRequestIsPaused();
				timeDetailsContainer.setVisibility(View.GONE);
				providerJobStatusView.setStatusActive(request.getStatusTitle());
				providerJobDetailsBottomButton.setEndJobButton(this);
				toolbar.getMenu().clear();
				break;
			case 7:
				toolbar.getMenu().clear();
				hideTimeWorked();
				hideTimerGraphic();
				timeDetailsContainer.setVisibility(View.GONE);
				bottomButtonContainer.setVisibility(View.GONE);
				providerJobStatusView.setStatusCancelled(request.getCancelledReason());
				break;

		}
		// Statuses 8 and 9 are interest offers: applied ones get the remove button, others the
		// apply buttons.
		if (request.getStatusType() != 8 && request.getStatusType() != 9) {
			toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_details_title"));
		} else if (request.isApplied()) {
			toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_details_title_applied"));
			providerJobStatusView.setStatusInterestApplied(getString(R.string.applied_screen_title));
			providerJobDetailsBottomButton.setRemoveInterestButton(this);
			timeDetailsContainer.setVisibility(View.GONE);
		} else {
			toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_details_title_apply"));
			providerJobStatusView.setStatusInterestAvailable(getString(R.string.apply_screen_title));
			providerJobDetailsBottomButton.setApplyInterestButtons(this);
			timeDetailsContainer.setVisibility(View.GONE);
			// Recorded only while the offer is not yet applied, so a later status change can tell
			// it started as an interest offer.
			originalState = request.getStatusType();
		}
		LatLng location = request.getLatLng();
		providerJobDetailsMapFragment.setJobLocation(location);

		// Outside statuses 3 and 4 the full address and the map are always shown, ignoring the
		// hide-address setting.
		if (request.getStatusType() != 4 && request.getStatusType() != 3) {
			providerJobGeneralDataView.setAddressName(request.getLocation());
			providerJobGeneralDataView.setAddress(request.getAddress());
			providerJobGeneralDataView.showAddress(true);
			mapContainer.setVisibility(View.VISIBLE);
		}

		providerJobGeneralDataView.setAddress(request.getAddress());
		providerJobGeneralDataView.setContactButtonClickListener(v -> {
			FirebaseEventLogger.logEvent(ProviderJobDetailsActivity.this, "prov_job_contact_press", null);
			ViewUtil.showContactPopupWindow(v, request.getRequesterFirstName(), new ViewUtil.ContactPopupListener() {
				@Override
				public void onCallClicked() {
					presenter.callRequester();
				}

				@Override
				public void onTextClicked() {
					presenter.sendSMS();
				}
			});
		});
		// Initial text from the wait in minutes; for status 3 the response timer overwrites it
		// every second.
		responseTime.setText(ViewUtil.minutesCountToTime(request.getRequestWait()));

		configEtaWidget(request);
		providerJobGeneralDataView.setJobNameText(request.getJobPosition());
		providerJobGeneralDataView.setDateRangeText(request.getRequestDateString());
		providerJobGeneralDataView.setTimeRangeText(request.getRequestTime());
		providerJobGeneralDataView.setHoursText(request.getDurationString());
		providerJobGeneralDataView.setMainColor(ColorUtil.getPrimaryColor());
		providerJobGeneralDataView.setShiftsText(request.getDayText());

		// For statuses 3 and 4 the hide-address setting decides whether the address is shown.
		if (request.getStatusType() == 4 || request.getStatusType() == 3) {
			providerJobGeneralDataView.showAddress(!DataManager.configInfo.isHideAddress());
		}

		DynamicFieldManager dynamicFieldManager = new DynamicFieldManager(this, presenter.removeAttributes(), false);
		dynamicFieldFragment.setDynamicFieldManager(dynamicFieldManager);

		if (request.isShiftless()) {
			providerJobGeneralDataView.setShiftless(request);
		}
		hideLoadingBar();

	}

	/**
	 * Committed sessions show a spinning ring with the time left until the start; active sessions
	 * use a filling ring instead.
	 */
	private void showTimerGraphicForCommittedSession() {
		circleProgressView.setBarWidth(ViewUtil.convertSpToPixels(2, this));
		circleProgressView.setRimWidth(ViewUtil.convertSpToPixels(2.5f, this));
		circleProgressView.setBarColor(ContextCompat.getColor(this, android.R.color.white));
		circleProgressView.setRimColor(ContextCompat.getColor(this, android.R.color.white));
		circleProgressView.setFillCircleColor(ContextCompat.getColor(this, R.color.map_overlay_background));
		circleProgressView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
		circleProgressView.setTextMode(TextMode.TEXT);
		long intervalLeft = presenter.getRequest().getLocalRequestDateTime().getMillis() - System.currentTimeMillis();
		String countdownText = ViewUtil.createDurationStringFromMillis(intervalLeft);
		circleProgressView.setText(countdownText);
		circleProgressView.setTextSize(ViewUtil.convertSpToPixels(8, this));
		circleProgressView.setShowTextWhileSpinning(true);
		circleProgressView.setSpinSpeed(3);
		circleProgressView.setSpinningBarLength(30);
		circleProgressView.setShowTextWhileSpinning(true);
		circleProgressView.setSpinBarColor(ContextCompat.getColor(this, R.color.primary_green));
		circleProgressView.setDirection(Direction.CW);
		circleProgressView.spin();
		circleProgressView.setVisibility(View.VISIBLE);
	}

	private void showTimerGraphicForActiveSession() {
		circleProgressView.setBarWidth(ViewUtil.convertSpToPixels(4, this));
		circleProgressView.setRimWidth(ViewUtil.convertSpToPixels(4, this));
		circleProgressView.setBarColor(ContextCompat.getColor(this, R.color.status_green));
		circleProgressView.setRimColor(ContextCompat.getColor(this, android.R.color.white));
		circleProgressView.setFillCircleColor(ContextCompat.getColor(this, R.color.map_overlay_background));
		circleProgressView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
		circleProgressView.setTextMode(TextMode.TEXT);
		circleProgressView.setText(ViewUtil.createDurationStringFromMillis(0));
		circleProgressView.setTextSize(ViewUtil.convertSpToPixels(10, this));
		circleProgressView.setDirection(Direction.CW);
		circleProgressView.setValue(0);
		// Duration is scaled by 60 so the maximum is in the same seconds unit as the value set
		// every tick. Example: 480 gives 28800.
		int duration = presenter.getRequest().getDuration() * 60;
		circleProgressView.setMaxValue(duration);
		circleProgressView.setVisibility(View.VISIBLE);
	}

	private void hideTimerGraphic() {
		circleProgressView.setVisibility(View.GONE);
	}

	@Override
	public void showRequestCanceledAlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(LanguageManager.getInstance().getString("alert_popup_offer_cancelled"));
		alertDialog.setPositiveButton(LanguageManager.getInstance().getString("alert_popup_OK"), (dialog, which) -> dialog.dismiss());
		// Finishes on any dismissal, not only the OK button.
		alertDialog.setOnDismissListener(dialogInterface -> finish());
		alertDialog.create().show();
	}

	@Override
	public void navigateToAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, 667);
	}

	@Override
	public void setBreakButtonText(String text) {
		btnPause.setText(text);
	}

	@Override
	public void disableCheckOutButton() {
		providerJobDetailsBottomButton.setEndJobButtonEnabled(false);
	}

	@Override
	public void enableCheckOutButton() {
		providerJobDetailsBottomButton.setEndJobButtonEnabled(true);
	}

	@Override
	public void setBreakButtonVisibility(int visibility) {
		btnPause.setVisibility(visibility);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case DECLINE_WITH_REASON:
				if (resultCode == RESULT_OK) {
					// A chosen reason wins; otherwise a plain "declined" flag declines with choice
					// 0. Any other result sends nothing.
					if (data != null && data.hasExtra("choice_id")) {
						declineJob(data.getIntExtra("choice_id", 0));
					}else if (data !=null && data.getBooleanExtra("declined", false)) {
						declineJob(0);
					}
				}
				return;
			// Result of the out-of-range confirmation; only an OK result continues the check-in.
			case 1711:
				if (resultCode == RESULT_OK) {
					presenter.checkInGEOAlert();
				}
				break;
			// Other request codes, such as the settings screen started with 667, need no handling.
			default:
				return;
		}

		if (resultCode == RESULT_OK) {
			if (data != null && data.hasExtra("choice_id")) {
				declineJob(data.getIntExtra("choice_id", 0));
			} else if (data != null && data.getBooleanExtra("declined", false)) {
				declineJob(0);
			}
		}

	}

	@Override
	public void close() {
		// Stops the worked-time ticker before the base class closes the screen.
		if (timeWorkedTimer != null) {
			timeWorkedTimer.cancel();
		}
		super.close();
        }

    @Override
    public void onRequestCancelled(Request request) {
        // All three reminders for the request are removed before the screen closes.
        ReminderHelper.deleteCheckInOutReminder(request, this);
        ReminderHelper.deleteProximityAlert(request, this);
        ReminderHelper.deletePreShiftReminder(request, this);
        close();
        }

    @Override
    public void onJobOrderCancelled(int jobInstanceId) {
        // The service is told about the cancelled job order before the screen closes.
        binder.onJobOrderCancelled(jobInstanceId);
        close();
    }

    @Override
    public void onBackPressed() {
        // The presenter is told before the default back handling finishes the activity.
        presenter.navigateBack();
        super.onBackPressed();
    }
}
