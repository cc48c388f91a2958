/*
 * Lists TimeSheetOrderInfo entries as clickable rows, each either an order summary or a time
 * period, and reports taps through OnChoiceListListener. setList copies the given list into the
 * adapter's own list and redraws every row, and the row kind is chosen per item by whether
 * timePeriod is null.
 */
package com.velvotia.serveturelibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.response.TimeSheetOrderInfo
import com.velvotia.serveturelibrary.util.LanguageManager

class ChoiceListAdapter(val listener: OnChoiceListListener) :
    RecyclerView.Adapter<ChoiceListAdapter.ChoiceHolder>() {

    /**
     * Owned copy; setList clears it and adds the items, so later changes to the caller's list
     * don't show until setList runs again.
     */
    private var itemList: MutableList<TimeSheetOrderInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_choice, parent, false)
        return ChoiceHolder(
            v
        )
    }

    override fun onBindViewHolder(holder: ChoiceHolder, position: Int) {
        holder.bind(itemList[position])
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun setList(itemList: List<TimeSheetOrderInfo>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        // Refreshes the whole list, with no per-item change animations.
        notifyDataSetChanged()
    }

    inner class ChoiceHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        var item: TimeSheetOrderInfo? = null

        fun bind(item: TimeSheetOrderInfo) {
            val v = this.itemView
            this.item = item
            // A null timePeriod marks an order summary of three lines: job name, date range, then
            // displayOrder with the shift count; e.g. a totalCount of 4 is passed as "4" to the
            // shifts_count string.
            if (item.timePeriod == null) {
                mView.setOnClickListener { listener.onChoiceSelected(item) }
                val tvName = v.findViewById<TextView>(R.id.tv_choice_name)
                tvName.text =
                    item.jobName + "\n" + item.startDate + " - " + item.endDate +
                    "\n" + item.displayOrder + " " + LanguageManager.getInstance()
                    .getString(R.string.shifts_count, item.totalCount.toString() + "")
            } else {
                // Otherwise the row shows only the period text, and taps go to
                // onTimePeriodSelected.
                mView.setOnClickListener { listener.onTimePeriodSelected(item) }
                val tvName = v.findViewById<TextView>(R.id.tv_choice_name)
                tvName.text = item.timePeriod
            }
        }
    }

    /**
     * A tap delivers the bound item to one of these two methods, depending on the row kind.
     */
    interface OnChoiceListListener {
        fun onChoiceSelected(item: TimeSheetOrderInfo)
        fun onTimePeriodSelected(item: TimeSheetOrderInfo)
    }
}
