/*
 * Turns one PayCheck into a fixed-shape RecyclerView list. setItem rebuilds the rows in this
 * order: a message row, a recent-pay text row, the PayCheck header, then optional tax, deduction
 * and adjustment cards. getItemViewType chooses each row's kind by position alone,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the row
 * model to what that holder expects. ListItemView draws each card as a titled total followed by
 * one row per entry.
 */
package paystub.com.velvotia.paystublibrary.ui.PayDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import paystub.com.velvotia.paystublibrary.R
import paystub.com.velvotia.paystublibrary.network.model.AdjustmentResponse
import paystub.com.velvotia.paystublibrary.network.model.DeductionResponse
import paystub.com.velvotia.paystublibrary.network.model.Item
import paystub.com.velvotia.paystublibrary.network.model.PayCheck
import paystub.com.velvotia.paystublibrary.network.model.TaxResponse
import paystub.com.velvotia.paystublibrary.network.model.TextItem
import paystub.com.velvotia.paystublibrary.ui.widget.HeaderItemView
import paystub.com.velvotia.paystublibrary.ui.widget.HeaderMessageItemView
import paystub.com.velvotia.paystublibrary.ui.widget.ListRowHeaderView
import paystub.com.velvotia.paystublibrary.ui.widget.ListRowView
import paystub.com.velvotia.paystublibrary.ui.widget.TextItemView

class PayDetailsAdapter(context: Context, callback: OnItemClicked) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //region Members
    private val TEXT = 0
    private val HEADER = 1
    private val NORMAL = 2
    private val MESSAGE = 3

    val context: Context = context
    val callback: OnItemClicked = callback
    /**
     * Rows are kept in display order and replaced wholesale by setItem; until then the list is
     * empty and nothing is shown.
     */
    val list: MutableList<Item> = mutableListOf()
    //endregion

    //region Lifecycle
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each view type maps to one layout and holder class, and onBindViewHolder relies on this
        // pairing to choose its cast.
        if (viewType == TEXT) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.list_item_text, parent, false)
            return TextItemView(view)
        } else if (viewType == MESSAGE) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.list_item_header_message, parent, false)
            return HeaderMessageItemView(view)
        }else if (viewType == HEADER) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.list_item_header, parent, false)
            return HeaderItemView(view)
        }else if (viewType == NORMAL) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.layout_list_card_view, parent, false)
            return ListItemView(view)
        }else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.list_item_header, parent, false)
            return HeaderItemView(view)
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list.get(position)

        // Dispatch is by holder class, so the casts hold only while setItem keeps TextItems at
        // indexes 0 and 1 and the PayCheck at index 2; any other order throws ClassCastException.
        if (holder is HeaderItemView) {
            holder.bind(model as PayCheck, true)
        } else if (holder is TextItemView) {
            holder.bind(model as TextItem)
        }else if (holder is ListItemView) {
            holder.bind(model)
        }else if (holder is HeaderMessageItemView) {
            holder.bind(model as TextItem)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on the index. For example, five rows give MESSAGE, TEXT, HEADER,
        // NORMAL, NORMAL, so every row from index 3 onward is a card.
        if (position == 0) {
            return MESSAGE
        } else if (position == 1) {
            return TEXT
        } else if (position == 2) {
            return HEADER
        }
        return NORMAL
    }
    //endregion

    //region Functions
    fun setItem(payCheck: PayCheck) {
        // Clearing first keeps a repeated call from appending a second copy of every row.
        list.clear()
        list.add(TextItem(""))
        list.add(TextItem(context.getString(R.string.recet_pay)))
        list.add(payCheck)

        if (payCheck.taxes != null) {
            list.add(payCheck.taxes!!)
        }
        if (payCheck.deductions != null) {
            // A deductions card is added only when totalCount is above zero, with a null count
            // treated as 0. Taxes and adjustments only need to be non-null.
            if ((payCheck.deductions!!.totalCount ?: 0) > 0) {
                list.add(payCheck.deductions!!)
            }
        }
        if (payCheck.adjustments != null) {
            list.add(payCheck.adjustments!!)
        }

        // The whole list is refreshed because both the row count and the row contents may change.
        notifyDataSetChanged()
    }


    //endregion

    //region Classes
    class ListItemView(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: Item) {
            var currentAmount = 0.00

            if (item is TaxResponse) {
                val data =  item.data
                // Holders are recycled, so the container is emptied before each rebuild; otherwise
                // rows from a previously bound card would remain.
                itemView.findViewById<LinearLayout>(R.id.container).removeAllViews()
                if (data != null) {
                    // Each branch makes two passes over data: the first sums the amounts for the
                    // header total, and the second adds one row per entry. For example, tax
                    // amounts of 100.0 and 25.5 give a "Taxes" header of 125.5 followed by two
                    // rows. Null data gives just a header showing 0.0, and a null entry or amount
                    // makes the !! assertions throw.
                    for (tax in data) {
                        currentAmount += tax!!.taxAmountWithheld!!
                    }
                }
                val title = ListRowHeaderView(itemView.context)
                title.setData("Taxes", currentAmount)
                itemView.findViewById<LinearLayout>(R.id.container).addView(title)
                if (data != null) {
                    for (tax in data) {
                        val view = ListRowView(itemView.context)
                        view.setData(tax!!.taxJurisdiction!!, tax.taxAmountWithheld!!)
                        itemView.findViewById<LinearLayout>(R.id.container).addView(view)

                    }
                }
            } else if (item is DeductionResponse) {
                // Deduction entries take their label from taxJurisdiction and their amount from
                // taxAmountWithheld, under the title "Deductions".
                val data =  item.data
                itemView.findViewById<LinearLayout>(R.id.container).removeAllViews()
                if (data != null) {
                    for (tax in data) {
                        currentAmount += tax!!.taxAmountWithheld!!
                    }
                }
                val title = ListRowHeaderView(itemView.context)
                title.setData("Deductions", currentAmount)
                itemView.findViewById<LinearLayout>(R.id.container).addView(title)
                if (data != null) {
                    for (tax in data) {
                        val view = ListRowView(itemView.context)
                        view.setData(tax!!.taxJurisdiction!!, tax.taxAmountWithheld!!)
                        itemView.findViewById<LinearLayout>(R.id.container).addView(view)

                    }
                }
            } else if (item is AdjustmentResponse) {
                // Adjustments use adjustment as the label and adjustmentAmountWithheld as the
                // amount, under the title "Other".
                val data =  item.data
                itemView.findViewById<LinearLayout>(R.id.container).removeAllViews()
                if (data != null) {
                    for (adjustment in data) {
                        currentAmount += adjustment!!.adjustmentAmountWithheld!!
                    }
                }
                val title = ListRowHeaderView(itemView.context)
                title.setData("Other", currentAmount)
                itemView.findViewById<LinearLayout>(R.id.container).addView(title)
                if (data != null) {
                    for (adjustment in data) {
                        val view = ListRowView(itemView.context)
                        view.setData(adjustment!!.adjustment!!, adjustment.adjustmentAmountWithheld!!)
                        itemView.findViewById<LinearLayout>(R.id.container).addView(view)

                    }
                }
            }

        }
    }

    interface OnItemClicked{
        fun onClicked(item : Item)
    }
    //endregion
}
