/*
 * A compound view that inflates the job summary layout once and keeps references to its texts,
 * icons and row holders. Callers then fill in and show or hide each part through small setters.
 * Every setter uses a safe call, so a view whose id is missing from the layout is silently
 * skipped. setShiftless combines several of these setters for a request that has no shifts.
 */
package com.velvotia.serveturelibrary.provider.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.util.LanguageManager

class ProviderJobGeneralDataView: RelativeLayout {

    private var jobNameText: TextView? = null

    private var addressIcon: ImageView? = null
    private var addressName: TextView? = null
    private var address: TextView? = null

    private var dateRangeIcon: ImageView? = null
    private var dateRangeText: TextView? = null

    private var timeRangeIcon: ImageView? = null
    private var availablePositions: TextView? = null
    private var timeRangeText: TextView? = null
    private var timeRangeHolder: View? = null

    private var payRateIcon: ImageView? = null
    private var payRateText: TextView? = null
    private var payRateHolder: View? = null

    private var shiftsText: TextView? = null
    private var hoursText: TextView? = null
    private var hoursContainer: RelativeLayout? = null
    private var contactButton: Button? = null

    /**
     * All three constructors run init, so the child layout exists whether the view is built in
     * code or inflated from XML.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // With a null root, the layout's own layout_* attributes are ignored, so addView gives the
        // child the view's full width.
        val view = LayoutInflater.from(context).inflate(R.layout.provider_job_general_data, null)
        // The fields are looked up in the inflated child, not in this view, so they all point into
        // the single child added at the end of init.
        jobNameText = view.findViewById(R.id.tv_job_name)
        availablePositions = view.findViewById(R.id.tv_job_available_positions)
        addressIcon = view.findViewById(R.id.provider_job_address_icon)
        addressName = view.findViewById(R.id.provider_job_address_name)
        address = view.findViewById(R.id.provider_job_address_address)
        dateRangeIcon = view.findViewById(R.id.iv_date_range)
        dateRangeText = view.findViewById(R.id.tv_date_range)
        timeRangeIcon = view.findViewById(R.id.iv_time_range)
        timeRangeText = view.findViewById(R.id.tv_time_range)
        timeRangeHolder = view.findViewById(R.id.rl_time_range_holder)
        payRateIcon = view.findViewById(R.id.iv_pay_rate)
        payRateText = view.findViewById(R.id.tv_pay_rate)
        payRateHolder = view.findViewById(R.id.rl_pay_rate_container)
        shiftsText = view.findViewById(R.id.tv_shifts)
        hoursContainer = view.findViewById(R.id.rl_hours_holder)
        hoursText = view.findViewById(R.id.tv_hours)
        contactButton = view.findViewById(R.id.provider_job_address_contact)
        // The button label comes from LanguageManager instead of the layout text. It is set once
        // here, and no method in this view sets it again.
        contactButton?.text = LanguageManager.getInstance().getString(R.string.contact_button)

        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Uses GONE, so only the address line collapses and takes no space, while the address name and
     * icon stay visible.
     */
    fun showAddress(show: Boolean) {
        address?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setAddressName(name: String?) { addressName?.text = name }

    fun setAddress(address: String?) { this.address?.text = address }

    fun setJobNameText(text: String?) { jobNameText?.text = text }

    /**
     * The job name gets a text color and the four icons get a tint through setColorFilter. All
     * other texts keep the colors from the layout.
     */
    fun setMainColor(color: Int) {
        jobNameText?.setTextColor(color)
        addressIcon?.setColorFilter(color)
        dateRangeIcon?.setColorFilter(color)
        timeRangeIcon?.setColorFilter(color)
        payRateIcon?.setColorFilter(color)
    }

    fun setDateRangeText(text: String?) { dateRangeText?.text = text }

    fun setTimeRangeText(text: String?) { timeRangeText?.text = text }

    fun setShiftsText(text: String?) { shiftsText?.text = text }

    fun setHoursText(text: String?) { hoursText?.text = text }

    /**
     * The Boolean visibility setters map true to VISIBLE and false to GONE. The ones taking an Int
     * apply the View constant as given, so only the contact button and available positions can be
     * made INVISIBLE.
     */
    fun setHoursVisibility(visible: Boolean) { hoursContainer?.visibility = if (visible) View.VISIBLE else View.GONE }

    /**
     * Unlike the other text setters, this one takes a non-null String.
     */
    fun setPayRateText(text: String) { payRateText?.text = text }

    fun setPayRateVisibility(visible: Boolean) { payRateHolder?.visibility = if (visible) View.VISIBLE else View.GONE }

    fun setTimeRangeVisibility(visible: Boolean) { timeRangeHolder?.visibility = if (visible) View.VISIBLE else View.GONE }

    fun setContactButtonClickListener(onClickListener: OnClickListener) { contactButton?.setOnClickListener(onClickListener) }

    fun setContactButtonVisibility(visibility: Int) { contactButton?.visibility = visibility }

    /**
     * The long-click listener goes on the address icon only.
     */
    fun setIconOnLongClickListener(onLongClickListener: OnLongClickListener) { addressIcon?.setOnLongClickListener(onLongClickListener) }

    fun setAvailablePositionsVisibility(visibility: Int) { availablePositions?.visibility = visibility }

    fun setAvailablePositionsText(text: String?) { availablePositions?.text = text }

    /**
     * Clears the shifts text to an empty string, collapses the time range and hours rows, and
     * shows the request's own date string as the date range. It does not make those rows visible
     * again, so reusing the view for a request with shifts needs setTimeRangeVisibility(true) and
     * setHoursVisibility(true).
     */
    fun setShiftless(request: Request) {
        setShiftsText("")
        setTimeRangeVisibility(false)
        setHoursVisibility(false)
        setDateRangeText(request.requestDateString)
    }
}
