/*
 * Shows dialog fragments via the activity's fragment manager only between onResume and onPause,
 * which the host must forward; show calls outside that window are dropped.
 */
package com.velvotia.serveturelibrary.util.fingerprint

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

class FingerprintDialogPresenter(val context: FragmentActivity) {

    private var canShowDialogs = false

    fun onResume() {
        canShowDialogs = true
    }

    fun onPause() {
        canShowDialogs = false
    }

    fun show(dialogFragment: DialogFragment, tag: String? = null) {
        if (canShowDialogs) {
            dialogFragment.show(context.supportFragmentManager, tag)
        }
    }

}
