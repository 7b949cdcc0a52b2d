/*
 * Hosts a web page inside an app screen: it signs in through the view model, sets the session
 * cookies and loads a site page, tagging each link with "platform=itk". startAuthentication runs
 * getJWToken on the view model. The login response reaches loadDashboard, which installs a
 * WebViewClient, writes cookies from the response and loads the adjusted URL. The client's URL
 * hooks also end activation flows by popping the active tab's back stack and opening a system
 * status screen. A one-second poll on the main-thread handler keeps the back and forward buttons
 * in step with the web history while the fragment is resumed.
 */
package com.dalvaza.installer.view.menu

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentWebViewBinding
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.JavaScriptInterface
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderViewModel
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import menu.MenuWebViewClickListener
import menu.WebViewObserver
import timber.log.Timber

class WebViewFragment : BaseFragment() {

    private lateinit var binding: FragmentWebViewBinding
    /**
     * Path relative to the environment's website URL; the dashboard value marks the root screen,
     * so back and cancel actions leave the stack alone only when it is set.
     */
    private var url = "manager/dashboard?platform=itk"
    /**
     * Login page address, set in onViewCreated; canGoBack never goes back to a page whose URL
     * contains it.
     */
    private var initialURL = ""
    /**
     * Set by the back and forward buttons; while true, loadDashboard installs the client but does
     * not reload the page.
     */
    private var isGoingBackOrForward: Boolean = false
    private var webActivation = false
    private var fromSystemList: Boolean = false
    /**
     * Site id taken from an activation URL in the visited history; once set, it picks which system
     * status screen opens when the flow ends.
     */
    private var newSiteId: String? = null
    private var fromDeviceCount: Boolean = false
    /**
     * Main-looper handler that runs the navigation poll on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val checkForNavigationRunnable = Runnable { checkForNavigation() }
    /**
     * Starts true so the first onResume, which follows onViewCreated's own startAuthentication,
     * does not sign in a second time.
     */
    private var skipOnResume: Boolean = true
    private var sysId = ""
    private var isMainUrlInstallerPlatform = false

    private lateinit var viewModel: ArrayBuilderViewModel

