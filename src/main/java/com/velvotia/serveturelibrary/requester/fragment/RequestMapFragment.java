/*
 * Map fragment that shows a request location marker and markers for candidate interpreters, and
 * can poll the server for their live positions. Setters called before the map is ready only store
 * their values; onMapReady then replays the stored interpreters and request marker and moves the
 * camera. Tracking runs mStatusChecker on mHandler, which fetches provider locations every 15
 * seconds and replaces the interpreter list with the returned positions. It then frames the
 * request location and the last interpreter and tells the listener whether a live position was
 * available. The Handler is created in onActivityCreated, so tracking requested before then starts
 * there.
 */
package com.velvotia.serveturelibrary.requester.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.ProviderLocationResponse;
import com.velvotia.serveturelibrary.model.serverRequest.ProviderLocationObject;
import com.velvotia.serveturelibrary.model.targetLocation.ProviderLocation;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestMapFragment extends SupportMapFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    private GoogleMap mGoogleMap;
    /**
     * Null until set. A null argument to either setter keeps the current value.
     */
    private LatLng requestLocation;
    /**
     * Held only when showSingleInterpreter is called before the map exists; onMapReady shows it.
     */
    private Interpreter interpreterToShow;
    /**
     * Last list given to addPossibleInterpreters or built from a location response. Polling sends
     * requests only while this is non-null.
     */
    private List<Interpreter> interpreters;
    /**
     * When true at onActivityCreated, polling starts as soon as the Handler exists.
     */
    private boolean trackInterpreter = false;
    /**
     * Set in onAttach and cleared in onDetach. Location responses that arrive while it is null are
     * dropped.
     */
    private Context mContext;

    private Handler mHandler;

    private int mInterval = 15000; // 15 seconds
    /**
     * Set once the map has rendered. showRequestLocationAndInterpreter does nothing before then.
     */
    boolean isLoaded = false;

    BitmapDescriptor awaitingResponseBitmap, deniedResponseBitmap;

    /**
     * Told whether the last interpreter had a usable position each time the camera frames it.
     */
    LiveTrackWorkerAvailabilityChangeListener listener;

    public RequestMapFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buildGoogleApiClient();
        getMapAsync(this);
        mHandler = new Handler();
        // Covers a setTrackInterpreter(true) call made before the Handler existed, when
        // startProviderLocationUpdateTask could neither fetch nor reschedule.
        if (trackInterpreter) {
            mHandler.post(mStatusChecker);
        }
    }

    private synchronized void buildGoogleApiClient() {

    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        try {
            awaitingResponseBitmap =
                    BitmapDescriptorFactory.fromResource(R.drawable.activepoi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Polled positions are only drawn once loading completes. This first fetch covers tracking
        // that was enabled earlier, provided an interpreter has already been seen.
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                isLoaded = true;
                if (trackInterpreter && lastInterp != null) {
                    getProviderLocation();
                }
            }
        });

        // Replays values stored by setters that were called before the map was ready.
        if (interpreterToShow != null) {
            showSingleInterpreter(interpreterToShow);
        }

        if (interpreters != null) {
            addPossibleInterpreters(interpreters);
        }

        if (requestLocation != null) {
            setRequestLocationMarker();
        }

        // Only takes effect if showCurrentLocationStopCallingVelvotiaLocationAPI ran before the
        // map became ready. Without location permission it only moves to the request location.
        if (mShowCurrentLocation) {
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // no location permission, only move to the request location
                moveToRequestLocation();
                return;
            }
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Frames the request location and the device's position each time the position
                    // changes. The padding is 24 dp in pixels, for example 48 px at density 2.0.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    if (requestLocation != null) builder.include(requestLocation);
                    builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                    LatLngBounds bounds = builder.build();
                    int padding = (int) (24 * getResources().getDisplayMetrics().density);
                    Log.d(getClass().getSimpleName(), "animating camera to bounds");
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            });
        }

        // Runs after the location listener is set, so the camera starts on the request location
        // until the first location update reframes it.
        moveToRequestLocation();

    }

    /**
     * Shows the given interpreters on the map, or keeps them until the map is ready
     */
    public void addPossibleInterpreters(List<Interpreter> inputInterpreterList) {
        // Clearing removes every marker, including the request marker, which onMapReady and
        // showRequestLocationAndInterpreter add back afterwards. lastInterp ends up as the last
        // element; an empty list leaves it unchanged.
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            for (Interpreter interpreter : inputInterpreterList) {
                addPossibleInterpToMap(interpreter);
                lastInterp = interpreter;
            }
            this.interpreters = inputInterpreterList;
        } else {
            this.interpreters = inputInterpreterList;
        }
    }

    /**
     * Adds a marker for a single interpreter if it has a known location
     */
    private void addPossibleInterpToMap(Interpreter interpreter) {

        BitmapDescriptor bitmapDescriptor;

        // An interpreter without a position gets no marker. One whose latitude or longitude is
        // exactly 0 is also skipped.
        if (interpreter.getLatLng() != null) {
            // Has TL
            if (interpreter.getStatus() == 2) { // denied interp
                bitmapDescriptor = deniedResponseBitmap;
            } else { // show active allocation
                bitmapDescriptor = awaitingResponseBitmap;
            }

            if (interpreter.getLatLng().latitude != 0 && interpreter.getLatLng().longitude != 0) {
                mGoogleMap.addMarker(new MarkerOptions()
                        .icon(bitmapDescriptor)
                        .draggable(false)
                        .position(interpreter.getLatLng()));
            }
        }
    }

    private void setRequestLocationMarker() {
        if (mGoogleMap != null && requestLocation != null)
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(requestLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi))
            );
    }

    private Interpreter lastInterp;

    public void showSingleInterpreter(Interpreter interpreter) {
        // use this only when single interpreter view is needed

        if (mGoogleMap == null) {
            interpreterToShow = interpreter;

        } else {
            // Clearing drops all markers, so the request marker is added back before the
            // interpreter's marker.
            mGoogleMap.clear();
            setRequestLocationMarker();
            addPossibleInterpToMap(interpreter);
        }

    }

    /**
     * Sets a new request location, moves the camera to it and adds its marker.
     *
     * @param requestLocation new request location. If passed as null, the current one is kept
     */
    public void setRequestLocation(LatLng requestLocation) {
        // A null or equal location leaves the field as it is, but the camera still moves and the
        // marker is still added.
        if (requestLocation != null && !requestLocation.equals(this.requestLocation)) {

            this.requestLocation = requestLocation;
        }

        moveToRequestLocation();
        setRequestLocationMarker();

    }

    public void showRequestLocationAndInterpreter() {
        // Before the map has loaded this does nothing; onMapLoaded later starts a fetch whose
        // response calls back here.
        if (!isLoaded) {
            return;
        }

        // Redraws the stored list, which clears the map, so the request marker is added again
        // right after.
        addPossibleInterpreters(interpreters);
        setRequestLocationMarker();
        if (this.requestLocation == null) {
            return;
        }

        if (lastInterp != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(this.requestLocation);
            if (lastInterp.getLatLng() != null) builder.include(lastInterp.getLatLng());
            LatLngBounds bounds = builder.build();
            int padding = (int) (24 * getResources().getDisplayMetrics().density);
            Log.d(getClass().getSimpleName(), "animating camera to bounds");
            // A position counts as live unless it is missing or both coordinates are 0. If live,
            // the bounds frame both the request and the interpreter; otherwise the camera zooms to
            // level 15 on the request location.
            if ((lastInterp.getLatLng() != null) && !((lastInterp.getLatLng().latitude == 0) &&
                    (lastInterp.getLatLng().longitude == 0))) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                listener.workerLocationAvailabilityChanged(true);
            } else {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(this.requestLocation, 15));
                listener.workerLocationAvailabilityChanged(false);
            }

        } else {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(this.requestLocation, 15));
        }
    }

    /**
     * Sets a new request location and adds its marker. The camera only moves when the
     * location has changed.
     *
     * @param requestLocation new request location. If passed as null, the current one is kept
     */
    public void setRequestLocationWithoutMovingMap(LatLng requestLocation) {
        // Unlike setRequestLocation, this moves the camera only when a new, different location is
        // given.
        if (requestLocation != null && !requestLocation.equals(this.requestLocation)) {

            this.requestLocation = requestLocation;
            moveToRequestLocation();
        }
        setRequestLocationMarker();

    }

    public void moveToRequestLocation() {

        if (mGoogleMap != null && requestLocation != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(requestLocation, 15));
        }
    }

    public void setTrackInterpreter(boolean trackInterpreter) {
        this.trackInterpreter = trackInterpreter;
        if(trackInterpreter){
            startProviderLocationUpdateTask();
        } else {
            stopProviderLocationUpdate();
        }

    }

    /**
     * Each run fetches once and queues the next run mInterval ms later on mHandler. The finally
     * block queues it even if the fetch throws. removeCallbacks in stopProviderLocationUpdate ends
     * the chain, and if mHandler is null nothing runs or is queued.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
                if(mHandler != null) {
                    try {
                        getProviderLocation();
                    } finally {
                        // always reschedule, even if the update throws an exception
                        mHandler.postDelayed(mStatusChecker, mInterval);
                    }
                }
        }
    };


    public void getProviderLocation(){
        // Without a list of interpreters no request is sent.
        if(interpreters != null){

            ProviderLocationObject plo = new ProviderLocationObject();
            plo.setMarketPlace(Config.getInstance().getSelectedMarketplace().getID());

            // Each iteration overwrites the provider id, so the request carries the id of the last
            // interpreter in the list.
            for(Interpreter i  : interpreters) {
                plo.setProviderId(i.getInterpreterId());
            }

            Server.getInstance().getProviderLocations(UserAuth.getAuthToken(mContext), plo)
                    .enqueue(new Callback<ProviderLocationResponse>() {
                        @Override
                        public void onResponse(Call<ProviderLocationResponse> call, Response<ProviderLocationResponse> response) {
                            // Responses that arrive after onDetach are ignored because mContext is
                            // then null.
                            if(mContext != null) {
                                if (response.isSuccessful()) {
                                    ProviderLocationResponse providerLocationResponse = response.body();
                                    // The returned positions replace the stored list. The new
                                    // entries carry only an id and a position, and lastInterp
                                    // becomes the last one returned.
                                    List<Interpreter> interpreters = new ArrayList<>();
                                    if(providerLocationResponse != null && providerLocationResponse.getProviderLocationList() != null) {
                                        for (ProviderLocation providerLocation : providerLocationResponse.getProviderLocationList()) {
                                            Interpreter i = new Interpreter();
                                            i.setId(providerLocation.getProviderId());
                                            i.setLatLng(providerLocation.getLatLng());
                                            interpreters.add(i);
                                            lastInterp = i;
                                        }
                                        RequestMapFragment.this.interpreters = interpreters;
                                        showRequestLocationAndInterpreter();
                                    }
                                }
                            }
                        }

                        // Failures are ignored, and the next scheduled run tries again.
                        @Override
                        public void onFailure(Call<ProviderLocationResponse> call, Throwable t) {

                        }
                    });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling so that no more runs are queued after the fragment is destroyed.
        stopProviderLocationUpdate();
    }

    void startProviderLocationUpdateTask(){
        // Runs the first fetch at once on the calling thread instead of posting it to the Handler.
        mStatusChecker.run();
    }

    void stopProviderLocationUpdate(){
        if(mHandler != null){
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Set by showCurrentLocationStopCallingVelvotiaLocationAPI and never reset.
     */
    private boolean mShowCurrentLocation = false;

    public void showCurrentLocationStopCallingVelvotiaLocationAPI() {
        // Stops polling first, so server positions no longer move the camera.
        setTrackInterpreter(false);
        mShowCurrentLocation = true;
    }

    public void setWorkerTrackAvailabilityChangeListener(LiveTrackWorkerAvailabilityChangeListener listener){
        this.listener = listener;
    }

    /**
     * Receives true when the camera framed a live interpreter position, and false when it fell
     * back to the request location.
     */
    public interface LiveTrackWorkerAvailabilityChangeListener{
        void workerLocationAvailabilityChanged(boolean isWorkerAvailableForLiveTracking);
    }
}
