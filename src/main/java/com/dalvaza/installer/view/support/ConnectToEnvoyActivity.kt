/*
 * Loads the Envoy's local setup page in a WebView once the view model supplies the Envoy password.
 * The page is served from the address chosen by envoyLocalIp. onCreate registers observers for the
 * view model's loading, error and password LiveData, then asks the repository to connect. When a
 * password arrives, the toolbar shows the serial number and the page loads. The WebViewClient
 * answers HTTP auth challenges from the Envoy host with that password. Every handler shares the
 * single Utility.progresDialog slot: each one shows a dialog only when none is showing, and
 * dismissing a dialog always clears the slot.
 */
package com.dalvaza.installer.view.support

import android.annotation.SuppressLint
import android.app.Application
import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.viewmodel.ConnectToEnvoyViewModel
import com.dalvaza.installer.view.base.NetworkCallbackState

class ConnectToEnvoyActivity : BaseActivity() {

    /**
     * Assigned in onCreate before anything else reads it; the WebViewClient later reads
     * envoyPassword from it for auth challenges.
     */
    lateinit var viewModel: ConnectToEnvoyViewModel

    /**
     * Called twice per visit: first with the generic title, then with the serial number once the
     * password arrives; the back icon routes to onBackPressed.
     */
    fun updateNavigationBar(title: String, subTitle: String? = null) {
        findViewById<CustomToolbar>(R.id.tbHome).apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    /**
     * Connectivity changes are deliberately ignored on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    // Uses the overridden address from dev preferences when enabled, else the default one
    private fun envoyLocalIp(): String =
        DevPreferencesManager.getInstance(this)?.takeIf { prefs -> prefs.overrideIp }?.envoyIp ?: "172.30.1.1"

    /**
     * Defers to default back handling, which both the toolbar icon and the page-error dialog
     * reach.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Suppresses the lint warning for enabling JavaScript on the WebView further down.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)

        updateNavigationBar(getString(R.string.connect_to_envoy))

        // Scoped to this activity, so the same view model and its LiveData values are returned
        // after a configuration change.
        viewModel = ViewModelProviders.of(this)[ConnectToEnvoyViewModel::class.java]

        // A non-null string shows or updates the progress dialog with that text; null dismisses
        // it, e.g. "Connecting" then null leaves no dialog and an empty slot.
        viewModel.loading.observe(this, Observer {
            if (it != null) {
                // A new dialog is built only when none is visible, so successive messages just
                // replace the text of the one already showing.
                if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                    Utility.progresDialog = Dialog(this@ConnectToEnvoyActivity)
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    // A failure to show is printed and ignored; the text is still set on the
                    // dialog below.
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = it
            } else {
                // A dismiss that throws IllegalArgumentException is swallowed, and the finally
                // block always empties the slot so the next show builds a fresh dialog.
                try {
                    if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                        Utility.progresDialog!!.dismiss()
                    }
                } catch (e: IllegalArgumentException) {
                } finally {
                    Utility.progresDialog = null
                }
            }
        })

        // The title depends on the error type: ENVOY gives envoy_error, any other type gives
        // server_error. OK closes the activity.
        viewModel.error.observe(this, Observer { error ->
            if (error != null) {
                val fragment = ErrorDialogFragment()
                fragment.mTitle =
                    getString(
                        if (error.type == ErrorType.ENVOY) R.string.envoy_error
                        else R.string.server_error
                    )
                fragment.mDescription = error.message
                fragment.mPositiveButton = getString(R.string.okay)
                fragment.positiveClickListener = object :
                    ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        finish()
                    }
                }
                fragment.show(supportFragmentManager, "")
            }
        })

        // A non-null password is the trigger for loading the page; null values are ignored.
        viewModel.envoyPassword.observe(this, Observer {
            if (it != null) {

                // If the serial number has no value yet, the generic connect title is kept.
                val toolbarTitle = viewModel.envoySerialNumber.value ?: getString(R.string.connect_to_envoy)

                updateNavigationBar(toolbarTitle)
                val message = getString(R.string.loading)

                if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                    Utility.progresDialog = Dialog(this)
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text =
                    message
                // Uses the overridden address from dev preferences when enabled, else the default one
                val envoyLocalIP = envoyLocalIp()
                // The same address is rebuilt in onReceivedHttpAuthRequest, so challenges from
                // this page match the host check there.
                findViewById<WebView>(R.id.webView).loadUrl("http://${envoyLocalIP}/installer/setup/home?toolkit=1")
            }
        })

        // Results come back only through the LiveData observed above. Observers run once the
        // activity is started, so the WebView settings and client below are already in place when
        // the password observer loads the page.
        viewModel.connectToEnvoyRepo.connectToEnvoy(viewModel.getApplication<Application>())

        // The setup page needs JavaScript; the lint warning for this is suppressed on onCreate.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

        // Drives the shared progress dialog: it is shown on page start and navigation, and
        // dismissed on finish or main-frame error. The client also supplies credentials for the
        // Envoy host.
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Failures of subresources such as images or scripts are ignored; only a failed
                // main page clears the dialog and reports an error.
                if (request?.isForMainFrame != true) return
                try {
                    if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                        Utility.progresDialog!!.dismiss()
                    }
                } catch (e: IllegalArgumentException) {
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    Utility.progresDialog = null
                }
                // Unlike the view model error dialog, OK here goes back through onBackPressed
                // instead of calling finish directly.
                val fragment = ErrorDialogFragment()
                fragment.mTitle = getString(R.string.error)
                fragment.mDescription = getString(R.string.unable_load_page)
                fragment.mPositiveButton = getString(R.string.okay)
                fragment.positiveClickListener = object :
                    ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        onBackPressed()
                    }
                }
                // The fragment transaction is guarded so that a failure to show is printed rather
                // than crashing the callback.
                try {
                    fragment.show(supportFragmentManager, "")
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            // Shows the loading dialog for links followed inside the page; the check reuses a
            // dialog that is already showing.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val message = getString(R.string.loading)

                if (Utility.progresDialog == null || (Utility.progresDialog != null && !Utility.progresDialog!!.isShowing)) {
                    Utility.progresDialog = Dialog(this@ConnectToEnvoyActivity)
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text =
                    message

                view.loadUrl(url)
                return false
            }

            // Ends every page load by dismissing the dialog and clearing the slot, matching the
            // null branch of the loading observer.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                try {
                    if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                        Utility.progresDialog!!.dismiss()
                    }
                } catch (e: IllegalArgumentException) {
                } finally {
                    Utility.progresDialog = null
                }
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {
                // Only the host part of the Envoy address is compared, ignoring case; challenges
                // from any other host fall to the default handling.
                val envoyHost = Uri.parse("http://${envoyLocalIp()}").host
                if (host != null && envoyHost != null && host.equals(envoyHost, ignoreCase = true)) {
                    // Answers with a fixed user name and the password held by the view model,
                    // which was non-null when the page load began.
                    handler?.proceed("installer", viewModel.envoyPassword.value)
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm)
                }
            }

            // Together with shouldOverrideUrlLoading, this may ask for a dialog twice per
            // navigation; the showing check keeps it to one.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val message = getString(R.string.loading)
                if (Utility.progresDialog == null || Utility.progresDialog != null && !Utility.progresDialog!!.isShowing) {
                    Utility.progresDialog = Dialog(this@ConnectToEnvoyActivity)
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text =
                    message
            }
        }
    }
}
