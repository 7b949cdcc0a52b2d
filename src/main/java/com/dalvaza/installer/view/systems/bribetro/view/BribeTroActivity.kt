/*
 * Shows a system's battery or profile web page in a WebView, using an authenticated session.
 * onCreate reads the screen type from the intent, sets the toolbar title and calls loadView.
 * loadView reads the current site, turns on the WebView settings and fetches a session and token
 * in a coroutine. With a session id, loadBatteryProfilePage installs a WebViewClient that drives
 * the view model's loading flag, writes the cookies, then loads the URL. Without one, a retry or
 * cancel dialog either restarts the fetch or closes the screen.
 */
package com.dalvaza.installer.view.systems.bribetro.view

import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ActivityBatteryProfileWebViewBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.bribetro.viewmodel.BribeTroActivityViewModel
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import kotlinx.coroutines.launch
import timber.log.Timber

/***
 * Shows the battery or profile web page of the current system.
 */
class BribeTroActivity : BaseActivity() {
    /**
     * Holds a ScreenTypes name; any value other than BATTERY's name is treated as the profile
     * screen for the title and the error text.
     */
    private var screentype: String = ScreenTypes.BATTERY.name
    private lateinit var viewModel : BribeTroActivityViewModel
    /**
     * Set in loadView from SiteDataManager; when null, the URL is built with system id 0.
     */
    private var mSystem: EnSystem? = null
    private lateinit var binding: ActivityBatteryProfileWebViewBinding

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // Only below API 25 is the configuration changed; from API 25 on it passes through as
        // given.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // Clear the night mode bits on older API levels
            val uiMode: Int =
                overrideConfiguration.uiMode - (overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
            // Subtracting the masked bits clears them, for example uiMode 0x21 minus (0x21 and
            // 0x30 = 0x20) gives 0x01.
            overrideConfiguration.uiMode = uiMode
        }

        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatteryProfileWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this).get(BribeTroActivityViewModel::class.java)
        // A missing extra falls back to the battery screen.
        screentype = intent.getStringExtra("screen_type") ?: ScreenTypes.BATTERY.name

        if (screentype == ScreenTypes.BATTERY.name) {
            updateNavigationBar(getString(R.string.battery))
        } else {
            updateNavigationBar(getString(R.string.profile))
        }

        // The fetch starts before the observers below are registered, but LiveData hands its
        // latest value to an observer when it becomes active, so the loading dialog still appears.
        loadView()

        // Null values are ignored; true shows the loading dialog and false hides it.
        viewModel.isLoading.observe(this) { b ->
            b?.let { if (it) DialogUtils.showDialog(this, true, getString(R.string.loading)) else DialogUtils.showDialog(this, false) }
        }
        viewModel.error.observe(this) { e ->
            e?.let {
                // Dismissing this error closes the activity.
                DialogUtils.showError(it, this, supportFragmentManager) { finish() }
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    //region utility

    private fun getAuthenicationToken() {
        // Set before the coroutine starts, so the dialog covers the whole token fetch, including
        // fetches started by the retry button.
        viewModel.isLoading.value = true
        // lifecycleScope cancels the fetch if the activity is destroyed first.
        lifecycleScope.launch {
            val tokenResponse =
                    SessionAndTokenManager.getSessionAndToken(this@BribeTroActivity)
            // Both data and its sessionId must be present; otherwise no page callbacks will run,
            // so loading is cleared here.
            if (tokenResponse.data != null && tokenResponse.data.sessionId != null) {
                loadBatteryProfilePage(tokenResponse.data)
            } else {
                viewModel.isLoading.value = false
                showError()
            }
        }
    }

    /**
     * The description is read only on API 23 and above; on lower levels the result is null.
     */
    private fun getError(error: WebResourceError): CharSequence? {
        if (Build.VERSION.SDK_INT >= 23) {
            return error.description
        }
        return null
    }

    private fun loadBatteryProfilePage(tokenResponse: LoginResponse) {
        val systemid = mSystem?.systemId  ?: 0L
        // The view model builds the URL from the screen type and system id; a null URL means
        // nothing is loaded.
        val url = viewModel.getUrl(this, screentype, systemid)

        // The client is set before loadUrl, so the first page's start and finish events reach it.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.d("onPageFinished")
                viewModel.isLoading.value = false
                // After each finished page, the view model is told which screen type was shown.
                viewModel.updateBatteryConfigurationState(screentype, this@BribeTroActivity)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.d("onPageStarted")
                // Each page start sets loading to true again, and the matching onPageFinished
                // clears it.
                viewModel.isLoading.value = true
            }

            // Load errors are only logged; no dialog is shown for them.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                val failingUrl = getError(error)
                Timber.i("System Request: $failingUrl")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Timber.d("shouldOverrideUrlLoading")
                // Returning the base result, false, lets the WebView open links itself.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        url?.let {
            // A missing session id or manager token is sent as an empty cookie value; the page
            // loads only inside the callback that runs after the cookies are set.
            WebUtils.setTokenInCookie(
                    it,
                    binding.webView,
                    hashMapOf(
                            "_enlighten_4_session" to (tokenResponse.sessionId ?: ""),
                            "_enlighten_manager_token" to (tokenResponse.managerToken ?: "")
                    )
            ) {
                binding.webView.loadUrl(it)
            }
        }
    }

    private fun loadView() {
        mSystem = SiteDataManager.getInstance().site
        val webSettings = binding.webView.settings
        // JavaScript and DOM storage are switched on here, before any page is loaded.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        getAuthenicationToken()
    }

    private fun showError() {
        // Retry runs the token fetch again; cancel finishes the activity.
        DialogUtils.showErrorDialog(
                getString(R.string.error),
                getString(if (screentype == ScreenTypes.BATTERY.name) R.string.could_not_load_battery else R.string.could_not_load_profile),
                getString(R.string.retry),
                getString(R.string.cancel),
                2,
                object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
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

    /**
     * The back icon delegates to onBackPressed; subTitle defaults to null.
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        binding.enToolbar.addHeaderTitles(title, subTitle)
        binding.enToolbar.setNavigationIcon(R.drawable.ic_back)
        binding.enToolbar.setNavigationOnClickListener { onBackPressed() }
    }
    //endregion
}
