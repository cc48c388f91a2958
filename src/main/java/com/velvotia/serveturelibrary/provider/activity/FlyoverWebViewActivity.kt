/*
 * Shows a web page or an HTML snippet from the launching intent in a WebView, with a title and
 * close button, and answers the page's file-upload requests from a file picker or the camera.
 * onCreate reads the extras and sets up the WebView. The chrome client's chooser hooks store the
 * page's pending callback in a field, show a two-item dialog and start a picker or camera
 * activity. onActivityResult then answers the stored callback and clears it; a new request
 * overwrites any callback still pending. HTML content goes through SubmitFormWebViewClient, which
 * hides the view while the page's first form submits itself.
 */
package com.velvotia.serveturelibrary.provider.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.velvotia.serveturelibrary.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class FlyoverWebViewActivity : AppCompatActivity() {

    /**
     * Pending callback for the single-Uri chooser hooks, held until onActivityResult or the
     * dialog's cancel listener answers it and sets it back to null.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending callback for onShowFileChooser, which expects an array of Uris; it is cleared the
     * same way as mUploadMessage.
     */
    private var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null
    /**
     * Request code for the camera, kept apart from 1 and 2 so onActivityResult can tell the three
     * results apart.
     */
    private val REQUEST_TAKE_PHOTO = 4000
    /**
     * Set by createImageFile before the camera starts and read when the camera result arrives,
     * since the camera returns no path of its own.
     */
    private var mCurrentPhotoPath: String? = null

    val FILECHOOSER_RESULTCODE = 1
    val FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2
    /**
     * The dialog handlers compare against these by index: 0 opens the file picker and 1 the
     * camera, so reordering the array swaps the actions.
     */
    val items = arrayOf("Select from Files", "Take picture")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val policy = StrictMode.VmPolicy.Builder().build()
        StrictMode.setVmPolicy(policy)



        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
        setContentView(R.layout.activity_flyover_webview)

        // The three extras are checked on their own, so one intent may carry several; if both URL
        // and HTML are present, the HTML branches run last and their client and load win.
        intent?.let { intent ->
            if (intent.hasExtra("action_url")) {
                findViewById<WebView>(R.id.wv_content)?.webViewClient =
                    FlyoverWebViewClient()

                // Content and file access are allowed inside the view, but pages loaded from file
                // URLs may not read other file or cross-origin content.
                findViewById<WebView>(R.id.wv_content)?.settings?.allowFileAccess = true
                findViewById<WebView>(R.id.wv_content)?.settings?.allowContentAccess = true
                findViewById<WebView>(R.id.wv_content)?.settings?.javaScriptEnabled = true
                findViewById<WebView>(R.id.wv_content)?.settings?.allowFileAccessFromFileURLs = false
                findViewById<WebView>(R.id.wv_content)?.settings?.allowUniversalAccessFromFileURLs = false

                // Only this branch installs a chrome client, so file inputs in an action_html page
                // get the chooser only when action_url was also supplied.
                findViewById<WebView>(R.id.wv_content)?.webChromeClient = getChromeClient()

                findViewById<WebView>(R.id.wv_content)?.settings?.apply {
                    domStorageEnabled = true
                    javaScriptCanOpenWindowsAutomatically = true
                    javaScriptEnabled = true
                }


                // A present but null extra is skipped by the safe call, so nothing loads.
                intent.getStringExtra("action_url")?.let { url ->
                    findViewById<WebView>(R.id.wv_content)?.loadUrl(url)
                }
            }

            if (intent.hasExtra("action_html")) {
                findViewById<WebView>(R.id.wv_content)?.webViewClient =
                    SubmitFormWebViewClient()

                findViewById<WebView>(R.id.wv_content)?.settings?.apply {
                    domStorageEnabled = true
                    javaScriptCanOpenWindowsAutomatically = true
                    javaScriptEnabled = true
                }


                // With a null base URL the page is reported as about:blank, which
                // SubmitFormWebViewClient uses to spot the first load.
                intent.getStringExtra("action_html")?.let { html ->
                    findViewById<WebView>(R.id.wv_content)?.loadDataWithBaseURL(
                        null,
                        html,
                        MIME_TYPE,
                        ENCODING,
                        null
                    )
                }
            }

            if (intent.hasExtra("flyover_webview_title")) {
                findViewById<TextView>(R.id.tv_title)?.text = intent.getStringExtra("flyover_webview_title")
            }

            // This runs after the block above, so for action_html the SubmitFormWebViewClient set
            // here is the client in effect, and this load follows the earlier loadDataWithBaseURL
            // call.
            if(intent.hasExtra("action_html")) {
                findViewById<WebView>(R.id.wv_content)?.settings?.javaScriptEnabled = true
                findViewById<WebView>(R.id.wv_content)?.webViewClient =
                    SubmitFormWebViewClient()
                findViewById<WebView>(R.id.wv_content)?.loadDataWithBaseURL(null, intent.getStringExtra("action_html").toString(), MIME_TYPE, ENCODING, null)
            }

        } ?: run {
            // With no intent there is nothing to show, so the activity closes at once.
            finish()
        }

        findViewById<ImageButton>(R.id.btn_close)?.setOnClickListener {
            // The close button shares the back key's path, so both play the same exit animation.
            onBackPressed()
        }


    }

    private fun getChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            /**
             * The three openFileChooser variants differ only in arguments and all pass to
             * openFileChooserImpl, which answers with a single Uri.
             */
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
                openFileChooserImpl(uploadMsg)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                openFileChooserImpl(uploadMsg)
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                openFileChooserImpl(uploadMsg)
            }



            override fun onShowFileChooser(
                webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams,
            ): Boolean {
                // Returning true tells the WebView that the app takes charge of the callback,
                // which stays stored until a result or cancel answers it.
                openFileChooserImplForAndroid5(filePathCallback)
                return true
            }
        }
    }

    private fun openFileChooserImplForAndroid5(uploadMsg: ValueCallback<Array<Uri>>) {
        mUploadMessageForAndroid5 = uploadMsg
        // Choosing an item only dismisses the dialog; the cancel listener runs on back or an
        // outside tap, so a chosen item leaves the callback for onActivityResult.
        AlertDialog.Builder(this)
            .setItems(items) { dialog, which ->
                if (items[which] == items[0]) {
                    val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
                    galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
                    galleryIntent.type = "*/*"

                    val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent)
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser")

                    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5)
                } else if (items[which] == items[1]) {
                    dispatchTakePictureIntent()
                }
                dialog.dismiss()
            }
            .setOnCancelListener {
                // On cancel the stored callback is answered with null and then dropped.
                mUploadMessageForAndroid5?.onReceiveValue(null)
                mUploadMessageForAndroid5 = null
                it.dismiss()
            }
            .show()
    }

    private fun openFileChooserImpl(uploadMsg: ValueCallback<Uri>) {
        mUploadMessage = uploadMsg
        // Mirrors openFileChooserImpl for Android 5 but stores the single-Uri callback, and its
        // picker result comes back under FILECHOOSER_RESULTCODE.
        AlertDialog.Builder(this)
            .setItems(items) { dialog, which ->
                if (items[which] == items[0]) {
                    val i = Intent(Intent.ACTION_GET_CONTENT)
                    i.addCategory(Intent.CATEGORY_OPENABLE)
                    i.type = "*/*"
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
                } else if (items[which] == items[1]) {
                    dispatchTakePictureIntent()
                }
                dialog.dismiss()
            }
            .setOnCancelListener {
                mUploadMessage?.onReceiveValue(null)
                mUploadMessage = null
                it.dismiss()
            }
            .show()
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no camera app to handle the intent, nothing starts and the stored callback stays
        // pending.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            var photoUri: Uri? = null
            try {
                photoFile = createImageFile()
                // The camera app writes through the provider, as it can't open the private folder.
                photoUri = FileProvider.getUriForFile(this, packageName, photoFile)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            // Grants the camera app write access to the provider Uri it saves into.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Gives names of the form JPEG_yyyyMMdd_HHmmss_ plus the random part createTempFile adds
        // and .jpg, so two photos taken in the same second still get different files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir =  filesDir
        if (!storageDir.exists()) storageDir.mkdirs()
        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        mCurrentPhotoPath = imageFile.absolutePath
        return imageFile
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A callback already answered, for example by the cancel listener, is null here and
            // the result is dropped.
            if (null == mUploadMessage) return
            var result: Uri? = null
            // Only intent.data is read, so a cancelled picker or missing data answers with null.
            if (intent != null && resultCode == RESULT_OK) result = intent.data
            mUploadMessage?.onReceiveValue(result)
            mUploadMessage = null
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) return
            var result: Uri? = null
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.data
            }
            // A cancelled pick gives an empty array rather than null; for example RESULT_CANCELED
            // leaves result null and the page gets zero files.
            if (result != null) {
                mUploadMessageForAndroid5?.onReceiveValue(arrayOf(result))
            } else {
                mUploadMessageForAndroid5?.onReceiveValue(arrayOf())
            }
            // Clearing the field lets the next chooser request store its own callback.
            mUploadMessageForAndroid5 = null
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // On success the path recorded by createImageFile is returned to whichever callback
            // is waiting; otherwise the waiting callback gets an empty answer.
            if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {
                val file = File(mCurrentPhotoPath!!)
                var uri = Uri.fromFile(file)
                // Asks the media scanner to index the new photo so it appears in gallery apps.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                uri = Uri.fromFile(file)
                // Usually only one of the two callbacks is non-null, depending on which hook
                // opened the dialog; each is answered and cleared.
                mUploadMessageForAndroid5?.onReceiveValue(arrayOf(uri))
                mUploadMessageForAndroid5 = null
                mUploadMessage?.onReceiveValue(uri)
                mUploadMessage = null
            } else {
                mUploadMessageForAndroid5?.onReceiveValue(arrayOf())
                mUploadMessageForAndroid5 = null
                mUploadMessage?.onReceiveValue(null)
                mUploadMessage = null
            }
        }
    }

    /**
     * Open so SubmitFormWebViewClient can extend it; the key-event overrides only pass through to
     * the defaults.
     */
    open inner class FlyoverWebViewClient : WebViewClient() {
        override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            return super.shouldOverrideKeyEvent(view, event)
        }

        override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
            super.onUnhandledKeyEvent(view, event)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The progress bar shows from the start of each page load until onPageFinished hides
            // it.
            findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE

        }
    }



    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
    }

    override fun onBackPressed() {
        // Runs the slide animation after finish so the exit uses it instead of the default
        // transition.
        finish()
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
    }

    // Keeps the web view hidden while the loaded HTML auto-submits its first form
    inner class SubmitFormWebViewClient: FlyoverWebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Hides the WebView at the start of every load, both the inline HTML and the page the
            // form submits to.
            findViewById<WebView>(R.id.wv_content).visibility = View.INVISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The first load, reported as about:blank, runs the submit script; any later page is a
            // navigation such as the form's target and is shown.
            if (url == ABOUT_BLANK) {
                view?.evaluateJavascript(SUBMIT_FORM_JS) {}
            } else {
                findViewById<WebView>(R.id.wv_content).visibility = View.VISIBLE
            }
        }
    }


    companion object {
        private const val ABOUT_BLANK: String = "about:blank"
        private const val MIME_TYPE = "text/html"
        private const val ENCODING = "utf-8"
        /**
         * Submits the first form in document order, so the loaded HTML is expected to hold the
         * form to send.
         */
        private const val SUBMIT_FORM_JS = "document.getElementsByTagName('form')[0].submit();"
    }


}
