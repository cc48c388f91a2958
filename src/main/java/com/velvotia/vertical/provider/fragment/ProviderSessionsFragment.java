/*
 * Lists the provider's sessions and mirrors them into a child calendar fragment. Session lists
 * come from two sources: the ProviderJobsPushService binder, read once on each bind, and
 * session-updated events on the app event bus. Both sources end in onSessionsRequestsUpdated. The
 * event subscriptions and the service binding are created in onResume and released in onPause, so
 * they are active only while the fragment is resumed. Clicking a session, or a request from the
 * calendar, opens ProviderJobDetailsActivity.
 */
package com.velvotia.vertical.provider.fragment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.presenter.IProviderSessionsScreen;
import com.velvotia.serveturelibrary.provider.view.calendar.SessionsCalendarFragment;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.vertical.R;
import com.velvotia.vertical.adapter.SessionsAdapter;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ProviderSessionsFragment extends Fragment
    implements SessionsAdapter.OnSessionClickedListener, IProviderSessionsScreen {

    private ProviderJobsBinder binder;
    private ServiceConnection serviceConnection;
    private SessionsAdapter sessionsAdapter;
    private SessionsCalendarFragment sessionsCalendarFragment;
    private CompositeDisposable subscriptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        return inflater.inflate(R.layout.provider_sessions, null);
    }

    private void subscribeOnSessionRefreshEvent(){
        // Each event's list is applied on the main thread because it updates the adapter and the
        // calendar. Errors are only printed, and an error ends that subscription.
        subscriptions.add(EventBus.Companion.getInstance().getSessionUpdatedEvent()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(sessionUpdatedEvent -> {
                onSessionsRequestsUpdated(sessionUpdatedEvent.getRequests());
            }, Throwable::printStackTrace));
    }

    private void subscribeOnCalendarToggleEvent(){
        // Each toggle event sets the calendar's mode from its isCalenderMode flag.
        subscriptions.add(EventBus.Companion.getInstance().getToggleEvent()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(toggleEvent -> {
                sessionsCalendarFragment.showCalendar(toggleEvent.isCalenderMode);
            }, Throwable::printStackTrace));
    }

    @Override public void onResume() {
        super.onResume();
        // Each resume subscribes again into a fresh container. onPause and close() clear it.
        subscriptions = new CompositeDisposable();
        subscribeOnCalendarToggleEvent();
        subscribeOnSessionRefreshEvent( );

        Intent intent = new Intent(getActivity(), ProviderJobsPushService.class);
        // A new connection object is made on each resume, and onPause unbinds that same instance.
        serviceConnection = new ServiceConnection() {

            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast relies on the service's binder being a ProviderJobsBinder. Current
                // sessions are read at once, so the list fills without waiting for the next event.
                binder = (ProviderJobsBinder) service;
                List<Request> sessionsList = binder.getSessions();
                if (null != sessionsList) {
                    onSessionsRequestsUpdated(sessionsList);
                }
            }

            @Override public void onServiceDisconnected(ComponentName name) {

            }
        };
        // Binding is skipped when detached; BIND_AUTO_CREATE starts the service if it is not
        // running.
        if (null != getActivity()) {
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Disposes both event subscriptions; unbinding below pairs with the bind in onResume.
        subscriptions.clear();
        if (null != getActivity()) {
            getActivity().unbindService(serviceConnection);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The calendar is a child fragment declared in this layout, looked up once the activity
        // exists, and this fragment is registered as its callback.
        sessionsCalendarFragment = (SessionsCalendarFragment) getChildFragmentManager().
            findFragmentById(R.id.sessions_calendar_fragment);
        sessionsCalendarFragment.setCallback(this);
    }

    /**
     * The first list creates the adapter and later lists update it in place; in both cases the
     * same list is handed to the calendar.
     */
    public void onSessionsRequestsUpdated(List<Request> requests) {
        if (sessionsAdapter == null) {
            sessionsAdapter = new SessionsAdapter(requests, this, getContext());
            sessionsCalendarFragment.setRequests(requests);
        } else {
            sessionsAdapter.updateSessions(requests);
            sessionsCalendarFragment.setRequests(requests);
        }
    }

    @Override public void onSessionClicked(Request request) {
        Intent intent = new Intent(getActivity(), ProviderJobDetailsActivity.class);
        intent.putExtra("request", request);
        startActivity(intent);
        // Logs an analytics event with no parameters after the details screen is started.
        FirebaseEventLogger.logEvent(getContext(), "prov_request_view_press",
            null);
    }

    /**
     * Does nothing when detached; otherwise it drops the subscriptions and finishes the host
     * activity.
     */
    @Override public void close() {
        if (null != getActivity()) {
            subscriptions.clear();
            getActivity().finish();
        }
    }

    @Override public List<Request> getMyRequests() {
        return null;

    }

    @Override public Application getApplication() {
        return getActivity().getApplication();
    }

    @Override public void showLoadingBar() {
        throw new UnsupportedOperationException();
    }

    @Override public void hideLoadingBar() {
        throw new UnsupportedOperationException();
    }

    @Override public void startLoginActivity() {
        throw new UnsupportedOperationException();
    }

    @Override public void showAlertDialog(String msg) {

    }

    @Override public void showAlertDialog(String header, String message, String positiveButtonText,
        String negativeButtonText, Runnable positiveButtonRunnable, Runnable negativeButtonRunnable) {

    }

    @Override
    public void showFlyoverWebView(String urlLink, String title, boolean isHTMLText) {

    }

    @Override
    public void showLoadingBar(String msg) {

    }

    /**
     * Both overloads open the details screen and tell the calendar that a details activity was
     * opened. This one passes the whole request; the other passes only the id from a notification.
     */
    @Override public void startProviderJobDetails(Request request) {
        Intent intent = new Intent(getActivity(), ProviderJobDetailsActivity.class);
        intent.putExtra("request", request);
        startActivity(intent);
        sessionsCalendarFragment.setOpenedDetailActivity(true);
    }

    @Override public void startProviderJobDetails(int id) {
        Intent intent = new Intent(getActivity(), ProviderJobDetailsActivity.class);
        intent.putExtra("id_from_notification", id);
        startActivity(intent);
        sessionsCalendarFragment.setOpenedDetailActivity(true);
    }

    @Override
    public void startJobDetailsActivity(Request request) {

    }
}
