/*
 * Shows a TextItem's text as HTML in tv_message, parsed with flag 0 (legacy mode).
 * LinkMovementMethod makes links in that text open when tapped.
 */
package paystub.com.velvotia.paystublibrary.ui.widget

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import paystub.com.velvotia.paystublibrary.R
import paystub.com.velvotia.paystublibrary.network.model.TextItem

class HeaderMessageItemView(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: TextItem) {
        val textView = itemView.findViewById<TextView>(R.id.tv_message)
        textView.text = HtmlCompat.fromHtml(item.text, 0)
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
