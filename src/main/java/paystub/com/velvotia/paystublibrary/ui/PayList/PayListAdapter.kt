/*
 * Renders the paycheck list with fixed heading rows. setItems inserts a top message, a recent-pay
 * label and an older-pay label around the paychecks. getItemViewType picks the row type from the
 * position alone: 0 is a message row, 1 and 3 are text labels, 2 is the first paycheck shown as a
 * header row, and later positions are normal paycheck rows. onBindViewHolder casts each item to
 * the type its holder expects, so the list layout and the position mapping must stay in step.
 */
package paystub.com.velvotia.paystublibrary.ui.PayList

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import paystub.com.velvotia.paystublibrary.R
import paystub.com.velvotia.paystublibrary.network.model.Item
import paystub.com.velvotia.paystublibrary.network.model.PayCheck
import paystub.com.velvotia.paystublibrary.network.model.TextItem
import paystub.com.velvotia.paystublibrary.ui.widget.HeaderItemView
import paystub.com.velvotia.paystublibrary.ui.widget.HeaderMessageItemView
import paystub.com.velvotia.paystublibrary.ui.widget.PayCheckLessDetailView
import paystub.com.velvotia.paystublibrary.ui.widget.TextItemView

class PayListAdapter(
        val context: Context,
        val callback: PayListAdapter.OnItemClicked) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClicked {
        fun onClicked(item: Item)
    }

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private var TEXT = 0
    private val HEADER = 1
    private val NORMAL = 2
    private val MESSAGE = 3
    val list: MutableList<Item> = mutableListOf()

    /**
     * For paychecks [A, B, C] the inserts give [top, recent, A, older, B, C], so A sits at the
     * header position 2. A single paycheck gives [top, recent, A, older]. An empty list leaves the
     * adapter empty with no labels.
     */
    fun setItems(list: List<PayCheck>) {
        this.list.clear()
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            this.list.add(0, TextItem(context.getString(R.string.top_message)))
            this.list.add(1, TextItem(context.getString(R.string.recet_pay)))
            this.list.add(3, TextItem(context.getString(R.string.older_pay)))
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TEXT -> TextItemView(LayoutInflater.from(context).inflate(R.layout.list_item_text, parent, false))
            MESSAGE -> HeaderMessageItemView(LayoutInflater.from(context).inflate(R.layout.list_item_header_message, parent, false))
            HEADER -> HeaderItemView(LayoutInflater.from(context).inflate(R.layout.list_item_header, parent, false))
            NORMAL -> PayCheckLessDetailView(LayoutInflater.from(context).inflate(R.layout.list_item_normal, parent, false))
            else -> HeaderItemView(LayoutInflater.from(context).inflate(R.layout.list_item_header, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The type depends only on the position, not on the item, so setItems must keep TextItems at
     * 0, 1 and 3 and a PayCheck at 2, or the casts in onBindViewHolder fail.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> MESSAGE
            1 -> TEXT
            2 -> HEADER
            3 -> TEXT
            else -> NORMAL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        // Only header and normal paycheck rows receive the click callback; text and message rows
        // are not clickable.
        when (holder) {
            is HeaderItemView -> {
                holder.bind(item as PayCheck, callback, false)
            }
            is TextItemView -> {
                holder.bind(item as TextItem)
            }
            is PayCheckLessDetailView -> {
                holder.bind(item as PayCheck, callback)
            }
            is HeaderMessageItemView -> {
                holder.bind(item as TextItem)
            }
        }
    }
}
