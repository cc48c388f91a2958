/*
 * Draws one pay check as a card: a ring-shaped pie chart splitting net pay, employee taxes and
 * adjustments, plus the date and the gross, tax, take-home, other and hours figures as text. The
 * constructors inflate the card layout into the view. setData then fills each child from the
 * PayCheck, sets the click callback and switches the detail text. setData can run again on the
 * same view when a list reuses it, so it resets every part it touches.
 */
package paystub.com.velvotia.paystublibrary.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import kotlinx.android.synthetic.main.layout_chart_card_view.view.*
import paystub.com.velvotia.paystublibrary.R
import paystub.com.velvotia.paystublibrary.network.model.PayCheck
import paystub.com.velvotia.paystublibrary.ui.PayList.PayListAdapter

class ChartCardView : ConstraintLayout {

    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context) }

    /**
     * Inflates the layout with this view as parent, so the layout's children become children of
     * the card. The synthetic references used in setData (chart, date, tv_*_value, arrow,
     * card_info) are looked up among those children.
     */
    fun init(context: Context) {
        inflate(context, R.layout.layout_chart_card_view, this)
    }

    fun setData(item: PayCheck, callback: PayListAdapter.OnItemClicked?, showDetail: Boolean) {

        // Entry order matters because the colours below are applied by position: slice 0 is net
        // pay in green, 1 is taxes in red and 2 is adjustments in gray. A null amount becomes a 0f
        // slice.
        val pieEntries = mutableListOf<PieEntry>()
        pieEntries.add(PieEntry(item.netPay?.toFloat() ?: 0f, 0))
        pieEntries.add(PieEntry(item.totalEmployeeTaxAmountWithheld?.toFloat() ?: 0f, 1))
        pieEntries.add(PieEntry(item.totalAdjustmentAmountWithheld?.toFloat() ?: 0f, 2))
        val dataSet = PieDataSet(pieEntries, "TITLE")
        dataSet.setColors(
            listOf(
                ContextCompat.getColor(context, R.color.take_home_green),
                ContextCompat.getColor(context, R.color.taxes_red),
                ContextCompat.getColor(context, R.color.mediumGray)
            )
        )
        dataSet.setDrawValues(false)
        val data = PieData(dataSet)
        data.setValueFormatter(DefaultValueFormatter(0))
        chart.data = data
        // The chart ignores touch, so its slices cannot be rotated or highlighted.
        chart.setTouchEnabled(false)
        chart.legend.isEnabled = false
        val description = Description()
        description.text = ""
        chart.description = description
        // Hole radius is a percentage of the chart radius, so 80 leaves a thin ring.
        chart.holeRadius = 80f
        // A null date or amount sets that TextView's text to null, so a reused card shows it empty
        // instead of an older value.
        date.text = item.localCheckDate?.toString(context.getString(R.string.american_date_format))
        tv_gross_value.text = item.grossPay?.formatTwoDecimals()
        tv_taxes_value.text = item.totalEmployeeTaxAmountWithheld?.formatTwoDecimals()
        tv_take_home_value.text = item.netPay?.formatTwoDecimals()
        tv_other_value.text = item.totalAdjustmentAmountWithheld?.formatTwoDecimals()
        total_hours.text = item.totalHours?.formatTwoDecimals()

        // The listener is replaced on every call, so a reused card reports only its current item.
        // With a null callback a tap does nothing.
        this.setOnClickListener {
            callback?.onClicked(item)
        }

        // Both branches set the visibility of arrow and card_info, so a reused card never keeps
        // the other mode's state.
        if (showDetail) {
            arrow.visibility = INVISIBLE
            card_info.visibility = VISIBLE
            // With a null description, card_info is cleared.
            if (item.description != null) {
                card_info.text = item.description
            } else {
                card_info.text = null
            }
        } else {
            arrow.visibility = VISIBLE
            card_info.visibility = GONE
        }
    }
}
