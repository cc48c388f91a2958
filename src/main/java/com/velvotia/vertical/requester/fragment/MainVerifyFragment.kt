/*
 * Shows time-sheet shifts for verification under two tabs, job order (0) and time period (1), and
 * lets the user verify or unverify them. Changing tab or resuming asks MainVerifyPresenter for
 * that tab's choices. loadChoiceList or loadTimePeriodList then picks the first choice and
 * requests its shifts, which loadShiftList puts into MainVerifyAdapter, while loadPieChartData
 * draws the verified ratio. Shared fields tie the callbacks together: currentTab decides which
 * kind of request is made, selectedTimeSheetOrderInfo drives the reload after a verify, and
 * itemToUnverify tells onOkClicked which confirmation dialog it is answering.
 */
package com.velvotia.vertical.requester.fragment

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ferfalk.simplesearchview.SimpleSearchView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.velvotia.serveturelibrary.adapter.ChoiceListAdapter
import com.velvotia.serveturelibrary.adapter.MainVerifyAdapter
import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.model.response.TimeSheetOrderInfo
import com.velvotia.serveturelibrary.requester.presenter.MainVerifyPresenter
import com.velvotia.serveturelibrary.requester.screen.MainVerifyScreen
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.ViewUtil
import com.velvotia.vertical.R
import com.velvotia.vertical.requester.activity.MainActivity
import com.velvotia.vertical.requester.activity.MainVerifyDetailsActivity
import java.util.Objects

/**
 * Acts as the presenter's screen and as the listener for its own clicks, the choice and shift
 * adapters, and ViewUtil confirmation dialogs, so every user action and presenter result lands in
 * a method of this class.
 */
class MainVerifyFragment : Fragment(), View.OnClickListener, MainVerifyScreen, ChoiceListAdapter.OnChoiceListListener, MainVerifyAdapter.OnVerifyListListener, ViewUtil.DialogChoiceListener {

