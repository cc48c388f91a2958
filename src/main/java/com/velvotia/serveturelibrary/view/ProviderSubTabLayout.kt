/*
 * A tab header with a title and a numeric badge, inflated from custom_sub_tab_layout. Every
 * constructor runs init, which looks up the child views and hides the badge until setBadgeNumber
 * shows it. setStatus switches between an active look in the primary color and an inactive gray
 * look, recoloring the badge background to match.
 */
package com.velvotia.serveturelibrary.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.util.ColorUtil

class ProviderSubTabLayout : RelativeLayout {
    private var content: FrameLayout? = null
    private var layoutBadge: RelativeLayout? = null
    private var tvBadge: TextView? = null
    private var tvTab: TextView? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.custom_sub_tab_layout, this)
        content = findViewById(R.id.content)
        layoutBadge = findViewById(R.id.container_badge)
        tvBadge = findViewById(R.id.tv_badge_number)
        tvTab = findViewById(R.id.tv_tab_name)
        layoutBadge?.visibility = GONE
    }

    fun setBadgeNumber(badgeNumber: Int) {
        // Negative counts are ignored, keeping the previous text and visibility; zero updates the
        // text but hides the badge, e.g. 3 shows "3", then 0 hides it.
        if (badgeNumber >= 0) {
            tvBadge?.text = badgeNumber.toString()
            layoutBadge?.visibility = if (badgeNumber == 0) GONE else VISIBLE
        }
    }

    fun setTitle(title: String?) {
        // A null title leaves the existing text unchanged.
        if (title != null) tvTab?.text = title
    }

    fun setStatus(active: Boolean) {
        if (active) {
            // Passing the current typeface keeps its family while forcing bold.
            tvTab?.setTypeface(tvTab?.typeface, Typeface.BOLD)
            tvTab?.setTextColor(ColorUtil.getPrimaryColor())
            layoutBadge?.backgroundTintList = ColorStateList.valueOf(ColorUtil.getPrimaryColor())
        } else {
            tvTab?.setTypeface(tvBadge?.typeface, Typeface.NORMAL)
            tvTab?.setTextColor(ContextCompat.getColor(context, R.color.hss_gray))
            layoutBadge?.backgroundTintList = ContextCompat.getColorStateList(context, R.color.calendar_light)
        }
    }
}
