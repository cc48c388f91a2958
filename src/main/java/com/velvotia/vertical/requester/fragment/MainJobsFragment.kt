/*
 * Shows the requester's paged, pull-to-refresh list of job order reports, with all loading done by
 * MainJobsPresenter and rendering by JobsAdapter. onViewCreated wires the views and asks for the
 * first page, and the presenter reports back through loadData, showLoading and hideLoading. Each
 * loadData call toggles the empty state, then either replaces or appends the adapter's rows. It
 * also rebinds the date and sort buttons to the asOfDate and ordering just returned. Choosing a
 * date or a sort stores it on the presenter, resets pageNumber to 1 and reloads, while New Order
 * swaps in MainRequestFragment until handleBack or handleJobCreated is called.
 */
package com.velvotia.vertical.requester.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.datetime.datePicker
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports
import com.velvotia.serveturelibrary.model.serverRequest.JobOrderReportOrder
import com.velvotia.serveturelibrary.requester.adapter.JobsAdapter
import com.velvotia.serveturelibrary.requester.presenter.MainJobsPresenter
import com.velvotia.serveturelibrary.requester.screen.MainJobsScreen
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.vertical.R
import com.velvotia.vertical.requester.activity.JobsReportDetailsActivity
import java.util.Calendar
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class MainJobsFragment : Fragment(R.layout.fragment_jobs), MainJobsScreen,
    JobsAdapter.JobsClickListener {

    internal var presenter: MainJobsPresenter? = null
    /**
     * One instance, reused every time New Order is tapped.
     */
    private val mainRequestFragment = MainRequestFragment()
    private var adapter: JobsAdapter? = null
    /**
     * Month and day are not zero-padded and the year has two digits.
     */
    private val shortDateFormatter = DateTimeFormatter.ofPattern("M/d/yy")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = MainJobsPresenter(requireContext(), this)
        adapter = JobsAdapter(this)
        // The adapter is attached before the first getJobs call below, so the first loadData has
        // somewhere to put its rows.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<TextView>(R.id.newOrder).setOnClickListener {
            val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
            // The back stack entry lets Back return here; the list content stays hidden until
            // handleBack makes it visible again.
            fragmentTransaction.addToBackStack(MainRequestFragment::class.java.toString())
            fragmentTransaction.replace(R.id.fragmentContainer, mainRequestFragment)
            fragmentTransaction.commitAllowingStateLoss()
            requireView().findViewById<RelativeLayout>(R.id.contentContainer).visibility = View.GONE
        }

        presenter?.getJobs(increasePage = false)

        view.findViewById<TextView>(R.id.newOrder).text =
            LanguageManager.getInstance().getString("requester_job_orders_new_order_button")
        view.findViewById<TextView>(R.id.selectedSort).text =
            LanguageManager.getInstance().getString("requester_job_orders_sort_by_button")
        view.findViewById<TextView>(R.id.selectedDateTitle).text =
            LanguageManager.getInstance()
                .getString("requester_job_orders_ends_after_date_button")
        view.findViewById<TextView>(R.id.tv_empty_list).text =
            LanguageManager.getInstance().getString("requester_no_job_orders_label")


        // Shows today's date until the first loadData replaces it with the presenter's asOfDate.
        requireView().findViewById<TextView>(R.id.selectedDate).text = LocalDateTime.now()
                .format(shortDateFormatter)
        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener {
            // Resetting to page 1 before reloading makes a refresh start again from the first page
            // instead of the current one.
            presenter?.pageNumber = 1
            presenter?.getJobs(increasePage = false)
        }
    }

    fun handleBack() {
        requireView().findViewById<RelativeLayout>(R.id.contentContainer).visibility = View.VISIBLE
    }

    /**
     * Goes back to page 1 and replaces the list, so the new job appears in a fresh first page.
     */
    fun handleJobCreated() {
        presenter?.pageNumber = 1
        presenter?.getJobs(increasePage = false)
    }

    /**
     * Called by the adapter for more rows; increasePage = true makes the presenter fetch the next
     * page, which loadData then appends.
     */
    override fun onPage() {
        presenter?.getJobs(increasePage = true)
    }

    override fun loadData(
            data: List<JobOrderReports>,
            fieldId: Int,
            asOfDate: LocalDateTime,
            increasePage: Boolean,
            totalCount: Int?
    ) {
        // Presenter results can arrive after the view is destroyed, when requireView would throw.
        if (view == null) return
        if (data.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_empty_list).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivEmptyList).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_empty_list).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivEmptyList).visibility = View.GONE
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
        // fieldId 2 gives index 1 (start date); any other value gives 0 (submit date), matching
        // the sheet's item order and getTypeFromId.
        val orderType = if (fieldId == 2) 1 else 0
        // Paging appends to the existing rows; every other load replaces them.
        if (increasePage) adapter?.updateList(data, totalCount, orderType)
        else adapter?.setList(data, totalCount, orderType)
        requireView().findViewById<TextView>(R.id.selectedDate).text =
                asOfDate.format(shortDateFormatter)
        // The listeners are set again on each load, so the picker and the sort sheet open on the
        // latest asOfDate and ordering.
        requireView().findViewById<LinearLayout>(R.id.btnSelectDate).setOnClickListener {
            showDatePickerDialog(asOfDate)
        }

        requireView().findViewById<TextView>(R.id.selectedSort).setOnClickListener {
            showOrderingSheet(orderType) {
                val order = getTypeFromId(it)
                // Picking a new sort also resets to page 1, so the reordered list starts from the
                // top.
                presenter?.localOrderBy = order
                presenter?.pageNumber = 1
                presenter?.getJobs(orderBy = order, increasePage = false)
            }
        }
    }

    private fun showDatePickerDialog(currentDate: LocalDateTime) {
        val dialog = MaterialDialog(requireContext()).apply {
            datePicker(currentDate = toCalendar(currentDate)) { _, dateSelected ->
                presenter?.localAsOfDateTime = toLocalDateTime(dateSelected)
                presenter?.pageNumber = 1
                presenter?.getJobs(toLocalDateTime(dateSelected), increasePage = false)
            }
        }

        dialog.show()
    }

    /**
     * Item positions are significant: 0 is submit date and 1 is start date, which getTypeFromId
     * turns into the request ordering.
     */
    internal fun showOrderingSheet(current: Int, selectedOrder: (position: Int) -> Unit) {
        val dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            title(text = LanguageManager.getInstance().getString("requester_job_orders_sort_by_title"))
            listItemsSingleChoice(
                items = ArrayList<String>().apply {
                    add(LanguageManager.getInstance().getString("requester_job_orders_sort_by_submit_date"))
                    add(LanguageManager.getInstance().getString("requester_job_orders_sort_by_start_date"))
                },
                initialSelection = current
            ) { _, index, _ ->
                selectedOrder(index)
            }
        }

        dialog.show()
    }

    override fun onJobReportClicked(item: JobOrderReports) {
        startActivity(
                Intent(requireActivity(), JobsReportDetailsActivity::class.java).apply {
                    // The whole report is handed to the details screen under the key
                    // "reportDetails".
                    putExtra("reportDetails", item)
                }
        )
    }

    override fun hideLoading() {
        // Same guard as loadData, for a response that lands after the view is gone.
        if (view == null) return
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
    }

    /**
     * Position 0 maps to (false, 5) and position 1 to (true, 2); any other position also falls
     * back to (true, 2).
     */
    internal fun getTypeFromId(id: Int): JobOrderReportOrder {
        return when (id) {
            0 -> JobOrderReportOrder(false, 5)
            1 -> JobOrderReportOrder(true, 2)
            else -> JobOrderReportOrder(true, 2)
        }
    }

    /**
     * Calendar months are zero-based, so monthValue 12 becomes 11; milliseconds keep the current
     * instant's value.
     */
    private fun toCalendar(dateTime: LocalDateTime): Calendar {
        return Calendar.getInstance().apply {
            set(Calendar.YEAR, dateTime.year)
            set(Calendar.MONTH, dateTime.monthValue - 1)
            set(Calendar.DAY_OF_MONTH, dateTime.dayOfMonth)
            set(Calendar.HOUR_OF_DAY, dateTime.hour)
            set(Calendar.MINUTE, dateTime.minute)
            set(Calendar.SECOND, dateTime.second)
        }
    }

    /**
     * Starts from the current time, so nanoseconds come from now. The month is shifted back by +1,
     * so Calendar's 0 becomes 1. withMonth first clamps an out-of-range day, and withDayOfMonth
     * then sets the picked day.
     */
    private fun toLocalDateTime(calendar: Calendar) = LocalDateTime.now()
            .withYear(calendar.get(Calendar.YEAR))
            .withMonth(calendar.get(Calendar.MONTH) + 1)
            .withDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH))
            .withHour(calendar.get(Calendar.HOUR_OF_DAY))
            .withMinute(calendar.get(Calendar.MINUTE))
            .withSecond(calendar.get(Calendar.SECOND))
}
