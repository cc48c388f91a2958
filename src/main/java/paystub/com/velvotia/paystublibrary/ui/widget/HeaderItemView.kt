/*
 * Binds a list row holding one ChartCardView to a PayCheck. The card is looked up by chart_view on
 * every bind.
 */
package paystub.com.velvotia.paystublibrary.ui.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import paystub.com.velvotia.paystublibrary.R
import paystub.com.velvotia.paystublibrary.network.model.PayCheck
import paystub.com.velvotia.paystublibrary.ui.PayList.PayListAdapter

class HeaderItemView(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: PayCheck, callback: PayListAdapter.OnItemClicked, showDetail: Boolean) {
        itemView.findViewById<ChartCardView>(R.id.chart_view)
            .setData(item, callback, showDetail)
    }

    /**
     * Passes a null callback, so tapping the card does nothing.
     */
    fun bind(item: PayCheck, showDetail: Boolean) {
        itemView.findViewById<ChartCardView>(R.id.chart_view)
            .setData(item, null, showDetail)
    }
}
