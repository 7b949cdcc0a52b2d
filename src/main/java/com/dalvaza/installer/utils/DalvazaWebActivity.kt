/*
 * Hosts a WebView that signs in through the view model, puts the returned session values into
 * cookies and then loads the account page, with the toolbar title taken from the view type.
 * onCreate sets the layout, picks the title in init, sets up the WebView and its cookies,
 * subscribes to the view model's loading, error and login streams, and then calls
 * startAuthentication. A login response triggers loadAccountPage, which installs the page client,
 * a download handler and a JavaScript bridge before loading the URL. The client records each
 * navigation in urlsLoaded and lastLoadedUrl, and onBackPressed reads both. Scanned codes are
 * passed into the page as a JavaScript call, and load or network failures offer a retry that
 * restarts authentication.
 */
package com.dalvaza.installer.utils

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.WebUrlType
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderViewModel
import com.dalvaza.installer.view.systems.daltenor.scan.EnterSerialNumberAndScanFragment
import org.json.JSONObject
import timber.log.Timber

class DalvazaWebActivity : BaseActivity(), EnterSerialNumberAndScanFragment.OnScanCodeListener {

    /**
     * Assigned in onCreate; the observers and startAuthentication both need it, so it must be set
     * before either runs.
     */
    private lateinit var viewModel: ArrayBuilderViewModel
    private var serviceType: String = "request_return"
    private var systemId: Long = 0
    /**
     * Set by init from the saved state or the intent; null when the extra is missing or is not a
     * WebViewType.
     */
    private var currentWebViewType: WebViewType? = WebViewType.NONE
    /**
     * Acts as a stack of URLs: every navigation the client intercepts pushes one, and each back
     * press pops one.
     */
    private val urlsLoaded = ArrayList<String>()
    /**
     * The most recent intercepted URL, kept so that cancelling the exit prompt can push an entry
     * back onto urlsLoaded.
     */
    private var lastLoadedUrl = ""

