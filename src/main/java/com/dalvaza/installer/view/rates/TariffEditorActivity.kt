/*
 * Hosts a web-based tariff editor for one system inside a WebView, building the page URL from the
 * system passed in the launching intent, the stored session and two feature flags. The
 * WebViewClient reports page start and finish into the RatesViewModel's isLoading value, and an
 * observer turns that into a shared progress dialog held in Utility. A main-frame load failure
 * dismisses the other shared dialog and shows a non-cancelable error dialog, while errors posted
 * to the view model appear as a toast or a dialog. Leaving, whether by back press, cancel or
 * dialog confirmation, clears the shared dialog reference before finishing.
 */
package com.dalvaza.installer.view.rates

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.viewmodel.RatesViewModel


import timber.log.Timber
import android.app.Activity
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Looks the WebView up with findViewById on every access instead of caching it, so it only
 * resolves after setContentView has run.
 */
private val Activity.webView: WebView
    get() = findViewById(R.id.webView)

class TariffEditorActivity : BaseActivity() {

    // The system being edited, read from the "SYSTEM" extra in onCreate; when it is absent the URL
    // uses site id 0.
    var mSystem: EnSystem? = null
    // Pending file-chooser callback; onActivityResult delivers at most one Uri to it and then
    // clears it so it is answered only once.
    var mUploadMessage: ValueCallback<Array<Uri>>? = null
    val FILECHOOSER_RESULTCODE = 1
    lateinit var viewModel: RatesViewModel

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    // Runs before the activity's resources are built, so the uiMode change affects the whole
    // activity's configuration.
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // The test is true for SDK 24 and below, so SDK 23 clears the bits and SDK 26 keeps them;
        // the inverted mask leaves the other uiMode bits intact.
        if (Build.VERSION_CODES.N >= Build.VERSION.SDK_INT) {
            // Clear the night-mode bits on older API levels
            overrideConfiguration.uiMode = overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                // to make default code to run
                super.onActivityResult(requestCode, resultCode, intent)
                return;
            }
            // A cancelled chooser gives no intent or no data string; then the callback receives
            // nothing but is still cleared below.
            val dataString = intent?.dataString
            if (null != dataString) {
                val results = arrayOf(Uri.parse(dataString))
                mUploadMessage?.onReceiveValue(results)
            }
            mUploadMessage = null
        }
    }


    override fun onBackPressed() {
        var siteName: String = getString(R.string.are_you_sure_want_to_exit)
        // Only the positive button leaves the screen; the negative button just closes the
        // confirmation and keeps the editor open.
        Utility.displayConfirmation(this,
                siteName,
                DialogInterface.OnClickListener { dialog, which ->
                    try {
                        // dismiss can throw IllegalArgumentException when the dialog's window is
                        // already detached; it is swallowed, and finally nulls the shared
                        // reference either way so no stale dialog outlives the activity.
                        if (Utility.arrayBuildeProgresDialog != null &&
                                Utility.arrayBuildeProgresDialog!!.isShowing
                        )
                            Utility.arrayBuildeProgresDialog!!.dismiss()
                    } catch (e: IllegalArgumentException) {
                    } finally {
                        Utility.arrayBuildeProgresDialog = null
                    }

                    finish()
                },
                DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tariff_editor_enlighten)

        var title = getString(R.string.tariff_editor)

        var toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.tbTariffEditor)
        (toolbar as CustomToolbar).addHeaderTitles(title, null)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { _ -> onBackPressed() }

        // Read before the URL is built, since systemId below depends on it.
        mSystem = intent.getParcelableExtra("SYSTEM")
        val webSettings = webView.settings
        // The tariff page is a script-driven web app, so JavaScript and DOM storage must both be
        // on for it to run.
        webSettings?.javaScriptEnabled = true

        webSettings?.domStorageEnabled = true

        val systemId = mSystem?.systemId ?: 0L

  val sessionId = PreferencesManager.getInstance( applicationContext)?.enlightenSession


        var isAutoFillFeatureEnabled: Boolean =
                PreferencesManager.getInstance( applicationContext)
            ?.abGatedFeatures?.output?.autofillTariff
                        ?: false

        var isFeedbackEnabled: Boolean =
                PreferencesManager.getInstance( applicationContext)
            ?.abGatedFeatures?.output?.autoFillTariffFeedback
                        ?: false


        // Flags are sent as 1 or 0, and isChargeFromGridEnabled is always 1. For example, systemId
        // 42 with autofill on and feedback off gives
        // "tariff/?sessionId=<session>&siteId=42&isAutoFillFeatureEnabled=1&isFeedbackEnabled=0&isChargeFromGridEnabled=1"
        // after the website URL. A null session is concatenated as the text "null".
        val url: String? = ServerHelper.getWebsiteUrl(applicationContext) + "tariff/?" +
                "sessionId=" + sessionId + "" +
                "&siteId=" + systemId +
                "&isAutoFillFeatureEnabled=" + (if (isAutoFillFeatureEnabled) 1 else 0) +
                "&isFeedbackEnabled=" + (if (isFeedbackEnabled) 1 else 0) +
                "&isChargeFromGridEnabled=" + 1


        // WebViewClient callbacks arrive on the UI thread after onCreate returns, which is why
        // they can use viewModel although it is only assigned further down.
        webView.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.d("onPageFinished")
                // Setting false makes the isLoading observer dismiss and drop the shared progress
                // dialog.
                viewModel.isLoading?.value = false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.d("onPageStarted")
                // Setting true makes the observer show the loading dialog if none is showing.
                viewModel.isLoading?.value = true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)

            }

            override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError) {
                // WebResourceError.description exists only from API 23, so older devices log an
                // empty description.
                Timber.i("System Request: ${req.url} -> ${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) rerr.description else ""}")
                // Failed subresources such as images or scripts are only logged; only a failed
                // main page replaces the editor with the error dialog.
                if (!req.isForMainFrame) return
                var title = getString(R.string.error)
                var description: String = getString(R.string.could_not_load_tariff_editor)
                var positiveBtnText: String = getString(R.string.retry)
                var negativeBtnText: String = getString(R.string.cancel)
                try {
                    if (Utility.arrayBuildeProgresDialog != null &&
                            Utility.arrayBuildeProgresDialog!!.isShowing
                    )
                        Utility.arrayBuildeProgresDialog!!.dismiss()
                } catch (e: IllegalArgumentException) {
                } finally {
                    Utility.arrayBuildeProgresDialog = null
                }
                val fragment = ErrorDialogFragment()
                fragment.mTitle = title
                fragment.mDescription = description
                fragment.mPositiveButton = positiveBtnText
                fragment.mNegativeButton = negativeBtnText
                // Not cancelable, so the user must pick a button; the negative one closes the
                // activity.
                fragment.isCancelable = false
                fragment.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {

                    }
                }

                fragment.negativeClickListener =
                        object : ErrorDialogFragment.NegativeClickListener {
                            override fun onNegativeButtonClicked() {
                                try {
                                    if (Utility.arrayBuildeProgresDialog != null &&
                                            Utility.arrayBuildeProgresDialog!!.isShowing
                                    )
                                        Utility.arrayBuildeProgresDialog!!.dismiss()
                                } catch (e: IllegalArgumentException) {
                                } finally {
                                    Utility.arrayBuildeProgresDialog = null
                                }
                                finish()
                            }
                        }
                fragment.type = 2
                try {
                    // show can throw when the activity state has already been saved; the failure
                    // is only logged and no dialog appears.
                    fragment.show(supportFragmentManager, this@TariffEditorActivity.javaClass.simpleName)
                } catch (e: Exception) {
                    Timber.i("Launching dialog error %s", e.message)
                }

            }
        })



        webView.loadUrl(url)
        Timber.i("-------- Tariff Editor --------")
        Timber.i("device_type : ${android.os.Build.BRAND} ${android.os.Build.DEVICE} (${android.os.Build.MODEL}) \n" +
                " device_version Android (SDK ${android.os.Build.VERSION.SDK_INT})")

        // Create the observer which updates the UI.
        viewModel = ViewModelProvider(this).get(RatesViewModel::class.java)

        // Null values are ignored. True reuses a showing dialog and only refreshes its message, so
        // repeated page starts do not stack dialogs; false dismisses it and nulls the shared
        // reference.
        val isLoadingObserver = Observer<Boolean> {
            if (it != null) {
                if (it) {
                    val message = getString(R.string.loading)
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        // The dialog is built on this activity, so the reference in Utility must
                        // be cleared on dismissal to avoid holding a finished activity.
                        Utility.progresDialog = Dialog(this@TariffEditorActivity)
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
                } else {
                    try {
                        if (Utility.progresDialog != null &&
                                Utility.progresDialog!!.isShowing
                        )
                            Utility.progresDialog!!.dismiss()
                    } catch (e: IllegalArgumentException) {
                    } finally {
                        Utility.progresDialog = null
                    }
                }
            }
        }
        viewModel?.isLoading?.observe(this, isLoadingObserver)


        // Null errors are skipped, so clearing the error value does not show anything.
        val errorObserver = Observer<Error> {
            if (it != null) {
                showError(it)
            }
        }
        viewModel?.error?.observe(this, errorObserver)

    }

    private fun showError(errorResponse: Error) {
        // Dispatches on the enum position: 0 shows a toast, 1 shows a dialog, and any other
        // position shows nothing.
        when (errorResponse.show.ordinal) {
            // toast
            0 -> {
                val errorMsg = errorResponse.message
                try {
                    // An empty or null message produces no toast rather than a blank one.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(this@TariffEditorActivity, errorMsg, Toast.LENGTH_LONG).show()
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

            // dialog
            1 -> {
                val mBtnOkListener: ErrorDialogFragment.PositiveClickListener

                val errDiag = ErrorDialogFragment()
                // ENVOY errors get the envoy title; every other type is titled as a server error.
                errDiag.mTitle = getString(if (errorResponse.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error)
                errDiag.mDescription = errorResponse.message
                errDiag.mPositiveButton = getString(R.string.okay)

                // Acknowledging the error closes the editor, since the page state can no longer be
                // trusted.
                mBtnOkListener = object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        finish()
                    }
                }
                errDiag.positiveClickListener = mBtnOkListener

                val fm = supportFragmentManager
                try {
                    if (!errDiag.isAdded) {
                        fm?.let {
                            errDiag.isCancelable = false
                            errDiag.show(it, "")
                        }
                        // Runs the show transaction at once instead of queuing it, so any failure
                        // surfaces inside this try and is logged.
                        fm?.executePendingTransactions()
                    }
                } catch (e: Exception) {
                    Timber.e(e.localizedMessage)
                }
            }
        }
    }

    override fun onDestroy() {
        if (webView != null) {
            // Destroys the WebView before super.onDestroy so the page's resources are released
            // while the view still exists.
            webView.destroy()
        }
        super.onDestroy()
    }
}
