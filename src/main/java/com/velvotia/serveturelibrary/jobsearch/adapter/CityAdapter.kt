/*
 * Works as a single-choice list of City entries in item_country rows: the selected city gets a
 * check icon and claret text, the others gray text. A tap clears any other selected city, toggles
 * the tapped one, redraws and then calls onCountryClicked. setUnselected lets the host clear a
 * selection from outside, and setList copies the given cities into the adapter's own list.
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
import com.velvotia.serveturelibrary.model.City

class CityAdapter(private val mListener: OnListItemInteractionListener?) : RecyclerView.Adapter<CityAdapter.CountryHolder>() {

    private var itemList : MutableList<City?> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_country, parent, false)
        return CountryHolder(view)
    }

    override fun onBindViewHolder(holder: CountryHolder, position: Int) {
        holder.bind(itemList[position])
        holder.mView.setOnClickListener {
            holder.item?.let {
                // Deselect any other selected city before toggling this one
                for (city in itemList){
                    // Comparing with true lets null entries pass through the loop without failing.
                    if (city?.selected == true && city != holder.item){
                        itemList[itemList.indexOf(city)]?.selected = false
                    }
                }
                // A second tap on the same city toggles it back, leaving no city selected.
                itemList[position]?.selected = !itemList[position]?.selected!!
                notifyDataSetChanged()
                holder.bind(itemList[position]!!)
                mListener?.onCountryClicked(it)
            }
        }
    }

    override fun getItemCount(): Int = itemList.size

    inner class CountryHolder(val mView: View) : RecyclerView.ViewHolder(mView){
        var item: City? = null

        /**
         * A null city leaves the holder untouched and returns null. The view lookups use ?., so a
         * layout without these ids is skipped rather than failing.
         */
        fun bind(item: City?): Unit? {
            return item?.let {
                this.item = item
                itemView.findViewById<TextView>(R.id.tv_name)?.text = item.name
                if (item.selected){
                    itemView.findViewById<ImageView>(R.id.iv_check)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_name)?.setTextColor(ContextCompat.getColor(itemView.context, R.color.claret))
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_check)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_name)?.setTextColor(ContextCompat.getColor(itemView.context, R.color.hss_gray))
                }
            }
        }
    }

    /**
     * Clears only the first city whose flag is true, then redraws. The argument serves only as a
     * null check, so a null call does nothing.
     */
    fun setUnselected(item: City?){
        item?.let {
            itemList.firstOrNull{
                it?.selected == true
            }?.selected = false
            notifyDataSetChanged()
        }
    }

    fun setList(itemList: List<City>){
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

    interface OnListItemInteractionListener {
        fun onCountryClicked(item: City)
    }
}
