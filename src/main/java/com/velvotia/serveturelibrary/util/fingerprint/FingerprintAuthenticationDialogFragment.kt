package com.velvotia.serveturelibrary.util.fingerprint

import android.app.Dialog
import android.content.DialogInterface
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.velvotia.serveturelibrary.R

/**
 * Asks for a fingerprint and reports the outcome to its callback.
 */
class FingerprintAuthenticationDialogFragment : DialogFragment() {

    enum class Stage {
        ENABLED, DISABLED, NOT_DECIDED;

        companion object {
            /**
             * An unknown name counts as not decided yet.
             */
            @JvmStatic
            fun toStage(name: String?): Stage = values().firstOrNull { it.name == name } ?: NOT_DECIDED
        }
    }

    interface FingerprintAuthenticationCallback {
        fun fingerprintAuthSuccess()
        fun fingerprintAuthError()
        fun canceled()
    }

    private var callback: FingerprintAuthenticationCallback? = null
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    private var stage = Stage.NOT_DECIDED
    private var cancellationSignal: CancellationSignal? = null

    fun setFingerprintCallback(callback: FingerprintAuthenticationCallback?) {
        this.callback = callback
    }

    fun setCryptoObject(cryptoObject: FingerprintManager.CryptoObject?) {
        this.cryptoObject = cryptoObject
    }

    fun setStage(stage: Stage) {
        this.stage = stage
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.fingerprint_title)
                .setMessage(if (stage == Stage.NOT_DECIDED) R.string.fingerprint_enable_message else R.string.fingerprint_message)
                .setNegativeButton(android.R.string.cancel) { _: DialogInterface, _: Int -> callback?.canceled() }
                .create()
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT < 23) return
        val manager = requireContext().getSystemService(FingerprintManager::class.java) ?: return
        cancellationSignal = CancellationSignal()
        manager.authenticate(cryptoObject, cancellationSignal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                dismissAllowingStateLoss()
                callback?.fingerprintAuthSuccess()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                // Cancelling in onPause also lands here; only a real error is reported.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    dismissAllowingStateLoss()
                    callback?.fingerprintAuthError()
                }
            }
        }, null)
    }

    override fun onPause() {
        super.onPause()
        cancellationSignal?.cancel()
        cancellationSignal = null
    }
}
