/*
 * Shows request items as clustered markers on a Google map, keeping only those that match the
 * skills selected in SessionManager, and tracks the device location so the camera can be centred
 * on it. onCreate seeds the current location from stored coordinates and starts the permission
 * check. onCreateView starts the map asynchronously, and onMapReady builds the ClusterManager that
 * addRequestsToMap later fills from setRequests. setRequests keeps the unfiltered list so
 * updateSortAndFilterOptions can refilter it, and redraws only when the filtered set changes or
 * nothing has been drawn yet. Once the GoogleApiClient connects, the camera may be centred and
 * periodic fused location updates start; they are removed in onDestroy.
 */
package com.velvotia.serveturelibrary.provider.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.FragmentCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.targetLocation.StratusTargetLocation;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.TouchableWrapper;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AvailableSessionsMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ClusterManager.OnClusterClickListener<AvailableListItem>,
        ClusterManager.OnClusterItemClickListener<AvailableListItem>,
        FragmentCompat.OnRequestPermissionsResultCallback,
        ViewUtil.DialogChoiceListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 3321;

    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    private GoogleMap mGoogleMap;
    private ClusterManager<AvailableListItem> mClusterManager;
    /**
     * Skill-filtered list that is currently drawn on the map; it stays null until setRequests
     * runs.
     */
    private List<AvailableListItem> mRequestList;
    private boolean mRequestingLocationUpdates = false;
    /**
     * Set only by the permission checks and by the permission result; every location call still
     * rechecks the system permission after reading it.
     */
    private boolean permissionGranted = false;
    /**
     * Stays false until addRequestsToMap runs with a ready map, so setRequests still redraws an
     * unchanged list that arrived before the map existed.
     */
    private boolean mPoisAddedToMap = false;
    /**
     * Set in onMapReady; showAllMarkers and blockMap leave the camera and zoom untouched until
     * then.
     */
    private boolean isMapReady = false;
    private ImageButton ibCurrentLocation;
    private ImageButton ibAllPoi;
    private View mOriginalContentView;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Root returned by onCreateView around the inflated layout; addRequestsToMap asks it whether
     * the user has touched the map yet.
     */
    private TouchableWrapper mTouchView;
    private MapView mapView;
    private ClusterClickCallbackInterface screen;
    private LocationCallback mLocationCallback;
    /**
     * The list as last passed to the public setRequests, kept so the skill filter can be reapplied
     * without reloading the data.
     */
    private List<AvailableListItem> mUnfilteredRequestList;

    /**
     * Must be set before the user taps a marker or cluster, because both click handlers call
     * screen without a null check.
     */
    public void setScreen(ClusterClickCallbackInterface screen) {
        this.screen = screen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext());
        // Reads the last coordinates kept by DataManager, so moveToCurrentLocation has a target
        // before any fresh fix arrives.
        LatLng loc = new LatLng(
                DataManager.doubleValueWithKey("lastLat"),
                DataManager.doubleValueWithKey("lastLon"));
        mCurrentLocation = new Location("");
        mCurrentLocation.setLatitude(loc.latitude);
        mCurrentLocation.setLongitude(loc.longitude);
        Log.d("AvailableSessionsMap", mCurrentLocation.toString());
        // Runs in onCreate; if the activity is not attached yet, checkLocationPermission returns
        // at once and permissionGranted stays false.
        checkLocationPermission();
    }

    /**
     * Shows an explanation dialog first and asks for fine location only from its OK button.
     * When fine location is already granted, only permissionGranted is set.
     */
    private void checkLocationPermissionAPI30(int backgroundLocationRequestCode) {
        if (getActivity() == null) return;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("");
            alert.setMessage(LanguageManager.getInstance().getString("alert_no_location_service_turn_on"));
            // Permission is requested only from OK; closing the dialog any other way leaves
            // permissionGranted false and sends no request.
            alert.setPositiveButton(LanguageManager.getInstance().getString("general_ok"), (dialog, which) -> {
                dialog.dismiss();
                // The fragment's own requestPermissions is used, so the answer arrives in this
                // fragment's onRequestPermissionsResult with the given code.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        backgroundLocationRequestCode);
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else {
            permissionGranted = true;
        }
    }

    private void checkLocationPermission() {
        if (getActivity() == null) {
            return;
        }
        // On Android 11 (API 30) and later, the dialog path checks fine location only; older
        // versions count either fine or coarse location as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            checkLocationPermissionAPI30(MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // if permission for location was denied once, don't ask again
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Both rationale flags are false on the first request, so the system dialog is
                    // shown here and requests fine and coarse together.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                } else {
                    // Otherwise the rationale dialog is shown; its OK leads to onOkClicked, which
                    // opens this app's settings page.
                    ViewUtil.showPermissionRationale(getActivity(),
                            this,
                            "In order to offer you jobs based on your location please give the app the permission to use location services.");
                }
            } else {
                //Permission is granted
                permissionGranted = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // Inflated with a null parent because the layout is placed inside mTouchView below rather
        // than attached to container.
        mOriginalContentView = inflater.inflate(R.layout.available_map, null);
        ibCurrentLocation = mOriginalContentView.findViewById(R.id.ibCurrentLocation);
        ibAllPoi = mOriginalContentView.findViewById(R.id.ibAllPois);

        mapView = mOriginalContentView.findViewById(R.id.mapView);
        // MapView needs the lifecycle forwarded by hand; calling onResume here makes it draw at
        // once, and onResume, onPause and onDestroy below keep forwarding.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // onMapReady arrives later; until then mGoogleMap is null, so addRequestsToMap draws
        // nothing and moveToCurrentLocation does nothing.
        mapView.getMapAsync(this);

        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);

        ibCurrentLocation.setOnClickListener(view -> moveToCurrentLocation());
        ibAllPoi.setOnClickListener(view -> showAllMarkers());
        // The wrapper becomes the fragment's root so it sees touches on the whole layout.
        return mTouchView;
    }

    @Override
    public View getView() {
        // Returns the inflated layout rather than the wrapper that onCreateView returned, so
        // callers of getView work with the inner layout.
        return mOriginalContentView;
    }

    public void hideView() {
        // Both views get the same result, GONE when the config hides addresses and VISIBLE
        // otherwise; call this only after onCreateView has set both fields.
        mOriginalContentView.setVisibility(DataManager.configInfo.isHideAddress() ? View.GONE : View.VISIBLE);
        mTouchView.setVisibility(!DataManager.configInfo.isHideAddress() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The client is used for its connection callbacks; location fixes themselves come from
        // fusedLocationClient.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // onConnected or onConnectionFailed follows asynchronously after this call.
        mGoogleApiClient.connect();
    }

    /**
     * The suppression covers setMyLocationEnabled, which runs only after the explicit permission
     * check inside.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;
        isMapReady = true;

        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

        if (permissionGranted) {
            // permissionGranted is not enough on its own; the system permission is checked again
            // before the my-location layer is turned on.
            if (getContext() == null ||
                    (ActivityCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
            mGoogleMap.setMyLocationEnabled(true);
        }

        // The built-in button is hidden because ibCurrentLocation performs the same camera move.
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // The renderer and listeners must be set before items are added, so clicks and icons apply
        // from the first cluster() call.
        mClusterManager = new ClusterManager<>(getContext(), mGoogleMap);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);

        // To customize icon shown on map
        mClusterManager.setRenderer(new CustomRenderer<AvailableListItem>(getActivity(), mGoogleMap, mClusterManager));

        // These two hand-offs let ClusterManager regroup markers when the camera stops and route
        // marker taps to onClusterClick or onClusterItemClick.
        mGoogleMap.setOnCameraIdleListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
    }

    /**
     * Rebuilds the markers from mRequestList, skipping items whose position is null. The camera is
     * fitted to all markers only while the user has not yet touched the map, so later refreshes
     * keep the user's view.
     */
    private void addRequestsToMap() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            mClusterManager.clearItems();

            mGoogleMap.clear();
            if ( mRequestList != null) {
                for (AvailableListItem rr : mRequestList) {
                    if (rr.getPosition() != null) {
                        mClusterManager.addItem(rr);
                    }
                }
            }

            mClusterManager.cluster();

            if(!mTouchView.ismMapFirstTouched()) {
                if (mRequestList != null && !mRequestList.isEmpty()) {
                    showAllMarkers();
                }
            }

            mPoisAddedToMap = true;
        }
    }

    /**
     * Compares without regard to order, using equal sizes plus containsAll both ways. [A,B]
     * against [B,A] gives true; [A,A,B] against [A,B,B] also gives true, because counts of
     * duplicates are not compared.
     */
    public boolean isTwoArrayListsWithSameValues(List<AvailableListItem> list1, List<AvailableListItem> list2) {
        if (list1 == null && list2 == null) return true; // Both null
        if (list1 == null || list2 == null) return false;
        if (list1.size() != list2.size()) {
            return false;
        }
        if (list1.containsAll(list2) && list2.containsAll(list1)) {
            return true;
        }
        return false;
    }

    /**
     * Treats the list as fresh input: it becomes the unfiltered source and the current skill
     * filter is applied.
     */
    public void setRequests(List<AvailableListItem> requestList) {
        setRequests(requestList, true);
    }

    /**
     * With resetFilters false, requestList is taken as already filtered, and the stored unfiltered
     * source is left as it is.
     */
    private void setRequests(List<AvailableListItem> requestList, boolean resetFilters) {
        if(resetFilters) {
            mUnfilteredRequestList = requestList;
            requestList = filterRequests(requestList);
        }

        // Redraws when the contents differ or nothing has been drawn yet; the same three items in
        // a new order keep the current markers.
        if (!isTwoArrayListsWithSameValues(mRequestList, requestList) || !mPoisAddedToMap) {
            mRequestList = requestList;
            addRequestsToMap();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (getContext() == null) {
            return;
        }
        if (permissionGranted) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The listener runs later, tied to the activity's lifecycle; a null fix keeps the
            // previous mCurrentLocation.
            fusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
                if (location != null) {
                    mCurrentLocation = location;
                }
            });
        }

        // Centres on the user only when there are no requests to show; otherwise addRequestsToMap
        // frames the markers instead.
        if (mRequestList == null) {
            moveToCurrentLocation();
        } else if (mRequestList.size() == 0){
            moveToCurrentLocation();
        }

        if (!mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    private void populateWithTestPois() {
        for (int i = 0; i < 10; i++) {
            double offset = i / 100.0;
            Request rr = new Request();
            StratusLocation loc = new StratusLocation();

            loc.setLatitude(mCurrentLocation.getLatitude() + offset);
            loc.setLongitude(mCurrentLocation.getLongitude() + offset);

            rr.setTargetLocation(new StratusTargetLocation(loc, null));

            mClusterManager.addItem(rr);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs the event; nothing here reconnects the client.
        Log.e(getTag(), "Available maps connection suspended");

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(getTag(), "Available maps connection failed");
    }

    /**
     * Asks for high-accuracy updates every 300000 ms (five minutes); each result replaces
     * mCurrentLocation but does not move the camera.
     */
    private void startLocationUpdates() {
        if (getContext() == null) {
            return;
        }
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(300000); // interval in milliseconds

        if (permissionGranted) {
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            fusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
                if (location != null) {
                    mCurrentLocation = location;
                }
            });
            // The callback is created once and reused, so onDestroy removes the same instance that
            // was registered.
            if (mLocationCallback == null) {
                mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        mCurrentLocation = locationResult.getLastLocation();
                    }
                };
            }
            // A null Looper delivers callbacks on the calling thread's looper, which here is the
            // main thread of the fragment callbacks.
            fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
        }
    }

    /**
     * Centres at zoom level 12; it does nothing while the map or the location is missing.
     */
    private void moveToCurrentLocation() {
        if (mCurrentLocation != null && mGoogleMap != null) {
            LatLng currentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(currentLatLng, 12);
            mGoogleMap.animateCamera(update);
        }
    }

    /**
     * Fits the camera to every request location with 50 dp padding; on a screen with density 3.0,
     * 50 dp becomes 150 px. When addresses are hidden, zoom is then locked by blockMap.
     */
    private void showAllMarkers() {
        if (mRequestList != null && mRequestList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (AvailableListItem rr : mRequestList) {
                builder.include(rr.getRequest().getRequestLocation());
            }
            LatLngBounds bounds = builder.build();

            int passPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

            // The overload that takes width and height also works before the map view has been
            // laid out; the full screen size is used as that area.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            //noinspection SuspiciousNameCombination
            int height = size.y;

            if (isMapReady) {

                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, passPx);
                mGoogleMap.animateCamera(update);

                if(DataManager.configInfo.isHideAddress() || DataManager.configInfo.isSuperHideAddress()) {
                    blockMap();
                }
            }
        }
    }

    /**
     * Limits zoom to levels 8 through 9 and turns off zoom gestures; nothing in this class lifts
     * these limits again.
     */
    public void blockMap() {
        if (isMapReady) {
            mGoogleMap.setMinZoomPreference(8f);
            mGoogleMap.setMaxZoomPreference(9f);
            mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);
        }
    }

    private void showAllMarkersAndUser() {
        if (mRequestList != null && mRequestList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (AvailableListItem rr : mRequestList) {
                builder.include(rr.getRequest().getRequestLocation());
            }
            if (mCurrentLocation != null && mGoogleMap != null) {
                builder.include(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
            }

            LatLngBounds bounds = builder.build();
            int passPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            //noinspection SuspiciousNameCombination
            int height = size.y;

            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, passPx);
            mGoogleMap.animateCamera(update);
        }
    }

    @Override
    public boolean onClusterClick(Cluster<AvailableListItem> cluster) {
        // Passes every item of the tapped cluster to the screen callback.
        screen.showClusteredRequests((List<AvailableListItem>) cluster.getItems());

        return false;
    }

    @Override
    public boolean onClusterItemClick(AvailableListItem rr) {
        // Passes the single tapped item to the screen callback for its detail view.
        screen.showRequestDetails(rr);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps MapView in step with the fragment lifecycle, as started in onCreateView.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the five-minute updates and disconnects the client before the MapView is
        // destroyed.
        if (mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mapView.onDestroy();
    }

    @Override
    public void onOkClicked() {
        // Handles the rationale dialog's OK by opening this app's system settings page, where
        // location can be granted by hand.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onCancelClicked() {
        //Canceled for permission check
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case (MY_PERMISSIONS_REQUEST_LOCATION):
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    // Turns on the my-location layer and starts updates without waiting for the
                    // next lifecycle step.
                    setFullFunctionalityOfMap();
                } else {
                    permissionGranted = false;
                }
                return;
        }
    }

    @SuppressLint("MissingPermission")
    private void setFullFunctionalityOfMap() {
        //Enables the map
        if (mGoogleMap != null && mGoogleApiClient != null) {
            if (getContext() == null || (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
            mGoogleMap.setMyLocationEnabled(true);
            fusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
                if (location != null) {
                    mCurrentLocation = location;
                }
            });
        }
        startLocationUpdates();
    }

    public void updateSortAndFilterOptions() {
        // Reapplies the current skill selection to the stored unfiltered list, passing false so
        // that list stays the source.
        List<AvailableListItem> filteredRequests = filterRequests(mUnfilteredRequestList);
        setRequests(filteredRequests, false);
     }

    /**
     * Null or empty input is returned as it is. Otherwise a new list keeps each item that passes
     * isRequestUnfilteredBySkill, in the original order.
     */
    private List<AvailableListItem> filterRequests(List<AvailableListItem> requestList) {
        if(requestList == null || requestList.isEmpty()) {
            return requestList;
        }

        List<ListChoice> unfilteredSkills = SessionManager.getInstance().getSelectedSkills();

        List<AvailableListItem> filteredRequests = new ArrayList<>() ;
        for(AvailableListItem availableListItem: requestList) {
            if(isRequestUnfilteredBySkill(unfilteredSkills, availableListItem)) {
                filteredRequests.add(availableListItem);
            }
        }
        return filteredRequests;
    }

    public Location getmCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Items without a request or action attributes are dropped, and those with no skill values are
     * kept. Otherwise only the first skill value counts: skills [X, Y] with only Y selected gives
     * false.
     */
    private boolean isRequestUnfilteredBySkill(List<ListChoice> unfilteredSkills, AvailableListItem requestToCheckInList) {
        if(requestToCheckInList == null || requestToCheckInList.getRequest() == null
                || requestToCheckInList.getRequest().getActionAttributes() == null) {
            return false;
        }

        Request request = requestToCheckInList.getRequest();
        List<ListChoice> mainCriteriaList = request.getActionAttributes().
                getSkillAttribute().getValueList();
        if(mainCriteriaList == null || mainCriteriaList.isEmpty()
                || unfilteredSkills.contains(mainCriteriaList.get(0))) {
            return true;
        }
        return false;
    }

    /**
     * Receiver for map taps; the fragment holds it through setScreen.
     */
    public interface ClusterClickCallbackInterface {
        void showClusteredRequests(List<AvailableListItem> clusteredRequests);
        void showRequestDetails(AvailableListItem request);
    }

    /**
     * Draws every group of two or more items as a cluster and every single item with the poi icon.
     */
    class CustomRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

        public CustomRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
            //Start clustering if at least 2 items overlap
            return cluster.getSize() > 1;
        }

        @Override
        protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
            // Sets the same drawable for every single item before its marker is added.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi));
        }
    }
}
