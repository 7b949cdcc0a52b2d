/*
 * Runs a web-based array builder inside a WebView and links it to native barcode scanning, photo
 * upload and error dialogs. onCreate observes the view model and asks it for access. When access
 * is granted, the WebView is set up, any missing storage permissions are requested, and both
 * permission paths lead to loadLoginPage. That page's CSRF token is read with JavaScript and
 * handed to the view model. SessionIdObserver instances watch sessionId and sessionIdError and
 * load the builder page. They share mSystem and imagePathCallback with this activity.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.scan.EnterSerialNumberAndScanFragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.ShowErrorType
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.viewmodel.ArrayBuilderViewModel

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

import timber.log.Timber

/**
 * Implements the scanner fragment's code callback and the permission status listener, and both
 * feed back into the WebView flow below.
 */
class ArrayBuilderActivity : BaseActivity(),
        EnterSerialNumberAndScanFragment.OnScanCodeListener,
        PermissionUtility.PermissionStatusListener {

    /**
     * Holds the pending WebView file-chooser callback. SessionIdObserver's onShowFileChooser sets
     * it, and onActivityResult answers it once, with a URI array or null, and then sets it to
     * null.
     */
    var imagePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Filled from the SYSTEM intent extra once access is granted. SessionIdObserver reads its
     * systemId for the builder URL and the exit path, and uses 0 when this is null.
     */
    var mSystem: EnSystem? = null
    lateinit var viewModel: ArrayBuilderViewModel
    /**
     * Request code used when SessionIdObserver starts the image chooser; onActivityResult acts
     * only on results that carry it.
     */
    val FILECHOOSER_RESULTCODE = 1

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // On API level 24 and lower, the night-mode bits are cleared from the override's uiMode
        // before it is applied, so the activity gets no night flag on those versions.
        if (Build.VERSION_CODES.N >= Build.VERSION.SDK_INT) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Loads the website's login page so its CSRF token can be read. When the device is offline, a
     * retry dialog is shown instead: retry calls this method again, and cancel hides the progress
     * dialog and closes the activity.
     */
    fun loadLoginPage() {
        if (!NetworkUtility.isDeviceOnLine(applicationContext)) {
            showErrorDialog(getString(R.string.error),
                    getString(R.string.connection_error),
                    getString(R.string.retry),
                    getString(R.string.cancel), 2,
                    object : ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            loadLoginPage()
                        }
                    }, object : ErrorDialogFragment.NegativeClickListener {
                override fun onNegativeButtonClicked() {
                    Utility.hideProgressDialogFroArrayBuilder()
                    finish()
                }

            })

            return
        }

        Utility.showProgressDialogForArrayBuilder(this, getString(R.string.loading))
        val webView = findViewById<WebView>(R.id.webView)
        // This client serves only the login step; SessionIdObserver later replaces it with the
        // builder page's client.
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                Timber.i("Starting Login...")
                // Reads the content attribute of the first element named csrf-token.
                // evaluateJavascript returns the result as JSON, so a missing element or attribute
                // arrives as the text null. That case, or an empty result, shows the error dialog
                // instead of requesting a token.
                findViewById<WebView>(R.id.webView).evaluateJavascript("(function() { " +
                        "return document.getElementsByName('csrf-token')[0].getAttribute('content'); })();",
                        ValueCallback<String> { token ->
                            if (TextUtils.isEmpty(token) || TextUtils.equals(token, "null")) {
                                showError()
                            } else {
                                viewModel.getJWToken(token)
                            }
                        })
            }

            // Any load error during login, including a sub-resource failure, shows the error
            // dialog. The error description is logged only on API 23 and up.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                Timber.i("Login Request: ${request.url} -> "
                        + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) error.description
                else "")
                showError()
            }

            // Both overloads return false, so every navigation in the login step stays inside the
            // WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }
        })

        // The login path is appended to the base URL as given, so the base needs a trailing
        // separator for the path to form correctly.
        val mArrayBuilderUrl = "${ServerHelper.getWebsiteUrl(this.applicationContext)}login"
        webView.loadUrl(mArrayBuilderUrl)
    }

    /**
     * Answers the pending file-chooser callback. A result with a data URI passes that URI on.
     * Otherwise the bitmap in the data extra is rotated, saved as a JPEG and passed as a file URI.
     * A cancelled result, or one with no intent, passes null.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            val dataList = if (resultCode == Activity.RESULT_OK && intent != null) {
                val data = intent.dataString
                if (data != null) {
                    arrayOf(Uri.parse(data))
                } else {
                    val extras = intent.extras
                    // If there is no bitmap either, the callback is answered with null and cleared
                    // here, and the method returns early because dataList is never built.
                    val photo = extras?.get("data") as? Bitmap
                    if (photo == null) {
                        imagePathCallback?.onReceiveValue(null)
                        imagePathCallback = null
                        return
                    }
                    // createTempFile adds random characters between the prefix and the suffix, so
                    // several captures on the same day get distinct names in the app's own
                    // pictures directory.
                    val file = File.createTempFile("JPEG_" + SimpleDateFormat.getDateInstance().format(Date()) + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES))
                    if (file != null) {
                        val matrix = Matrix()
                        // A 90-degree rotation swaps the dimensions, so a 160 by 120 bitmap is
                        // written as 120 by 160.
                        matrix.postRotate(90f)
                        FileOutputStream(file).use {
                            val rotatedBitmap = Bitmap.createBitmap(photo, 0, 0, photo.width, photo.height, matrix, true)
                            // Quality 100 is the highest JPEG setting, and use closes the stream
                            // even if compress throws.
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                            it.flush()
                        }
                    }
                    arrayOf(Uri.fromFile(file))
                }
            } else {
                null
            }
            // Clearing the field after answering means a later chooser starts with no pending
            // callback.
            imagePathCallback?.onReceiveValue(dataList)
            imagePathCallback = null
        }
    }

    /**
     * Asks for confirmation before leaving; the toolbar's back icon also routes here. Confirming
     * hides the array builder progress dialog and finishes the activity, while the other button
     * only dismisses the dialog.
     */
    override fun onBackPressed() {
        val message = getString(R.string.are_you_sure_want_to_exit)

        Utility.displayConfirmation(this, message,
                DialogInterface.OnClickListener { _, _ ->
                    Utility.hideProgressDialogFroArrayBuilder()
                    this.finish()
                },
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_array_builder)

        viewModel = ViewModelProvider(this).get(ArrayBuilderViewModel::class.java)

        val tvTitle = getString(R.string.array)
        val tbArrayBuilder = findViewById<CustomToolbar>(R.id.tbArrayBuilder)
        tbArrayBuilder.addHeaderTitles(tvTitle, null)
        tbArrayBuilder.setNavigationIcon(R.drawable.ic_back)
        tbArrayBuilder.setNavigationOnClickListener { onBackPressed() }
        Timber.i("-------- Array Builder --------")
        Timber.i(StringBuilder("device_type : ").append(Build.BRAND).append(" ").append(Build.DEVICE).append(" (").append(Build.MODEL).append(") \n")
                .append(" device_version Android (SDK ").append(Build.VERSION.SDK_INT).append(')')
                .toString())

        // The access result from the view model drives everything else. Granted sets up the
        // WebView and continues towards login. Denied shows a non-cancelable dialog whose OK
        // button closes the activity.
        viewModel.arrayBuilderAccessStatus.observe(this, androidx.lifecycle.Observer { accessGranted ->
            if (accessGranted) {
                mSystem = intent.getParcelableExtra("SYSTEM")
                val webSettings = findViewById<WebView>(R.id.webView).settings
                webSettings?.javaScriptEnabled = true
                webSettings?.domStorageEnabled = true

                // Exposes scanBegin and scanComplete to page scripts as the global object named
                // Android.
                findViewById<WebView>(R.id.webView).addJavascriptInterface(JavaScriptInterface(), "Android")
                CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById(R.id.webView), true)
                // Clearing cookies here, before any page loads, means the login page starts
                // without an earlier session.
                CookieManager.getInstance().removeAllCookies(null)

                // Only missing storage permissions are requested, and their result arrives in
                // onRequestPermissionsResult under request code 202. With nothing to ask for, the
                // same login load runs directly through onPermissionStatusUpdated.
                val permissionsSet = ArrayList<String>()
                if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED) {
                  permissionsSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED) {
                    permissionsSet.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }

                if (permissionsSet.isNotEmpty()) {
                    ActivityCompat.requestPermissions(
                            this,
                            permissionsSet.toTypedArray(), 202)
                } else {
                    onPermissionStatusUpdated(true, false)
                }
            } else {
                // Show access denied to Array builder
                val title: String = getString(R.string.access_denied)
                val message: String = getString(R.string.the_user_does_not_have_the_permission_to_create_arrays_in_enlighten)
                val clickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }

                val arrayBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
                arrayBuilder
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.ok), clickListener)
                        .setCancelable(false)
                        .show()
            }
        })

        // Shows or hides the checking-access progress dialog, which is separate from the array
        // builder progress dialog used elsewhere; null values are skipped.
        viewModel.isLoading.observe(this, androidx.lifecycle.Observer {
            it?.let {
                if (it) Utility.showProgressDialog(this@ArrayBuilderActivity, getString(R.string.checking_access)) else Utility.hideProgressDialog()
            }
        })

        // Each observer gets its role constant and this activity. SESSION_ID_SUCCESS loads the
        // builder page, and SESSION_ID_ERROR passes the message to showError.
        viewModel.sessionId.observe(this, SessionIdObserver(SessionIdObserver.SESSION_ID_SUCCESS, this))
        viewModel.sessionIdError.observe(this, SessionIdObserver(SessionIdObserver.SESSION_ID_ERROR, this))

        viewModel.error.observe(this, androidx.lifecycle.Observer { anyError ->
            anyError?.let {
                showError(it)
            }
        })

        // Starts the access check that the observers above react to.
        viewModel.getArrayBuilderAccess()
    }

    /**
     * Shows the generic load-failure dialog, which SessionIdObserver also calls with a message.
     * Retry restarts from loadLoginPage, not from the builder page, and cancel closes the
     * activity.
     */
    fun showError(message: String? = getString(R.string.could_not_load_array_builder)) {
        showErrorDialog(getString(R.string.error), message,
                getString(R.string.retry),
                getString(R.string.cancel), 2,
                object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        loadLoginPage()
                    }
                }, object : ErrorDialogFragment.NegativeClickListener {
            override fun onNegativeButtonClicked() {
                Utility.hideProgressDialogFroArrayBuilder()
                finish()
            }
        })
    }

    /**
     * Hides the array builder progress dialog, then builds a non-cancelable ErrorDialogFragment
     * from the given texts and listeners. Showing a fragment can throw, for example after the
     * activity state is saved. Such a failure is only logged, and no dialog appears.
     */
    fun showErrorDialog(mTitle: String?, mDescription: String?, mPositiveButton: String?,
                        mNegativeButton: String?, type: Int,
                        positiveClickListener: ErrorDialogFragment.PositiveClickListener?,
                        negativeClickListener: ErrorDialogFragment.NegativeClickListener?) {
        Utility.hideProgressDialogFroArrayBuilder()
        val errorDialog = ErrorDialogFragment()
        errorDialog.mTitle = mTitle
        errorDialog.mDescription = mDescription
        errorDialog.mPositiveButton = mPositiveButton
        errorDialog.mNegativeButton = mNegativeButton
        errorDialog.isCancelable = false
        errorDialog.positiveClickListener = positiveClickListener
        errorDialog.negativeClickListener = negativeClickListener
        errorDialog.type = type
        try {
            errorDialog.show(supportFragmentManager, javaClass.simpleName)
        } catch (e: Exception) {
            Timber.i("Launching dialog error %s", e.message)
        }
    }

    /**
     * Handles values from the view model's error LiveData. TOAST shows a toast. DIALOG shows a
     * non-cancelable dialog titled by error type, whose only button closes the activity.
     */
    private fun showError(error: Error) {
        when (error.show) {
            ShowErrorType.TOAST -> Utility.showToast(this, error.message)
            ShowErrorType.DIALOG -> {
                val errorDialog = ErrorDialogFragment()
                errorDialog.mTitle = getString(if (error.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error)
                errorDialog.mDescription = error.message
                errorDialog.mPositiveButton = getString(R.string.okay)
                errorDialog.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        finish()
                    }
                }
                val fragmentManager = supportFragmentManager
                try {
                    if (!errorDialog.isAdded) {
                        errorDialog.isCancelable = false
                        errorDialog.show(fragmentManager, "")
                        // Commits the show transaction at once rather than on a later main-loop
                        // pass.
                        fragmentManager.executePendingTransactions()
                    }
                } catch (e: Exception) {
                    Timber.e(e.localizedMessage)
                }
            }
        }
    }

    /**
     * Called by the scanner fragment with the scanned code. The WebView gets the full height back,
     * the scanner container is hidden, and the code is passed to the page's ArrayBuilder.scan.
     */
    override fun onResult(code: String?) {
        runOnUiThread {
            var param = findViewById<WebView>(R.id.webView).layoutParams as LinearLayout.LayoutParams
            param.weight = 1.0f
            findViewById<WebView>(R.id.webView).layoutParams = param

            param = findViewById<FrameLayout>(R.id.barcodeScannerContainer).layoutParams as LinearLayout.LayoutParams
            param.weight = 0.0f
            findViewById<FrameLayout>(R.id.barcodeScannerContainer).layoutParams = param
            findViewById<FrameLayout>(R.id.barcodeScannerContainer).visibility = View.GONE
        }
        // The scanned code is passed as an escaped JavaScript string literal
        val script = "ArrayBuilder.scan(${JSONObject.quote(code.toString())});"
        // For example, the code AB"12 becomes "AB\"12" in the script. A null code becomes the
        // string "null" through toString.
        findViewById<WebView>(R.id.webView).evaluateJavascript(script, null)
    }

    /**
     * Both flags are ignored, and any status update goes on to load the login page.
     */
    override fun onPermissionStatusUpdated(isOverlayOrWriteSettingsPermission: Boolean, isAllPermissionGrant: Boolean) {
        loadLoginPage()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        // 202 is the storage request made in onCreate, and login loads whether or not it was
        // granted. Other codes, such as 201 from SessionIdObserver's camera request, are not acted
        // on here.
        if (requestCode == 202) {
            loadLoginPage()
        }
    }

    /**
     * Connectivity changes are ignored here because loadLoginPage checks the connection each time
     * it runs.
     */
    override fun onConnectivityChange(isConnected: Boolean) {}

    /**
     * Page scripts call these methods on a WebView background thread, so each layout change is
     * posted to the UI thread.
     */
    inner class JavaScriptInterface {
        @JavascriptInterface
        fun scanBegin() {
            runOnUiThread {
                findViewById<FrameLayout>(R.id.barcodeScannerContainer).visibility = View.VISIBLE
                var param = findViewById<WebView>(R.id.webView).layoutParams as LinearLayout.LayoutParams
                // The LinearLayout's space is shared 3 to 7 between the WebView and the scanner
                // container. The scan fragment is then added into that container with scale
                // animations.
                param.weight = 0.3f
                findViewById<WebView>(R.id.webView).layoutParams = param
                param = findViewById<FrameLayout>(R.id.barcodeScannerContainer).layoutParams as LinearLayout.LayoutParams
                param.weight = 0.7f
                findViewById<FrameLayout>(R.id.barcodeScannerContainer).layoutParams = param
                Utility.addFragment(this@ArrayBuilderActivity, EnterSerialNumberAndScanFragment(), R.id.barcodeScannerContainer, R.anim.scale_up,
                        R.anim.scale_down, true, false)
            }
        }

        @JavascriptInterface
        fun scanComplete() {
            runOnUiThread {
                var param = findViewById<WebView>(R.id.webView).layoutParams as LinearLayout.LayoutParams
                param.weight = 1.0f
                findViewById<WebView>(R.id.webView).layoutParams = param

                param = findViewById<FrameLayout>(R.id.barcodeScannerContainer).layoutParams as LinearLayout.LayoutParams
                param.weight = 0.0f
                findViewById<FrameLayout>(R.id.barcodeScannerContainer).layoutParams = param
                findViewById<FrameLayout>(R.id.barcodeScannerContainer).visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy runs, while the view hierarchy still
        // exists.
        findViewById<WebView?>(R.id.webView)?.destroy()
        super.onDestroy()
    }
}
