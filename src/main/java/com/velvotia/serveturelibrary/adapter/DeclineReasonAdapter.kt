/*
 * Shows DeclineReason entries with checkboxes that act as a single choice, tracked in selectedItem
 * as the chosen reason paired with the checkbox currently showing it. Selection is matched by
 * reason id, so it survives setList and row recycling. Checking a new box unchecks the old one,
 * whose own listener clears the selection before the new pair is stored. Checkboxes are only wired
 * when the list has more than one reason.
 */
package com.velvotia.serveturelibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.DeclineReason

class DeclineReasonAdapter :
    RecyclerView.Adapter<DeclineReasonAdapter.AddressHolder>() {
    var deleteShown: Boolean = false
    /**
     * Null means no reason is chosen; the CheckBox half lets a new choice uncheck the old row
     * directly.
     */
    var selectedItem : Pair<DeclineReason, CheckBox>? = null

    private var itemList: MutableList<DeclineReason> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_decline_reason, parent, false)
        return AddressHolder(
            v
        )
    }

    override fun onBindViewHolder(holder: AddressHolder, position: Int) {
        holder.bind(itemList[position])
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun setList(itemList: List<DeclineReason>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

    inner class AddressHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        var item: DeclineReason? = null

        fun bind(item: DeclineReason) {
            val v = this.itemView
            this.item = item
            // With a single reason the checkbox gets no state or listener here, so selectedItem is
            // left unchanged.
            if (itemList.size > 1) {
                val checkBox = v.findViewById<CheckBox>(R.id.check_box_reason)
                // The listener is removed first, so setting isChecked on a recycled view doesn't
                // fire the previous reason's listener and change the selection.
                checkBox.setOnCheckedChangeListener(null)
                checkBox.isChecked = selectedItem != null && selectedItem!!.first.id == item.id
                // Re-pairs the selection with this checkbox, because after recycling the stored
                // checkbox may now show another reason.
                if (checkBox.isChecked) selectedItem = Pair(item, checkBox)
                v.findViewById<CheckBox>(R.id.check_box_reason).setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        if (selectedItem == null) {
                            selectedItem = Pair(item, v.findViewById<CheckBox>(R.id.check_box_reason))
                        } else if (selectedItem!!.first.id != item.id) {
                            // Unchecking the old box re-enters its listener, which clears
                            // selectedItem. The next line then stores the new pair. A box reused
                            // for this reason is the one just checked, so it stays checked.
                            if (selectedItem!!.second !== buttonView) {
                                selectedItem!!.second.isChecked = false
                            }
                            selectedItem = Pair(item, v.findViewById<CheckBox>(R.id.check_box_reason))
                        }
                    } else if (selectedItem != null && selectedItem!!.first.id == item.id) {
                        // Unchecking the selected reason, whether by a tap or by the old-box
                        // uncheck above, clears the selection.
                        selectedItem = null
                    }
                }
            }
            // The text is set for every row, including in the single-reason case.
            v.findViewById<TextView>(R.id.tv_reason).text = item.reason
        }
    }
}
