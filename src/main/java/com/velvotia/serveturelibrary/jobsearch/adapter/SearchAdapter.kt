/*
 * Shows job search results in a RecyclerView, with an optional footer row after the last item.
 * setList and setFooterItem replace the adapter's state and call notifyDataSetChanged.
 * getItemCount and getItemViewType then decide, from the list size and the footer flag, which rows
 * exist and which layout each row gets. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it and routes clicks to the listener: a result row reports its item, and
 * the footer starts the apply process.
 */
package com.velvotia.serveturelibrary.jobsearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.ViewUtil

/**
 * isFooterVisible has three states: null and false both mean no footer row, and only true adds
 * one. mListener may be null, and then clicks do nothing.
 */
class SearchAdapter(private val mListener: OnListItemInteractionListener?, private var isFooterVisible: Boolean?) : RecyclerView.Adapter<ViewHolder>() {
    private val TYPE_ITEM = 1
    /**
     * The two type ids must stay distinct; onCreateViewHolder throws for any view type other than
     * these two.
     */
    private var TYPE_FOOTER = 0
    private var itemList: MutableList<BaseJobSearchItem> = mutableListOf()

    interface OnListItemInteractionListener {
        fun onListItemInteractionListener(item: BaseJobSearchItem)

        fun startApplyProcess()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == TYPE_FOOTER) {
            val view: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_search, parent, false)
            return SearchFooterViewHolder(view)

        } else if (viewType == TYPE_ITEM) {
            val view: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false)
            return SearchHolder(view)
        } else {
            throw RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

    }

    /**
     * The click lambda reads holder.item, which bind has just set, so the !! holds for any row
     * bound through this method.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is SearchFooterViewHolder) {
            (holder as SearchFooterViewHolder).bind()
            (holder as SearchFooterViewHolder).mView.setOnClickListener { mListener?.startApplyProcess() }
        } else if (holder is SearchHolder) {
            (holder as SearchHolder).bind(itemList.get(position))
            (holder as SearchHolder).mView.setOnClickListener {
                    mListener?.onListItemInteractionListener((holder as SearchHolder).item!!)
            }
        }
    }

    /**
     * With 3 items the count is 4 when isFooterVisible is true, and 3 when it is false or null.
     */
    override fun getItemCount(): Int {
        if (isFooterVisible != null) {
            return if (isFooterVisible!!) itemList!!.size.plus(1) else itemList!!.size
        } else {
            return itemList!!.size
        }
    }

    /**
     * The footer takes the position just past the last item: with 3 items, position 3 is
     * TYPE_FOOTER and positions 0 to 2 are TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        if (isFooterVisible != null) {
            return if (isFooterVisible!!) {
                if (position == itemList!!.size) TYPE_FOOTER else TYPE_ITEM
            } else TYPE_ITEM
        } else {
            return TYPE_ITEM
        }
    }

    /**
     * Clears and refills the adapter's own list instead of keeping the caller's, so later changes
     * to the passed list are not seen; then every row is redrawn.
     */
    fun setList(itemList: List<BaseJobSearchItem>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

    fun setFooterItem(isFooterNeeded : Boolean){
        isFooterVisible = isFooterNeeded
        notifyDataSetChanged()
    }

    inner class SearchHolder(val mView: View) : ViewHolder(mView) {
        var item: BaseJobSearchItem? = null

        fun bind(item: BaseJobSearchItem) {

            mView.also {
                this.item = item
                it.findViewById<TextView>(R.id.tv_name).text = item.jobTitle
            }
            // With municipality "Springfield" and region "IL" this gives "Springfield, IL"; under
            // isSuperHideAddress only "IL" is kept. Null or empty parts are dropped, so when every
            // part is missing the text is empty. configInfo must already be loaded, or the !!
            // throws.
            var locationString = listOf(item.municipality, item.region)
            if (DataManager.configInfo!!.isSuperHideAddress)
                locationString = listOf(item.region)
            val location = locationString.filter { !it.isNullOrEmpty() }.joinToString(", ")

            if (location.isNotEmpty())
                mView.findViewById<TextView>(R.id.tv_location).text = location
            else
                mView.findViewById<TextView>(R.id.tv_location).text = ""

            // startDate is a numeric string parsed with toLong, so a non-numeric value throws
            // NumberFormatException; when it is null, the date and time views are hidden.
            item.startDate?.let { it ->
                mView.findViewById<TextView>(R.id.tv_date).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.tv_date).text = ViewUtil.getDate(it.toLong(), "MMM dd, yyyy")
                mView.findViewById<TextView>(R.id.tv_time).text = ViewUtil.getDate(it.toLong(), "hh:mm")
            } ?: run {
                mView.findViewById<TextView>(R.id.tv_date).visibility = View.GONE
                mView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                mView.findViewById<TextView>(R.id.tv_time).text = ""
            }

            // Runs after the start-date branch, so it sets the final visibility of the time view
            // for every row.
            mView.findViewById<TextView>(R.id.tv_time).visibility = if (AppConfig.getAppName(Config.getInstance().appId) == AppName.gospindle) View.GONE else View.VISIBLE

            // A distance of 0 shows as "-", and any other value shows as, for example, "12 mi".
            if (item.distance == 0)
                mView.findViewById<TextView>(R.id.tv_distance).text = "-"
            else
                mView.findViewById<TextView>(R.id.tv_distance).text = "${item.distance} mi"
        }
    }

    /**
     * The footer binds no content; its click is wired in onBindViewHolder.
     */
    inner class SearchFooterViewHolder(val mView: View) : ViewHolder(mView) {
        var item: BaseJobSearchItem? = null

        fun bind() {

            mView.also {
                this.item = item
            }

        }
    }
}
