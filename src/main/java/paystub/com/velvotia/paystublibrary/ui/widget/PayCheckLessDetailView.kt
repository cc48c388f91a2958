/*
 * Binds a compact pay check row showing the check date, gross pay and take-home pay. A tap passes
 * the item to the callback.
 */
package paystub.com.velvotia.paystublibrary.ui.widget

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import paystub.com.velvotia.paystublibrary.R
import paystub.com.velvotia.paystublibrary.network.model.PayCheck
import paystub.com.velvotia.paystublibrary.ui.PayList.PayListAdapter

class PayCheckLessDetailView(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: PayCheck, callback: PayListAdapter.OnItemClicked) {
        // A null check date, gross or net amount sets that text to null, so a recycled row shows
        // it empty instead of an older value.
        itemView.findViewById<TextView>(R.id.date).text =
            item.localCheckDate?.toString(itemView.context.getString(R.string.american_date_format))
        itemView.findViewById<TextView>(R.id.date).text =
            item.localCheckDate?.toString(itemView.context.getString(R.string.american_date_format))
        itemView.findViewById<TextView>(R.id.tv_gross_value).text =
            item.grossPay?.formatTwoDecimals()
        itemView.findViewById<TextView>(R.id.tv_take_home_value).text =
            item.netPay?.formatTwoDecimals()

        // The listener is set on each bind, so a recycled row reports only its current item.
        itemView.setOnClickListener {
            callback.onClicked(item)
        }

    }
}
