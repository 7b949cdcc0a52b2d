package com.dalvaza.installer.view.systems

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber


/**
 * Looked up by findViewById on every access, so it only works after setContentView in onCreate.
 */
private val Activity.webView: WebView get() = findViewById(R.id.webView)

@AndroidEntryPoint
class WebViewActivity : Hilt_WebViewActivity() {
    // Title from the NAME extra; it is reused as the toolbar title when a pdf link opens in a new
    // screen.
    internal var toolbarName = ""
    private lateinit var url: String
    // Set in doUpdateVisitedHistory when a visited URL matches the activation prefix; it stays
    // null until then and is returned as is.
    private var siteId: String? = null
    // This flag and enstore come from the ACTIVATION and ROUTE extras and decide what the toolbar
    // back button does.
    private var activation = false
    private var enstore = false

    private val viewModel by viewModels<WebViewActivityViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        toolbarName = intent.getStringExtra("NAME") ?: ""
        val isToLoadPdf = intent.getBooleanExtra("is_to_load_pdf", false)
        val isEnstore = intent.getBooleanExtra("ROUTE", false)
        val shouldDisableZoom = intent.getBooleanExtra("shouldDisableZoom", false)

        // Null when the extra is absent; it is passed to WebUtils.setTokenInCookie unchanged.
        @Suppress("UNCHECKED_CAST")
        val cookieData =
            intent.getSerializableExtra("cookieData") as HashMap<String, String>?

        enstore = isEnstore

        // Without a URL the activity finishes and returns before any WebView setup, so nothing
        // below runs.
        url = intent.getStringExtra("URL") ?: run {
            finish()
            return
        }

