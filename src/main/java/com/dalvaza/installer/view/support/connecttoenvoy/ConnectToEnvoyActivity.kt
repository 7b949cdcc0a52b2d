/*
 * Shows the Envoy's local installer web page inside a WebView once the view model has supplied the
 * Envoy password. The activity registers observers for loading, error and password, then calls
 * connectToEnvoy. When a non-null password arrives, the page is loaded from the Envoy's IP. The
 * WebViewClient shows the loading dialog while a page loads and hides it when the page finishes,
 * shows an error dialog when the main page fails, and answers HTTP authentication only for the
 * Envoy host, using the user "installer" and the observed password.
 */
package com.dalvaza.installer.view.support.connecttoenvoy

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ActivityWebViewBinding
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.viewmodel.ConnectToEnvoyViewModel
import timber.log.Timber
import android.app.Activity

/**
 * Looks the WebView up with findViewById on every access instead of going through the binding.
 */
private val Activity.webView: WebView
    get() = findViewById(R.id.webView)

class ConnectToEnvoyActivity : BaseActivity() {

    private lateinit var binding: ActivityWebViewBinding
    private lateinit var viewModel: ConnectToEnvoyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        updateNavigationBar(getString(R.string.connect_to_envoy))

        viewModel = ViewModelProvider(this)[ConnectToEnvoyViewModel::class.java]

        // A non-null loading value shows the dialog with that text, and null hides it.
        viewModel.loading.observe(this) { DialogUtils.showDialog(this, it != null, it) }
        viewModel.error.observe(this) { error: Error? ->
            error?.let {
                // The title is envoy_error for ErrorType.ENVOY and server_error for any other
                // type, and pressing OK finishes the activity.
                val mErrorDialogFragment = ErrorDialogFragment().apply {
                    mTitle = this@ConnectToEnvoyActivity.getString(
                        if (it.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error
                    )
                    mDescription = it.message
                    mPositiveButton = this@ConnectToEnvoyActivity.getString(R.string.ok)
                    mPositiveButtonColor = R.color.dusty_orange
                    positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            finish()
                        }
                    }
                }
                if (!mErrorDialogFragment.isAdded) {
                    mErrorDialogFragment.show(supportFragmentManager, "")
                }
            }
        }
        // A null password is ignored. The toolbar title becomes the Envoy serial number, or falls
        // back to the screen title when the serial is still null.
        viewModel.envoyPassword.observe(this) {
            if (it != null) {
                // Password is known: open the Envoy's local installer page
                updateNavigationBar(viewModel.envoySerialNumber.value ?: getString(R.string.connect_to_envoy))
                DialogUtils.showDialog(this, true, getString(R.string.loading))
                // The URL is built from the IP returned by EnvoyHelper over plain http, so the
                // auth handler below must match that same host.
                webView.loadUrl("http://" + EnvoyHelper.getEnvoyIp(this) + "/installer/setup/home?toolkit=1")
            }
        }
        viewModel.connectToEnvoy()

        webView.settings.javaScriptEnabled = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Pairs with onPageStarted, which shows the dialog again for each page and
                // redirect.
                DialogUtils.showDialog(this@ConnectToEnvoyActivity, false)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                DialogUtils.showDialog(
                    this@ConnectToEnvoyActivity,
                    true,
                    getString(R.string.loading)
                )
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only failures of the top-level page show a dialog; a failed image or script
                // inside the page is ignored.
                if (request?.isForMainFrame != true) return
                // Hiding the dialog and showing the fragment are each wrapped so that an exception
                // is only logged and does not crash the callback.
                try {
                    DialogUtils.showDialog(this@ConnectToEnvoyActivity, false)
                } catch (ex: Exception) {
                    Timber.e("Exception : ${ex.localizedMessage}")
                }
                val mErrorDialogFragment = ErrorDialogFragment().apply {
                    mTitle = this@ConnectToEnvoyActivity.getString(R.string.error)
                    mDescription = this@ConnectToEnvoyActivity.getString(R.string.unable_load_page)
                    mPositiveButton = this@ConnectToEnvoyActivity.getString(R.string.ok)
                    // Unlike the view model error dialog, OK here triggers back navigation rather
                    // than calling finish directly.
                    positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            onBackPressed()
                        }
                    }
                }
                try {
                    if (!mErrorDialogFragment.isAdded) {
                        mErrorDialogFragment.show(supportFragmentManager, "")
                    }
                } catch (e: Exception) {
                    Timber.e("Exception : ${e.localizedMessage}")
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Shows the loading dialog and loads the link in this same WebView instead of
                // handing it to another app.
                DialogUtils.showDialog(this@ConnectToEnvoyActivity, true, getString(R.string.loading))
                view.loadUrl(url)
                return false
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {
                val envoyHost = Uri.parse("http://" + EnvoyHelper.getEnvoyIp(this@ConnectToEnvoyActivity) + "/").host
                if (host != null && envoyHost != null && host.equals(envoyHost, ignoreCase = true)) {
                    handler?.proceed("installer", viewModel.envoyPassword.value)
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm)
                }
            }
        }
    }

    // The subtitle defaults to null, and the back icon behaves the same as the system back button.
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        val toolBarHome: EnToolbar = findViewById(R.id.tbHome)
        toolBarHome.addHeaderTitles(title, subTitle)
        toolBarHome.setNavigationIcon(R.drawable.ic_back)
        toolBarHome.setNavigationOnClickListener { onBackPressed() }
    }

    // Connectivity changes are ignored on this screen.
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }
}
