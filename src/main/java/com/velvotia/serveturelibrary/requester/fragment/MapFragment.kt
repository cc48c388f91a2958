/*
 * Shows a Google map with a fixed center indicator and a my-location button, follows the device
 * position and works out what lies under the map center after each camera change. The host must
 * implement IMapScreen; onActivityCreated builds and connects the Play services client, then
 * requests the map. goToCurrentLocation needs both the map (from onMapReady) and a location fix
 * (from onConnected), so it runs from both and only the later call gets through its guard. Once it
 * has run, each camera change calls onNavigateToLocation, which either picks a StratusLocation
 * zone or starts a PlaceDetailsTask whose geocoded Address goes back to the host.
 * MapGestureListener callbacks turn pinch and drag gestures into direct camera moves.
 */
package com.velvotia.serveturelibrary.requester.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.PorterDuff
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.Builder
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.requester.view.IMapScreen
import com.velvotia.serveturelibrary.util.MapGestureListener
import com.velvotia.serveturelibrary.view.UserLocationIndicator

import java.io.IOException
import java.util.Locale

/**
 * onAttach throws unless the hosting context implements IMapScreen, so every host activity must
 * implement it.
 */
class MapFragment : SupportMapFragment(), OnMapReadyCallback, ConnectionCallbacks, OnConnectionFailedListener,
    MapGestureListener {

    /**
     * Assigned in onActivityCreated only when a context is present; onConnected reads it.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Built once in onActivityCreated; onStart and onStop unwrap it, so they rely on it existing
     * by then.
     */
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Null until onMapReady; the scale and pan handlers unwrap it without a check and assume the
     * map is ready.
     */
    private var mGoogleMap: GoogleMap? = null

    /**
     * Set from the first non-null lastLocation result; once it is set, onConnected does not query
     * again.
     */
    private var currentLocation: Location? = null

    /**
     * Each entry's radius, in meters, marks a zone; a camera target inside a zone selects it
     * instead of geocoding.
     */
    private var locations: List<StratusLocation>? = null
    /**
     * The zone containing the latest camera target, or null when the target is outside every zone
     * or no zones exist.
     */
    var targetLocation: StratusLocation? = null
        private set
    /**
     * Written asynchronously by PlaceDetailsTask; cleared when a zone matches, so at most one of
     * this and targetLocation describes the target.
     */
    var locationTargetAddress: Address? = null
        private set

    private var userLocationIndicator: UserLocationIndicator? = null

    /**
     * Scale factor at the last applied zoom step; reset to 1 at each gesture start.
     */
    private var lastScale = 1.0f
    private var zoomOriginal = 15.5f
    private var geocoder: Geocoder? = null
    private var placeDetailsTask: PlaceDetailsTask? = null

    /**
     * Map view center in the view's own coordinates, set in onMapReady; stays (0, 0) until then,
     * and onPanEvent offsets from it.
     */
    var center = Point()
    /**
     * Reused for every pan event instead of allocating a new Point.
     */
    private var newCenterPoint = Point()
    /**
     * Previous finger position in a drag; null between drags, so the first event of a drag only
     * records a position.
     */
    private var lastTouchPoint: Point? = null

    private var locationIcon: BitmapDescriptor? = null
    private var iMapScreen: IMapScreen? = null

    /**
     * Unlike center, this adds the view's x and y offsets, so it is in the parent's coordinates: a
     * 400x800 view at (0, 100) gives (200, 500).
     */
    private val centerPointOfMap: Point
        get() {
            val mid = Point()
            mid.set(requireView().x.toInt() + requireView().width / 2,
                requireView().y.toInt() + requireView().height / 2)
            return mid
        }

    /**
     * Wraps the map view in a FrameLayout and stacks the centered indicator, the bottom-right
     * location button and an optional debug view on top of it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = FrameLayout(inflater.context)
        layout.addView(super.onCreateView(inflater, container, savedInstanceState))
        val locationLabel = resources.getString(R.string.map_set_location)
        userLocationIndicator = UserLocationIndicator(inflater.context, locationLabel)
        // Tapping the indicator asks the host to submit; it does nothing after onDetach has
        // cleared iMapScreen.
        userLocationIndicator?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (iMapScreen != null) {
                    iMapScreen!!.onSubmitCalled()
                }
            }
        })
        val frameParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        frameParams.gravity = Gravity.CENTER
        layout.addView(userLocationIndicator, frameParams)

        val locationButton = ImageView(inflater.context)
        locationButton.isClickable = true
        locationButton.setOnClickListener { moveToUserLocation() }
        locationButton.setBackgroundResource(R.drawable.my_location_button_background)
        val drawable = resources.getDrawable(R.drawable.ic_gps_fixed_black_24dp)
        drawable.setColorFilter(resources.getColor(R.color.request_details_icon_color), PorterDuff.Mode.SRC_IN)
        locationButton.setImageDrawable(drawable)
        val density = resources.displayMetrics.density
        // Padding of 5dp in pixels; at density 2.0 that is 10 px.
        val auto = (5 * density).toInt()
        locationButton.setPadding(auto, auto, auto, auto)
        val gpsFrameLayoutParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        gpsFrameLayoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
        // The 15dp margin is reused for the location button and the debug view.
        val scaled = (15 * density).toInt()
        gpsFrameLayoutParams.setMargins(0, 0, scaled, scaled)

        layout.addView(locationButton, gpsFrameLayoutParams)

        val debuggingTextView = getDebuggingTextView(inflater.context)
        if (debuggingTextView != null) {
            val debugParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            debugParams.gravity = Gravity.BOTTOM or Gravity.LEFT
            debugParams.setMargins(scaled, 0, 0, scaled)
            layout.addView(debuggingTextView)
        }

        newCenterPoint = Point()
        return layout
    }

    /**
     * Animates rather than jumping; without both a fix and a map the button tap is ignored.
     */
    private fun moveToUserLocation() {
        if (currentLocation != null && mGoogleMap != null) {
            val latLng = LatLng(currentLocation!!.latitude, currentLocation!!.longitude)
            if (mGoogleMap != null) {
                mGoogleMap!!.animateCamera(CameraUpdateFactory.newLatLng(latLng))
            }
        }
    }

    /**
     * Steps run in this order: location client, API client and connect, map request, geocoder in
     * the default locale. onConnected and onMapReady may then arrive in either order.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (context != null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context!!)
        }
        buildGoogleApiClient()
        googleApiClient!!.connect()
        getMapAsync(this)
        geocoder = Geocoder(activity!!, Locale.getDefault())
    }

    /**
     * Builds the 24dp pin icon, turns off the map's own location layer and controls, and then
     * tries to center on the user.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap

        //get pin as bitmap
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.hospital_icon)
        //resize pin bitmap
        val density = resources.displayMetrics.density
        // At density 3.0 this is 72 px square.
        val sizeInPixels = (24 * density).toInt()
        val resizedBitmap = Bitmap.createScaledBitmap(bitmap, sizeInPixels, sizeInPixels, false)

        //create location icon
        locationIcon = BitmapDescriptorFactory.fromBitmap(resizedBitmap)


        // The my-location setter is called only once fine location permission has been granted.
        if (context != null && ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mGoogleMap != null) {
                mGoogleMap!!.isMyLocationEnabled = false
            }
        }


        // The built-in location button is hidden because this fragment adds its own.
        if (mGoogleMap != null) {
            if (mGoogleMap!!.uiSettings != null) {
                mGoogleMap!!.uiSettings.isMyLocationButtonEnabled = false
            }
        }
        if (mGoogleMap != null) {
            if (mGoogleMap!!.uiSettings != null) {
                mGoogleMap!!.uiSettings.isMapToolbarEnabled = false
            }
        }
        if (mGoogleMap != null) {
            if (mGoogleMap!!.uiSettings != null) {
                mGoogleMap!!.uiSettings.isCompassEnabled = false
            }
        }
        if (mGoogleMap != null) {
            if (mGoogleMap!!.uiSettings != null) {
                // With rotate gestures off, gestures do not change the camera bearing.
                mGoogleMap!!.uiSettings.isRotateGesturesEnabled = false
            }
        }

        // Centers now if onConnected already stored a fix; otherwise the location callback does it
        // later.
        goToCurrentLocation()
        // Read once from the view size at this point and not updated if the view is resized later.
        center = Point(requireView().width / 2, requireView().height / 2)
        // Frees the decoded source bitmap once the icon has been built.
        bitmap.recycle()
    }

    /**
     * Registers this fragment for both connection callbacks and adds the location API;
     * synchronized on the fragment instance.
     */
    @Synchronized
    private fun buildGoogleApiClient() {
        googleApiClient = Builder(requireActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(
            LocationServices.API).build()
    }

    /**
     * Together with onStop this keeps the client connected only while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        googleApiClient!!.connect()
    }

    override fun onStop() {
        googleApiClient!!.disconnect()
        super.onStop()
    }

    /**
     * Asks for the cached fix only when fine location is granted and none is stored; a null result
     * means no cached fix, and the camera stays where it is.
     */
    override fun onConnected(bundle: Bundle?) {
        Log.d(TAG, "connection")
        if (context != null && ContextCompat.checkSelfPermission(context!!,
                                                                 Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (currentLocation == null) {
                fusedLocationClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location?> {
                    override fun onSuccess(location: Location?) {
                        if (location != null) {
                            currentLocation = location
                            goToCurrentLocation()
                        }
                    }
                })
            }
        }
    }

    /**
     * Only logged; no reconnect is attempted.
     */
    override fun onConnectionSuspended(cause: Int) {
        Log.d(TAG, "connection suspended ")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d(TAG, "connection failed ")
    }

    /**
     * Runs on each camera change with the camera target. The first zone in list order whose radius
     * covers the target wins: with radius 100 and distance 80 it matches. Otherwise a fresh
     * geocode starts, replacing any pending one.
     */
    private fun onNavigateToLocation(position: LatLng) {
        if (locations != null) {
            // distanceBetween writes the distance in meters to index 0 and bearings to 1 and 2, so
            // it needs three slots.
            val distanceMeters = FloatArray(3)
            for (location in locations!!) {
                Location.distanceBetween(
                    location.latitude,
                    location.longitude,
                    position.latitude,
                    position.longitude,
                    distanceMeters
                )
                if (distanceMeters[0] <= location.radius) {
                    // Cancelling stops onPostExecute of the stale task, so an old address cannot
                    // overwrite the zone choice.
                    placeDetailsTask?.cancel(true)
                    locationTargetAddress = null
                    targetLocation = location
                    return
                }
            }
        }
        targetLocation = null
        if (placeDetailsTask != null) {
            placeDetailsTask!!.cancel(true)
        }
        placeDetailsTask = PlaceDetailsTask()
        placeDetailsTask!!.execute(position.latitude, position.longitude)
    }


    /**
     * Jumps without animation to zoom 15, then installs the camera listener. Address lookups
     * therefore begin only after the first centering, and each call replaces the listener.
     */
    private fun goToCurrentLocation() {
        if (mGoogleMap != null && currentLocation != null) {
            val latLng =
                LatLng(currentLocation!!.latitude, currentLocation!!.longitude)
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
            mGoogleMap!!.setOnCameraChangeListener(object : GoogleMap.OnCameraChangeListener {
                override fun onCameraChange(position: CameraPosition) {
                    onNavigateToLocation(position.target)
                }
            })
        }
    }

    /**
     * Returning false makes the detector keep accumulating, so scaleFactor is measured from the
     * gesture start. From 1.0 to 1.05, scale is -0.05 and the zoom rises by 0.2. Changes of 0.02
     * or less are ignored as jitter.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scale = lastScale - detector.scaleFactor
        if (scale > 0.02f || scale < -0.02f) {
            lastScale = detector.scaleFactor
            if (mGoogleMap != null) {
                mGoogleMap!!.moveCamera(CameraUpdateFactory.zoomBy(-4 * scale))
            }
        }
        return false
    }

    /**
     * Turns off map scrolling during a pinch so panning does not fight the zoom; returning true
     * starts the gesture.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        lastScale = 1f
        zoomOriginal = mGoogleMap!!.cameraPosition.zoom
        mGoogleMap!!.uiSettings.isScrollGesturesEnabled = false
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        mGoogleMap!!.uiSettings.isScrollGesturesEnabled = true
    }

    /**
     * Drags the map by hand: the finger's movement, scaled by 1.25, shifts the projected center.
     * Moving from x=300 to x=260 gives diffX=50, so the new target is 50 px right of center and
     * the content follows the finger left.
     */
    override fun onPanEvent(motionEvent: MotionEvent) {
        if (motionEvent.action == MotionEvent.ACTION_CANCEL || motionEvent.action == MotionEvent.ACTION_UP) {
            lastTouchPoint = null
        } else if (lastTouchPoint == null) {
            lastTouchPoint = Point(motionEvent.x.toInt(), motionEvent.y.toInt())
        } else {
            val diffX = ((lastTouchPoint!!.x - motionEvent.x) * 1.25).toInt()
            val diffY = ((lastTouchPoint!!.y - motionEvent.y) * 1.25).toInt()
            // Indexed assignment calls Point.set(x, y).
            newCenterPoint[center.x + diffX] = center.y + diffY
            val latLng = mGoogleMap!!.projection.fromScreenLocation(newCenterPoint)
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            // Stores the current position so the next event moves only by the new delta.
            lastTouchPoint!![motionEvent.x.toInt()] = motionEvent.y.toInt()
        }
    }

    /**
     * Moves instantly; it does nothing before onMapReady, and it fires the camera listener if one
     * is installed.
     */
    fun goToNewLatLng(latLng: LatLng) {
        if (mGoogleMap != null) {
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IMapScreen) {
            iMapScreen = context
        } else {
            throw RuntimeException("$context" + "must implement IMapScreen")
        }
    }

    /**
     * Clearing the host stops clicks and geocode results from reaching a detached activity.
     */
    override fun onDetach() {
        iMapScreen = null
        super.onDetach()
    }

    private fun getDebuggingTextView(context: Context): TextView? {
        return null
    }

    /**
     * Reverse geocodes one coordinate pair off the main thread; execute must pass latitude then
     * longitude. Being inner, it uses the fragment's geocoder and address field.
     */
    inner class PlaceDetailsTask : AsyncTask<Double?, Int, Address?>() {
        /**
         * Each task takes the next value of the shared counter, starting at 1.
         */
        private val requestNumber: Int

        override fun doInBackground(vararg params: Double?): Address? {
            try {
                val addresses: List<Address> = geocoder!!.getFromLocation(
                    params[0]!!, params[1]!!,  /*lat,lng*/
                    1
                )
                // Only a single result counts; no results or an IOException give null.
                if (addresses.size == 1) {
                    return addresses[0]
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Runs on the main thread; a null result clears the stored address but does not notify the
         * host.
         */
        override fun onPostExecute(address: Address?) {
            super.onPostExecute(address)
            locationTargetAddress = address
            if (address != null) {
                if (iMapScreen != null) {
                    iMapScreen!!.onNewAddressResolved(address)
                }
            }
        }

        init {
            addressRequestNumber++
            requestNumber = addressRequestNumber
        }
    }

    companion object {
        /**
         * Kept in the companion, so the count is shared by all fragment instances.
         */
        private var addressRequestNumber = 0
        private val TAG = MapFragment::class.java.simpleName
    }
}
