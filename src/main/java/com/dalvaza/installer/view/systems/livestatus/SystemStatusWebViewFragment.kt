/*
 * Shows a system's status page in a WebView once a session and token have been fetched, with a
 * toolbar title picked by the status type. onCreate reads systemId and statusType from the
 * arguments. onCreateView then inflates the binding, creates the view model, sets up the toolbar,
 * starts the token fetch and observes the view model. getAuthenticationToken builds the URL
 * through the view model and passes it to loadView, which sets up the WebView client and cookies
 * before loading. Loading state goes through viewModel.isLoading, which drives a progress dialog,
 * and page errors go through showError, whose retry restarts the token fetch.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ActivityLiveStatusWebViewBinding
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import kotlinx.coroutines.launch
import timber.log.Timber

class SystemStatusWebViewFragment : BaseFragment() {
    private lateinit var binding: ActivityLiveStatusWebViewBinding

    private lateinit var viewModel: LiveStatusViewModel

    /**
     * Picks both the URL and the toolbar title; stays 0 unless the arguments hold a value, and may
     * become null from them.
     */
    private var statusType: Int? = 0

    private var systemId: Long = 0

    // to stop subsequent error dialog popups from displaying
    private var isShowingError = false

    /**
     * Arguments are kept in a Bundle, so a fragment recreated by the system reads back its
     * systemId and statusType in onCreate.
     */
    companion object {
        /**
         * The statusType is stored as a Serializable, so a null value is kept as null rather than
         * turned into a number.
         */
        fun newInstance(systemId: Long, statusType: Int?): SystemStatusWebViewFragment {
            val fragment = SystemStatusWebViewFragment()
            fragment.arguments = Bundle().apply {
                putLong("SYSTEM_ID", systemId)
                putSerializable("STATUS_TYPE", statusType)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            systemId = it.getLong("SYSTEM_ID")
            // The nullable cast accepts a missing key or a stored null, leaving statusType null.
            statusType = it.getSerializable("STATUS_TYPE") as Int?
        }
    }

    /**
     * Needs viewModel to be set, so it is only called after the view model is created in
     * onCreateView or from the retry button. If no sessionId comes back, loading is switched off
     * and nothing is shown.
     */
    private fun getAuthenticationToken() {
        // Start loading
        viewModel.isLoading.value = true
        // Runs in lifecycleScope, so the fetch is cancelled if the fragment is destroyed first.
        lifecycleScope.launch {
            val result = SessionAndTokenManager.getSessionAndToken(requireContext())
            if (result.data?.sessionId != null) {
                val url = viewModel.buildUrl(context, statusType, systemId)
                loadView(url, result.data)
            } else {
                viewModel.isLoading.value = false
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadView(url: String?, loginData: LoginResponse?) {
        val webSettings: WebSettings = binding.webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // Each call, including a retry, installs a fresh client on the same WebView.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Timber.d("SystemStatusWebView onPageFinished")
                // Start and finish toggle isLoading for every page navigation, so the progress
                // dialog shows again for each new page.
                viewModel.isLoading.value = false
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.d("SystemStatusWebView onPageStarted")
                viewModel.isLoading.value = true
            }

            // This overload is only called on API 23 and above, and it fires for sub-resources as
            // well as the main page.
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                val failingUrl = request.url.toString()
                // A substring test on the whole URL, so a font URL with a query, for example
                // "a.ttf?v=2", is still treated as a font failure and raises no dialog.
                if (!failingUrl.contains(".ttf") && !failingUrl.contains(".otf")) {
                    Timber.i("SystemStatusWebView error found while opening webview request")
                    showError()
                } else {
                    Timber.i("SystemStatusWebView font error found while opening webview request, Do not show Error Dialog")
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                Timber.d("SystemStatusWebView shouldOverrideUrlLoading")
                // Returns the default result, so the WebView handles navigation itself.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // A null or empty URL leaves the WebView unloaded.
        if (!url.isNullOrEmpty()) {
            val headerMap = HashMap<String, String>()
            // A null loginData or field gives an empty string value.
            headerMap["_enlighten_4_session"] = loginData?.sessionId ?: ""
            headerMap["_enlighten_manager_token"] = loginData?.managerToken ?: ""

            // loadUrl runs only in the callback, after the cookies are set, so the first request
            // carries the session values.
            WebUtils.setTokenInCookie(url, binding.webView, headerMap) {
                binding.webView.loadUrl(url)
            }
        }
    }

    @StringRes
    private fun getHeaderTitle(statusType: Int?): Int {
        // Any status type other than 1 or 2, null included, gets the array graph title, the same
        // as 0.
        return when (statusType) {
            1 -> R.string.live_status
            0 -> R.string.array_graph
            2 -> R.string.live_vitals
            else -> {
                R.string.array_graph
            }
        }
    }

    private fun showError() {
        // The flag is set once the dialog is shown and cleared by either button, so several failed
        // requests from one page give one dialog.
        if (isShowingError == false) {
            val error = getString(R.string.error)
            val errorMsg = getString(R.string.could_not_load_system_status)
            val retry = getString(R.string.retry)
            val cancel = getString(R.string.cancel)

            val positiveListener = object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    isShowingError = false
                    getAuthenticationToken()
                }
            }

            val negativeListener = object : ErrorDialogFragment.NegativeClickListener {
                override fun onNegativeButtonClicked() {
                    isShowingError = false
                    activity?.onBackPressed()
                }
            }

            DialogUtils.showErrorDialog(
                error,
                errorMsg,
                retry,
                cancel,
                2,
                positiveListener,
                negativeListener,
                activity?.supportFragmentManager,
                activity
            )
            isShowingError = true
        }
    }

    private fun updateNavigationBar(subTitle: String? = null) {
        binding.tbLiveStatus.run {
            // The subtitle is null unless a caller passes one.
            addHeaderTitles(getString(getHeaderTitle(statusType)), subTitle)

            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = ActivityLiveStatusWebViewBinding.inflate(inflater, container, false)
        // Scoped to the fragment, so the view model outlives a recreated view.
        viewModel = ViewModelProvider(this)[LiveStatusViewModel::class.java]

        updateNavigationBar()
        getAuthenticationToken()

        // true shows the loading dialog with its text and false hides it; a null value is ignored.
        viewModel.isLoading.observe(this) { loading ->
            loading?.let {
                if (it) {
                    DialogUtils.showDialog(activity, true, getString(R.string.loading))
                } else {
                    DialogUtils.showDialog(activity, false)
                }
            }
        }
        viewModel.error.observe(this) { error ->
            error?.let {
                context?.let { context ->
                    // Leave the screen once the error is acknowledged
                    DialogUtils.showError(
                        it,
                        context,
                        activity?.supportFragmentManager
                    ) { activity?.onBackPressed() }
                }
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Destroyed before super so the WebView is released together with the view it lives in.
        binding.webView.destroy()
        super.onDestroyView()
    }
}
