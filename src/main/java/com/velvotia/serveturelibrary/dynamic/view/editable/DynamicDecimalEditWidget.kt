/*
 * Edits a decimal dynamic field. createView inflates the layout, shows the field's display name
 * and seeds the edit box with the current data. It then attaches a watcher that parses every edit,
 * writes it into the field and shows or hides an error label by range.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DecimalDynamicField
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView

class DynamicDecimalEditWidget (context: Context,
                                dynamicField: DecimalDynamicField,
                                editFields: Boolean,
                                layout: Int) : DynamicWidgetView<DecimalDynamicField>(context, dynamicField, editFields, layout) {

    private var errorText : TextView? = null

    override fun createView(layout: Int): View {
        val view = DynamicWidgetView.inflate(context, layout, null)
        val title = view.findViewById<TextView>(R.id.dynamic_decimal_title)
        title.text = dynamicField.displayName
        errorText = view.findViewById(R.id.tv_decimal_error)

        val countValue = view.findViewById<EditText>(R.id.dynamic_decimal_count_value)
        // The watcher is added after this seed text, so showing the initial value does not run
        // parsing or the range check.
        countValue.setText(dynamicField.data.toString())
        countValue.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(value: Editable?) {
                try {
                    var newValue: Double = value?.let {
                        value.toString().toDouble()
                    } ?: 0.0

                    // Data is stored before the range check, so out-of-range numbers are kept too.
                    // Text that fails to parse, including an empty box, throws and leaves data
                    // unchanged.
                    dynamicField.data = newValue

                    // Both bounds are exclusive: with minAmount 1.0 and maxAmount 10.0, typing 10
                    // stores 10.0 but shows the error.
                    if (newValue>dynamicField.minAmount&&newValue<dynamicField.maxAmount){
                        errorText?.visibility = View.GONE
                    } else {
                        errorText?.visibility = View.VISIBLE

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    errorText?.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        })

        return view
    }
}
