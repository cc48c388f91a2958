/*
 * Lists provider candidates for selection, showing only those whose shouldShow() is true, each
 * with a name, city, photo, rating and a tick or add icon. The whole list comes in through
 * updateList and is filtered again on every count, bind and item update, so positions refer to the
 * filtered view. Tapping a row reports it through onRequesterPickListItemClicked. Tapping the
 * checkbox flips the item's selection in place, reports it through
 * onRequesterPickListItemSelectClicked and redraws that row via updateItem.
 */
package com.velvotia.serveturelibrary.requester.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.requester.ProviderDetailsListItem
import com.velvotia.serveturelibrary.util.loadUrl
import de.hdodenhof.circleimageview.CircleImageView
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class RequesterPickListAdapter(private val listener: OnRequesterPickListItemListener?) :

    RecyclerView.Adapter<RequesterPickListAdapter.RequesterPickListViewHolder>() {

    /**
     * Holds the caller's list as passed to updateList rather than a copy; null means zero rows.
     */
    private var itemList: ArrayList<ProviderDetailsListItem>? = null

    interface OnRequesterPickListItemListener {
        fun onRequesterPickListItemClicked(item: ProviderDetailsListItem?)
        fun onRequesterPickListItemSelectClicked(item: ProviderDetailsListItem)
    }

    /**
     * Builds a new filtered list on each call, so its order follows itemList and its size is what
     * RecyclerView counts.
     */
    private fun getItemList(): ArrayList<ProviderDetailsListItem>? {
        return itemList?.filter { it.shouldShow() }?.toCollection(ArrayList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): RequesterPickListViewHolder {

        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_requester_pick_list, parent, false)

        return RequesterPickListViewHolder(itemView)
    }

    override fun getItemCount(): Int = getItemList()?.size ?: 0

    override fun onBindViewHolder(holder: RequesterPickListViewHolder, position: Int) {
        holder.bind(getItemList()?.get(position))

        holder.itemView.setOnClickListener {
            listener?.onRequesterPickListItemClicked(holder.item)
        }
    }


    inner class RequesterPickListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var item: ProviderDetailsListItem? = null


        /**
         * Returns Unit when an item was bound and null when the item is null; in the null case the
         * views keep whatever the holder showed before.
         */
        fun bind(
            item: ProviderDetailsListItem?
        ): Unit? {
            this.item = item
            return with(item) {
                if (this != null) {
                    itemView.findViewById<TextView>(R.id.tv_name)?.text = name
                    itemView.findViewById<TextView>(R.id.tv_city)?.text = city

                    if (isSelected) {
                        itemView.findViewById<ImageView>(R.id.iv_checkbox)
                            .setImageResource(R.drawable.circle_selected)
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_checkbox)
                            .setImageResource(R.drawable.circle_add)
                    }

                    itemView.findViewById<CircleImageView>(R.id.iv_profile)?.let {
                        it.loadUrl(
                            profileUrl,
                            R.drawable.profile_img_placeholder
                        )
                    }
                    // The click changes the bound item itself, marks it visible and tells the
                    // listener. It then redraws the row so the icon matches the new isSelected.
                    itemView.findViewById<ImageView>(R.id.iv_checkbox)?.setOnClickListener {
                        this.isSelected = !this.isSelected
                        this.isVisible = true
                        listener?.onRequesterPickListItemSelectClicked(this)
                        updateItem(this)
                    }

                    itemView.findViewById<MaterialRatingBar>(R.id.rb_rating)?.rating =
                        this.rating.toFloat()
                    Unit
                } else {
                    null
                }
            }
        }
    }

    fun updateList(
        itemList: ArrayList<ProviderDetailsListItem>?
    ) {
        this.itemList = itemList
        notifyDataSetChanged()
    }

    /**
     * Finds the item's position in the filtered list by indexOf, which compares by equality on
     * ProviderDetailsListItem, and refreshes just that row.
     */
    fun updateItem(item: ProviderDetailsListItem?) {
        getItemList()?.indexOf(item)?.let {
            notifyItemChanged(
                it
            )
        }
    }
}