    companion object {
        /**
         * Static entry points take the fragment as an argument and forward to its private members;
         * a null value is ignored.
         */
        @JvmStatic
        fun onLoadingChanged(fragment: WebViewFragment, loading: Boolean?) {
            loading?.let { fragment.showLoader(it) }
        }

        @JvmStatic
        fun onErrorChanged(fragment: WebViewFragment, error: Error?) {
            error?.let { fragment.showError(it) }
        }

        @JvmStatic
        fun onLoginResponseChanged(fragment: WebViewFragment, response: LoginResponse?) {
            response?.let {
                // Cleared first so that the isGoingBackOrForward check in loadDashboard lets the
                // fresh session load its page.
                fragment.isGoingBackOrForward = false
                fragment.loadDashboard(it)
            }
        }

        @JvmStatic
        fun onToolbarNavigationClick(fragment: WebViewFragment, toolbar: EnToolbar, view: View?) {
            fragment.onToolbarNavigationClick(toolbar)
        }

        fun newInstance(
            url: String,
            webActivation: Boolean = false,
            sysId: String = "",
            fromSystemList: Boolean = false,
            fromDeviceCount: Boolean = false,
            isMainUrlInstallerPlatform: Boolean = false
        ): WebViewFragment {
            // Options go straight into the fields, so each call gives a fragment set up for a
            // single flow.
            val fragment = WebViewFragment()
            fragment.url = url
            fragment.webActivation = webActivation
            fragment.sysId = sysId
            fragment.fromSystemList = fromSystemList
            fragment.fromDeviceCount = fromDeviceCount
            fragment.isMainUrlInstallerPlatform = isMainUrlInstallerPlatform
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentWebViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // Stops the self-reposting poll so it cannot touch the binding after the fragment is gone.
        skipOnResume = true
        handler.removeCallbacks(checkForNavigationRunnable)
        super.onDestroy()
        // Only a web activation opened from neither the system list nor the device count triggers
        // a system sync when the fragment is destroyed.
        if (webActivation && !fromDeviceCount && !fromSystemList) {
            (activity as? MainActivity)?.syncSystem()
        }
    }

    override fun onPause() {
        // Stops the poll while paused; onResume posts it again, so only one copy runs at a time.
        handler.removeCallbacks(checkForNavigationRunnable)
        super.onPause()
    }

    override fun onResume() {
        // Restarts the one-second button poll. On a later resume, the page is reloaded only when
        // this fragment is on top.
        handler.postDelayed(checkForNavigationRunnable, Constants.TimeConstants.SECONDS_1)
        if (skipOnResume) {
            skipOnResume = false
        } else if (isFragmentOnTop()) {
            onFragmentVisible()
        }
        super.onResume()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Login address used by canGoBack to keep back navigation off the sign-in page.
        initialURL = Utility.getEnvironment(context).websiteUrl + "login"
        updateNavigationBar()
        viewModel = ViewModelProvider(this).get(ArrayBuilderViewModel::class.java)
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        // Clears all cookies so every page load relies only on the cookies loadDashboard sets from
        // the new login response. Third-party cookies are turned on for embedded content.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)

        // The view model must exist before these observers are attached. Its loading, error and
        // login values drive the loader, the error display and loadDashboard.
        viewModel.isLoading.observe(viewLifecycleOwner, WebViewObserver(this, 0))
        viewModel.error.observe(viewLifecycleOwner, WebViewObserver(this, 1))
        viewModel.loginResponse.observe(viewLifecycleOwner, WebViewObserver(this, 2))

        // Starts sign-in, whose login response leads to loadDashboard.
        startAuthentication()
        setWebviewNavigationListener()
        if (webActivation) {
            binding.webGoBack.visibility = View.GONE
            binding.webGoForward.visibility = View.GONE
        }
    }

    private fun canGoForward(): Boolean {
        // Returns true when there is no forward page; otherwise it moves forward and returns
        // false, so the caller's "!" turns the button off only when nothing was ahead.
        var onTop = true
        Timber.i("WebViewFragment: CanGoForward = " + binding.webView.canGoForward())
        if (binding.webView.canGoForward()) {
            binding.webView.goForward()
            onTop = false
        }
        return onTop
    }

    private fun checkForNavigation() {
        // Each run refreshes both buttons and posts itself again one second later, which keeps
        // them current until onPause or onDestroy removes the runnable.
        binding.webGoForward.isEnabled = binding.webView.canGoForward()
        binding.webGoBack.isEnabled = !canGoBack(false)
        handler.postDelayed(checkForNavigationRunnable, Constants.TimeConstants.SECONDS_1)
    }

    private fun getCookieMap(loginResponse: LoginResponse): HashMap<String, String> {
        val list = HashMap<String, String>()
        // A missing session id or token becomes an empty string, so both cookies are always
        // written.
        list["_enlighten_4_session"] = loginResponse.sessionId ?: ""
        list["_enlighten_manager_token"] = loginResponse.managerToken ?: ""
        return list
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadDashboard(response: LoginResponse) {
        showLoader(true)
        // Exposes JavaScriptInterface to page scripts under the name "Android".
        binding.webView.addJavascriptInterface(JavaScriptInterface(context), "Android")
        binding.webView.webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // When the history reaches the activation URL carrying the fromITK flag and a site
                // id, that id is saved in newSiteId for later navigation.
                if (url?.contains(Utility.getEnvironment(context).webActivationUrl + "?fromITK=true&siteid") == true) {
                    newSiteId = SystemUtils.getSiteIdFromUrl(url)
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                // clearCookies only flushes the cookie store to storage; it does not delete the
                // session cookies.
                clearCookies()
                binding.webView.visibility = View.VISIBLE
                binding.webGoForward.isEnabled = binding.webView.canGoForward()
                // canGoBack(false) checks without moving, so the back button stays on only when an
                // earlier page other than the login or start page exists.
                binding.webGoBack.isEnabled = !canGoBack(false)
                showLoader(false)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoader(true)
            }

            override fun onReceivedError(
                view: WebView, request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Only failures of the main page open the retry dialog; failed images or scripts
                // are ignored.
                if (request.isForMainFrame) {
                    showError()
                }
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                showLoader(true)
                url?.let {
                    // Adds the flag and loads the new URL, returning true to cancel the original
                    // load. For example, "a/b" becomes "a/b?platform=itk" and "a?x=1" becomes
                    // "a?x=1&platform=itk". URLs that already carry the flag return false and load
                    // as normal.
                    if (!it.contains("platform=itk")) {
                        binding.webView.loadUrl(
                            "$it${if (it.contains("?")) "&" else "?"}platform=itk"
                        )
                        return true
                    }
                }
                return false
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Newer API levels pass a request; its URL goes through the same shared rules.
                return shouldOverrideUrlLoading(request.url)
            }

            private fun shouldOverrideUrlLoading(uri: Uri): Boolean {
                showLoader(true)
                var url = uri.toString()

                // Store, generator and professional support links open outside the app through
                // ACTION_VIEW. When no activity can handle them, the error is only logged, and
                // true still keeps them out of the web view.
                if (url.contains("/store") || url.contains("/storage/generator") ||
                    url.contains("/support/solar-professionals")
                ) {
                    showLoader(false)

                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Timber.e(e)
                    }
                    return true
                } else if (!url.contains("platform=itk")) {

                    // Outside web activation, the flag is added with "?" or "&" and the URL is
                    // loaded again by the loadUrl below.
                    if (!webActivation) {
                        url += if (url.contains("?")) {
                            "&platform=itk"
                        } else {
                            "?platform=itk"
                        }
                    } else if (webActivation && url.contains("https://qa.portal.example/activations/edit")) {
                        (this@WebViewFragment.activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
                        // Leaves the activation edit page: the first pop removes this screen.
                        // Opened from the system list, the new site id wins over sysId, and sysId
                        // is used only when no new id was seen. From elsewhere with a new id, a
                        // second pop runs before the status screen opens. From the device count
                        // with no id, it only pops twice. No URL is loaded here.
                        if (fromSystemList && newSiteId == null && sysId != "") {
                            (this@WebViewFragment.activity as MainActivity).addFragment(
                                SystemStatusFragment.newInstance(sysId.toLong(), null), true, true
                            )
                        } else if (fromSystemList && newSiteId != null) {
                            (this@WebViewFragment.activity as MainActivity).addFragment(
                                SystemStatusFragment.newInstance(newSiteId?.toLong(), null), true, true
                            )
                        } else if (!fromSystemList && newSiteId != null) {
                            (this@WebViewFragment.activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
                            (this@WebViewFragment.activity as MainActivity).addFragment(
                                SystemStatusFragment.newInstance(newSiteId?.toLong(), null), true, true
                            )
                        } else if (fromDeviceCount) {
                            (this@WebViewFragment.activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
                        }

                        // Returning true cancels the load, since the activation edit page is
                        // replaced by native screens.
                        return true
                    } else if (webActivation && url.contains("https://qa.portal.example/activations/new")) {
                        (this@WebViewFragment.activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
                        (this@WebViewFragment.activity as MainActivity).addFragment(
                            SystemStatusFragment.newInstance(newSiteId?.toLong(), null),
                            true,
                            true
                        )
                    }

                    // In web activation mode the URL is loaded without the flag. That includes the
                    // new-activation case, which pops and opens a status screen before reaching
                    // this line.
                    binding.webView.loadUrl(url)
                    return true
                }
                return false
            }
        }

        // This local url hides the field. It is the address built by WebUtils from the start path
        // and flags, and it is loaded only once the cookie callback fires.
        val url = WebUtils.getModifiedUrl(
            context,
            url,
            sysId,
            webActivation,
            fromDeviceCount,
            isMainUrlInstallerPlatform
        )
        if (!isGoingBackOrForward) {
            WebUtils.setTokenInCookie(url, binding.webView, getCookieMap(response)) {
                binding.webView.loadUrl(url)
            }
        }
    }

    private fun onFragmentVisible() {
        // Signs in again if the device is offline, or if neither the web view nor the loader is
        // showing, which means no page has loaded and no load is under way.
        if (!NetworkUtility.isDeviceOnLine(context) || (binding.webView.visibility == View.VISIBLE || binding.progressView.root.visibility == View.VISIBLE).not()) {
            startAuthentication()
        }
    }

    private fun setWebviewNavigationListener() {
        binding.webGoBack.setOnClickListener {
            isGoingBackOrForward = true
            // canGoBack() moves back when it can and returns false, leaving the button on; it
            // returns true and disables the button when no eligible earlier page exists.
            binding.webGoBack.isEnabled = !canGoBack()
        }
        binding.webGoForward.setOnClickListener {
            // The flag keeps a later login response in loadDashboard from reloading over the page
            // reached by these buttons.
            isGoingBackOrForward = true
            binding.webGoForward.isEnabled = !canGoForward()
        }
    }

    private fun showError() {
        activity?.let {
            DialogUtils.showErrorDialog(
                title = getString(R.string.error),
                message = getString(R.string.could_not_load_login_page),
                positiveButtonText = getString(R.string.retry),
                negativeButtonText = getString(R.string.cancel),
                buttonCount = 2,
                positiveClickListener = {
                    startAuthentication()
                },
                negativeClickListener = {
                    if (url != "manager/dashboard?platform=itk") {
                        (activity as? MainActivity)?.activeTab?.fragment?.childFragmentManager?.popBackStack()
                    }
                },
                fragmentManager = it.supportFragmentManager,
            )
        }
    }

    private fun showError(error: Error) {
        when (error.show) {
            ErrorShow.DIALOG -> {
                activity?.let {
                    val dialogErrorFragment = ErrorDialogFragment()
                    dialogErrorFragment.mTitle =
                        getString(if (error.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error)
                    dialogErrorFragment.mDescription = error.message
                    dialogErrorFragment.mPositiveButton = getString(R.string.ok)
                    dialogErrorFragment.mPositiveButtonColor = R.color.dusty_orange
                    dialogErrorFragment.positiveClickListener = ErrorDialogFragment.PositiveClickListener {
                        // OK closes a non-dashboard screen by popping the tab's back stack; the
                        // dashboard stays.
                        if (url != "manager/dashboard?platform=itk") {
                            (activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
                        }
                    }
                    DialogUtils.launchDialog(dialogErrorFragment, it.supportFragmentManager, "")
                }
            }
            ErrorShow.TOAST -> {
                Utility.showToast(context, error.message)
            }
            else -> {
            }
        }

    }

    private fun showLoader(show: Boolean = false) {
        // Does nothing once the fragment has no view, because client and observer callbacks can
        // arrive after the view is gone.
        if (view != null) {
            binding.progressView.root.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    private fun startAuthentication() {
        // Online, it shows the loader and asks the view model for a token. Offline, a dialog
        // offers retry, which calls this again, or cancel, which pops unless this is the
        // dashboard.
        if (NetworkUtility.isDeviceOnLine(context)) {
            showLoader(true)
            viewModel.getJWToken()
        } else {
            activity?.let {
                DialogUtils.showErrorDialog(
                    title = getString(R.string.error),
                    message = getString(R.string.connection_error),
                    positiveButtonText = getString(R.string.retry),
                    negativeButtonText = getString(R.string.cancel),
                    buttonCount = 2,
                    positiveClickListener = {
                        startAuthentication()
                    },
                    negativeClickListener = {
                        if (url != "manager/dashboard?platform=itk") {
                            (activity as? MainActivity)?.activeTab?.fragment?.childFragmentManager?.popBackStack()
                        }
                    },
                    fragmentManager = it.supportFragmentManager,
                )
            }
        }
    }

    private fun updateNavigationBar() {
        binding.tbService.apply {
            visibility = View.VISIBLE
            // Picks the toolbar title by exact match on the start path, so a path with extra or
            // reordered parameters falls to the else branch.
            when (url) {
                "manager/dashboard?platform=itk" -> {
                    addHeaderTitles(context.getString(R.string.dashboard))
                    setNavigationVisibility(View.VISIBLE)
                    setNavigationIcon(R.drawable.ic_home_dark)
                }

                "manager/account?platform=itk&page=account" -> {
                    addHeaderTitles(context.getString(R.string.account_information))
                    setNavigationVisibility(View.VISIBLE)
                }

                "manager/account?platform=itk&page=services" -> {
                    addHeaderTitles(context.getString(R.string.services))
                    setNavigationVisibility(View.VISIBLE)
                }

                "manager/account?platform=itk&page=news" -> {
                    addHeaderTitles(context.getString(R.string.news))
                    setNavigationVisibility(View.VISIBLE)
                }

                "manager/account/account-details?platform=itk&page=profile" -> {
                    addHeaderTitles(context.getString(R.string.my_profile))
                    setNavigationVisibility(View.VISIBLE)
                }

                "manager/account/preferences?platform=itk" -> {
                    addHeaderTitles(context.getString(R.string.my_preferences))
                    setNavigationVisibility(View.VISIBLE)
                }

                "manager/account/account-details?platform=itk&page=change-password" -> {
                    addHeaderTitles(context.getString(R.string.change_password))
                    setNavigationVisibility(View.VISIBLE)
                }

                "manager/dashboard/installer_id/leads?platform=itk&page=leads" -> {
                    addHeaderTitles(context.getString(R.string.leads))
                    setNavigationVisibility(View.VISIBLE)
                }

                Utility.getEnvironment(context).webActivationUrl -> {
                    addHeaderTitles(context.getString(R.string.advanced_view))
                    binding.tbService.setHeaderTextTypeface(
                        Typeface.create(
                            "sans-serif-medium",
                            Typeface.BOLD
                        )
                    )
                    setNavigationVisibility(View.VISIBLE)
                }

                // The activation UI gets a close icon and no back or forward buttons.
                Utility.getEnvironment(context).activationsUiUrl -> {
                    addHeaderTitles(context.getString(R.string.generator_token_integration_software))
                    setNavigationIcon(R.drawable.ic_close)
                    setNavigationVisibility(View.VISIBLE)
                    binding.webGoBack.visibility = View.GONE
                    binding.webGoForward.visibility = View.GONE
                }

                else -> {
                    // The path must be longer than 8 characters and start with "systems/".
                    // "systems/123" (length 11) gets the title, while "systems/" alone gets none.
                    if (url.length > 8 && (url.subSequence(0, 8) == "systems/")) {
                        addHeaderTitles(context.getString(R.string.enlighten))
                        setNavigationVisibility(View.VISIBLE)
                    }
                }
            }
            // The click listener is attached for every path, including ones that got no title.
            setNavigationOnClickListener(MenuWebViewClickListener(this@WebViewFragment, this, 2))
        }
    }

    private fun onToolbarNavigationClick(toolbar: EnToolbar) {
        val dashboard = "manager/dashboard?platform=itk"
        // Off the dashboard, the first pop closes this screen. A web activation that produced a
        // site id then opens its status screen, and a device count flow pops once more.
        if (url != dashboard) {
            (this.activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
            if (webActivation && newSiteId != null) {
                (this@WebViewFragment.activity as MainActivity).addFragment(
                    SystemStatusFragment.newInstance(newSiteId?.toLong(), null),
                    true,
                    true
                )
            } else if (fromDeviceCount) {
                (this@WebViewFragment.activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
            }
        } else if (!canGoBack(false)) {
            binding.webView.loadUrl(Utility.getEnvironment(toolbar.context).websiteUrl + url)
        }
    }

    /**
     * Returns true when the web view has no earlier page to go back to,
     * ignoring the login page and this fragment's start url.
     */
    fun canGoBack(shouldGoBack: Boolean = true): Boolean {
        var onTop = true
        val webBackForwardList = binding.webView.copyBackForwardList()
        // Only the entry just before the current one is checked. For example, with history [login,
        // dashboard, page A] at index 2, the previous URL contains the start path, so the result
        // is true and nothing moves.
        if (webBackForwardList.currentIndex > 0) {
            val itemAtIndex = webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex - 1)
            val previousUrl = itemAtIndex.url
            if (!previousUrl.contains(initialURL) && !previousUrl.contains(url) && binding.webView.canGoBack()) {
                onTop = false
                // shouldGoBack false makes this a pure check, used to set button states without
                // navigating.
                if (shouldGoBack)
                    binding.webView.goBack()
            }
        }
        return onTop
    }

    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        // Reloads on becoming visible only when this fragment is the top one in its stack.
        if (isFragmentOnTop())
            onFragmentVisible()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // A connectivity change restarts sign-in only while no page is visible, so a loaded page
        // is not reset.
        if (binding.webView.visibility != View.VISIBLE) {
            startAuthentication()
        }
    }

    private fun clearCookies() {
        CookieManager.getInstance().flush()
    }
}
