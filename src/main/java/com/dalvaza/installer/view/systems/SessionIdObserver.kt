/*
 * Observes one of the view model's session LiveData streams on behalf of ArrayBuilderActivity,
 * with its role fixed by the type constant. For an error it passes the message to the activity's
 * showError. For a session id it installs a WebChromeClient for photo upload and a WebViewClient
 * for the builder page. It then builds the builder URL, replaces the cookies with the session
 * cookie and loads the page. Uploads use the activity's imagePathCallback and
 * FILECHOOSER_RESULTCODE, which its onActivityResult answers, and navigating to the system details
 * path closes the activity.
 */
package com.dalvaza.installer.view.systems

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.CustomToolbar

import java.util.ArrayList
import java.util.Locale

import timber.log.Timber

/**
 * type must be one of the two companion constants. Any other value throws NullPointerException
 * when the first value is emitted.
 */
class SessionIdObserver(private val type: Int, private val arrayBuilderActivity: ArrayBuilderActivity) : Observer<String> {

    companion object {
        const val SESSION_ID_SUCCESS = 0
        const val SESSION_ID_ERROR = 1
    }

    override fun onChanged(value: String) {

        when (type) {
            SESSION_ID_ERROR -> {
                value?.let {
                    arrayBuilderActivity.showError(it)
                }
            }
            SESSION_ID_SUCCESS -> {
                value?.let { sessionId ->
                    val systemId = arrayBuilderActivity.mSystem?.systemId ?: 0L
                    Utility.showProgressDialogForArrayBuilder(arrayBuilderActivity, arrayBuilderActivity.getString(R.string.loading))
                    arrayBuilderActivity.findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
                        // With camera permission, any callback still pending is answered with null
                        // before the new one is stored. A chooser is then launched that offers
                        // image files, with camera capture as an extra option, and the activity's
                        // onActivityResult answers it. Without the permission, it is requested
                        // with code 201 and false is returned.
                        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                            if (ContextCompat.checkSelfPermission(arrayBuilderActivity,
                                            Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED) {

                                // Double check that we don't have any existing callbacks

                                arrayBuilderActivity.imagePathCallback?.onReceiveValue(null)
                                arrayBuilderActivity.imagePathCallback = null
                                arrayBuilderActivity.imagePathCallback = filePathCallback

                                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                                val imageChooserIntent = Intent(Intent.ACTION_GET_CONTENT)
                                imageChooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
                                imageChooserIntent.type = "image/*"

                                val chooserIntent = Intent()
                                chooserIntent.action = Intent.ACTION_CHOOSER
                                chooserIntent.putExtra(Intent.EXTRA_INTENT, imageChooserIntent)
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePictureIntent))
                                arrayBuilderActivity.startActivityForResult(chooserIntent, arrayBuilderActivity.FILECHOOSER_RESULTCODE)
                                return true
                            } else {
                                if (ContextCompat.checkSelfPermission(arrayBuilderActivity,
                                                Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(arrayBuilderActivity,
                                            arrayOf(Manifest.permission.CAMERA), 201)
                                }
                                return false
                            }
                        }
                    }

                    arrayBuilderActivity.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

                        // After each page finishes, cookies are written to storage, the WebView is
                        // shown, the toolbar is hidden and the progress dialog is hidden.
                        override fun onPageFinished(view: WebView, url: String) {
                            CookieManager.getInstance().flush()

                            arrayBuilderActivity.findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                            arrayBuilderActivity.findViewById<CustomToolbar>(R.id.tbArrayBuilder).visibility = View.GONE
                            Utility.hideProgressDialogFroArrayBuilder()
                        }

                        // Every page start shows the progress dialog again; onPageFinished or the
                        // exit navigation hides it.
                        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                            super.onPageStarted(view, url, favicon)
                            Utility.showProgressDialogForArrayBuilder(arrayBuilderActivity, arrayBuilderActivity.getString(R.string.loading))
                        }

                        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                            val errorMessage = StringBuilder().append("System Request: ").append(request.url).append(" -> ")
                                    .append(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) error.description else "")
                                    .toString()

