/*
 * A frame layout wrapping an inflated user_location_indicator view, whose request button shows
 * either the text given to the code-only constructor or a localized default built from a string
 * resource and Config's profession key.
 */
package com.velvotia.serveturelibrary.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.LanguageManager

class UserLocationIndicator : FrameLayout {
    private var requestButton: TextView? = null

    @JvmOverloads
    constructor(context: Context, buttonText: String? = null) : super(context) {
        init(buttonText)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(null)
    }

    @SuppressLint("SetTextI18n")
    private fun init(buttonText: String?) {
        val text = buttonText ?: LanguageManager.getInstance().getString(R.string.reguest_button, Config.getInstance().keyProfession())
        // Inflating with a null root returns the view detached, so addView attaches it with
        // default frame params, ignoring the layout root's XML params.
        val v = LayoutInflater.from(getContext()).inflate(R.layout.user_location_indicator, null)
        requestButton = v.findViewById<View>(R.id.request_button) as TextView

        requestButton?.text = text

        addView(v)
    }

    /**
     * Clicks are wired to the inner request button only, not the whole frame.
     */
    override fun setOnClickListener(onClickListener: View.OnClickListener?) {
        requestButton!!.setOnClickListener(onClickListener)
    }
}
