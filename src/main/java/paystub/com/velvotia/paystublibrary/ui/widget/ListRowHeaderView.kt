/*
 * Row view that inflates layout_list_row_header into itself when constructed. It then shows a
 * label and a number with two decimals.
 */
package paystub.com.velvotia.paystublibrary.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import paystub.com.velvotia.paystublibrary.R

class ListRowHeaderView : FrameLayout {

    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) { init(context) }

    fun init(context: Context) {
        inflate(context, R.layout.layout_list_row_header, this)
    }

    /**
     * The value goes through formatTwoDecimals, so 1234.5 shows as "1234.50", without grouping
     * separators. Both TextViews are found again on each call.
     */
    fun setData(text: String, value: Double) {
        findViewById<TextView>(R.id.title).text = text
        findViewById<TextView>(R.id.tvValue).text = value.formatTwoDecimals()
    }
}
