/*
 * Shows one system's power export limiting settings as a web page inside a WebView, once a web
 * session id has been obtained. onCreate sets up the WebView and calls getSessionId, which reads
 * the stored credentials and enqueues a token request. On success its completion calls
 * loadPELSettingsPage, which installs a WebViewClient and loads the page URL with the session id
 * in it. One progress dialog, held in Utility.progresDialog, is shown at each stage and is
 * dismissed and set to null when authentication completes, a page finishes or an error is shown. A
 * failed main-frame load or missing credentials lead to showError, whose retry starts again from
 * getSessionId.
 */
package com.dalvaza.installer.view.systems

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.AppCompatTextView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.WebSessionLoginCallback
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment

import java.util.HashMap

import retrofit2.Call

import timber.log.Timber

class PELSettingsActivity: BaseActivity() {
    /**
     * Set from the "system_id" intent extra; it stays 0 when the extra is absent, and it becomes a
     * path segment of the page URL.
     */
    private var systemId = 0L

    override fun onConnectivityChange(connected: Boolean) {
        //Nothing to do
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pel_settings)
        val title = getString(R.string.power_export_limiting)
        with(findViewById<CustomToolbar>(R.id.tbPelSettings)) {
            addHeaderTitles(title, null)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
        systemId = intent.getLongExtra("system_id", 0)
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        // Registers JavaScriptInterface under the name "Android", so page script can call
        // Android.save().
        findViewById<WebView>(R.id.webView).addJavascriptInterface(JavaScriptInterface(),"Android")
        // All cookies are removed before the session is created, so no cookie from an earlier
        // visit is sent with the first request.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById<WebView>(R.id.webView), true)
        // Starts the chain: authenticate, then load the page.
        getSessionId()
    }

    private  fun loadPELSettingsPage(sessionId: String){
        val loaderLabel = getString(R.string.loading)
        // A new dialog is made only when none is stored or the stored one is not showing;
        // otherwise the showing one is reused and only its label changes. A failed show() is
        // printed and the load still goes ahead.
        if (Utility.progresDialog == null || (Utility.progresDialog != null && !Utility.progresDialog!!.isShowing)) {
            Utility.progresDialog = Dialog(this)
            Utility.progresDialog?.setCancelable(false)
            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
            try {
                Utility.progresDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        loaderLabel?.let {
            Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = it
        }
        // A fresh client is installed on every call, so each retry replaces the previous one.
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Writes the session cookies set by the page to storage.
                CookieManager.getInstance().flush()
                findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                try {
                    // An IllegalArgumentException from dismiss() is ignored, and the finally block
                    // always clears the shared reference so the next stage builds a new dialog.
                    if(Utility.progresDialog != null && Utility.progresDialog!!.isShowing) Utility.progresDialog?.dismiss()
                } catch (e : IllegalArgumentException){

                } finally {
                    Utility.progresDialog=null
                }
            }

            // Runs for every navigation, including the ones reloaded by shouldOverrideUrlLoading,
            // so each page shows the loading dialog until onPageFinished.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val loaderLabel = getString(R.string.loading)
                if (Utility.progresDialog == null || (Utility.progresDialog != null && (!Utility.progresDialog!!.isShowing))) {
                    Utility.progresDialog = Dialog(this@PELSettingsActivity)
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                loaderLabel?.let {
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = it
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only a failure of the main document shows the error dialog; failed images,
                // scripts or other sub-requests are ignored.
                if (request.isForMainFrame) showError()
            }

            // The String overload, used on older platforms. Both overloads load the URL in this
            // same WebView and return true, so links never open another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                findViewById<WebView>(R.id.webView).loadUrl(url)
                return true
            }

            // The request-based overload, for API 24 and up.
            @TargetApi(24)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                Timber.i("override url --$url")
                view.loadUrl(url)
                return true
            }
        }
        // For example, systemId 42 and session id "abc" give website +
        // "activations/42/pel_settings?_enlighten_4_session=abc&mobile=0". The session id is
        // appended as it is.
        val url = ServerHelper.getWebsiteUrl(applicationContext) + "activations/" + systemId.toString() + "/pel_settings?_enlighten_4_session=" + sessionId + "&mobile=0"
        // The query carries the session id, so it is left out of the log
        Timber.i("url --${url.substringBefore("?")}")
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    private fun showError(){
        val title = getString(R.string.error)
        val description = getString(R.string.could_not_load_service)
        val okMsg = getString(R.string.retry)
        val cancelMsg = getString(R.string.cancel)

        val positiveClickListener = object : ErrorDialogFragment.PositiveClickListener{
            override fun onPositiveButtonClicked() {
                getSessionId()
            }
        }

        val negativeClickListener = object : ErrorDialogFragment.NegativeClickListener{
            override fun onNegativeButtonClicked() {
                this@PELSettingsActivity.finish()
            }
        }
        try {
            // The loader is closed first so that it is not left on top of the error dialog.
            if(Utility.progresDialog != null && Utility.progresDialog!!.isShowing) Utility.progresDialog?.dismiss()
        } catch (e : IllegalArgumentException){
        } finally {
            Utility.progresDialog=null
        }
        val errorDialogFragment = ErrorDialogFragment().apply {
            this.mTitle = title
            this.mDescription = description
            this.mPositiveButton = okMsg
            this.mNegativeButton = cancelMsg
            this.isCancelable = false
            this.positiveClickListener = positiveClickListener
            this.negativeClickListener = negativeClickListener
            this.type = 2
        }

        // The class's simple name is used as the fragment tag.
        errorDialogFragment.show(supportFragmentManager, PELSettingsActivity::class.java.simpleName)
    }

