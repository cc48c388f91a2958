/*
 * Shows AccordionListItem rows for a multi-level list, each indented by its level, with an arrow
 * for parents and a tinted checkbox for leaves. Every view type inflates the same row layout, and
 * onBindViewHolder passes the item at that position to ChoiceViewHolder.bind. The click handler
 * set in bind first notifies the optional listener, then updates the row in place.
 */
package com.velvotia.serveturelibrary.adapter

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.AccordionListItem
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.multilevelrecyclerview.MultiLevelAdapter

class MultiLevelChoiceAdapter (
    private val list: List<AccordionListItem>?,
    private val itemClickListener: OnItemClickListener? = null
) : MultiLevelAdapter(list) {
    // region listener interface

    interface OnItemClickListener {
        /**
         * Called on each row click before the row changes its own state, so a leaf's isSelected
         * still holds the value from before the click.
         */
        fun onItemClick(accordionListItem: AccordionListItem)
    }

    // endregion listener interface

    // region MultiLevelAdapter overrides

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_accordion_list, parent, false)
        return ChoiceViewHolder(view)
    }

    /**
     * Other holder types are skipped; with a null list, bind gets null and the row keeps its old
     * content.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ChoiceViewHolder)?.bind(list?.get(position), itemClickListener)
    }

    // endregion MultiLevelAdapter overrides

    // region ChoiceViewHolder Class

    inner class ChoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item: AccordionListItem? = null

        fun bind(item: AccordionListItem?, listener: OnItemClickListener?): Unit? {
            this.item = item

            return item?.let {
                // One tab per level, then a space: level 2 with text Foo gives two tabs followed
                // by " Foo".
                itemView.findViewById<TextView>(R.id.tv_content)?.text = "\t".repeat(it.level) +" ${it.text}"

                val arrowUpDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_keyboard_arrow_up_black_24dp)
                val arrowDownDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_keyboard_arrow_down_black_24dp)
                val checkedBoxDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.abc_btn_check_to_on_mtrl_015)
                val uncheckedBoxDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.abc_btn_check_to_on_mtrl_000)

                checkedBoxDrawable?.setColorFilter(ColorUtil.getPrimaryColor(), PorterDuff.Mode.SRC_IN)
                uncheckedBoxDrawable?.setColorFilter(ColorUtil.getUnselectedColor(), PorterDuff.Mode.SRC_IN)
                itemView.findViewById<ImageView>(R.id.iv_icon)?.background =
                    when {
                        // Parents show the up arrow when expanded and the down arrow when
                        // collapsed; leaves show a checkbox matching isSelected.
                        it.hasChildren() -> if (it.isExpanded)arrowUpDrawable else arrowDownDrawable
                        else -> if (it.isSelected) checkedBoxDrawable else uncheckedBoxDrawable
                    }

                itemView.setOnClickListener({ _ ->
                    //communicate to the listener
                    listener?.onItemClick(it)

                    // A parent's isExpanded is not changed here: its arrow is set opposite to the
                    // current flag, so it shows the state being toggled to.
                    when {
                        !it.hasChildren() -> {
                            // Leaves flip their own flag, so the item keeps the selection when the
                            // row is rebound.
                            it.isSelected = !it.isSelected

                            itemView.findViewById<ImageView>(R.id.iv_icon)?.background =
                                if (it.isSelected) checkedBoxDrawable else uncheckedBoxDrawable
                        }
                        else -> itemView.findViewById<ImageView>(R.id.iv_icon)?.background =
                            if (it.isExpanded) arrowDownDrawable else arrowUpDrawable
                    }
                })
            }
        }
    }

    // endregion ChoiceViewHolder Class
}
