/*
 * Binds a TextItem to a row by putting its text into tv_title as plain text, with no HTML parsing.
 */
package paystub.com.velvotia.paystublibrary.ui.widget

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import paystub.com.velvotia.paystublibrary.R
import paystub.com.velvotia.paystublibrary.network.model.TextItem

class TextItemView(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: TextItem) {
        itemView.findViewById<TextView>(R.id.tv_title).text = item.text
    }
}