    fun getSessionId() {
        // The same reuse-or-create logic as the page loader, but labelled as authenticating.
        val loaderLabel = getString(R.string.authenticating)
        if (Utility.progresDialog == null || (Utility.progresDialog != null && (!Utility.progresDialog!!.isShowing))) {
            Utility.progresDialog = Dialog(this)
            Utility.progresDialog?.setCancelable(false)
            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
            try {
                Utility.progresDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        loaderLabel?.let {
            Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = it
        }
        //Create callback which calls what needs to be done after getting token from authentication manager
        val authenticationCompletion = object : (Boolean, String?) -> Unit {
            // Always clears the loader. The page loads only when status is true and sessionId is
            // non-null; otherwise this function does nothing more.
            override fun invoke(status: Boolean, sessionId: String?) {
                try {
                    if(Utility.progresDialog != null && Utility.progresDialog!!.isShowing){ Utility.progresDialog?.dismiss() }
                } catch (e : IllegalArgumentException){

                } finally {
                    Utility.progresDialog = null
                }

                if(status && sessionId != null)loadPELSettingsPage(sessionId)
            }
        }

        var call: Call<HashMap<String, String>>? = null
        val preferenceManager = PreferencesManager.getInstance(this)

        // The request is made only when email, password and oAuth2Token are all stored. If any is
        // null, or the client helper returns null, call stays null.
        preferenceManager?.userEmail?.let { userName ->
            preferenceManager.userPassword?.let { userPassword ->
                preferenceManager.oAuth2Token?.let { authToken ->
                    call = OAuthApiClientHelper.getInstance(this)?.getJWToken(userName, userPassword, authToken)
                    call?.enqueue(WebSessionLoginCallback(authenticationCompletion, this))
            }
            }
        }
        // With no request enqueued, no completion will ever run, so the error dialog is shown at
        // once.
        if (call == null) showError()
    }

    //Handle android back event and show confirmation
    override fun onBackPressed() {
        // The toolbar's back icon also comes here, so both ways out ask for confirmation first.
        val message = getString(R.string.are_you_sure_want_to_exit)
        Utility.displayConfirmation(
            context = this,
            message = message,
            okOnClickListener = DialogInterface.OnClickListener { _, _ ->
                this.finish()
            },
            cancelOnClickListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy().
        if (findViewById<WebView>(R.id.webView) != null){
            findViewById<WebView>(R.id.webView).destroy()
        }
       super.onDestroy()
    }

    // Exposed to the page as "Android"; save() closes the screen with an OK result
    private inner class JavaScriptInterface {
        /**
         * Only methods with this annotation can be called from page script. They run off the main
         * thread, which is why the body is posted with runOnUiThread.
         */
        @JavascriptInterface
        fun save() {
            runOnUiThread {
                // The OK result is set before finish() so that it is delivered to the calling
                // activity.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