    /**
     * Pops first, then goes back only if the WebView has history and entries remain. With stack
     * [a, b], back pops b and calls goBack. With [a], back pops a, leaving the stack empty, so the
     * exit prompt shows even if the WebView could go back.
     */
    override fun onBackPressed() {
        if (urlsLoaded.isNotEmpty()) {
            urlsLoaded.remove(urlsLoaded[urlsLoaded.size - 1])
        }
        val webView = this.findViewById<WebView>(R.id.webView)
        if (webView != null && webView.canGoBack() && urlsLoaded.isNotEmpty()) {
            webView.goBack()
        } else {
            val message = getString(R.string.are_you_sure_want_to_exit)
            DialogUtils.displayConfirmation(
                this,
                message,
                { _, _ -> finish() },
                { dialog, _ ->
                    dialog.dismiss()
                    // Only runs once a navigation has been recorded; it puts an entry back so the
                    // stack is not left empty after a cancelled exit.
                    if (lastLoadedUrl.isNotEmpty())
                        urlsLoaded.add(lastLoadedUrl)
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("DalvazaWebActivity", "Screen started")
        setContentView(R.layout.activity_return_replace_web)
        // Initialize view models
        viewModel = ViewModelProvider(this).get(ArrayBuilderViewModel::class.java)

        // Runs after setContentView because it looks up the toolbar in the layout.
        init(savedInstanceState)

        val webSettings: WebSettings = this.findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        // Drops cookies left from earlier sessions before loadAccountPage sets fresh ones; the
        // null callback means completion is not reported.
        CookieManager.getInstance().removeAllCookies(null)

        CookieManager.getInstance()
            .setAcceptThirdPartyCookies(this.findViewById<WebView>(R.id.webView), true)

        // Observe Login Status
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading != null) {
                // Null values are ignored, so the dialog changes only on an explicit true or
                // false.
                if (isLoading) {
                    DialogUtils.showDialog(this, true, getString(R.string.checking_access))
                } else {
                    DialogUtils.showDialog(this, false)
                }
            }
        }
        viewModel.error.observe(this) { error ->
            if (error != null) {
                showError(error)
            }
        }
        viewModel.loginResponse.observe(this) { response ->
            if (response != null) {
                // Each non-null response runs loadAccountPage again, which replaces the client,
                // bridge and download handler and reloads the account URL.
                loadAccountPage(response)
            }
        }

        // Called last so that all observers are registered before the view model can emit a
        // result.
        startAuthentication()
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy, while the view is still attached to this activity.
        if (this.findViewById<WebView>(R.id.webView) != null) {
            this.findViewById<WebView>(R.id.webView).destroy()
        }
        super.onDestroy()
    }

    override fun onResult(code: String) {
        // Called by the scan fragment with the scanned text.
        addMicroinverter(code)
    }

    private fun addMicroinverter(code: String) {
        // JSONObject.quote turns the code into an escaped JS string literal, so quotes in it do
        // not end the argument; for example, code 123 runs ArrayBuilder.scan("123");
        executeJavascript("ArrayBuilder.scan(${JSONObject.quote(code)});")
    }

    private fun init(savedInstanceState: Bundle?) {
        // Get the view type from intent
        var header = getString(R.string.dalvaza_energy)
        // On recreation the saved state is used instead of the intent; a value that is not a
        // WebViewType becomes null and reaches the else branch.
        currentWebViewType =
            if (savedInstanceState == null) intent?.extras?.getSerializable("webview_type") as? WebViewType else savedInstanceState.getSerializable("webview_type") as? WebViewType
        when (currentWebViewType) {
            WebViewType.RETURN_REPLACE -> {
                systemId = intent.getLongExtra("system_id", 0L)
                // A missing "type" extra gives an empty string, replacing the default
                // "request_return"; system_id defaults to 0.
                serviceType = intent.getStringExtra("type") ?: ""
            }

            WebViewType.ACCOUNT_PAGE -> {
                header = getString(R.string.account)
            }

            WebViewType.SETTING -> {
                header = getString(R.string.settings)
            }

            WebViewType.HELP -> {
                header = getString(R.string.help)
            }

            WebViewType.SERVICE -> {
                header = getString(R.string.service)
            }

            else -> {}
        }

        // Every branch, including NONE and null, still sets the toolbar title, falling back to the
        // dalvaza_energy string.
        updateNavigationBar(header)
    }


    /**
     * Loading starts only in the callback of setTokenInCookie, so the first request to the account
     * URL is made after the cookies are set.
     */
    private fun loadAccountPage(login: LoginResponse) {
        DialogUtils.showDialog(this, true, getString(R.string.loading))
        // Add JS interface
        this.findViewById<WebView>(R.id.webView).addJavascriptInterface(JavaScriptInterface(this), "Android")

        this.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // Only main-frame failures show the retry dialog; errors on subresources such as
            // images or scripts are ignored.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    showError()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                DialogUtils.showDialog(this@DalvazaWebActivity, true, getString(R.string.loading))
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Despite the name, this only flushes cookies to storage and removes none.
                clearCookies()
                this@DalvazaWebActivity.findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                DialogUtils.showDialog(this@DalvazaWebActivity, false)
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Both overloads share the same logic, so navigation is recorded the same way on
                // every API level.
                return shouldOverrideUrlLoading(request.url)
            }

            private fun shouldOverrideUrlLoading(uri: Uri): Boolean {
                lastLoadedUrl = uri.toString().also { urlsLoaded.add(it) }
                DialogUtils.showDialog(this@DalvazaWebActivity, true, getString(R.string.loading))
                // Returning false lets the WebView load every link itself; nothing is sent to
                // another app from here.
                return false
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                lastLoadedUrl = url.toString().also { urlsLoaded.add(it) }
                DialogUtils.showDialog(this@DalvazaWebActivity, true, getString(R.string.loading))
                return false
            }

        }

        this.findViewById<WebView>(R.id.webView).setDownloadListener { downloadUrl, _, _, mimeType, _ ->
            if (downloadUrl == null) return@setDownloadListener
            // Check if the download link contains blob in it
            if (downloadUrl.contains("blob")) {
                // Any URL containing "blob" anywhere is treated as a blob; an empty MIME type
                // falls back to image/png.
                val jsCodeForDownloadBlob = JavaScriptInterface.getBase64StringFromBlobUrl(downloadUrl, "image/png".takeIf { mimeType.isEmpty() } ?: mimeType)
                Timber.i("Download file base64 - %s", jsCodeForDownloadBlob)
                if (jsCodeForDownloadBlob != null) {
                    // The script string from getBase64StringFromBlobUrl runs by loading it into
                    // the WebView; a null result runs nothing.
                    this@DalvazaWebActivity.findViewById<WebView>(R.id.webView).loadUrl(jsCodeForDownloadBlob)
                }
            } else {
                DialogUtils.showDialog(this@DalvazaWebActivity, false)
                // Other download links
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
                // Opened in an external app via ACTION_VIEW; NO_HISTORY keeps that activity out of
                // the back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                this@DalvazaWebActivity.startActivity(i)
            }
        }

