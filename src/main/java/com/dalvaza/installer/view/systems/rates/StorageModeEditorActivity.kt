/*
 * Shows a system's battery storage mode page in a WebView that is signed in through session
 * cookies. onCreate gets the TariffViewModel and calls loadView, which configures the WebView and
 * starts fetching the session and token. If that succeeds, loadStorageModePage sets the cookies
 * and loads the page; if it fails, a retry dialog appears. The view model's isLoading, error and
 * canGoBack LiveData drive the loading dialog, the error dialog and closing the screen. Back
 * presses, whether from the system or from the page's script, only ask for a tariff refresh, and
 * the screen closes when canGoBack reports true.
 */
package com.dalvaza.installer.view.systems.rates

import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.model.remote.WebUrlType
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Every access calls findViewById again, so each use of webView in the activity repeats the view
 * lookup.
 */
private val android.app.Activity.webView: android.webkit.WebView get() = findViewById(R.id.webView)

class StorageModeEditorActivity : BaseActivity() {
    private var mSystem: EnSystem? = null
    private var isPageLoaded = false
    private lateinit var viewModel: TariffViewModel

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // Disable Night mode on API 24 and below
            overrideConfiguration.uiMode = overrideConfiguration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK.inv()
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_storage_mode_enlighten)
        // Scoped to this activity, so the same TariffViewModel is returned after a configuration
        // change.
        viewModel = ViewModelProvider(this)[TariffViewModel::class.java]
        // Passed false here and true in onDestroy, so the screen's start and exit are logged as a
        // pair.
        ActivationLogUtils.logScreenStartExitEvent(this, this, false)
        loadView()
        Timber.i("-------- Battery Storage Mode Editor --------")
        Timber.i(
            ("device_type : " + Build.BRAND) + " " + Build.DEVICE + " (" + Build.MODEL + ") \n " +
                    "device_version " + "Android (SDK " + Build.VERSION.SDK_INT + ")"
        )
        AnalyticsUtil.getInstance().logEvent(
            this@StorageModeEditorActivity, "battery_storage_mode_editor_loaded", null
        )

        // These are registered after loadView has already set isLoading to true. LiveData delivers
        // the latest value once the observer becomes active, so the loading dialog still appears.
        viewModel.isLoading.observe(this) { handleLoadingChange(it) }
        viewModel.error.observe(this) { handleError(it) }
        viewModel.canGoBack.observe(this) { handleCanGoBack(it) }
    }

    private fun loadView() {
        mSystem = SiteDataManager.getInstance().site
        isPageLoaded = false
        // JavaScript is enabled and the "Android" bridge is added before any URL loads, so the
        // page can call onPressBack from its first script run.
        val set = webView.settings
        set.javaScriptEnabled = true
        set.domStorageEnabled = true

        webView.addJavascriptInterface(JavaScriptInterface(), "Android")

        getAuthenicationToken()
    }

    private fun handleLoadingChange(isLoading: Boolean?) {
        // A null value is ignored, so neither showing nor hiding the dialog happens.
        if (isLoading != null) {
            if (isLoading) {
                DialogUtils.showDialog(this, true, getString(R.string.loading))
            } else {
                DialogUtils.showDialog(this, false)
            }
        }
    }

    private fun handleError(error: Error?) {
        if (error != null) {
            DialogUtils.showError(error, this, supportFragmentManager) { finish() }
        }
    }

    private fun handleCanGoBack(canGoBack: Boolean) {
        if (canGoBack) {
            finish()
        }
    }

    private fun loadStorageModePage(loginResponse: LoginResponse) {
        // With no current site, the id falls back to 0L and a URL is still built and loaded.
        val systemId = mSystem?.systemId ?: 0L
        val loadUrl = WebUtils.getUrl(this@StorageModeEditorActivity,
            WebUrlType.STORAGE_CONFIG, systemId)
        // The client is set before loadUrl so that the start and finish callbacks of the first
        // load keep isLoading in step with the page.
        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                isPageLoaded = true
                Timber.d("onPageFinished")
                DialogUtils.showDialog(
                    this@StorageModeEditorActivity,
                    false
                )
                // Setting this to false is what lets a later back press reach refreshTariff.
                viewModel.isLoading.value = false
                viewModel.updateStorageConfigurationState()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.d("onPageStarted")
                viewModel.isLoading.value = true
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Timber.d("shouldOverrideUrlLoading")
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
            }
        }
        val cookieMap = HashMap<String, String>()
        cookieMap["_enlighten_4_session"] =
            loginResponse.sessionId ?: ""
        // A null manager token becomes an empty cookie value. The session id is already non-null,
        // because getAuthenicationToken checks it before calling here.
        cookieMap["_enlighten_manager_token"] = loginResponse.managerToken ?: ""
        // The page is loaded in the completion callback, so the first request already carries both
        // cookies.
        WebUtils.setTokenInCookie(
            loadUrl,
            webView,
            cookieMap
        ) { webView.loadUrl(loadUrl) }
    }


    /**
     * Get authentication token (session token and manager token) for making cookie
     */
    private fun getAuthenicationToken() {
        // Set before the coroutine starts, so a back press during the fetch does not trigger a
        // refresh.
        viewModel.isLoading.value = true
        lifecycleScope.launch {
            val token = SessionAndTokenManager.getSessionAndToken(this@StorageModeEditorActivity)
            // Only sessionId is checked. A null data or a null sessionId both lead to the retry
            // dialog.
            if (token.data?.sessionId != null) {
                loadStorageModePage(token.data)
            } else {
                viewModel.isLoading.value = false
                showError()
            }
        }
    }

    /**
     * Refreshes the tariff unless a page load is in progress
     */
    private fun refreshStorageIfNeeded() {
        // Comparing with false also skips a null value. For example, while the page is loading,
        // isLoading is true and the back press does nothing.
        if (viewModel.isLoading.value == false) {
            viewModel.refreshTariff(enSystem = mSystem)
        }
    }

    private fun showError() {
        DialogUtils.showErrorDialog(
            getString(R.string.error),
            getString(R.string.could_not_load_battery_storage_mode),
            getString(R.string.retry),
            getString(R.string.cancel),
            2,
            object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    // A retry runs the whole fetch again, including setting isLoading to true.
                    getAuthenicationToken()
                }
            },
            object : ErrorDialogFragment.NegativeClickListener {
                override fun onNegativeButtonClicked() {
                    finish()
                }

            },
            supportFragmentManager,
            this
        )
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the view is still reachable
        // through findViewById.
        webView?.destroy()
        ActivationLogUtils.logScreenStartExitEvent(this, this, true)
        super.onDestroy()
    }

    /**
     * Customized JavaScriptInterface
     */
    inner class JavaScriptInterface {
        /**
         * Method that can be executed from Javascript
         */
        @JavascriptInterface
        fun onPressBack(nativeBackPressed: Any?) {
            // Methods marked with @JavascriptInterface run on a WebView thread. Back handling is
            // moved to the UI thread because it reads LiveData and may set its values. The
            // argument is not used.
            runOnUiThread { onBackPressed() }
        }

    }

    override fun onBackPressed() {
        // super is never called, so back never finishes the activity directly. Closing depends on
        // canGoBack becoming true after the refresh.
        refreshStorageIfNeeded()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }
}
