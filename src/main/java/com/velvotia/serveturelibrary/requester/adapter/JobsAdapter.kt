/*
 * Shows a paged list of job order reports in a RecyclerView, each row with a name, a colour-coded
 * status, worker counts, a date range and a two-slice pie chart of filled versus open worker
 * places. The host feeds pages through setList, which replaces the rows, and updateList, which
 * appends them; both can sort the incoming page and record the total count reported by the source.
 * Binding the last row while fewer rows than that total are held asks the host for the next page
 * via onPage. Row taps go back through JobsClickListener with the row's report.
 */
package com.velvotia.serveturelibrary.requester.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports
import java.text.SimpleDateFormat
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class JobsAdapter(val listener: JobsAdapter.JobsClickListener) :
    RecyclerView.Adapter<JobsAdapter.JobsViewHolder>() {

    /**
     * Rows in display order. setList replaces this list and updateList appends to it, and only
     * these two methods change it here.
     */
    val data: MutableList<JobOrderReports> = ArrayList()
    /**
     * Number of reports the source says exist, compared with data.size to decide whether another
     * page is wanted. It keeps its last value when a call passes null.
     */
    var totalCount: Int = 0

    interface JobsClickListener {
        fun onJobReportClicked(item: JobOrderReports)
        fun onPage()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobsViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_job_report, parent, false)

        return JobsViewHolder(itemView)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: JobsViewHolder, position: Int) {
        holder.bind(data[position])
        // The listener reads holder.item at tap time rather than capturing data[position], so a
        // recycled holder reports the report it currently shows.
        holder.mView.setOnClickListener {
            holder.item?.let { it1 -> listener.onJobReportClicked(it1) }
        }

        // Paging trigger: with totalCount 50 and 20 rows held, binding row 19 calls onPage, and
        // once 50 rows are held it stops. It runs on every bind of the last row while the list is
        // short of the total, so the host gets onPage again if that row is redrawn before the next
        // page arrives.
        if (position == data.lastIndex && data.size < totalCount) {
            listener.onPage()
        }
    }

    // sort: 0 = by submit date, 1 = by start date, anything else keeps the given order
    fun updateList(
        list: List<JobOrderReports>,
        totalCount: Int?,
        sort: Int
    ) {
        // Only the incoming page is sorted and then appended after the existing rows, so across
        // several pages the list is ordered page by page, not as a whole.
        val newList = when (sort) {
            0 -> {
                list.sortedBy { it.jobSubmitDate }
            }
            1 -> {
                list.sortedBy { it.jobStartDate }
            }
            else -> {
                list
            }
        }

        totalCount?.let {
            this.totalCount = it
        }
        data.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Uses the same sorting and total handling as updateList but clears the rows first, which
     * makes it the call for a first page or a refresh.
     */
    fun setList(
        list: List<JobOrderReports>,
        totalCount: Int?,
        sort: Int
    ) {
        val newList = when (sort) {
            0 -> {
                list.sortedBy { it.jobSubmitDate }
            }
            1 -> {
                list.sortedBy { it.jobStartDate }
            }
            else -> {
                list
            }
        }

        totalCount?.let {
            this.totalCount = it
        }
        data.clear()
        data.addAll(newList)
        notifyDataSetChanged()
    }


    inner class JobsViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        /**
         * Report last bound to this holder, read by the click listener set in onBindViewHolder.
         */
        var item: JobOrderReports? = null

        fun bind(item: JobOrderReports) {
            this.item = item
            // PieData is built around the entry list before that list is filled; the entries are
            // added near the end of bind, just before the chart is given the data.
            val listEntries = ArrayList<PieEntry>()
            val dataSet = PieDataSet(listEntries, "")
            val data = PieData(dataSet)

            // Status type 7 paints both slices red; every other status uses blue for current
            // workers and orange for the rest.
            val colorLeft = if (item.status?.type == 7) ContextCompat.getColor(
                itemView.context, R.color.job_order_pia_chart_red
            ) else ContextCompat.getColor(
                itemView.context, R.color.job_order_pia_chart_blue
            )
            val colorRight = if (item.status?.type == 7) ContextCompat.getColor(
                itemView.context, R.color.job_order_pia_chart_red
            ) else ContextCompat.getColor(
                itemView.context, R.color.job_order_pia_chart_orange
            )
            val colors = listOf(colorLeft, colorRight)

            dataSet.colors = colors
            dataSet.setDrawValues(false)

            // The chart is reduced to a bare filled circle that ignores touch, with no legend, an
            // empty description, no hole and no value labels.
            val mChart = itemView.findViewById<PieChart>(R.id.chart)
            mChart.setTouchEnabled(false)
            mChart.legend.isEnabled = false
            val description = Description()
            description.text = ""
            mChart.description = description
            mChart.holeRadius = 0f
            mChart.isDrawHoleEnabled = false
            mChart.setHoleColor(Color.TRANSPARENT)

            itemView.findViewById<TextView>(R.id.tvJobName).text = item.jobName
            itemView.findViewById<TextView>(R.id.status).text = item.status?.name
            itemView.findViewById<TextView>(R.id.tvCurrentWorkers).text =
                item.currentWorkerCount.toString()
            itemView.findViewById<TextView>(R.id.tvAllWorkers).text =
                item.totalWorkerCount.toString()
            // The start and end strings each go through getShortDateString, so a malformed date in
            // either one fails the whole bind.
            itemView.findViewById<TextView>(R.id.tvJobStartDate).text =
                "${getShortDateString(item.jobStartDate)} - ${getShortDateString(item.jobEndDate)}"
            // Status text colour by type: 1 and 5 are green, 2 purple, 3 blue, 4 yellow, 6 and 7
            // red, and any other or null type black.
            itemView.findViewById<TextView>(R.id.status).setTextColor(
                when (item.status?.type) {
                    1 -> {
                        ContextCompat.getColor(itemView.context, R.color.status_green)
                    }
                    2 -> {
                        ContextCompat.getColor(itemView.context, R.color.status_purple)
                    }
                    3 -> {
                        ContextCompat.getColor(itemView.context, R.color.status_blue)
                    }
                    4 -> {
                        ContextCompat.getColor(itemView.context, R.color.status_yellow)
                    }
                    5 -> {
                        ContextCompat.getColor(itemView.context, R.color.status_green)
                    }
                    6,7 -> {
                        ContextCompat.getColor(itemView.context, R.color.status_red)
                    }
                    else -> {
                        ContextCompat.getColor(itemView.context, R.color.status_black)
                    }
                }
            )

            listEntries.clear()
            // The two slices are current and remaining counts, so 3 of 10 workers fills 3/10 of the
            // circle.
            listEntries.add(PieEntry(item.currentWorkerCount.toFloat(), 0))
            listEntries.add(PieEntry((item.totalWorkerCount - item.currentWorkerCount).toFloat(), 1))
            data.setDrawValues(false)

            // invalidate redraws the chart with the newly filled entries.
            mChart.data = data
            mChart.invalidate()
        }
    }

    /**
     * Parses the leading yyyy-MM-dd part of the string in the device's default time zone and
     * formats it as M/d/yy, which drops leading zeros from month and day and keeps a two-digit
     * year. An unparsable string throws ParseException out of bind.
     */
    private fun getShortDateString(dateString: String): String {
        val extractedDate = SimpleDateFormat("yyyy-MM-dd").parse(dateString)
        val dateTime = DateTime(extractedDate, DateTimeZone.getDefault())

        return dateTime.toLocalDateTime().toString("M/d/yy")
    }

}
