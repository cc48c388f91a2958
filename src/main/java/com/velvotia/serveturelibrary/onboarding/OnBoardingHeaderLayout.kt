/*
 * Draws a horizontal onboarding progress header: a title plus one inflated item per step in an
 * inner container, with one step highlighted. addItems is the entry point and rebuilds the row. It
 * sets the item count before building items, because each item's layout and every later selection
 * ask whether an index is the last one. setSelected and the click handlers share previousSelected
 * and initiallySelected to move the highlight. The last step shows an image instead of a number,
 * so selection styles whichever of those two views the step uses.
 */
package com.velvotia.serveturelibrary.onboarding

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.onboarding.model.Step
import com.velvotia.serveturelibrary.util.LanguageManager

class OnBoardingHeaderLayout constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var stepsContainer: LinearLayout

    /**
     * Every step item gets this one params object. Its weight of 1 makes the steps split the row's
     * spare width equally.
     */
    private val childLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F)

    /**
     * Drawable and text color applied together to the highlighted step in setSelection.
     */
    private val selected: Drawable? = ContextCompat.getDrawable(context, R.drawable.view_white_circle_solid)
    private val secondaryColor = ContextCompat.getColor(context, R.color.onboarding_primary_color)

    private val deselected: Drawable? = ContextCompat.getDrawable(context, R.drawable.view_white_circle_stroke)
    private val primaryColor = ContextCompat.getColor(context, R.color.onboarding_secondary_color)


    /**
     * Step count from the last addItems call. isLast compares against it, so it must be set before
     * any items are built.
     */
    private var itemCount: Int = 0

    /**
     * Set by addItems only when a selection is passed. Once it is set, item clicks select and
     * report this index rather than the tapped one.
     */
    private var initiallySelected: Int? = null
    /**
     * Index whose view currently shows the highlight. setSelected clears the highlight there when
     * it moves.
     */
    private var previousSelected: Int = 0

    init {
        inflate(context, R.layout.layout_onboarding_header, this)
        stepsContainer = findViewById(R.id.ll_onboarding_steps)

        // A failed title lookup is reported to Crashlytics instead of being thrown, so the header
        // still builds with its inflated title.
        try {
            val title = LanguageManager.getInstance().getString(R.string.onboarding_tracker_title)
            setTitle(title)
        } catch (exception: Exception) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    private fun setTitle(title: String) {
        val titleAppCompatTextView: AppCompatTextView = findViewById(R.id.tv_onboarding_title) as AppCompatTextView
        titleAppCompatTextView.text = title
    }

    /**
     * With 3 steps and selected = null, this builds steps numbered 1 and 2 plus a final image, and
     * highlights step 0. An empty list only clears the row.
     */
    fun addItems(onBoardingSteps: List<Step>, onStepClick: (position: Int) -> Unit, selected: Int? = null) {
        stepsContainer.removeAllViews()
        previousSelected = 0
        itemCount = onBoardingSteps.size

        // Skipped for an empty list, because setSelected(0) would find no child.
        if (onBoardingSteps.isNotEmpty()) {
            onBoardingSteps.forEachIndexed { index, onBoardingStep -> addItem(index, onBoardingStep, onStepClick) }
            setSelected(selected ?: 0)

            // Stored after the items exist. The click handlers read it at click time, so they
            // still see it.
            if (selected != null) {
                initiallySelected = selected
            }
        }
    }

    /**
     * The index must be a current child, otherwise getChildAt returns null and the view lookup
     * throws. Example: moving the highlight from 0 to 2 of 3 marks step 2's image as selected and
     * step 0's number as deselected.
     */
    fun setSelected(index: Int) {
        val stepAt = stepsContainer.getChildAt(index)
        val current = if (isLast(index)) getStepImageView(stepAt) else getStepTextView(stepAt)

        setSelection(current, true)

        if (previousSelected != index) {
            val previous = stepsContainer.getChildAt(previousSelected)
            val previousView = if (isLast(previousSelected)) getStepImageView(previous) else getStepTextView(previous)
            setSelection(previousView, false)
            previousSelected = index
        }
    }

    /**
     * Only TextViews get the text color and only ImageViews get the last-step image, so one call
     * styles both kinds of step.
     */
    private fun setSelection(view: View, selected: Boolean) {
        view.background = if (selected) this.selected else deselected
        (view as? TextView)?.setTextColor(if (selected) secondaryColor else primaryColor)
        (view as? ImageView)?.setImageResource(if (selected) R.drawable.ic_last_step_selected else R.drawable.ic_last_step_deselected)
    }

    /**
     * The header is passed as parent only so the layout can be inflated against it. The item is
     * not attached there and is added to the steps container instead.
     */
    private fun addItem(index: Int, onBoardingStep: Step, onStepClick: (position: Int) -> Unit) {
        val itemLayout = LayoutInflater
            .from(context)
            .inflate(R.layout.view_onboarding_item, this, false)
        val last = isLast(index)

        itemLayout.layoutParams = childLayoutParams

        // Step numbers start at 1, so index 0 shows 1. The last step hides its number.
        getStepTextView(itemLayout).apply {
            text = (index + 1).toString()
            visibility = asVisibility(!last)
        }

        getStepStatusView(itemLayout).apply {
            visibility = onBoardingStep.status.visibility
            setBackgroundResource(onBoardingStep.status.background)
            setImageResource(onBoardingStep.status.icon)
        }

        getStepImageView(itemLayout).apply {
            visibility = asVisibility(last)
        }

        // The first step has no incoming link and the last has no outgoing one.
        getStepStartLinkView(itemLayout).apply {
            visibility = asVisibility(index > 0)
        }

        getStepEndLinkView(itemLayout).apply {
            visibility = asVisibility(!last)
        }

        itemLayout.setOnClickListener {
            setSelected(initiallySelected ?: index)
            onStepClick(initiallySelected ?: index)
        }

        stepsContainer.addView(itemLayout)
    }

    private fun getStepTextView(view: View): TextView {
        return view.findViewById(R.id.tv_text)
    }

    private fun getStepImageView(view: View): ImageView {
        return view.findViewById(R.id.iv_final_step)
    }

    private fun getStepStatusView(view: View): ImageView {
        return view.findViewById(R.id.iv_status_icon)
    }

    private fun getStepEndLinkView(view: View): View {
        return view.findViewById(R.id.v_link_end)
    }

    private fun getStepStartLinkView(view: View): View {
        return view.findViewById(R.id.v_link_start)
    }

    private fun isLast(index: Int): Boolean {
        return index == itemCount - 1
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden parts' space, so every item keeps the same
     * shape.
     */
    private fun asVisibility(visible: Boolean): Int {
        return if (visible) View.VISIBLE else View.INVISIBLE
    }
}
