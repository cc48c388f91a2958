/*
 * Lists BHCategory entries in item_country rows as a single-choice list. A selected category shows
 * the check icon and claret text; the others hide it and use gray. A tap clears every other
 * selected entry, toggles the tapped one, redraws all rows and then passes the category to the
 * listener. The selected flag lives on the BHCategory objects themselves, so anyone holding the
 * same objects sees the same state.
 */
package com.velvotia.serveturelibrary.jobsearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory

class CategoryAdapter(private val mListener: OnListItemInteractionListener?) : RecyclerView.Adapter<CategoryAdapter.CategoryHolder>() {

    /**
     * It is public and mutable, so callers can read which entry is selected. Every entry must be
     * non-null when bound, because onBindViewHolder and the click loop use !!.
     */
    var itemList : MutableList<BHCategory?> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_country, parent, false)
        return CategoryHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        holder.bind(itemList[position]!!)
        holder.mView.setOnClickListener {
            holder.item?.let {
                // Deselect any other selected category before toggling this one
                for (category in itemList){
                    if (category!!.selected && category != holder.item){
                        itemList[itemList.indexOf(category)]?.selected = false
                    }
                }
                // This toggles rather than sets. With B selected, tapping C clears B and selects
                // C; tapping C again leaves nothing selected.
                itemList[position]?.selected = !itemList[position]?.selected!!
                // Redrawing every row makes the cleared entry lose its check, and the direct bind
                // below updates the tapped row at once.
                notifyDataSetChanged()
                holder.bind(itemList[position]!!)
                mListener?.onCategoryClicked(it)
            }
        }
    }

    override fun getItemCount(): Int = itemList.size

    inner class CategoryHolder(val mView: View) : RecyclerView.ViewHolder(mView){
        var item: BHCategory? = null

        fun bind(item: BHCategory){
            this.item = item
            itemView.findViewById<TextView>(R.id.tv_name).text = item.name
            if (item.selected){
                itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.claret))
            } else {
                itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.hss_gray))
            }
        }
    }

    fun setList(itemList: List<BHCategory?>){
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

    interface OnListItemInteractionListener {
        fun onCategoryClicked(item: BHCategory)
    }
}
