/*
 * Runs a return or replace service flow in a WebView and signs it in by setting session and
 * manager-token cookies before the page loads. onCreate reads the system id and service type from
 * the intent, turns on JavaScript and DOM storage, clears existing cookies and then calls
 * startAuthentication. That method either loads the page or shows a retry/cancel dialog when the
 * device is offline. A WebViewClient shows a loading dialog around each navigation and closes the
 * activity when the page goes to the system details path. Serial numbers scanned through onResult
 * are sent to the page as a JavaScript call.
 */
package com.dalvaza.installer.view.support.envoyreplacement

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.lifecycleScope

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ActivityReturnReplaceWebBinding
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.model.remote.WebUrlType
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.BaseWebActivity
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.daltenor.scan.EnterSerialNumberAndScanFragment

import kotlinx.coroutines.launch

import timber.log.Timber

class ReturnReplaceWebActivity : BaseWebActivity(),
    EnterSerialNumberAndScanFragment.OnScanCodeListener {
    private lateinit var binding: ActivityReturnReplaceWebBinding
    /**
     * Starts as RETURN and is replaced in onCreate by the intent's "type" extra. It chooses which
     * URL WebUtils.getUrl builds.
     */
    private var serviceType = WebUrlType.RETURN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("Screen started: ReturnReplaceWebActivity")
        binding = ActivityReturnReplaceWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
        updateNavigationBar(getString(R.string.service))
        // With no extra this is 0. The value is used both to build the URL and to match the
        // details path that ends the flow.
        systemId = intent.getLongExtra("system_id", 0)
        val type = intent.getStringExtra("type") ?: WebUrlType.RETURN.name
        // A missing extra falls back to RETURN. A string that names no WebUrlType constant makes
        // valueOf throw IllegalArgumentException.
        serviceType = WebUrlType.valueOf(type)
        val webSettings: WebSettings = binding.webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // Old cookies are wiped here, so the only session cookies meant for the page are the ones
        // loadArrayBuilder sets.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
        startAuthentication()
    }


    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        binding.tbService.apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                this@ReturnReplaceWebActivity.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        if (binding.webView != null) {
            binding.webView.destroy()
        }
        super.onDestroy()
    }

    override fun onResult(code: String) {
        // The scan fragment delivers each code here, and it is passed straight into the loaded
        // page.
        addMicroinverter(code)
    }

    override fun startAuthentication() {
        if (NetworkUtility.isDeviceOnLine(applicationContext)) {
            loadArrayBuilder()
        } else {
            DialogUtils.showErrorDialog(getString(R.string.error),
                getString(R.string.connection_error),
                getString(R.string.retry),
                getString(R.string.cancel),
                2,
                object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        // Retry runs the online check again, so the dialog keeps coming back until
                        // the device is online or the user cancels.
                        startAuthentication()
                    }
                },
                object : ErrorDialogFragment.NegativeClickListener {
                    override fun onNegativeButtonClicked() {
                        finish()
                    }
                },
                supportFragmentManager,
                this)
        }
    }

    private fun loadArrayBuilder() {
        DialogUtils.showDialog(this, true, getString(R.string.loading))
        // The client is set before any loadUrl call, so the first navigation already goes through
        // these callbacks.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                clearCookies()
                // The WebView becomes visible only after a page has fully loaded, and each
                // finished page hides the loading dialog.
                binding.webView.visibility = View.VISIBLE
                DialogUtils.showDialog(this@ReturnReplaceWebActivity, false)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                DialogUtils.showDialog(this@ReturnReplaceWebActivity, true, getString(R.string.loading))
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Errors for images, scripts and other subresources are ignored. Only a failed
                // main-frame load shows the error.
                if (!request.isForMainFrame) return
                showError()
            }

            // This older overload and the request-based one below both call the same Uri helper,
            // so every API level takes the same path.
            override fun shouldOverrideUrlLoading(view: WebView, url: String) =
                shouldOverrideUrlLoading(Uri.parse(url))

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return shouldOverrideUrlLoading(request.url)
            }

            private fun shouldOverrideUrlLoading(uri: Uri): Boolean {
                DialogUtils.showDialog(this@ReturnReplaceWebActivity, true, getString(R.string.loading))
                val path = uri.path
                // Returning to the system details page closes the web flow
                if (TextUtils.equals("/systems/$systemId/details", path)) {
                    finish()
                    return true
                }
                // Returning false lets the WebView load the URL itself.
                return false
            }
        }
        lifecycleScope.launch {
            val loginDetails = SessionAndTokenManager.getSessionAndToken(
                this@ReturnReplaceWebActivity)
            // If the session id or the data is missing, the run branch below hides the dialog and
            // shows the error.
            loginDetails.data?.sessionId?.let { sessionId ->
                loginDetails.data?.let { managerToken ->
                    val url = WebUtils.getUrl(
                        this@ReturnReplaceWebActivity,
                        serviceType,
                        systemId
                    )
                    val map: HashMap<String, String> = HashMap()
                    map["_enlighten_4_session"] = sessionId
                    // A null manager token is sent as an empty string.
                    map["_enlighten_manager_token"] = managerToken.managerToken.orEmpty()
                    // The page is loaded only inside this callback, after the cookies have been
                    // set, so the first request already carries them.
                    WebUtils.setTokenInCookie(url, binding.webView, map) {
                        binding.webView.loadUrl(url)
                    }
                }
            } ?: run {
                DialogUtils.showDialog(this@ReturnReplaceWebActivity, false)
                showError()
            }
        }
    }

    private fun addMicroinverter(serialNumber: String) {
        // Escape so the scanned value stays inside the JavaScript string literal
        val escaped = serialNumber.replace("\\", "\\\\").replace("'", "\\'")
        executeJavascript("ArrayBuilder.scan('$escaped');")
    }

    private fun executeJavascript(javascript: String) {
        // A javascript: URL runs the script in the page that is currently loaded and does not
        // navigate away from it.
        binding.webView.loadUrl("javascript:$javascript")
    }

}
