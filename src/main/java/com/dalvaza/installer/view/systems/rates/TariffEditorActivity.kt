/*
 * Hosts a web-based tariff editor for the current site inside a WebView. On creation it sets up
 * the toolbar, reads the site from SiteDataManager, enables JavaScript and DOM storage, and then
 * fetches a session and token. With a session id, it builds the tariff URL, writes the session
 * cookies and loads the page. Without one, it offers a retry or cancel dialog. TariffViewModel's
 * isLoading drives a loading dialog that the page start and finish callbacks toggle, and its error
 * and canGoBack values close the activity, which is how a back press ends up finishing after a
 * tariff refresh.
 */
package com.dalvaza.installer.view.systems.rates

import android.annotation.SuppressLint
import android.content.Intent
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
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.model.remote.WebUrlType
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class TariffEditorActivity : Hilt_TariffEditorActivity()  {

    @Inject
    lateinit var commonUseCase: IITKCommonUseCase

    private lateinit var viewModel: TariffViewModel
    private var mSystem: EnSystem? = null

    /**
     * Raises the loading flag before the coroutine starts so the dialog appears at once. The
     * coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed. If no
     * session id comes back, the flag is cleared and the retry dialog is shown, and choosing retry
     * re-enters this method.
     */
    private fun getAuthenicationToken() {
        viewModel.isLoading.value = true
        lifecycleScope.launch {
            val loginResource =
                SessionAndTokenManager.getSessionAndToken(this@TariffEditorActivity)
            if (loginResource.data?.sessionId != null) {
                loadTariffEditorPage(loginResource.data)
            } else {
                viewModel.isLoading.value = false
                showError()
            }
        }
    }
    /**
     * WebResourceError.getDescription exists only from API 23. On older devices this returns null,
     * so the logged error carries no detail.
     */
    private fun getError(error: WebResourceError): CharSequence? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) error.description else null

    /**
     * When no site is loaded, systemId falls back to 0 and dynamic tariff support to false. The
     * URL flags depend on mSystem, so loadView must set it before this runs.
     */
    private fun loadTariffEditorPage(loginResponse: LoginResponse) {
        val systemId = mSystem?.systemId ?: 0L
        val nem3Enabled = SystemUtils.isNem3Supported(this@TariffEditorActivity, mSystem)
        val isDynamicTariffEnabled=
            mSystem?.let { commonUseCase.isDynamicTariffCountryWithMinimumVersionSatisfied(it, this) } ?: false

        val url = WebUtils.getUrl(
            this@TariffEditorActivity, WebUrlType.TARIFF,
            systemId, viewModel.isAnySelreRoScanned(this, mSystem),
            isNem3Supported = nem3Enabled, isDynamicTariffSupported = isDynamicTariffEnabled
        )

        findViewById<WebView>(R.id.webView).apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Timber.d("onPageFinished")
                    // Clearing the flag hides the loading dialog. onPageStarted raises it again
                    // for each new navigation inside the page.
                    viewModel.isLoading.value = false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    Timber.d("onPageStarted")
                    viewModel.isLoading.value = true
                }

                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    // This only logs the failure and does not clear isLoading, so the loading
                    // dialog stays until onPageFinished fires.
                    ActivationLogUtils.logErrorEvent(this@TariffEditorActivity, "tariff_editor_loading_failed", getError(error)?.toString())
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    Timber.d("shouldOverrideUrlLoading")
                    // Returning the default result lets the WebView handle every navigation itself
                    // instead of handing links to another app.
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            val sessionMap = hashMapOf<String, String>()
            // Missing session or token values are written as empty strings rather than skipped, so
            // both cookie names are always set.
            sessionMap["_enlighten_4_session"] = loginResponse.sessionId ?: ""
            sessionMap["_enlighten_manager_token"] = loginResponse.managerToken ?: ""

            WebUtils.setTokenInCookie(
                url = url, webView = this, cookies = sessionMap,
            ) {
                // Loading happens in the completion callback, after the cookies are stored, so the
                // first page request already carries the session.
                findViewById<WebView>(R.id.webView).loadUrl(url)
            }
        }
    }

    private fun loadView() {
        // The site is read once here, and every later step uses this cached value.
        mSystem = SiteDataManager.getInstance().site

        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
        }
        getAuthenicationToken()
    }

    private fun showError() {
        DialogUtils.showErrorDialog(
            getString(R.string.error),
            getString(R.string.could_not_load_tariff_editor),
            getString(R.string.retry),
            getString(R.string.cancel),
            2, object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    getAuthenicationToken()
                }

            },
            object : ErrorDialogFragment.NegativeClickListener {
                override fun onNegativeButtonClicked() {
                    finish()
                }
            }, supportFragmentManager, this
        )
    }

    private fun updateNavigationBar(titleInfo: String, subTitle: String? = null) {
        findViewById<EnToolbar>(R.id.tbTariffEditor).apply {
            addHeaderTitles(titleInfo, subTitle)
            setNavigationIcon(R.drawable.ic_back)

            // The video shortcut in the third toolbar slot is shown only when the "ITK_GTM_VIDEO"
            // gate is on for this user.
            if (!AbGatingManager.isAbGatedFor(this@TariffEditorActivity, "ITK_GTM_VIDEO")){
                setOption_3_Visibility(false)
            } else {
                setOption_3 {
                    // A non-null message from checkAPMode means the envoy is in AP mode. In that
                    // case the user gets a toast instead of the video library.
                    val errorMessage = EnvoyHelper.checkAPMode(this@TariffEditorActivity, mSystem?.envoys)
                    if (errorMessage != null) {
                        Utility.showSingleToast(
                            this@TariffEditorActivity,
                            this@TariffEditorActivity.getString(R.string.video_not_available_in_ap_mode)
                        )
                    } else {
                        val intent = Intent(this@TariffEditorActivity, VideoLibraryActivity::class.java)
                        intent.putExtra("tag_code", DefaultTagMappingEnum.TARIFF.id)

                        this@TariffEditorActivity.startActivity(intent)
                    }
                }
            }

            // Routes the toolbar back arrow through the onBackPressed override, so it also
            // triggers a tariff refresh instead of finishing directly.
            setNavigationOnClickListener { this@TariffEditorActivity.onBackPressed() }
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // Clears the night mode bits on older Android versions so the web content is not shown in dark mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode =
                Configuration.UI_MODE_NIGHT_MASK.inv() and overrideConfiguration.uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tariff_editor_enlighten)

        // The view model must exist before loadView, because getAuthenicationToken writes
        // isLoading straight away.
        viewModel = ViewModelProvider(this).get(TariffViewModel::class.java)

        updateNavigationBar(getString(R.string.tariff_editor))
        loadView()

        Timber.i("-------- Tariff Editor --------")
        Timber.i(
            "device_type : ${Build.BRAND} ${Build.DEVICE} (${Build.MODEL}) " +
                    "\n device_version Android (SDK ${Build.VERSION.SDK_INT})"
        )
        AnalyticsUtil.getInstance().logEvent(this, "tariff_editor_loaded", null)

        // The observers are added after loadView. LiveData still delivers the latest value once
        // the activity is started, so the initial loading state is not lost.
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading != null) {
                if (isLoading)
                    DialogUtils.showDialog(this, true, getString(R.string.loading))
                else
                    DialogUtils.showDialog(this, false)
            }
        }
        viewModel.error.observe(this) { error ->
            if (error != null) {
                // Any error reported by the view model shows an error dialog whose callback
                // finishes the activity.
                DialogUtils.showError(error, this, supportFragmentManager) { finish() }
            }
        }
        // Finishing happens only when the view model emits true. This is the second half of the
        // back flow that refreshTariffIfNeeded starts.
        viewModel.canGoBack.observe(this) { canGoBack ->
            if (canGoBack) finish()
        }
    }

    override fun onDestroy() {
        // Destroys the WebView before the activity is torn down, so its page and cookies-backed
        // session stop running.
        findViewById<WebView>(R.id.webView)?.destroy()
        super.onDestroy()
    }

    private fun refreshTariffIfNeeded() {
        // The check is strict: it matches only false. While a page or token request is loading
        // (true), or before any value is set (null), back presses do nothing.
        if (viewModel.isLoading.value == false) {
            viewModel.refreshTariff(mSystem)
        }
    }

    /**
     * Connectivity changes are ignored on this screen. A dropped connection shows up only through
     * the WebView error callback.
     */
    override fun onConnectivityChange(
        isConnected: Boolean,
        tag: NetworkCallbackState
    ) {

    }

    // Back only triggers a tariff refresh; the activity finishes once canGoBack is emitted.
    override fun onBackPressed() {
        refreshTariffIfNeeded()
    }
}
