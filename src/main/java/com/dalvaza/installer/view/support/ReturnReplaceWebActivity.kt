/*
 * Signs the user into the service website inside a WebView, then shows a return or replace page
 * for one system. loadLoginPage runs the flow by swapping WebViewClients in three stages. The
 * first reads the CSRF token from the login page and posts the stored credentials. The second
 * checks that the login ended on the dashboard and loads the service page, and the third watches
 * navigation until the system details page is reached, which closes the screen. Each failure shows
 * a dialog whose retry restarts loadLoginPage and whose cancel finishes the activity, and scanned
 * codes are handed to the page as a JavaScript call.
 */
package com.dalvaza.installer.view.support

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.ErrorDialogFragment.NegativeClickListener
import com.dalvaza.installer.view.custom.ErrorDialogFragment.PositiveClickListener
import com.dalvaza.installer.view.systems.EnterSerialNumberAndScanFragment


import org.json.JSONObject

import timber.log.Timber

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import java.util.regex.Pattern
import android.app.Activity
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Looked up by id on each access rather than cached, so it is valid only after setContentView has
 * run.
 */
private val Activity.tbService: EnToolbar
    get() = findViewById(R.id.tbService)

private val Activity.webView: WebView
    get() = findViewById(R.id.webView)

class ReturnReplaceWebActivity : BaseActivity(), EnterSerialNumberAndScanFragment.OnScanCodeListener {

    // Filled from the intent in onCreate; it builds the service URL and the details path that ends
    // the screen.
    var systemId: Long = 0
    // Used directly as a path segment of the service URL, for example systems/42/request_return.
    var serviceType = "request_return"

    override fun onConnectivityChange(connected: Boolean, tag: NetworkCallbackState) {
        // No online/offline handling on this screen.
    }

