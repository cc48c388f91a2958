/*
 * Gives activities shared screen behaviour: alert and loading dialogs, finishing, opening the
 * flyover web view, and starting phone calls and email. The loading dialog is kept in one field,
 * so each show call first dismisses the previous dialog, and both show and hide do nothing once
 * the activity is finishing. Calling is a two-step flow: call stores the number, then either
 * starts the call at once or asks for CALL_PHONE, and onRequestPermissionsResult resumes with the
 * stored number when the grant arrives.
 */
package com.velvotia.serveturelibrary.accessories

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.ViewUtil

abstract class FrameworkBaseActivity : AppCompatActivity(), FrameworkScreen {

    /**
     * Only one loading dialog is tracked at a time; it is replaced on each showLoadingBar and
     * still holds the dismissed dialog after hideLoadingBar.
     */
    protected var loadingDialog: AlertDialog? = null
    /**
     * Request code that onRequestPermissionsResult matches to tell that a result belongs to the
     * call flow.
     */
    private val MY_CUSTOM_PERMISSION_REQUEST = 1121

    /**
     * Single-button warning: the title and OK label come from LanguageManager, with no negative
     * button and no callbacks.
     */
    override fun showAlertDialog(message: String?) {
        this.showAlertDialog(
            LanguageManager.getInstance().getString(R.string.alert_popup_warning_title),
            message,
            LanguageManager.getInstance().getString(R.string.alert_popup_OK),
            null, null, null
        )
    }

    override fun showAlertDialog(
        title: String?,
        message: String?,
        posButton: String?,
        negButton: String?,
        posRunnable: Runnable?,
        negRunnable: Runnable?
    ) {
        // Each part is optional: a null title, message or button label leaves that part out, and a
        // button's runnable runs after the dialog is dismissed.
        val builder = AlertDialog.Builder(getContext())
        if (title != null) {
            builder.setTitle(title)
        }
        if (message != null) {
            builder.setMessage(message)
        }
        if (posButton != null) {
            val posListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                posRunnable?.run()
            }
            builder.setPositiveButton(posButton, posListener)
        }
        if (negButton != null) {
            val negListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                negRunnable?.run()
            }
            builder.setNegativeButton(negButton, negListener)
        }
        // Dismissing the dialog by any route, including back press or an outside tap, also runs
        // negRunnable.
        builder.setOnDismissListener(DialogInterface.OnDismissListener {
            negRunnable?.run()
        })
        val dialog = builder.create()
        dialog.show()
    }

    override fun hideLoadingBar() {
        // Skipped once the activity is finishing, so no dialog is touched while its window goes
        // away.
        if (!isFinishing) {
            loadingDialog?.dismiss()
        }
    }

    override fun showLoadingBar() {
        if (!isFinishing) {
            // The current dialog is dismissed before the field is replaced, so a second call
            // doesn't leave the first dialog on screen with no reference to it.
            loadingDialog?.dismiss()
            loadingDialog = ViewUtil.createLoadingDialog(this)
            loadingDialog?.show()
        }
    }

    override fun showLoadingBar(message: String?) {
        if (!isFinishing) {
            loadingDialog?.dismiss()
            // Works like showLoadingBar() but uses a dialog that shows message.
            loadingDialog = ViewUtil.createActionDialogWithMessage(this, message)
            loadingDialog?.show()
        }
    }

    override fun close() {
        this@FrameworkBaseActivity.finish()
    }

    override fun getContext(): Context {
        return this
    }

    override fun showFlyoverWebView(url: String, title: String, isHtml: Boolean) {
        val intent = Intent(this, FlyoverWebViewActivity::class.java)
        // isHtml picks the extra key: the same url parameter is sent as HTML content under
        // action_html or as an address under action_url.
        if (isHtml) {
            intent.putExtra("action_html", url)
        } else {
            intent.putExtra("action_url", url)
        }
        intent.putExtra("flyover_webview_title", title)
        startActivity(intent)
        // Called right after startActivity, so the slide animations apply to this transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
    }

    override fun getMyRequests(): MutableList<Request>? {
        // Default with no request list.
        return null
    }

    /**
     * Number saved by call, so the call can still start later from onRequestPermissionsResult.
     */
    private var phoneNumber: String? = null

    /**
     * The number is stored before the permission check because the granted path may resume only
     * after an asynchronous permission result.
     */
    fun call(phoneNumber: String) {
        this.phoneNumber = phoneNumber
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkPermission(Manifest.permission.CALL_PHONE)
        } else {
            startCallIntent()
        }
    }

    private fun checkPermission(permission: String) {
        if (ContextCompat.checkSelfPermission(
                this@FrameworkBaseActivity,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // When the system suggests a rationale, only a message is shown and no request is
            // made, so no call starts from this invocation.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this@FrameworkBaseActivity,
                    permission
                )
            ) {
                ViewUtil.showMessageDialog(
                    this@FrameworkBaseActivity,
                    "Permission denied by the user. Please, grant the appropriate permission for this app."
                )
            } else {
                ActivityCompat.requestPermissions(
                    this@FrameworkBaseActivity,
                    arrayOf(permission),
                    MY_CUSTOM_PERMISSION_REQUEST
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Only the first result is checked since exactly one permission is requested; a denial
            // does nothing.
            MY_CUSTOM_PERMISSION_REQUEST -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    startCallIntent()
                }
                return
            }
        }
    }

    private fun startCallIntent() {
        // phoneNumber is set only by call, so it is null only if no call has happened yet, and
        // then an error dialog is shown instead.
        if (phoneNumber != null) {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:$phoneNumber")
            startActivity(intent)
        } else {
            ViewUtil.showTempErrorDialog(
                this,
                LanguageManager.getInstance().getString(R.string.no_phone_number)
            )
        }
    }

    fun sendEmail(addressTo: String, subject: String) {
        // ACTION_SENDTO with a mailto URI offers the intent only to apps that handle mailto, with
        // addressTo as the recipient.
        val intent =
            Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", addressTo, null))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        startActivity(Intent.createChooser(intent, "Send email..."))
    }
}
