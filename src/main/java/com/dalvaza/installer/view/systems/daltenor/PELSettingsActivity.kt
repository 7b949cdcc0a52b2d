/*
 * Shows a web page for power production limiting settings inside a WebView after fetching a
 * session and manager token. onCreate sets up the WebView, wipes cookies and calls
 * startAuthentication. startAuthentication runs in lifecycleScope and calls loadPELSettingsPage
 * only when a session id comes back. loadPELSettingsPage installs a WebViewClient that drives the
 * loading dialog, then writes the session and token as cookies for the page URL and loads the page
 * in the cookie callback. The page ends the screen by calling save on the object exposed to
 * JavaScript, which returns RESULT_OK.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.model.remote.WebUrlType
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.BaseWebActivity
import com.dalvaza.installer.view.custom.EnToolbar
import kotlinx.coroutines.launch

class PELSettingsActivity : BaseWebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pel_settings)
        updateNavigationBar(getString(R.string.power_production_limiting))
        // A missing "system_id" extra yields 0, and that value is then used to build the page URL
        // in loadPELSettingsPage.
        systemId = intent.getLongExtra("system_id", 0)
        webView.settings.javaScriptEnabled = true // enabled javascript on webview
        webView.settings.domStorageEnabled = true
        // Exposed to page scripts under the name "Android", so the page can call Android.save().
        // This only works because JavaScript is enabled just above.
        webView.addJavascriptInterface(JavaScriptInterface(), "Android")
        // Existing cookies are cleared before authentication, so the page only gets the cookies
        // set in loadPELSettingsPage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        startAuthentication()
    }

    inner class JavaScriptInterface {

        /*called from the web page to save and exit the PEL settings screen*/
        @JavascriptInterface
        fun save() {
            // Methods marked JavascriptInterface are called on a WebView background thread, so
            // setResult and finish are posted to the UI thread.
            runOnUiThread {
                this@PELSettingsActivity.apply {
                    setResult(RESULT_OK)
                    finish()
                }
            }

        }
    }

    private fun loadPELSettingsPage(loginResponse: LoginResponse) {
        DialogUtils.showDialog(this, true, getString(R.string.loading))

        // The client is set before the page loads, so every page start shows the loading dialog
        // and every finish hides it and makes the WebView visible.
        webView.webViewClient = object : WebViewClient() {
            // Only a failure of the main page shows the error; failed sub-resources are ignored.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                if (request.isForMainFrame) showError()
            }

            /*keeps navigation inside the web view on older devices when a link on the page is clicked*/
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                webView.loadUrl(url)
                return true
            }

            // This overload is used from Android N on. Like the older one, it loads the URL in the
            // same view and returns true.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url: String = request.url.toString() //case intercept page navigation
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                clearCookies()
                webView.visibility = View.VISIBLE
                DialogUtils.showDialog(this@PELSettingsActivity, false)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                DialogUtils.showDialog(
                    this@PELSettingsActivity,
                    true,
                    getString(R.string.loading)
                )
            }
        }
        val url = WebUtils.getUrl(this, WebUrlType.PEL_SETTINGS, systemId)
        // A null session id or token becomes an empty cookie value. The page is loaded in the
        // callback rather than right away, so the load follows the cookie write.
        WebUtils.setTokenInCookie(
            url = url,
            webView = webView,
            cookies = hashMapOf(
                "_enlighten_4_session" to (loginResponse.sessionId ?: ""),
                "_enlighten_manager_token" to (loginResponse.managerToken ?: ""),
            ),
            callback = {
                webView.loadUrl(url)
            },
        )
    }

    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        tbPelSettings.addHeaderTitles(title, subTitle)
        tbPelSettings.setNavigationIcon(R.drawable.ic_back)
        tbPelSettings.setNavigationOnClickListener { onBackPressed() }
    }

    override fun startAuthentication() {
        DialogUtils.showDialog(this, true, getString(R.string.authenticating))
        lifecycleScope.launch {
            val resource = SessionAndTokenManager.getSessionAndToken(this@PELSettingsActivity)
            DialogUtils.showDialog(this@PELSettingsActivity, false)
            // With no session id the dialog is still hidden but nothing is loaded. return@launch
            // only ends the coroutine.
            resource.data?.sessionId?.let {
                loadPELSettingsPage(resource.data)
                return@launch
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        webView?.destroy()
        super.onDestroy()
    }

    companion object
}

// Views of activity_pel_settings.
private val android.app.Activity.tbPelSettings: com.dalvaza.installer.view.custom.CustomToolbar get() = findViewById(R.id.tbPelSettings)
/**
 * Each access calls findViewById again; the view is not cached.
 */
private val android.app.Activity.webView: WebView get() = findViewById(R.id.webView)