    // Back never leaves directly: confirming finishes the activity, and declining only dismisses
    // the dialog, leaving the page as it was.
    override fun onBackPressed() {
        val title = getString(R.string.are_you_sure_want_to_exit)
        Utility.displayConfirmation(this, title, DialogInterface.OnClickListener { _, _ ->
            finish()
        }, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i(ReturnReplaceWebActivity::class.java.simpleName, "Screen started")
        setContentView(R.layout.activity_return_replace_web)
        updateNavigationBar(getString(R.string.service), null)

        // Missing extras fall back to id 0 and the request_return page.
        systemId = intent.getLongExtra("system_id", 0)
        serviceType = intent.getStringExtra("type") ?: "request_return"

        val settings = webView.settings
        // The login stage needs JavaScript enabled, because it reads the token through
        // evaluateJavascript and the scan result is injected as script.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true

        // Clearing all cookies before the first load makes each visit start without an earlier
        // website session, so the credential post below is what signs in.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)


        loadLoginPage()
    }

    private fun updateNavigationBar(title: String, subTitle: String?) {
        tbService.apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { onBackPressed() }
        }
    }


    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }


    fun loadLoginPage() {
        // When offline, no page is loaded and the user can only retry this check or leave.
        if (!NetworkUtility.isDeviceOnLine(applicationContext)) {
            showErrorDialog(getString(R.string.error), getString(R.string.connection_error), getString(R.string.retry),
                    getString(R.string.cancel), 2, PositiveClickListener {
                loadLoginPage()
            }, NegativeClickListener {
                finish()
            })
            return
        }

        Utility.showLoader(this, getString(R.string.authenticating))
        // This first client handles only the login page; a later stage replaces it, so these
        // callbacks stop firing once the credentials are posted.
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of images, scripts or other sub-resources are ignored here; only a
                // failed login page itself raises the dialog.
                if (!request.isForMainFrame) return
                showErrorDialog(getString(R.string.error), getString(R.string.could_not_load_service), getString(R.string.retry),
                        getString(R.string.cancel), 2, PositiveClickListener {
                    loadLoginPage()
                }, NegativeClickListener {
                    finish()
                })
            }

            // The WebView returns the script result JSON-encoded, so a string arrives wrapped in
            // quotes and a null result arrives as the text null.
            override fun onPageFinished(view: WebView, url: String) {
                // Read the CSRF token from the login page before posting the credentials
                webView.evaluateJavascript("(function() { return document.getElementsByName('csrf-token')[0].getAttribute('content'); })();") { value ->
                    if (!TextUtils.isEmpty(value) && value != "null") {
                        // Every double quote is removed, not just the outer pair; for example a
                        // result of "abc123" with its quotes becomes abc123.
                        val pattern = Pattern.compile("[\"]+")
                        val matcher = pattern.matcher(value)
                        val csrfToken = matcher.replaceAll("")
                        // This client is set before postUrl so that it, not the first client, sees
                        // the page the login post leads to.
                        webView.webViewClient = object : WebViewClient() {
                            // This handler has no main-frame check, so any failed request during
                            // the post shows the dialog.
                            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                                showErrorDialog(getString(R.string.error), getString(R.string.could_not_load_service), getString(R.string.retry),
                                        getString(R.string.cancel), 2, PositiveClickListener {
                                    loadLoginPage()
                                }, NegativeClickListener {
                                    finish()
                                })
                            }

                            override fun onPageFinished(view: WebView, url: String) {
                                Utility.hideLoader()
                                // Success is judged only by the finished URL containing dashboard;
                                // any other landing page, such as the login form shown again,
                                // counts as a failed login.
                                if (url.contains("dashboard")) {
                                    Utility.showLoader(this@ReturnReplaceWebActivity, getString(R.string.loading))
                                    // The third client handles the service page and every
                                    // navigation inside it for the rest of the screen's life.
                                    webView.webViewClient = object : WebViewClient() {
                                        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                                            showErrorDialog(getString(R.string.error), getString(R.string.could_not_load_service), getString(R.string.retry),
                                                    getString(R.string.cancel), 2, PositiveClickListener {
                                                loadLoginPage()
                                            }, NegativeClickListener {
                                                finish()
                                            })
                                        }

                                        // Both overrides are kept so that the string form and the
                                        // request form used from Android N reach the same check.
                                        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                            return shouldOverrideUrlLoading(Uri.parse(url))
                                        }

                                        @TargetApi(Build.VERSION_CODES.N)
                                        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                                            return shouldOverrideUrlLoading(request.url)
                                        }

                                        // The loader is shown before each navigation is checked.
                                        // Returning false lets the WebView load the link itself;
                                        // true cancels it. With systemId 42, only the exact path
                                        // /systems/42/details matches and closes the screen.
                                        fun shouldOverrideUrlLoading(uri: Uri): Boolean {
                                            Utility.showLoader(this@ReturnReplaceWebActivity, getString(R.string.loading))
                                            val path = uri.path
                                            // Returning to the system details page closes this screen
                                            if (TextUtils.equals("/systems/$systemId/details", path)) {
                                                finish()
                                                return true
                                            }
                                            return false
                                        }

                                        override fun onPageFinished(view: WebView, url: String) {
                                            // Writes the session cookies to persistent storage
                                            // after each page of the service flow.
                                            CookieManager.getInstance().flush()
                                            webView.visibility = View.VISIBLE
                                            Utility.hideLoader()
                                        }

                                        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                                            super.onPageStarted(view, url, favicon)
                                            Utility.showLoader(this@ReturnReplaceWebActivity, getString(R.string.loading))
                                        }
                                    }
                                    // The website base is joined with no slash added. With
                                    // systemId 42, type request_return and an English locale, the
                                    // path becomes
                                    // systems/42/request_return?locale=en&mobile=1&toolkit=1.
                                    webView.loadUrl("${ServerHelper.getWebsiteUrl(applicationContext)}systems/$systemId/$serviceType?locale=${Locale.getDefault().language}&mobile=1&toolkit=1")
                                } else {
                                    showErrorDialog(getString(R.string.error), getString(R.string.could_not_load_service), getString(R.string.retry),
                                            getString(R.string.cancel), 2, PositiveClickListener {
                                        loadLoginPage()
                                    }, NegativeClickListener {
                                        finish()
                                    })
                                }
                            }
                        }
                        try {
                            val preferencesManager = PreferencesManager.getInstance(this@ReturnReplaceWebActivity)
                            // Each value is URL-encoded into a form body that uses the field names
                            // user[email], user[password] and authenticity_token. The token read
                            // above goes with the post so the server accepts it.
                            val postData = String.format("user[email]=%s&user[password]=%s&authenticity_token=%s", URLEncoder.encode(preferencesManager?.userEmail, "UTF-8"), URLEncoder.encode(preferencesManager?.userPassword, "UTF-8"), URLEncoder.encode(csrfToken, "UTF-8"))
                            webView.postUrl("${ServerHelper.getWebsiteUrl(applicationContext)}login/login", postData.toByteArray())
                        } catch (e: UnsupportedEncodingException) {
                            showErrorDialog(getString(R.string.error), getString(R.string.could_not_load_service), getString(R.string.retry),
                                    getString(R.string.cancel), 2, PositiveClickListener {
                                loadLoginPage()
                            }, NegativeClickListener {
                                finish()
                            })
                        }
                    } else {
                        // Reached when the login page has no readable token, so no credentials are
                        // posted.
                        showErrorDialog(getString(R.string.error), getString(R.string.could_not_load_service), getString(R.string.retry),
                                getString(R.string.cancel), 2, PositiveClickListener {
                            loadLoginPage()
                        }, NegativeClickListener {
                            finish()
                        })
                    }
                }
            }
        }
        webView.loadUrl("${ServerHelper.getWebsiteUrl(applicationContext)}login")
    }


    // Called with a scanned code. JSONObject.quote turns it into a quoted JavaScript string
    // literal with escapes, so quotes in the code cannot break the call. A null code becomes the
    // text null, giving ArrayBuilder.scan("null"). Loading it as a javascript: URL runs it in the
    // page currently shown.
    override fun onResult(code: String?) {
        val mobileToken = "ArrayBuilder.scan(${JSONObject.quote(code.toString())});"
        webView.loadUrl("javascript:$mobileToken")
    }

    fun showErrorDialog(mTitle: String?, mDescription: String?, mPositiveButton: String?, mNegativeButton: String?,
                        type: Int, positiveClickListener: ErrorDialogFragment.PositiveClickListener?,
                        negativeClickListener: ErrorDialogFragment.NegativeClickListener?) {
        // The loader is hidden first, so no spinner stays open behind the dialog.
        Utility.hideLoader()
        val fragment = ErrorDialogFragment()
        fragment.mTitle = mTitle
        fragment.mDescription = mDescription
        fragment.mPositiveButton = mPositiveButton
        fragment.mNegativeButton = mNegativeButton
        // With cancelling disabled, the dialog closes only through its two buttons. In every call
        // from this screen those buttons retry loadLoginPage or finish.
        fragment.isCancelable = false
        fragment.positiveClickListener = positiveClickListener
        fragment.negativeClickListener = negativeClickListener
        fragment.type = type
        fragment.show(supportFragmentManager, ReturnReplaceWebActivity::class.java.simpleName)
    }
}
