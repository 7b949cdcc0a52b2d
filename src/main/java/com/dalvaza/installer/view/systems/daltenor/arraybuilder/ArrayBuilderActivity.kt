/*
 * Runs a web-based array builder inside a WebView and links it to native scanning, the camera and
 * file pickers. On start, the view model checks access. If access is granted, the WebView is
 * configured and file permissions are requested. The permission outcome starts authentication, and
 * the login response sets session cookies and loads the builder URL. The page then calls back
 * through the JavaScriptInterface to show or hide the serial scan panel or to open the camera
 * preview. Scanned serials, and presigned URLs of uploaded photos, go back to the page as injected
 * script calls. The page's file chooser requests are answered from a camera-or-gallery chooser.
 */
package com.dalvaza.installer.view.systems.daltenor.arraybuilder

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ActivityArrayBuilderBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.daltenor.scan.CameraXPreviewActivity
import com.dalvaza.installer.view.systems.daltenor.scan.EnterSerialNumberAndScanFragment

import dagger.hilt.android.AndroidEntryPoint

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.DateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow

import org.json.JSONObject

import timber.log.Timber

/**
 *  Hosts the web based array builder and connects its scan requests
 *  to the native serial number scanner and the camera.
 */
@AndroidEntryPoint
class ArrayBuilderActivity : Hilt_ArrayBuilderActivity(), EnterSerialNumberAndScanFragment.OnScanCodeListener,
    PermissionUtility.PermissionStatusListener {
    /**
     * Pending file chooser callback from the web page. It is set in onShowFileChooser. It is
     * answered and then cleared in onActivityResult for request code 1, or with null when camera
     * permission is denied.
     */
    private var imagePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Read from the intent in initWebViewSetup. Only its systemId is used, in the builder URL and
     * the close-path check, and it falls back to 0 when null.
     */
    private var mSystem: EnSystem? = null
    /**
     * Set when a back press hides the scan panel. The next back press clears it and sends
     * scanComplete to the page instead of showing the exit dialog.
     */
    private var initial = false
    /**
     * Shared with the scan fragment through newInstance. It is set to false when scanBegin opens
     * the panel and to true whenever the panel is hidden.
     */
    val isScanCompleted = MutableStateFlow(false)
    private lateinit var binding: ActivityArrayBuilderBinding
    private lateinit var viewModel: ArrayBuilderViewModel
    /**
     * Request code for CameraXPreviewActivity. It must stay different from 1, which
     * onActivityResult treats as the image chooser result.
     */
    val PICK_IMAGE = 2

    /**
     * The order matters here. The binding is set before the toolbar is looked up, and the view
     * model is created before the observers that use it. The observer setup itself ends by
     * triggering the access check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityArrayBuilderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        updateNavigationBar(getString(R.string.array))
        setUpDefaults()
        observeArrayBuilderDataResponse()
        logEnterExitEvent(false)
    }

    /**
     * Must run before observeArrayBuilderDataResponse, because the lateinit viewModel would
     * otherwise throw on first access.
     */
    private fun setUpDefaults() {
        viewModel = ViewModelProvider(this)[ArrayBuilderViewModel::class.java]
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Not implemented
    }

    /**
     * Called with false from onCreate and true from onDestroy, so each screen visit logs one start
     * and one exit.
     */
    private fun logEnterExitEvent(isExit: Boolean) {
        ActivationLogUtils.logScreenStartExitEvent(
            context = this, activity = this, isExit = isExit, deviceType = getType()
        )
    }

    /**
     * Runs only after the access check succeeds. It turns on JavaScript and DOM storage, exposes
     * JavaScriptInterface to the page as the global Android, and clears old cookies. It then asks
     * for file permissions, and the answer arrives through onPermissionStatusUpdated or request
     * code 202, both of which call startAuthentication.
     */
    private fun initWebViewSetup() {
        mSystem = intent.getParcelableExtra(ARG_SYSTEM)
        SiteDataManager.getInstance()
            .arrayBuilderFromAddDeviceFragment =
                intent.getBooleanExtra("from_device_array", false)
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            addJavascriptInterface(JavaScriptInterface(), "Android")
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            CookieManager.getInstance().removeAllCookies(null)
        }
        PermissionUtility.checkAndRequestFileReadWritePermissions(this, this)
    }

    /**
     * Logs a microinverter or storage error code; any type other than microinverters, including
     * null, gets the storage code. Retry restarts authentication, and cancel hides the loading
     * dialog and closes the screen.
     */
    private fun showError(message: String = getString(R.string.could_not_load_array_builder)) {
        ActivationLogUtils.logErrorEvent(
            context = this,
            errorCode = if (getType() == REQ_KEY_MICROINVERTERS) "array_builder_loading_failed" else "storage_array_builder_loading_failed",
            errorMessage = message
        )
        DialogUtils.showErrorDialog(getString(R.string.error), message,
            getString(R.string.retry), getString(R.string.cancel),
            2, object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    startAuthentication()
                }
            },
            object : ErrorDialogFragment.NegativeClickListener {
                override fun onNegativeButtonClicked() {
                    DialogUtils.showDialog(this@ArrayBuilderActivity, false)
                    finish()
                }
            }, supportFragmentManager, this)
    }

    /**
     * Encharges are checked first, so an intent that carries both keys reports encharges. An
     * intent with neither key gives null.
     */
    private fun getType(): String? {
        return try {
            when {
                intent.hasExtra(REQ_KEY_ENCHARGES) -> REQ_KEY_ENCHARGES
                intent.hasExtra(REQ_KEY_MICROINVERTERS) -> REQ_KEY_MICROINVERTERS
                else -> null
            }
        } catch (exception: NullPointerException) {
            Timber.e("Exception : ${exception.localizedMessage}")
            Timber.e(exception)
            null
        }
    }

    /**
     *  Returns the array builder endpoint for encharges, microinverters or batteries.
     * */
    private fun getUrlEndpointForDifferentDeviceType(): String {
        // The encharge branch only tests that the extra exists, but the microinverter branch reads
        // its boolean value. A MICROINVERTERS extra set to false therefore falls through to
        // /battery.
        return when {
            intent.hasExtra(REQ_KEY_ENCHARGES) -> {
                "/encharge"
            }

            intent.getBooleanExtra(REQ_KEY_MICROINVERTERS, false) -> {
                "/panel"
            }

            else -> {
                "/battery"
            }
        }
    }

    /**
     * Installs the chrome client for file chooser requests and the page client for errors,
     * navigation and the loading dialog, then builds the URL and sets cookies before loading. For
     * example, with language en, system 123 and microinverters, the path becomes
     * builder/en/123/panel, followed by the query string.
     */
    private fun loadArrayBuilder(loginResponse: LoginResponse) {
        val sysId = mSystem?.systemId ?: 0L
        DialogUtils.showDialog(this, true, getString(R.string.loading))
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams
            ): Boolean {

                // Any earlier request still waiting is answered with null before it is replaced,
                // so the WebView is never left waiting on a dropped callback.
                this@ArrayBuilderActivity.imagePathCallback?.onReceiveValue(null)
                this@ArrayBuilderActivity.imagePathCallback = null
                this@ArrayBuilderActivity.imagePathCallback = filePathCallback

                // If camera permission is already granted, the chooser opens now. Otherwise a
                // request is made, and its result handler either opens the chooser or answers the
                // callback with null.
                if (ContextCompat.checkSelfPermission(
                        this@ArrayBuilderActivity, Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    launchImageCaptureIntent()
                } else {
                    PermissionUtility.checkCameraPermissions(this@ArrayBuilderActivity, null)
                }
                // Returning true tells the WebView that the result will come later through
                // filePathCallback.
                return true
            }
        }

        binding.webView.apply {
            setWebViewClient(object : WebViewClient() {
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    Timber.i("System Request: onReceivedError")
                    // A failed favicon request is ignored, so a missing site icon does not bring
                    // up the retry dialog.
                    val isFaviconLoadError = request.url?.lastPathSegment == "favicon.ico"
                    if (!isFaviconLoadError) showError()
                }

                @TargetApi(Build.VERSION_CODES.N)
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url
                    val urlString = url.toString()
                    Timber.i("Redirect URL")
                    // Privacy policy links open in an outside viewer. Returning true keeps the
                    // WebView on the builder page.
                    if (urlString.contains("legal/privacy-policy")) {
                        startActivity(Intent(Intent.ACTION_VIEW, url))
                        return true
                    }
                    return shouldOverrideUrlLoading(url)
                }

                // This is the string-based variant of the callback. It applies the same privacy
                // policy rule and the same close-path check as the request-based one.
                override fun shouldOverrideUrlLoading(view: WebView, urlString: String): Boolean {
                    if (urlString.contains("legal/privacy-policy")) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
                        return true
                    }
                    val uri = Uri.parse(urlString)
                    return shouldOverrideUrlLoading(uri)
                }

                // Shows the loading dialog, then compares the path with /systems/<sysId>/details;
                // for sysId 123 that is /systems/123/details. A match hides the dialog and closes
                // the activity instead of loading. A null path never matches, and false lets the
                // WebView load the page, after which onPageFinished hides the dialog.
                private fun shouldOverrideUrlLoading(uri: Uri): Boolean {
                    DialogUtils.showDialog(this@ArrayBuilderActivity, true, getString(R.string.loading))
                    val path = uri.path
                    val currPath = "/systems/" + sysId + "/details"

                    return if (TextUtils.equals(currPath, path)) {
                        DialogUtils.showDialog(this@ArrayBuilderActivity, false)
                        this@ArrayBuilderActivity.finish()
                        return true
                    } else false
                }

                // Shows the loading dialog again for each new page, including redirects.
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    DialogUtils.showDialog(this@ArrayBuilderActivity, true, getString(R.string.loading))
                }

                // The WebView starts hidden behind the native toolbar. The first finished page
                // reveals it, hides the toolbar and dismisses the loading dialog.
                override fun onPageFinished(view: WebView, url: String) {
                    clearCookies()
                    binding.webView.visibility = View.VISIBLE
                    findViewById<EnToolbar>(R.id.tb_array_builder).visibility = View.GONE
                    DialogUtils.showDialog(this@ArrayBuilderActivity, false)
                }
            })
        }

        // Two-letter language code of the device locale, for example en, placed in the URL path.
        val language = Locale.getDefault().language
        val urlEndpoint = getUrlEndpointForDifferentDeviceType()
        val defaultUrl = ServerHelper.getWebsiteUrl(applicationContext) + "builder/$language/$sysId" + urlEndpoint

        // bg_img carries the current file permission state as the text true or false.
        val disableBackNavigationOnArrayBuilder = "?showClose=true&bg_img=${isFileAccessPermissionGranted()}&is_itk=true"

        val url = defaultUrl + disableBackNavigationOnArrayBuilder
        // Cookies are set before loadUrl so that the first request already has the session.
        setSessionCookie(loginResponse)
        binding.webView.apply {
            loadUrl(url)
        }
    }

    /**
     * Drives the startup chain. Access true leads to the WebView setup, and access false logs the
     * denial and shows a dialog whose OK closes the screen. A login response with a session id
     * loads the builder. A session error shows the retry dialog, and any other error closes the
     * screen after its dialog. Null values are skipped.
     */
    private fun observeArrayBuilderDataResponse() {
        viewModel.arrayBuilderAccessStatus.observe(this, { hasAccess ->
            if (hasAccess) {
                initWebViewSetup()
            } else {
                ActivationLogUtils.logErrorEvent(
                    context = this, errorCode =
                    if (getType() == REQ_KEY_MICROINVERTERS) "array_builder_access_denied"
                    else "storage_array_builder_access_denied"
                )
                DialogUtils.showBasicYesNoDialog(this,
                    isCancelable = false,
                    title = getString(R.string.access_denied),
                    message = getString(R.string.the_user_does_not_have_the_permission_to_create_arrays_in_enlighten),
                    btnYesText = getString(R.string.ok),
                    okCallback = {
                        finish()
                    })
            }
        })
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading == null) return@observe
            if (isLoading) DialogUtils.showDialog(
                this, true, getString(R.string.checking_access)
            )
            else {
                DialogUtils.showDialog(this, false)
            }
        }
        viewModel.loginResponse.observe(this) { response ->
            if (response.sessionId == null) return@observe
            loadArrayBuilder(response)
        }

        viewModel.sessionIdError.observe(this) { loadError ->
            if (loadError == null) return@observe
            showError(loadError)
        }

        viewModel.error.observe(this) { error ->
            if (error == null) return@observe
            DialogUtils.showError(error, this, supportFragmentManager) {
                finish()
            }
        }
        // The access check starts only here, after every observer is attached.
        viewModel.fetchArrayBuilderAccessStatus()
    }

    /**
     * Handles two request codes: 201 for camera and 202 for file access. File access moves on to
     * authentication whatever the user chose, because bg_img later reports the actual grant state.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // camera permission request
            201 -> {
                // An empty result array counts as a denial, as does a refused grant.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.i("#permission: Permission assigned as granted for camera")
                    launchImageCaptureIntent()
                } else {
                    Timber.i("#permission: Permission denied for camera")
                    ActivationLogUtils.logErrorEvent(this, "camera_permission_denied")
                    // Answering with null ends the page's pending chooser, so the page can ask
                    // again.
                    this.imagePathCallback?.onReceiveValue(null)
                    this.imagePathCallback = null
                }
            }

            // file access permission request
            202 -> startAuthentication()
        }
    }

    /**
     * Online, it shows the loading dialog and asks the view model for a token, whose outcome
     * returns through the loginResponse or sessionIdError observers. Offline, retry calls this
     * method again and cancel closes the screen.
     */
    private fun startAuthentication() {
        if (NetworkUtility.isDeviceOnLine(applicationContext)) {
            DialogUtils.showDialog(this, true, getString(R.string.loading))
            viewModel.getJWToken()
        } else {
            DialogUtils.showErrorDialog(
                getString(R.string.error), getString(R.string.connection_error),
                getString(R.string.retry), getString(R.string.cancel),
                2, object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        startAuthentication()
                    }
                },
                object : ErrorDialogFragment.NegativeClickListener {
                    override fun onNegativeButtonClicked() {
                        DialogUtils.showDialog(this@ArrayBuilderActivity, false)
                        finish()
                    }
                }, supportFragmentManager, this
            )
        }
    }

    /**
     * Updates the toolbar titles and its back navigation.
     */
    private fun updateNavigationBar(titleText: String, subText: String? = null) {
        // The back icon goes through onBackPressed, so it follows the same scan-panel and
        // exit-confirm rules as the hardware back key.
        findViewById<EnToolbar>(R.id.tb_array_builder).apply {
            addHeaderTitles(titleText, subText)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { onBackPressed() }
        }
    }

    /**
     * Both cookies are set on the users/self/token URL of the website. On API 22 and later, old
     * cookies are removed asynchronously, and the new ones are set inside the completion callback
     * so the removal cannot wipe them. Older devices use the synchronous calls in order.
     */
    private fun setSessionCookie(loginResponse: LoginResponse) {
        val url = "${ServerHelper.getWebsiteUrl(applicationContext)}users/self/token"
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(findViewById<WebView>(R.id.webView), true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                removeAllCookies {
                    setCookie(url, "_enlighten_4_session=" + loginResponse.sessionId)
                    setCookie(url, "_enlighten_manager_token=" + loginResponse.managerToken)
                }
                CookieManager.getInstance().flush()
            } else {
                removeAllCookie()
                removeSessionCookie()
                setCookie(url, "_enlighten_4_session=" + loginResponse.sessionId)
                setCookie(url, "_enlighten_manager_token=" + loginResponse.managerToken)
            }
        }
    }

    /**
     * An empty list from the permission check means every file permission is already granted.
     */
    private fun isFileAccessPermissionGranted(): Boolean {
        return PermissionUtility.checkFileAccessPermissions(this).isEmpty()
    }

    /**
     * Only writes the in-memory cookie store to persistent storage; no cookie is removed.
     */
    private fun clearCookies() {
        CookieManager.getInstance().flush()
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // if the device is running pre-Android 7.1
            // override the configuration's uimode to
            // Configuration.UI_MODE_NIGHT_NO
            val uiMode = overrideConfiguration.uiMode
            // The night bits are masked out. For example, uiMode 0x21 (normal type with night yes)
            // becomes 0x01, so the override carries no night setting.
            overrideConfiguration.uiMode = uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Both outcomes, granted and skipped, continue to authentication.
     */
    override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isPermissionSkipped: Boolean) {
        startAuthentication()
    }

    /**
     * Called by the scan fragment with the entered or scanned code. The panel is closed on the UI
     * thread before the code is sent to the page.
     */
    override fun onResult(code: String) {
        runOnUiThread {
            hideScanSerialNumberFragment()
        }
        addMicroInverter(code)
    }

    /**
     * For example, serial 1234 becomes ArrayBuilder.scan("1234"); and is sent through
     * executeJavascript.
     */
    private fun addMicroInverter(serialNumber: String) {
        // quoted so that the scanned text stays a plain string inside the script
        executeJavascript("ArrayBuilder.scan(${JSONObject.quote(serialNumber)});")
    }

    inner class JavaScriptInterface {
        @JavascriptInterface
        fun scan() {
            // Intentionally left empty
        }

        /**
         * Opens the scan panel below the page. The weights 0.3 and 0.7 share the layout's free
         * space roughly three to seven between the WebView and the panel. The casts need both
         * views to sit directly in a LinearLayout. The fragment gets isScanCompleted, which is
         * reset here.
         */
        @JavascriptInterface
        fun scanBegin() {
            runOnUiThread {
                findViewById<FrameLayout>(R.id.barcode_scanner_container).visibility = View.VISIBLE
                isScanCompleted.value = false
                findViewById<WebView>(R.id.webView).apply {
                    val params = layoutParams as LinearLayout.LayoutParams
                    params.weight = 0.3f
                    layoutParams = params
                }
                findViewById<FrameLayout>(R.id.barcode_scanner_container).apply {
                    val params = layoutParams as LinearLayout.LayoutParams
                    params.weight = 0.7f
                    layoutParams = params
                }
                val fragment = EnterSerialNumberAndScanFragment.newInstance(isScanCompleted)
                Utility.addFragment(
                    this@ArrayBuilderActivity, fragment, R.id.barcode_scanner_container,
                    R.anim.scale_up, R.anim.scale_down, true, false
                )
            }
        }

        /**
         * Same view changes as hideScanSerialNumberFragment: full weight back to the WebView, and
         * the panel collapsed to 0 and hidden.
         */
        @JavascriptInterface
        fun scanComplete() {
            runOnUiThread {
                findViewById<WebView>(R.id.webView).apply {
                    val params = layoutParams as LinearLayout.LayoutParams
                    params.weight = 1.0f
                    layoutParams = params
                }
                findViewById<FrameLayout>(R.id.barcode_scanner_container).apply {
                    val params = layoutParams as LinearLayout.LayoutParams
                    params.weight = 0.0f
                    layoutParams = params
                    visibility = View.GONE
                }
                isScanCompleted.value = true
            }
        }

        /**
         * After the user confirms the framing hint, this opens the camera preview. Its image comes
         * back in onActivityResult under PICK_IMAGE.
         */
        @JavascriptInterface
        fun scanArrayStart(params: Int) {
            runOnUiThread {
                DialogUtils.displayConfirmation(
                    this@ArrayBuilderActivity, getString(R.string.focus_box_lineup), { dialog, _ ->
                        dialog.dismiss()
                        startActivityForResult(
                            Intent(this@ArrayBuilderActivity, CameraXPreviewActivity::class.java), PICK_IMAGE
                        )
                    }, null, getString(R.string.scan), getString(R.string.ok), null, null, null, true
                )
            }
        }
    }

    /**
     * Back button press.
     * Hides the scan panel when it is shown, then lets the web page complete the scan,
     * otherwise asks the user whether to leave the array builder.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.barcode_scanner_container).visibility == View.VISIBLE) {
            // The first back press only closes the panel. Keeping initial lets the following back
            // press tell the page that scanning is complete.
            initial = true
            hideScanSerialNumberFragment()
        } else {
            if (initial) {
                initial = false
                executeJavascript("ArrayBuilder.scanComplete();")
            } else {
                // With no panel open and nothing pending, a back press asks before closing. Yes
                // hides the loading dialog and finishes the activity.
                DialogUtils.displayConfirmation(
                    this,
                    getString(R.string.are_you_sure_want_to_exit),
                    { _, _ ->
                        // if user presses yes then leave the array builder
                        DialogUtils.showDialog(this, false)
                        finish()
                    }, { p0, _ ->
                        // ensure to close it only if activity is not in finishing state
                        if (!isFinishing) p0.dismiss()
                    })
            }
        }
    }

    /**
     * Hides the serial number scan panel and gives the web view the whole space.
     */
    private fun hideScanSerialNumberFragment() {
        // Restores the full-size WebView and collapses the panel. The fragment itself stays
        // attached.
        findViewById<WebView>(R.id.webView).apply {
            val params = layoutParams as LinearLayout.LayoutParams
            params.weight = 1.0f
            layoutParams = params
        }
        findViewById<FrameLayout>(R.id.barcode_scanner_container).apply {
            val params = layoutParams as LinearLayout.LayoutParams
            params.weight = 0.0f
            layoutParams = params
            visibility = View.GONE
        }
        // Flags completion to the fragment that holds this flow.
        isScanCompleted.value = true
    }

    /**
     * Runs the given script in the array builder web view.
     */
    private fun executeJavascript(js: String) {
        // A javascript: URL runs the script in the page already loaded, without navigating away.
        findViewById<WebView>(R.id.webView).loadUrl("javascript:$js")
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, and the exit event is logged before
        // teardown finishes.
        findViewById<WebView>(R.id.webView)?.destroy()
        logEnterExitEvent(true)
        super.onDestroy()
    }

    /**
     * create an Intent to capture image or pick one from the gallery
     */
    private fun launchImageCaptureIntent() {
        // Gallery image picking is the main intent, and the camera capture is offered as an extra
        // choice. Request code 1 sends the result to the chooser branch of onActivityResult. A
        // camera capture without an output URI returns only a thumbnail Bitmap under data.
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val galleryPhotoIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryPhotoIntent.addCategory(Intent.CATEGORY_OPENABLE)
        galleryPhotoIntent.type = "image/*"
        val intentArray = arrayOf(takePhotoIntent)
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryPhotoIntent)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
        startActivityForResult(chooserIntent, 1)
    }

    /**
     *  Method to create Temporary File
     */
    private fun createImageFile(): File? {
        // The name is JPEG_, the locale's default date text and _, followed by a random part and
        // .jpeg, in the app's own Pictures folder. A null folder makes createTempFile use the
        // system temp directory, and an IOException returns null.
        var image: File? = null
        try {
            val timeStamp = DateFormat.getDateInstance().format(Date())
            val imageFileName: String = "JPEG_" + timeStamp + "_"
            val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            image = File.createTempFile(imageFileName, ".jpeg", storageDir)
        } catch (ex: IOException) {
        }
        return image
    }

    /**
     * Method to upload the scanned image and get its presigned url.
     */
    private fun uploadPresignedImage(imageFile: File?) {
        // A null file uploads nothing and shows no dialog.
        if (imageFile == null) {
            return
        }
        DialogUtils.showDialog(this, true, getString(R.string.loading))
        // The view model returns a presigned URL, or null on failure. Success hands the URL to the
        // page. Failure shows a connection error, and the loading dialog is hidden in both cases.
        viewModel.uploadPresignedImage(this, imageFile) { preSignedUrl ->
            if (preSignedUrl != null) {
                onScanArrayDone(preSignedUrl)
                DialogUtils.showDialog(this, false)
            } else {
                DialogUtils.showDialog(this, false)
                DialogUtils.showErrorDialog(
                    title = getString(R.string.connection_error),
                    positiveButtonText = getString(R.string.ok),
                    fragmentManager = supportFragmentManager,
                )
            }
        }
    }

    /**
     * Passes the presigned url of the scanned image
     * to the scanArrayDone js function with all its parameters
     */
    private fun onScanArrayDone(preSignedUrl: String) {
        val jsonUrl = URLEncoder.encode(preSignedUrl, StandardCharsets.UTF_8.toString())
        // The presigned URL goes into the script inside single quotes as it stands. The four
        // numeric arguments are the same on every call.
        executeJavascript("ArrayBuilder.scanArrayDone('$preSignedUrl','0.16666666666666666','0.16666666666666666','0.8333333333333334','0.638');")
        Timber.i("scanArray called!")
    }

    /**
     * The image is rotated before compressing, and use closes the stream even when compress or
     * flush fails. An IOException reaches the caller.
     */
    @Throws(IOException::class)
    private fun File.writeBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
        val newBitmap = rotateBitmap(bitmap)
        FileOutputStream(this).use { fos ->
            newBitmap.compress(format, quality, fos)
            fos.flush()
        }
    }

    /**
     * Method to rotate the scanned image
     */
    private fun rotateBitmap(source: Bitmap): Bitmap {
        // A 90 degree turn swaps the sides, so a 640x480 source becomes 480x640. The true flag
        // filters the result.
        val matrix = Matrix()
        matrix.postRotate(90f)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     *  Handles the results of the image chooser and of the camera preview.
     * */
    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Two independent branches: request code 1 answers the page's file chooser, and PICK_IMAGE
        // uploads the camera preview image.
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 1) {

            var results: Array<Uri>? = null
            // Results are filled only for an OK result that has an intent and either a data URI
            // (gallery) or a Bitmap thumbnail (camera).
            if (resultCode == RESULT_OK && intent != null && (intent.dataString != null || intent.extras?.get("data") is Bitmap)) {
                val dataString = intent.dataString
                if (dataString == null) {
                    // capture image
                    val imageBitmap: Bitmap = intent.extras?.get("data") as Bitmap
                    // The thumbnail is written rotated to a temp file, and the page receives that
                    // file as a file URI.
                    val imageFile = createImageFile()
                    if (imageFile != null) {
                        imageFile.writeBitmap(imageBitmap, Bitmap.CompressFormat.JPEG, 100)
                    }
                    val path = Uri.fromFile(imageFile)
                    results = arrayOf(path)
                } else {
                    // select from gallery
                    results = arrayOf(Uri.parse(dataString))
                }
            }

            // Results are null when the chooser was cancelled or returned neither a URI nor a
            // thumbnail; the callback is cleared after use so it is answered only once.
            imagePathCallback?.onReceiveValue(results)
            imagePathCallback = null

        }


        // result of the camera preview
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && null != intent) {
            // The preview returns its image as the string extra imgUri. The bitmap is read through
            // the content resolver, written rotated at quality 100 to a temp file, and uploaded.
            val imgUri = Uri.parse(intent.getStringExtra("imgUri"))
            val imageBitmap: Bitmap = MediaStore.Images.Media.getBitmap(
                contentResolver, imgUri
            )
            val imageFile = createImageFile()
            if (imageFile != null) {
                imageFile.writeBitmap(
                    imageBitmap, Bitmap.CompressFormat.JPEG, 100
                )
            }
            imgUri?.let { uploadPresignedImage(imageFile) }
        }
    }

    /**
     * ARG_SYSTEM is the extra name for the system parcel. The other two keys serve both as intent
     * extra names and as the values getType returns.
     */
    companion object {
        private const val ARG_SYSTEM = "SYSTEM"
        private const val REQ_KEY_MICROINVERTERS = "MICROINVERTERS"
        private const val REQ_KEY_ENCHARGES = "ENCHARGES"
    }
}
