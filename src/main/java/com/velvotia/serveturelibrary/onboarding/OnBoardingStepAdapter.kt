package com.velvotia.serveturelibrary.onboarding

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.velvotia.serveturelibrary.onboarding.model.Step

/**
 * Pager adapter with one OnBoardingStepLayout page per step.
 */
class OnBoardingStepAdapter(
    private val context: Context,
    private val steps: List<Step>,
    private val onButtonClick: (Step) -> Unit
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = OnBoardingStepLayout(context)
        page.setContent(steps[position], onButtonClick)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun getCount(): Int = steps.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