        val accountUrl: String = WebUtils.getUrl(this@DalvazaWebActivity, WebUrlType.MANAGER_ACCOUNT)
        WebUtils.setTokenInCookie(
            accountUrl,
            this@DalvazaWebActivity.findViewById(R.id.webView),
            hashMapOf("_enlighten_4_session" to login.sessionId.orEmpty(), "_enlighten_manager_token" to login.managerToken.orEmpty())
        ) {
            this@DalvazaWebActivity.findViewById<WebView>(R.id.webView).loadUrl(accountUrl)
        }
    }

    private fun showError() {
        showErrorDialog(
            getString(R.string.error),
            getString(R.string.could_not_load_login_page),
            getString(R.string.retry),
            getString(R.string.cancel),
            2,
            object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    // Retry starts again from the token request, not from a reload of the failed
                    // page.
                    this@DalvazaWebActivity.startAuthentication()
                }
            },
            object : ErrorDialogFragment.NegativeClickListener {
                override fun onNegativeButtonClicked() {
                    this@DalvazaWebActivity.finish()
                }
            }
        )
    }

    private fun startAuthentication() {
        // Checked before any request; when offline, the retry button calls this method again, so
        // the user can repeat the check until a connection is available.
        if (NetworkUtility.isDeviceOnLine(applicationContext)) {
            DialogUtils.showDialog(this, true, getString(R.string.authenticating))
            viewModel.getJWToken()
        } else {
            showErrorDialog(
                getString(R.string.error),
                getString(R.string.connection_error),
                getString(R.string.retry),
                getString(R.string.cancel),
                2,
                object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        this@DalvazaWebActivity.startAuthentication()
                    }
                },
                object : ErrorDialogFragment.NegativeClickListener {
                    override fun onNegativeButtonClicked() {
                        this@DalvazaWebActivity.finish()
                    }
                }
            )
        }
    }

    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        val toolbar = findViewById<EnToolbar>(R.id.tbService)
        toolbar.addHeaderTitles(title, subTitle)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        // Routes the toolbar icon through onBackPressed so that it shares the URL stack logic with
        // the system back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun showErrorDialog(title: String, message: String, positiveBtnLabel: String, negativeBtnLabel: String, type: Int, positiveBtnClickListener: ErrorDialogFragment.PositiveClickListener, negativeBtnClickListener: ErrorDialogFragment.NegativeClickListener) {
        try {
            // Hides the progress dialog first so that it does not sit over the error dialog.
            DialogUtils.showDialog(this, false)
            val errorDialogFragment = ErrorDialogFragment()
            errorDialogFragment.mTitle = title
            errorDialogFragment.mDescription = message
            errorDialogFragment.mPositiveButton = positiveBtnLabel
            errorDialogFragment.mNegativeButton = negativeBtnLabel
            // Not cancelable, so the dialog can only be left through the retry or cancel button.
            errorDialogFragment.isCancelable = false
            errorDialogFragment.positiveClickListener = positiveBtnClickListener
            errorDialogFragment.negativeClickListener = negativeBtnClickListener
            errorDialogFragment.type = type
            DialogUtils.launchDialog(errorDialogFragment, supportFragmentManager, this.javaClass.simpleName)
        } catch (e: Exception) {
            // Any exception while launching is logged and swallowed, so in that case no dialog
            // appears.
            Timber.i(e)
        }
    }

    private fun showError(error: Error) {
        // Only TOAST and DIALOG produce output; any other value of show is dropped.
        when (error.show) {
            ErrorShow.TOAST -> Utility.showToast(this, error.message)
            ErrorShow.DIALOG -> {
                val errorDialogFragment = ErrorDialogFragment()
                errorDialogFragment.mTitle =
                    getString(
                        if (error.type==ErrorType.ENVOY) R.string.envoy_error else R.string.server_error,
                    )
                errorDialogFragment.mDescription = error.message
                errorDialogFragment.mPositiveButton = getString(R.string.ok)
                errorDialogFragment.mPositiveButtonColor = R.color.dusty_orange
                errorDialogFragment.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        // Confirming a dialog error closes the activity rather than retrying.
                        this@DalvazaWebActivity.finish()
                    }
                }
                DialogUtils.launchDialog(errorDialogFragment, supportFragmentManager, "")
            }
            else -> {}
        }
    }

    private fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.flush()
    }

    private fun executeJavascript(javascript: String) {
        // Result callback is null, so any value returned by the script is discarded.
        this@DalvazaWebActivity.findViewById<WebView>(R.id.webView).evaluateJavascript(javascript, null)
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {}

    companion object {}

    /**
     * Read from the "webview_type" Serializable extra; NONE and a missing value both keep the
     * default title.
     */
    enum class WebViewType {
        RETURN_REPLACE,
        ACCOUNT_PAGE,
        SETTING,
        HELP,
        SERVICE,
        NONE
    }


}
