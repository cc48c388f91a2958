/*
 * Lets the user pick a location on a map and returns it to the caller. Choosing a place in the
 * autocomplete search only moves the map fragment's camera to that place's coordinates. The stored
 * address changes when onNewAddressResolved delivers one, or when the clear button resets it. The
 * setter of selectedAddress mirrors each change into the search field and the details text.
 * Submitting or pressing back returns the current address, which may be null, as the "address"
 * extra with RESULT_OK.
 */
package com.velvotia.serveturelibrary.requester.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.location.Address
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.requester.fragment.MapFragment
import com.velvotia.serveturelibrary.requester.view.IMapScreen
import java.io.IOException

class MapActivity : AppCompatActivity(), IMapScreen {
    private var mapFragment: MapFragment? = null
    private var autocompleteFragment: AutocompleteSupportFragment? = null
    /**
     * The setter keeps the UI in step with the stored value. The search field shows only the
     * locality and the details view shows the first address line. A null value clears both views.
     */
    private var selectedAddress: Address? = null
        set(value) {
            autocompleteFragment?.setText(value?.run { locality })
            findViewById<TextView>(R.id.tv_address_details)?.text = value?.getAddressLine(0)
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.map_activity)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.title = getString(R.string.map_custom_location)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_navigate_before_white_24dp).apply {
            setColorFilter(resources.getColor(R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        mapFragment = supportFragmentManager.findFragmentById(R.id.main_request_map_fragment) as? MapFragment

        autocompleteFragment = supportFragmentManager.findFragmentById(R.id.place_autocomplete_fragment) as AutocompleteSupportFragment
        // LAT_LNG must be among the requested fields because the selection listener below unwraps
        // place.latLng with !!.
        autocompleteFragment?.setPlaceFields(listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS))

        autocompleteFragment?.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place) {
                try {
                    mapFragment?.run {
                        // Only the map moves here. The stored address is left unchanged until an
                        // address arrives through onNewAddressResolved.
                        goToNewLatLng(place.latLng!!)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun onError(status: Status) {

            }
        })

        // Clearing the search also drops the stored address, so a later submit returns a null
        // "address" extra.
        autocompleteFragment?.view?.findViewById<View>(R.id.places_autocomplete_clear_button)?.setOnClickListener {
            selectedAddress = null
        }
    }

    override fun onNewAddressResolved(address: Address) {
        selectedAddress = address
    }

    /**
     * Back is handled as a submit, so leaving this screen always finishes with RESULT_OK and the
     * current address.
     */
    override fun onBackPressed() {
        onSubmitCalled()
    }

    override fun onSubmitCalled() {
        val result = Intent()

        result.putExtra("address", selectedAddress)
        setResult(Activity.RESULT_OK, result)
        finish()
    }
}