        activation = intent.getBooleanExtra("ACTIVATION", false)
        updateNavigationBar(toolbarName)

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        // The loading dialog shown here is hidden later by onPageFinished, onReceivedError or the
        // pdf branch.
        DialogUtils.showDialog(this, true, getString(R.string.loading))
        // The page load happens only inside this callback, so cookies are in place before the
        // first request; in the pdf case observeData does the load once the view model answers.
        WebUtils.setTokenInCookie(url, webView, cookieData)
        {
            // using Google Drive pdf reader
            if (isToLoadPdf) {
                DialogUtils.showDialog(this, true)
                viewModel.checkDocType(url)
            } else webView.loadUrl(url)
        }
        // Zoom controls stay on unless the shouldDisableZoom extra is true.
        webView.settings.setBuiltInZoomControls(!shouldDisableZoom)

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString() ?: ""
                Timber.d("shouldOverrideUrlLoading called")
                // In store mode, a URL holding both orderno and status ends the flow: the parsed
                // order id and status return with RESULT_OK, and returning true keeps the WebView
                // from loading it.
                if (isEnstore && url.contains("orderno") && url.contains("status")) {
                    val orderIdAndStatus = LoadControlUtils.getStatusandOrderIdfromURL(url)
                    val enstorePurchaseOrderId = orderIdAndStatus.first
                    val enstorePurchaseStatus = orderIdAndStatus.second
                    Timber.i("Success URL")
                    val resultIntent = Intent().apply {
                        val bundle = Bundle()
                        bundle.putString("ENSTORE_PURCHASE_ORDER_ID", enstorePurchaseOrderId)
                        bundle.putString("ENSTORE_PURCHASE_STATUS", enstorePurchaseStatus)
                        putExtras(bundle)
                    }
                    setResult(RESULT_OK, resultIntent)
                    finish()
                    return true
                }
                // Any other URL goes to startRedirectUrlActivity, whose return value decides
                // whether the WebView loads it.
                return startRedirectUrlActivity(view, url)
            }

            // String overload: loads the URL in the same view and shows the loading dialog.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                DialogUtils.showDialog(this@WebViewActivity, true, getString(R.string.loading))
                view.loadUrl(url)
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.d("onPageStarted called")
                // Store results are also checked at page start, so a matching URL finishes the
                // activity even when it was not routed through shouldOverrideUrlLoading.
                if (isEnstore) setResultOnPageStarted(url)
                DialogUtils.showDialog(this@WebViewActivity, true, getString(R.string.loading))
            }

            override fun onReceivedError(view: WebView?,
                                         request: WebResourceRequest?,
                                         error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Errors for subresources such as images or scripts are ignored; only main-frame
                // errors, or a null request, reach the error dialog.
                if (request?.isForMainFrame == false) return
                DialogUtils.showDialog(this@WebViewActivity, false)
                val dialog = ErrorDialogFragment().apply {
                    mTitle = this@WebViewActivity.getString(R.string.error)
                    mDescription = this@WebViewActivity.getString(R.string.unable_load_page)
                    mPositiveButton = this@WebViewActivity.getString(R.string.ok)
                    mPositiveButtonColor = R.color.dusty_orange
                    positiveClickListener = (object : ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            // OK goes through onBackPressed, so it steps back in WebView history
                            // if there is any, else closes the screen.
                            onBackPressed()
                        }
                    })
                }
                // Showing can throw when the fragment manager cannot commit; that is only logged
                // and the screen stays open.
                try {
                    if (!dialog.isAdded) {
                        dialog.show(supportFragmentManager, "")
                    }
                } catch (e: Exception) {
                    Timber.i(e)
                }
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // Only URLs containing this fixed activation prefix with siteid update siteId; the
                // latest match wins.
                if (url?.contains("https://activations-ui-qa.portal.example/?fromITK=true&siteid") == true) {
                    siteId = SystemUtils.getSiteIdFromUrl(url)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.d("onPageFinished called")
                // A page that finishes with an empty title is reloaded; a null view or null title
                // skips this.
                if (view?.title == "") view?.reload()
                DialogUtils.showDialog(this@WebViewActivity, false)
            }

        }

        observeData()
    }

    // A null state means the document cannot be shown here, so it opens in an external browser and
    // this screen finishes; true means the viewer prefix is prepended; false loads the raw URL.
    private fun observeData() {
        viewModel.viewState.observe(this, Observer { state ->
            if (state == null) {
                finish()
                val browserIntent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(url)
                )

                startActivity(browserIntent)
                return@Observer
            }

            if (state) {
                url = GOOGLE_DOC_READER + url
            }
            // load the pdf document
            webView.loadUrl(url)
        })
    }

    override fun onDestroy() {
        // Clears every cookie in the app-wide CookieManager, not only those set for this page.
        CookieManager.getInstance().removeAllCookies(null)
        super.onDestroy()
    }

    // Finishes with RESULT_OK in two cases only: order and status URLs, parsed as in
    // shouldOverrideUrlLoading, and pages on the two listed hosts, which yield order id -1 and
    // status invalid. Any other URL leaves the activity open.
    private fun setResultOnPageStarted(url: String?) {
        val resultIntent = Intent()
        val bundle: Bundle?
        if (url?.contains("orderno") == true && url.contains("status")) {
            val orderIdAndStatus = LoadControlUtils.getStatusandOrderIdfromURL(url)
            val enstorePurchaseOrderId = orderIdAndStatus.first
            val enstorePurchaseStatus = orderIdAndStatus.second
            Timber.i("Success URL")

            bundle = Bundle()
            bundle.putString("ENSTORE_PURCHASE_ORDER_ID", enstorePurchaseOrderId)
            bundle.putString("ENSTORE_PURCHASE_STATUS", enstorePurchaseStatus)
        } else if (url?.contains("www4.vendor.example") == true || url?.contains("www.vendor.example") == true) {
            bundle = Bundle()
            bundle.putString("ENSTORE_PURCHASE_ORDER_ID", "-1")
            bundle.putString("ENSTORE_PURCHASE_STATUS", "invalid")
        } else {
            bundle = null
        }
        if (bundle != null) {
            resultIntent.putExtras(bundle)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    private fun startRedirectUrlActivity(view: WebView?, redirectUrl: String): Boolean {
        // Keep Intent Handler at top
        if (redirectUrl.startsWith("intent://")) {
            try {
                val context = view?.context ?: return false
                // parseUri can throw on a malformed URI; that is caught below, logged, and false
                // is returned.
                val intent = Intent.parseUri(redirectUrl, Intent.URI_INTENT_SCHEME)
                if (intent != null) {
                    // Adding BROWSABLE and clearing component and selector limits the launch to
                    // activities that accept browsable links rather than a named target.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    // Loading is stopped before the resolve check, whether or not an app is found.
                    view.stopLoading()
                    if(context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        context.startActivity(intent)
                        return true
                    }
                }
            } catch (e: java.lang.Exception) {
                Timber.e(e)
            }
            return false
        }
        // Links already in the viewer, on either scheme, stay in this WebView.
        return if (redirectUrl.startsWith(GOOGLE_DOC_READER) || redirectUrl
                .startsWith(GOOGLE_DOC_READER_SECURE)
        ) { // Keep webView meant for pdf view
            false
        } else {
            DialogUtils.showDialog(this, true, getString(R.string.loading))
            // isPdfUrl runs on the IO dispatcher; only a true result switches to Main to open the
            // viewer in a new screen, and only that branch hides the dialog here.
            lifecycleScope.launch(Dispatchers.IO) {
                /// check if the url is to pdf or not
                val result = viewModel.isPdfUrl(redirectUrl)
                if (result == true) {
                    withContext(Dispatchers.Main) {
                        // generate updated url for google drive pdf reader
                        val url = "https://docs.google.com/gview?embedded=true&url=$redirectUrl"
                        Timber.d("loading new url")
                        // opening new webView with Google Drive pdf url
                        Utility.loadUrl(
                            this@WebViewActivity,
                            toolbarName,
                            url
                        )
                        DialogUtils.showDialog(this@WebViewActivity, false)
                    }
                }
            }

            // Returned at once, before the pdf check finishes, so the WebView starts loading the
            // link meanwhile.
            false
        }
    }

    // Connectivity changes are ignored on this screen.
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        with(findViewById<EnToolbar>(R.id.tbHome)) {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                // Store mode skips WebView history and goes straight to the activity's own back
                // handling through superOnBackPressed.
                if (enstore) superOnBackPressed()
                else if (activation) {
                    val returnIntent = Intent()
                    val bundle = Bundle()
                    // siteId may still be null if no matching URL was visited.
                    bundle.putString("WEB_ACTIVATION_SITE_ID", siteId)
                    returnIntent.putExtras(bundle)
                    setResult(RESULT_OK, returnIntent)
                    finish()
                }
                else onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        // Back steps through WebView history first; only when there is no history does the
        // activity itself go back.
        if (webView != null && webView.canGoBack()) {
            webView?.goBack()
        } else super.onBackPressed()
    }
    private fun superOnBackPressed() { super.onBackPressed() }


    // Viewer prefixes: the http one is prepended in observeData, and startRedirectUrlActivity
    // recognizes both schemes.
    companion object {
        private val GOOGLE_DOC_READER = "http://docs.google.com/gview?embedded=true&url="
        val GOOGLE_DOC_READER_SECURE = "https://docs.google.com/gview?embedded=true&url="
    }
}