                            Timber.i(errorMessage)
                            // Only main-frame failures show the error dialog, whose retry restarts
                            // at the login page; sub-resource failures are only logged.
                            if (request.isForMainFrame) {
                                arrayBuilderActivity.showError()
                            }
                        }

                        // API level 24 and above
                        @TargetApi(Build.VERSION_CODES.N)
                        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                            // Both overloads pass to the Uri helper below, so navigation is
                            // handled the same way on every API level.
                            return shouldOverrideUrlLoading(request.url)
                        }

                        // Below API level 24
                        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                            return shouldOverrideUrlLoading(Uri.parse(url))
                        }

                        // Returns true only for the system details path, which closes the activity
                        // instead of loading the page. For systemId 42 that path is
                        // /systems/42/details. Every other URL loads in the WebView, with the
                        // progress dialog shown first.
                        fun shouldOverrideUrlLoading(url: Uri): Boolean {
                            Utility.showProgressDialogForArrayBuilder(arrayBuilderActivity, arrayBuilderActivity.getString(R.string.loading))
                            val path = url.path
                            if (TextUtils.equals("/systems/$systemId/details", path)) {
                                Utility.hideProgressDialogFroArrayBuilder()
                                arrayBuilderActivity.finish()
                                return true
                            }
                            return false
                        }
                    }

                    val locale = Locale.getDefault()
                    // Only the language code, for example en for an English locale, goes into the
                    // builder path.
                    val langCode = locale.language

                    // The ENCHARGES extra matches on presence alone, while MICROINVERTERS must be
                    // the boolean true. With neither, the battery path is used.
                    var batteryURL: String?
                    if (arrayBuilderActivity.intent?.hasExtra("ENCHARGES") == true) {
                        batteryURL = ServerHelper.getWebsiteUrl(arrayBuilderActivity.applicationContext) + "builder/" + langCode + "/" + systemId + "/encharge"
                    } else if (arrayBuilderActivity.intent?.getBooleanExtra("MICROINVERTERS", false) == true) {
                        batteryURL = ServerHelper.getWebsiteUrl(arrayBuilderActivity.applicationContext) + "builder/" + langCode + "/" + systemId + "/panel"
                    } else {
                        batteryURL = ServerHelper.getWebsiteUrl(arrayBuilderActivity.applicationContext) + "builder/" + langCode + "/" + systemId + "/battery"
                    }
                    batteryURL += "?bg_img="

                    var hasPermissionForStorage = true
                    val permissionsSet = ArrayList<String>()
                    if (ContextCompat.checkSelfPermission(
                                    arrayBuilderActivity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED) {
                        hasPermissionForStorage = false
                        permissionsSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }

                    if (ContextCompat.checkSelfPermission(
                                    arrayBuilderActivity,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED) {
                        hasPermissionForStorage = false
                        permissionsSet.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    }
                    // hasPermissionForStorage is false when either storage permission is missing.
                    // For language en, system 42, both permissions granted and session abc, the
                    // URL ends in builder/en/42/battery?bg_img=true&&_enlighten_4_session=abc
                    // after the website base.
                    batteryURL = "$batteryURL$hasPermissionForStorage"
                    batteryURL += "&&_enlighten_4_session=$sessionId"

                    val baseUrlOfArrayBuilder = ServerHelper.getWebsiteUrl(arrayBuilderActivity.applicationContext)

                    // The session cookie is attached to the website's users/self/token URL.
                    val tokenUrl = "${baseUrlOfArrayBuilder}users/self/token"

                    val cookieManager = CookieManager.getInstance()
                    cookieManager.setAcceptCookie(true)
                    cookieManager.setAcceptThirdPartyCookies(arrayBuilderActivity.findViewById(R.id.webView), true)
                    // On API 22 and up, cookie removal is asynchronous, so the session cookie is
                    // set inside the removal callback, where the removal cannot wipe it. Older
                    // versions remove cookies synchronously and set it directly.
                    if (Build.VERSION.SDK_INT >= 22) {
                        CookieManager.getInstance().removeAllCookies { cookieManager.setCookie(tokenUrl, "_enlighten_4_session=$sessionId") }
                        CookieManager.getInstance().flush()
                    } else {
                        cookieManager.removeAllCookie()
                        cookieManager.removeSessionCookie()
                        cookieManager.setCookie(tokenUrl, "_enlighten_4_session=$sessionId")
                    }
                    // From here, onPageStarted and onPageFinished above manage the progress dialog
                    // for the builder page.
                    arrayBuilderActivity.findViewById<WebView>(R.id.webView).loadUrl(batteryURL)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
