/*
 * Renders one onboarding step as a card: the init block inflates the layout and binds its views
 * once, and setContent fills them from a Step. A pending step shows its description plus either an
 * action button or a no-action text. Any other status leaves the description unset and greys out
 * the icon and title. The icon image is fetched first and is put into the view only after the
 * fetch succeeds.
 */
package com.velvotia.serveturelibrary.onboarding

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.onboarding.model.Step
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.setTextColorResource

class OnBoardingStepLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val title: AppCompatTextView
    private val icon: CircleImageView
    private val description: AppCompatTextView
    private val button: AppCompatTextView
    private val noAction: AppCompatTextView

    init {
        inflate(context, R.layout.layout_onboarding_step, this)
        title = findViewById(R.id.tv_title)
        icon = findViewById(R.id.iv_status_icon)
        description = findViewById(R.id.tv_description)
        button = findViewById(R.id.tv_button)
        noAction = findViewById(R.id.tv_no_action)
    }

    fun setContent(step: Step, onButtonClick: (Step) -> Unit) {
        // fetch only loads the image into Picasso's cache. The second load in onSuccess then sets
        // the icon, and a failed fetch is only printed.
        Picasso.get().load(step.imageUrl).fetch(object : Callback {
            override fun onSuccess() {
                Picasso.get().load(step.imageUrl).into(icon)
            }

            override fun onError(e: Exception?) {
                e?.printStackTrace()
            }
        })
        title.text = step.title
        if (step.status == Step.Status.PENDING) {
            description.text = step.description
            // The button appears only when there is a title and a target. For example, title
            // "Open" with an empty buttonUrl and mobilePartnerId 5 shows it, while mobilePartnerId
            // 0 with an empty buttonUrl falls back to noActionText.
            if (!step.buttonTitle.isEmpty() && (step.buttonUrl.isNotEmpty() || step.mobilePartnerId != 0)) {
                button.visibility = View.VISIBLE
                button.text = step.buttonTitle
                button.setOnClickListener {
                    onButtonClick(step)
                }
                // The icon fires the same callback as the button, but only in this branch.
                icon.setOnClickListener {
                    onButtonClick(step)
                }
            } else {
                noAction.visibility = View.VISIBLE
                noAction.text = step.noActionText
            }
        } else {
            // Grey out the icon of steps that are no longer pending
            val matrix = ColorMatrix()
            // Saturation 0 maps each colour to its grey level.
            matrix.setSaturation(0f)
            icon.colorFilter = ColorMatrixColorFilter(matrix)
            title.setTextColorResource(R.color.onboarding_decription_color)
        }
    }
}
