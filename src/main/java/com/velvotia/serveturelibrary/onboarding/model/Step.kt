/*
 * UI model for one onboarding step; each Status carries a background drawable, an icon drawable
 * and a View visibility constant.
 */
package com.velvotia.serveturelibrary.onboarding.model

import android.view.View
import com.velvotia.serveturelibrary.R

data class Step (
    val title: String,
    val imageUrl: String,
    val description: String,
    val buttonTitle: String,
    val buttonUrl: String,
    val noActionText: String,
    val mobilePartnerId: Int,
    val status: Status
) {
    enum class Status(
        val background: Int,
        val icon: Int,
        val visibility: Int
    ) {
        /**
         * Shares PENDING's drawables and differs only in visibility: INVISIBLE keeps its layout
         * space when applied to a View.
         */
        NONE(
                R.drawable.view_status_pending_background,
                R.drawable.ic_status_pending,
                View.INVISIBLE
        ),
        COMPLETED(
                R.drawable.view_status_completed_background,
                R.drawable.ic_status_completed,
                View.VISIBLE
        ),
        PENDING(
                R.drawable.view_status_pending_background,
                R.drawable.ic_status_pending,
                View.VISIBLE
        )
    }
}