    /**
     * Shift list adapter; loadShiftList fills it, and onOkClicked reads its itemList for
     * verify-all.
     */
    private var adapter: MainVerifyAdapter? = null
    /**
     * One adapter shared by both tabs; it holds whichever list loadChoiceList or
     * loadTimePeriodList set last, and showSelectorDialog reattaches it to each new dialog.
     */
    private var choiceAdapter: ChoiceListAdapter? = null
    /**
     * Public flag set when the search view opens from btn_search.
     */
    var searchBarOpened: Boolean = false
    /**
     * 0 is the job order tab, 1 the time period tab; only changeTab writes it.
     */
    private var currentTab = 0
    /**
     * Set by navigateToTimePeriod and used once, at the end of the next loadChoiceList.
     */
    private var shouldNavigateToTimePeriod: Boolean = false
    /**
     * The selector dialog last opened by showSelectorDialog; both selection callbacks dismiss it.
     */
    private var alert: AlertDialog? = null
    private var dataSet: PieDataSet? = null
    /**
     * Reused list that loadPieChartData clears and refills on every update instead of building a
     * new data set.
     */
    private val pieEntry: MutableList<PieEntry> = ArrayList()
    private var data: PieData? = null
    /**
     * Non-null only while an unverify confirmation is open, which is how onOkClicked tells it
     * apart from the verify-all confirmation.
     */
    private var itemToUnverify: TimeSheetRequest? = null
    private var presenter: MainVerifyPresenter? = null
    /**
     * The job order or time period whose shifts are shown; successfulVerify reloads from it.
     */
    private var selectedTimeSheetOrderInfo: TimeSheetOrderInfo? = null
    private var showVerifiedJobOrders: Boolean = false
    private var showCancelled: Boolean = false
    private val description = Description()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without a parent, so the root's layout_* attributes from XML are
        // not applied.
        return inflater.inflate(R.layout.fragment_verify, null)
    }

    override fun onDestroyView() {
        // Pending requests are dropped, so their callbacks no longer reach the destroyed view;
        // onViewCreated makes a new presenter.
        presenter?.detachScreen()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter must exist before setUpView and the click listeners, because any click or
        // resume calls into it.
        presenter = MainVerifyPresenter(this, requireActivity())
        setUpView()
        requireView().findViewById<ImageView>(R.id.btn_search).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_job_order).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_time_period).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_selection).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_verify_all).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs 200 ms after resume. An "action" extra of SHIFTSTARTED or SHIFTCOMPLETE opens the
        // time-period tab. Any other action, no action, or a null intent reloads the choices of
        // the current tab with its current settings.
        requireView().findViewById<ImageView>(R.id.btn_search).postDelayed({
            // Skips the work if the fragment was paused during the 200 ms delay.
            if (!isResumed) return@postDelayed
            requireActivity().intent?.let { intent ->
                if (intent.hasExtra("action")) {
                    when (intent.getStringExtra("action")) {
                        "SHIFTSTARTED", "SHIFTCOMPLETE" -> {
                            changeTab(1)
                        }
                        else -> {
                            reloadCurrentTab()
                        }
                    }
                } else {
                    reloadCurrentTab()
                }
            } ?: reloadCurrentTab()
        }, 200)
    }

    private fun reloadCurrentTab() {
        // Uses the stored settings, so the shift request that follows keeps the current verified
        // and cancelled filters.
        if (currentTab == 0) presenter?.getJobOrderChoiceList(showVerifiedJobOrders) else presenter?.createTimePeriodList()
    }

    /**
     * Set up the tab buttons, pie chart, adapters and search view
     */

    private fun setUpView() {
        // The job order tab is styled as selected at start, matching currentTab's initial 0.
        requireView().findViewById<Button>(R.id.btn_job_order).setTextColor(ColorUtil.getPrimaryColor())
        // tv_unverified gets the primary colour, the same colour as the first pie slice, which
        // holds the unverified value.
        requireView().findViewById<TextView>(R.id.tv_unverified).setTextColor(ColorUtil.getPrimaryColor())
        requireView().findViewById<ImageView>(R.id.iv_calendar).setColorFilter(ColorUtil.getPrimaryColor())
        requireView().findViewById<TextView>(R.id.tv_selection)
            .text = getString(R.string.verify_select_job_order)
        choiceAdapter = ChoiceListAdapter(this)
        adapter = MainVerifyAdapter(this)
        dataSet = PieDataSet(pieEntry, getString(R.string.verify_ratio))
        // Colours follow entry order: entry 0 (unverified) takes primary and entry 1 (verified)
        // takes verify_green.
        dataSet?.setColors(listOf(ContextCompat.getColor(requireActivity(), R.color.primary),
                ContextCompat.getColor(requireActivity(), R.color.verify_green)))
        description.text = ""
        requireView().findViewById<PieChart>(R.id.chart).setTouchEnabled(false)
        data?.setDrawValues(false)
        requireView().findViewById<PieChart>(R.id.chart).legend.isEnabled = false
        requireView().findViewById<PieChart>(R.id.chart).description = description
        // A zero radius with the hole turned off draws a full pie rather than a ring.
        requireView().findViewById<PieChart>(R.id.chart).holeRadius = 0.0f
        requireView().findViewById<PieChart>(R.id.chart).setDrawHoleEnabled(false)
        requireView().findViewById<PieChart>(R.id.chart).setHoleColor(Color.TRANSPARENT)
        requireView().findViewById<RecyclerView>(R.id.list_shifts).adapter = adapter
        requireView().findViewById<SimpleSearchView>(R.id.searchView).setOnQueryTextListener(object : SimpleSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Both submit and each keystroke filter the adapter, so the list narrows while
                // typing.
                adapter?.filterList(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                adapter?.filterList(newText)
                return false
            }

            override fun onQueryTextCleared(): Boolean {
                // Clearing the query does not refilter here; hideSearchBar resets the filter when
                // the search closes.
                return false
            }
        })
    }

    /**
     * load Pie chart data
     * @param verifiedData
     * @param unVerifiedData
     */

    override fun loadPieChartData(verifiedData: Float, unVerifiedData: Float) {
        requireView().findViewById<PieChart>(R.id.chart).visibility = View.VISIBLE
        // Order matters: unverified is added before verified so each value lines up with the
        // colours set in setUpView.
        pieEntry.clear()
        pieEntry.add(PieEntry(unVerifiedData, 0))
        pieEntry.add(PieEntry(verifiedData, 1))
        data = PieData(dataSet)
        data?.setDrawValues(false)
        requireView().findViewById<PieChart>(R.id.chart).data = data
        requireView().findViewById<PieChart>(R.id.chart).invalidate()
        requireView().findViewById<TextView>(R.id.tv_verified).text = verifiedData.toInt().toString()
        // tv_unverified shows the total, not the unverified count. With verified 3.0 and
        // unverified 2.0, tv_verified reads "3" and tv_unverified reads "5". toInt truncates, so
        // 2.7 becomes 2.
        requireView().findViewById<TextView>(R.id.tv_unverified).text = (unVerifiedData + verifiedData).toInt().toString()
    }

    /**
     * Select Selected Job Order
     */

    override fun onChoiceSelected(item: TimeSheetOrderInfo) {
        alert?.dismiss()
        requireView().findViewById<TextView>(R.id.tv_selection)
            .text = item.jobName + "\n" + item.startDate + " - " + item.endDate + "\n" + item.displayOrder + " " + item.totalCount + " Shifts"
        // Unlike loadChoiceList, dates here go through createDateTimeString before the request,
        // and the job id and instance narrow it to this order.
        presenter?.getJobOrderShifts(presenter?.createDateTimeString(item.startDate), presenter?.createDateTimeString(item.endDate), item.jobId, item.jobInstance, showCancelled)
        // Stored after the request so successfulVerify can repeat it for this choice.
        selectedTimeSheetOrderInfo = item
    }

    /**
     * load Selected Time Period
     * @param item
     */

    override fun onTimePeriodSelected(item: TimeSheetOrderInfo) {
        alert?.dismiss()
        requireView().findViewById<TextView>(R.id.tv_selection).text = item.timePeriod
        // A time period request passes only dates and leaves job id and instance null.
        presenter?.getJobOrderShifts(item.startDate, item.endDate, null, null, showCancelled)
        selectedTimeSheetOrderInfo = item
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_search -> {
                requireView().findViewById<SimpleSearchView>(R.id.searchView).showSearch(true)
                // Only opening is recorded here; this class never clears the flag.
                searchBarOpened = true
            }

            R.id.btn_job_order -> changeTab(0)
            R.id.btn_time_period -> changeTab(1)
            R.id.tv_selection -> showSelectorDialog()
            R.id.btn_verify_all -> verifyAll()
        }
    }

    /**
     * load List of No of Shifts
     * @param shiftList : Shift List
     */
    override fun loadShiftList(shiftList: ArrayList<TimeSheetRequest>) {
        // Sets the empty-state text before checkEmptyList decides whether it is visible.
        requireView().findViewById<TextView>(R.id.tv_empty_list)?.text = LanguageManager.getInstance().getString(R.string.verify_all_success)
        // The empty check always uses shiftList, even when showCancelled makes the adapter show
        // presenter.unFilteredList instead.
        checkEmptyList(shiftList)
        if (showCancelled) {
            adapter?.setList(presenter?.unFilteredList)
        } else {
            adapter?.setList(shiftList)
        }
    }


    /**
     * Opens the details screen for an item that is not verified yet.
     */
    override fun onVerifySelected(item: TimeSheetRequest) {
        // Opens details only when verified is explicitly false; null or true items do nothing.
        if (item.verified != null && !item.verified!!) {
            startActivity(Intent(requireActivity(), MainVerifyDetailsActivity::class.java).apply {
                putExtra("time_sheet_request", item)
            })
        }
    }

    override fun verify(item: TimeSheetRequest) {
        // Wraps the single item because the presenter verifies a list.
        val items = arrayListOf(item)
        presenter?.verify(items)
    }

    override fun unVerify(item: TimeSheetRequest) {
        // The dialog answers through onOkClicked or onCancelClicked on this fragment; the item is
        // stored right after so the answer can find it.
        ViewUtil.showAlertDialog(requireActivity(), this, LanguageManager.getInstance().getString(R.string.unverify_message), LanguageManager.getInstance().getString(R.string.unverify_title), LanguageManager.getInstance().getString(R.string.unverify_confirm), "Cancel")
        itemToUnverify = item
    }

    override fun onCancelClicked() {
        // Clearing here keeps a later verify-all confirmation from being taken as an unverify.
        itemToUnverify = null
    }

    override fun onOkClicked() {
        // A stored item means the unverify dialog was confirmed; no stored item means the
        // verify-all dialog from verifyAll.
        if (itemToUnverify != null) {
            itemToUnverify?.let { presenter?.unVerify(it) }
            // Reset so the next onOkClicked is not taken as an unverify.
            itemToUnverify = null
        } else {
            adapter?.itemList?.let {
                // Sends a copy of the adapter's current list, so every shown shift is verified in
                // one request.
                presenter?.verify(ArrayList(it))
            }
        }
    }

    override fun successfulVerify() {
        // Does nothing if no choice was ever selected. Job order reloads pass only the job id and
        // instance with null dates; time period reloads pass only the dates.
        selectedTimeSheetOrderInfo?.let {
            if (currentTab == 0) {
                presenter?.getJobOrderShifts(null, null, it.jobId, it.jobInstance, showCancelled)
            } else {
                presenter?.getJobOrderShifts(it.startDate, it.endDate, null, null, showCancelled)
            }
        }
    }

    override fun loadChoiceList(choiceList: ArrayList<TimeSheetOrderInfo>) {
        if (choiceList.isEmpty()) {
            // With no choices the label shows the empty message, and an empty shift list shows the
            // empty state and hides search.
            requireView().findViewById<TextView>(R.id.tv_selection).text = getString(R.string.verify_list_is_empty)
            loadShiftList(arrayListOf())
        } else {
            // The first choice is selected automatically, so shifts load without opening the
            // selector.
            selectedTimeSheetOrderInfo = choiceList.first()
            requireView().findViewById<TextView>(R.id.tv_selection)
                .text = selectedTimeSheetOrderInfo?.jobName + "\n" + selectedTimeSheetOrderInfo?.startDate + " - " + selectedTimeSheetOrderInfo?.endDate + "\n" + selectedTimeSheetOrderInfo?.displayOrder + " " + selectedTimeSheetOrderInfo?.totalCount + " Shifts"
            presenter?.getJobOrderShifts(selectedTimeSheetOrderInfo?.startDate, selectedTimeSheetOrderInfo?.endDate, selectedTimeSheetOrderInfo?.jobId, selectedTimeSheetOrderInfo?.jobInstance, showCancelled)
        }
        // The selector adapter is updated in both branches, so an empty result also clears the
        // dialog's list.
        choiceAdapter?.setList(choiceList)
        if (shouldNavigateToTimePeriod) {
            // changeTab(1) then asks for the time period list, so the job order load above is
            // followed by a tab switch; the flag is cleared so this runs once.
            changeTab(1)
            shouldNavigateToTimePeriod = false
        }
    }

    override fun loadTimePeriodList(timePeriodList: ArrayList<TimeSheetOrderInfo>) {
        // Expects a non-empty list: first() throws NoSuchElementException on an empty one, unlike
        // the empty check in loadChoiceList.
        selectedTimeSheetOrderInfo = timePeriodList.first()
        requireView().findViewById<TextView>(R.id.tv_selection).text = selectedTimeSheetOrderInfo?.timePeriod
        presenter?.getJobOrderShifts(selectedTimeSheetOrderInfo?.startDate, selectedTimeSheetOrderInfo?.endDate, null, null, showCancelled)
        choiceAdapter?.setList(timePeriodList)
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
    }

    override fun showMessage(message: String) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
    }

    override fun showVerifiedAllButton(showVerifyAllButton: Boolean) {
        requireView().findViewById<Button>(R.id.btn_verify_all)?.visibility = if (showVerifyAllButton) View.VISIBLE else View.GONE
    }

    private fun checkEmptyList(list: ArrayList<TimeSheetRequest>) {
        // An empty list shows tv_empty_list and hides the search button; any item reverses both.
        if (list.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_empty_list)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btn_search)?.visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_empty_list)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btn_search)?.visibility = View.VISIBLE
        }
    }

    fun setShowVerifiedJobOrders(isChecked: Boolean) {
        // The request uses the new value before it is stored. On the time period tab the value is
        // only stored and takes effect at the next switch to tab 0.
        if (currentTab == 0) presenter?.getJobOrderChoiceList(isChecked)
        showVerifiedJobOrders = isChecked
    }

    fun setShowCancelledShifts(isChecked: Boolean) {
        // Stored before the reload, so the shift request that follows already uses the new value.
        showCancelled = isChecked
        if (currentTab == 0) presenter?.getJobOrderChoiceList(showVerifiedJobOrders) else presenter?.createTimePeriodList()
    }

    fun hideSearchBar() {
        // The filter is reset before the search view closes, so the list does not stay narrowed to
        // the last query.
        adapter?.filterList("")
        requireView().findViewById<SimpleSearchView>(R.id.searchView).closeSearch(true)
    }

    private fun verifyAll() {
        // Sets no item, so confirming reaches the verify-all branch of onOkClicked.
        ViewUtil.showAlertDialog(requireActivity(), this, LanguageManager.getInstance().getString(R.string.verify_all_message), LanguageManager.getInstance().getString(R.string.verify_all), LanguageManager.getInstance().getString(R.string.verify_all_confirm), "Cancel")
    }

    private fun showSelectorDialog() {
        val li: LayoutInflater? = requireActivity().layoutInflater
        // A new view and dialog are built on each open; only choiceAdapter carries over.
        val promptsView = li?.inflate(R.layout.custom_choice_dialog, null, false)
        val listChoice: RecyclerView = promptsView!!.findViewById(R.id.list_choice_alert)
        // currentTab decides the title, and the shared adapter already holds that tab's list.
        val title = if (currentTab == 0) "Select Job order" else "Select time period"
        if (choiceAdapter != null) {
            listChoice.adapter = choiceAdapter
            val alertBox = AlertDialog.Builder(requireActivity())
            alertBox.setTitle(title)
            alertBox.setView(promptsView)
            alert = alertBox.create()
            alert?.show()
        }
    }

    private fun changeTab(position: Int) {
        if (position == 0) {
            requireView().findViewById<Button>(R.id.btn_job_order)
                .background = ContextCompat.getDrawable(requireActivity(), R.drawable.tab_left_selected)
            requireView().findViewById<Button>(R.id.btn_time_period)
                .background = ContextCompat.getDrawable(requireActivity(), R.drawable.tab_right_unselected)
            requireView().findViewById<Button>(R.id.btn_job_order)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.primary))
            requireView().findViewById<Button>(R.id.btn_time_period)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white_full))
            // The list request is made before currentTab changes.
            presenter?.getJobOrderChoiceList(showVerifiedJobOrders)
            currentTab = 0
            (Objects.requireNonNull(activity) as MainActivity).showVerifiedJobOrders(true)
        } else {
            requireView().findViewById<Button>(R.id.btn_time_period)
                .background = ContextCompat.getDrawable(requireActivity(), R.drawable.tab_right_selected)
            requireView().findViewById<Button>(R.id.btn_job_order)
                .background = ContextCompat.getDrawable(requireActivity(), R.drawable.tab_left_unselected)
            requireView().findViewById<Button>(R.id.btn_time_period)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.primary))
            requireView().findViewById<Button>(R.id.btn_job_order)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white_full))
            presenter?.createTimePeriodList()
            currentTab = 1
            (Objects.requireNonNull(activity) as MainActivity).showVerifiedJobOrders(false)

        }
    }

    fun navigateToTimePeriod() {
        // Only sets the flag; the switch happens when the next job order choice list arrives in
        // loadChoiceList.
        shouldNavigateToTimePeriod = true
    }
}
