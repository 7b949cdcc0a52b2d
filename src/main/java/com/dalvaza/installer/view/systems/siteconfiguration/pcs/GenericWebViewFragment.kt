/*
 * Shows a web page inside a fragment with a back-arrow toolbar, a loading dialog and an error
 * dialog, and lets the page talk back to the app. newInstance packs the screen name, URL, zoom
 * flag, cookies and result tag into arguments, which onCreate unpacks. onViewCreated then sets up
 * the WebView, sets the cookies through WebUtils and loads the URL only after that step finishes.
 * A WebViewClient shows and hides the loading dialog as pages start, finish or fail. Leaving the
 * page by event, toolbar, error dialog or back press calls sendBackResult with resultTag, and
 * onDestroyView clears all WebView cookies.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentPcsExportLimitingWebViewBinding
import com.dalvaza.installer.model.data.ArEventObject
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment

import timber.log.Timber

class GenericWebViewFragment : EnvoyBaseFragment() {
    private lateinit var binding: FragmentPcsExportLimitingWebViewBinding
    private var url: String? = null
    private var cookieData: HashMap<String, String>? = null
    private var shouldDisableZoom: Boolean = false
    private var toolBarName: String? = ""
    /**
     * Defaults to empty, and onCreate turns a missing "RESULT_TAG" argument into "" through
     * orEmpty, so sendBackResult never receives null.
     */
    internal var resultTag: String = ""

    companion object {
        fun newInstance(
            screenName: String,
            url: String,
            shouldDisableZoom: Boolean,
            cookieData: HashMap<String, String>?,
            resultTag: String
        ) = GenericWebViewFragment().apply {
            // These keys must match the ones onCreate reads back; a mismatch silently leaves the
            // matching field at its default.
            arguments = Bundle().apply {
                putString("NAME", screenName)
                putString("URL", url)
                putBoolean("shouldDisableZoom", shouldDisableZoom)
                // A HashMap is Serializable, so it fits in the Bundle; a null map is stored as
                // null and read back as null.
                putSerializable("cookieData", cookieData)
                putString("RESULT_TAG", resultTag)
            }
        }

        /**
         * Lives in the companion and reaches the fragment's state through with(fragment).
         */
        private fun handleNavigationClick(
            fragment: GenericWebViewFragment,
            toolBar: EnToolbar,
            name: String,
            view: View,
        ) = with(fragment) {
            // Back steps through the page's own history first; the fragment is only left once
            // there is no history left.
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                ActivationLogUtils.logARPageExitEvent(toolBar.context, name)
                sendBackResult(resultTag)
                (activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            toolBarName = it.getString("NAME")
            url = it.getString("URL")
            shouldDisableZoom = it.getBoolean("shouldDisableZoom")
            // This is an unchecked cast, so the stored map's key and value types are not checked
            // at runtime.
            cookieData = it.getSerializable("cookieData") as HashMap<String, String>?
            resultTag = it.getString("RESULT_TAG").orEmpty()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentPcsExportLimitingWebViewBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears every cookie in the app-wide CookieManager, including the ones set for this page,
        // so they do not carry over to later WebViews; the null callback means no completion
        // notice.
        CookieManager.getInstance().removeAllCookies(null)
    }

    private fun updateNavigationBar(title: String, subTitle: String? = null) = with(binding) {
        tbHome.addHeaderTitles(title, subTitle)
        tbHome.setNavigationIcon(R.drawable.ic_back)
        tbHome.setNavigationOnClickListener {
            // The toolbar title is passed on so the exit event is logged under the screen name.
            handleNavigationClick(this@GenericWebViewFragment, tbHome, title, it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("opening URL")
        toolBarName?.let {
            updateNavigationBar(it)
        }
        with(binding.webView) {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            // Exposes JavaScriptInterface to page scripts as the global object "Android", so the
            // page can call Android.activationPostMessage(json).
            addJavascriptInterface(JavaScriptInterface(), "Android")
            // Shown before the cookies are set; only onPageFinished or a main-frame error hides
            // it.
            DialogUtils.showDialog(activity, true, getString(R.string.loading))

            this@GenericWebViewFragment.url?.let {
                // loadUrl is passed as the callback, so the page is requested only after
                // setTokenInCookie has run it. With a null url nothing is loaded.
                WebUtils.setTokenInCookie(it, this, cookieData) {
                    loadUrl(it)
                }
            }
        }

        // The flag is inverted: true turns off the built-in zoom controls, false turns them on.
        binding.webView.settings.builtInZoomControls = !shouldDisableZoom
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                webView: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(webView, url, favicon)
                Timber.d("onPageStarted called for url")
                DialogUtils.showDialog(activity, true, context?.getString(R.string.loading))
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.d("onPageFinished called for url")
                // When view is null, null.equals("") is false, so the page reloads only when a
                // real WebView reports an empty title.
                if (view?.title.equals("")) {
                    view?.reload()
                }
                // Every finished load hides the dialog, including redirects and reloads.
                DialogUtils.showDialog(activity, false)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only failures of the main page, or a failure with no request, show the dialog;
                // failed images, scripts and other subresources are ignored.
                if (request?.isForMainFrame == true || request == null) {
                    // getString and parentFragmentManager need an attached fragment, so nothing is
                    // shown after detach.
                    if (isAdded) {
                        DialogUtils.showDialog(activity, false)
                        val errorDialogFragment =
                            ErrorDialogFragment().apply {
                                mTitle = this@GenericWebViewFragment.getString(R.string.error)
                                mDescription = this@GenericWebViewFragment.getString(R.string.unable_load_page)
                                mPositiveButton = this@GenericWebViewFragment.getString(R.string.ok)
                                mPositiveButtonColor = R.color.dusty_orange
                                setPositiveClickListener(object :
                                    ErrorDialogFragment.PositiveClickListener {
                                    override fun onPositiveButtonClicked() {
                                        // OK leaves the same way as the toolbar and the completion
                                        // event, but uses safe casts, so a non-MainActivity host
                                        // just skips the pop.
                                        this@GenericWebViewFragment.sendBackResult(this@GenericWebViewFragment.resultTag)
                                        (this@GenericWebViewFragment.activity as? MainActivity)?.activeTab?.fragment?.childFragmentManager?.popBackStack()
                                    }
                                })
                            }

                        // show can throw, for example after the host state is saved; the exception
                        // is only logged.
                        try {
                            if (!errorDialogFragment.isAdded) errorDialogFragment.show(
                                parentFragmentManager,
                                ""
                            )
                        } catch (e: Exception) {
                            Timber.i(e)
                        }
                    }
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // This older String overload shows the loading dialog and loads the URL itself,
                // then returns false.
                DialogUtils.showDialog(activity, true, context?.getString(R.string.loading))
                view.loadUrl(url)
                return false
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                request?.url?.toString()
                Timber.d("shouldOverrideUrlLoading called for url")
                // Returning false lets the WebView load the request itself, without showing the
                // loading dialog.
                return false
            }
        }
    }

    /**
     * Only "battery-mode-complete" does anything: it calls sendBackResult and pops the active
     * tab's child stack; any other event name is ignored.
     */
    fun onActionEvent(eventName: String, payLoadData: Map<String, String>) {

        when (eventName) {
            "battery-mode-complete" -> {
                sendBackResult(resultTag)
                (activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
            }
        }
    }

    inner class JavaScriptInterface {
        /**
         * Runs on a WebView background thread, not the main thread, so onActionEvent is posted to
         * the UI thread.
         */
        @JavascriptInterface
        fun activationPostMessage(jsonData: String?) {
            Timber.i("Activation revamp post message received $jsonData")
            try {
                // Gson returns null for null input, which the let below skips; malformed JSON
                // throws and is caught and logged.
                val arEventObj =
                    ServerHelper.gson.fromJson(jsonData, ArEventObject::class.java)
                Timber.i("Activation revamp post message Object $arEventObj")
                arEventObj?.let { it1 ->
                    activity?.runOnUiThread {
                        // A missing event becomes "", which matches no branch in onActionEvent, so
                        // nothing happens.
                        this@GenericWebViewFragment.onActionEvent(it1.event ?: "", it1.getPayLoadData())
                    }
                }
            } catch (e: Exception) {
                Timber.i("Activation revamp post banner Exception while parsing $e")
            }
        }

    }

    /**
     * Calls sendBackResult and logs the exit before the base class decides whether to consume the
     * press.
     */
    override fun onBackPressed(): Boolean {
        sendBackResult(resultTag)
        context?.let { ActivationLogUtils.logARPageExitEvent(it, toolBarName) }
        return super.onBackPressed()
    }

}
