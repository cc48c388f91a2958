/*
 * Hosts an onboarding strip plus a top sheet that expands to show one pager page per step.
 * initialise must be called before setData, because setData wires the outside header passed to
 * initialise. setData must run before any tap or closeDialog, since it fills the lateinit sheet,
 * behavior and pager fields. A tap on either header opens the sheet and moves the pager to that
 * step, and swiping the pager marks the matching entry in the sheet's own header. A sheet callback
 * keeps isDialogOpen and smoothScroll equal to whether the sheet is fully expanded.
 */
package com.velvotia.serveturelibrary.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.androidbolts.topsheet.TopSheetBehavior
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.onboarding.model.Step
import kotlin.math.abs

class OnBoardingLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        private const val SCALE_MULTIPLIER = 0.3f
    }

    private lateinit var topSheetContainer: View
    private lateinit var topSheetBehavior: TopSheetBehavior<View>
    private lateinit var onBoardingHeaderLayout: OnBoardingHeaderLayout
    private lateinit var onBoardingDialogHeaderLayout: OnBoardingHeaderLayout
    private lateinit var onBoardingDialogPager: ViewPager
    /**
     * True only while the sheet reports STATE_EXPANDED, and it cannot change before openTopSheet
     * has registered the sheet callback.
     */
    var isDialogOpen: Boolean = false
    private lateinit var steps: List<Step>
    private lateinit var onButtonClick: (Step) -> Unit
    /**
     * Used by onStepClick as the animate flag for setCurrentItem.
     */
    private var smoothScroll: Boolean = false

    init {
        inflate(context, R.layout.layout_onboarding, this)
    }

    fun initialise(onBoardingHeaderLayout: OnBoardingHeaderLayout) {
        this.onBoardingHeaderLayout = onBoardingHeaderLayout
    }

    fun setData(steps: List<Step>, onButtonClick: (Step) -> Unit) {
        this.steps = steps
        this.onButtonClick = onButtonClick
        setupTopSheetDialog()
        setupOnBoardingHeaderLayout()
    }

    fun closeDialog() {
        topSheetBehavior.state = TopSheetBehavior.STATE_COLLAPSED
    }

    private fun setupTopSheetDialog() {
        topSheetContainer = findViewById(R.id.top_sheet_container)
        topSheetBehavior = TopSheetBehavior.from(topSheetContainer)
        setupOnBoardingLayout(steps)
    }

    private fun setupOnBoardingHeaderLayout() {
        onBoardingHeaderLayout.addItems(steps, this::onStepClick, getPendingIndex())
        onBoardingHeaderLayout.setOnClickListener { openTopSheet() }
    }

    private fun setupOnBoardingLayout(items: List<Step>) {
        val pagerTranslation =
            resources.getDimensionPixelOffset(R.dimen.onboarding_pager_translation_size)

        with(topSheetContainer.findViewById<OnBoardingHeaderLayout>(R.id.onboarding)) {
            onBoardingDialogHeaderLayout = this
            // No selected index is passed here, because the page listener below keeps this
            // header's selection in step with the pager.
            addItems(items, this@OnBoardingLayout::onStepClick)
        }

        with(topSheetContainer.findViewById<ViewPager>(R.id.pager)) {
            onBoardingDialogPager = this
            clipToPadding = false
            adapter = OnBoardingStepAdapter(context, steps, onButtonClick)
            // Keeps every page created, so the shrunken neighbours on either side stay laid out.
            offscreenPageLimit = items.size
            // Shift neighbouring pages towards the centre and shrink them by their distance
            setPageTransformer(false) { view, p ->
                view.translationX = -pagerTranslation * p
                // p is the page's offset from the centre: at p = 1 a page moves left by the full
                // translation dimension and shrinks to 0.7 of its size, and at p = 0 it is left
                // unchanged.
                view.scaleY = 1 - SCALE_MULTIPLIER * abs(p)
                view.scaleX = 1 - SCALE_MULTIPLIER * abs(p)
            }
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    onBoardingDialogHeaderLayout.setSelected(position)
                }
            })
            setCurrentItem(getPendingIndex(), false)
        }
    }

    private fun getPendingIndex(): Int {
        // firstOrNull gives null when no step is pending, and indexOf then returns -1. For
        // statuses DONE, PENDING, PENDING it returns 1.
        return steps.indexOf(steps.firstOrNull { it.status == Step.Status.PENDING })
    }

    private fun openTopSheet() {
        topSheetBehavior.state = TopSheetBehavior.STATE_EXPANDED
        // The callback is registered on each open, so state tracking starts only after the first
        // open. Any state other than expanded, such as dragging or collapsed, clears both flags.
        topSheetBehavior.setTopSheetCallback(object : TopSheetBehavior.TopSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                val state = (newState == TopSheetBehavior.STATE_EXPANDED)
                smoothScroll = state
                isDialogOpen = state
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float, isOpening: Boolean?) {
            }
        })
    }

    private fun onStepClick(stepIndex: Int) {
        openTopSheet()
        // smoothScroll still holds the state from before this open, so the pager animates only if
        // the sheet was already expanded and jumps when the sheet is just opening.
        onBoardingDialogPager.setCurrentItem(stepIndex, smoothScroll)
    }
}
