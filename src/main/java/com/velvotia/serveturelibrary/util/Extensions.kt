/*
 * Extension helpers that put possibly missing data onto Android views and run reverse geocoding
 * off the UI thread. Null or empty inputs fall back to a placeholder image or "-" text, and minute
 * totals are split into hours plus a zero-padded minute part.
 */
package com.velvotia.serveturelibrary.util

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.location.Address
import android.location.Geocoder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.velvotia.serveturelibrary.R
import com.squareup.picasso.Picasso
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.joda.time.format.DateTimeFormat
import java.io.IOException
import java.util.Locale

fun ImageView.loadUrl(url: String?, @DrawableRes placeholderId : Int = R.drawable.general_img_placeholder) {
    // Null and empty URLs skip Picasso and set the placeholder directly; otherwise the placeholder
    // shows until the download finishes.
    if (url != null && url.isNotEmpty()) {
        Picasso
            .get()
            .load(url)
            .placeholder(placeholderId)
            .into(this)
    } else {
        setImageResource(placeholderId)
    }
}

fun TextView.verifySetText (text : String?){
    if (text != null && text.isNotEmpty()){
        this.text = text
    } else {
        this.text = "-"
    }
}

fun TextView.formatHoursAndMinutes (totalMinutes : Int?) {
    if (totalMinutes != null) {
        // Minutes below 10 are zero-padded, then a bare "00" collapses to "0": 125 gives "2 hrs :
        // 05 mins" and 120 gives "2 hrs : 0 mins".
        var totalMinutesToString = (totalMinutes % 60).toString()
        if (totalMinutesToString.length == 1) {
            totalMinutesToString = "0" + totalMinutesToString
        }
        if (totalMinutesToString == "00") {
            totalMinutesToString = "0"
        }
        this.text = "${(totalMinutes / 60)} hrs : ${totalMinutesToString} mins"
    }
    else {
        this.text = "-"
    }
}

fun TextView.formatHoursAndMinutesShorter (totalMinutes : Int?) {
    if (totalMinutes != null) {
        // Unlike the other two formatters, "00" is kept here: 60 gives "1:00 hrs" and 125 gives
        // "2:05 hrs".
        var totalMinutesToString = (totalMinutes % 60).toString()
        if (totalMinutesToString.length == 1) {
            totalMinutesToString = "0" + totalMinutesToString
        }
        this.text = "${(totalMinutes / 60)}:${totalMinutesToString} hrs"
    }
    else {
        this.text = "-"
    }
}

fun TextView.formatBreakHoursAndMinutes (totalMinutes : Int?) {
    if (totalMinutes != null) {
        var totalMinutesToString = (totalMinutes % 60).toString()
        if (totalMinutesToString.length == 1) {
            totalMinutesToString = "0" + totalMinutesToString
        }
        // Same padding and "00" collapse as formatHoursAndMinutes: 125 gives "2h:05m" and 120
        // gives "2h:0m".
        if (totalMinutesToString == "00") {
            totalMinutesToString = "0"
        }
        this.text = "${(totalMinutes / 60)}h:${totalMinutesToString}m"
    }
    else {
        this.text = "-"
    }
}

fun TextView.formatDate (dateString : String, patternTo: String, patternFrom : String) {

    // Parsing uses patternFrom with an English locale so month and day names parse whatever the
    // device language; input not matching it makes Joda throw IllegalArgumentException. patternTo
    // comes first in the parameter list.
    this.text =
        DateTimeFormat.forPattern(patternFrom)
            .withLocale(Locale.ENGLISH)
            .parseDateTime(dateString)
            .toString(patternTo)
}

fun TextView.setTextColorRes(@ColorRes color: Int) = setTextColor(context.getColorCompat(color))

fun Context.getColorCompat(@ColorRes color: Int) = ContextCompat.getColor(this, color)

fun View.makeInVisible() {
    visibility = View.INVISIBLE
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun GradientDrawable.setCornerRadius(topLeft: Float = 0f, topRight: Float = 0f, bottomRight: Float = 0f, bottomLeft: Float = 0f) {
    // cornerRadii takes eight values, an x and y radius per corner in the order top-left,
    // top-right, bottom-right, bottom-left; repeating each radius keeps corners circular.
    cornerRadii = floatArrayOf(
        topLeft, topLeft,
        topRight, topRight,
        bottomRight, bottomRight,
        bottomLeft, bottomLeft
    )
}

fun Geocoder.getFromLocationAsync(latitude: Double, longitude: Double, maxResults : Int, onSuccess: (List<Address>) -> Unit, onFailed: () -> Unit ) {
    doAsync {
        // An IOException is turned into null, so network failures, null results and empty lists
        // all end in onFailed.
        val formattedAddress = try { getFromLocation(latitude, longitude, maxResults) } catch (e: IOException) { null }
        uiThread {
            // The geocoder may return null when no backend service is available
            if (formattedAddress.isNullOrEmpty()) {
                onFailed()
            }
            else {
                onSuccess(formattedAddress)
            }
        }

    }
}

/**
 * false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
 */
fun Boolean.asVisibility(): Int = if (this) View.VISIBLE else View.GONE
