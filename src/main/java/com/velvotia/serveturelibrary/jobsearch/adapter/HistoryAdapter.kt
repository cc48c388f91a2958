/*
 * Shows past ExternalJobSearchHistory entries as item_history rows with the search text and date,
 * and hands a tapped entry to an optional listener. setList copies the given entries into the
 * adapter's own list and redraws. bind stores the entry on the holder, and the click handler later
 * passes that stored entry on.
 */
package com.velvotia.serveturelibrary.jobsearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobSearchHistory

class HistoryAdapter(private val mListener: OnListItemInteractionListener?) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    /**
     * The adapter owns this list; only setList clears and refills it.
     */
    private var itemList : MutableList<ExternalJobSearchHistory> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(itemList[position])
        holder.mView.setOnClickListener {
            // item is set by bind before the listener is attached, so every tap on a shown row
            // reaches the listener. The rebind writes the same text again without changing any
            // state.
            holder.item?.let {
                holder.bind(itemList[position])
                mListener?.onHistoryClicked(it)
            }
        }
    }

    override fun getItemCount(): Int = itemList.size

    inner class HistoryViewHolder(val mView: View) : RecyclerView.ViewHolder(mView){
        var item: ExternalJobSearchHistory? = null
        fun bind(item: ExternalJobSearchHistory){
            this.item = item
            itemView.findViewById<TextView>(R.id.tv_name).text = item.searchText
            itemView.findViewById<TextView>(R.id.tv_date).text = item.date
        }
    }

    fun setList(itemList: List<ExternalJobSearchHistory>){
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

    interface OnListItemInteractionListener {
        fun onHistoryClicked(item: ExternalJobSearchHistory)
    }
}
