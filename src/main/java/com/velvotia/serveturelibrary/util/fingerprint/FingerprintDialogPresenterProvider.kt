/*
 * Bundles a dialog fragment with a nullable tag; no behavior.
 */
package com.velvotia.serveturelibrary.util.fingerprint

import androidx.fragment.app.DialogFragment

class FingerprintDialogPresenterProvider(val dialog: DialogFragment, val tag: String?)
