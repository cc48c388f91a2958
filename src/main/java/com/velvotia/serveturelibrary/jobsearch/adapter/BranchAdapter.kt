/*
 * Shows RGSBranch entries in a RecyclerView, one item_branch row each with name, location and
 * distance in miles, and passes a tapped row's branch to an optional listener. setList replaces
 * the backing list and redraws it. bind stores the branch on the holder, and the click handler
 * later passes that stored branch on.
 */
package com.velvotia.serveturelibrary.jobsearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch

class BranchAdapter(private val mListener: OnListItemInteractionListener?) : RecyclerView.Adapter<BranchAdapter.BranchHolder>() {

    /**
     * The adapter owns this copy, which setList refills, so later edits to the caller's list do
     * not show.
     */
    private var itemList : MutableList<RGSBranch> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BranchHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_branch, parent, false)
        return BranchHolder(view)
    }

    override fun onBindViewHolder(holder: BranchHolder, position: Int) {
        holder.bind(itemList[position])
        holder.mView.setOnClickListener {
            // bind has just set item, so the !! holds for every bound row; with a null listener
            // the tap does nothing.
            mListener?.onListItemInteractionListener(holder.item!!)
        }
    }

    override fun getItemCount(): Int = itemList.size

    inner class BranchHolder(val mView: View) : RecyclerView.ViewHolder(mView){

        var item: RGSBranch? = null

        fun bind(item: RGSBranch): Unit? {
            this.item = item
            itemView.findViewById<TextView>(R.id.tv_name).text = item.name
            itemView.findViewById<TextView>(R.id.tv_location).text = item.location?.locationString
            // A distance of 2.345 becomes "2.3 mi". A null distance leaves tv_distance as it was,
            // and bind then returns null.
            return item.distance?.let {
                itemView.findViewById<TextView>(R.id.tv_distance).text = String.format(
                    "%.1f",
                    it
                ) + " mi"
            }
        }
    }

    fun setList(itemList: List<RGSBranch>){
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

    interface OnListItemInteractionListener {
        fun onListItemInteractionListener(item: RGSBranch)
    }
}
