/*
 * Fetches update information from a remote endpoint and compares its force-upgrade and store
 * version codes with the installed version code. The result is a blocking update dialog, a
 * dismissible one, or a stored "up to date" flag. checkInAppUpdate is the entry point: it resets
 * appVersion, records the listener and starts the check, whose callback fills appVersion before
 * either dialog method reads it for the version label. The stored preference flag
 * "RATINGS_APP_VERSION_POPUP_SHOWN" is set by an up-to-date result or by "Later", and makes later
 * checks stop before any request. Outcomes reach the caller through AppUpdateListener.
 */
package com.dalvaza.installer.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AppUpdateDetails
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.view.base.BaseActivity
import com.google.android.play.core.appupdate.AppUpdateManager

import okhttp3.Headers

import timber.log.Timber

/**
 * As a Kotlin object, its fields are shared process-wide across every caller and activity, so the
 * listener and dialog from one screen stay referenced until replaced or cleared.
 */
object AppUpdateUtil {

    /**
     * Label in the form "V name(code)" built in the success callback and reset to null at each
     * check; the dialogs set tvAppVersion only when it is non-null.
     */
    internal var appVersion: String? = null
    /**
     * Last dialog shown by either dialog method; the flexible dialog dismisses it before building
     * a replacement.
     */
    private var dialogUpdate: AlertDialog? = null
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Receives every outcome of a check; all call sites use a safe call or a null test, so a
     * cleared listener just drops notifications.
     */
    internal var updateListener: AppUpdateListener? = null
    val isMainActivityDestroyed: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Decides the update path in three stages: the stored flag, then connectivity, then the
     * enqueued API call whose response picks the dialog when it arrives.
     */
    private fun isImmediateAppUpdate(context: Context): Boolean {
        var isFoundAvailableVersion = false
        val sharedPrefs = PreferencesManager.getInstance(context)
        // Once the flag is true, no request is made and the listener hears appAlreadyUptoDate
        // straight away.
        if (sharedPrefs?.retrieveValueBoolean("RATINGS_APP_VERSION_POPUP_SHOWN") == true) {
            updateListener?.let {
                it.appAlreadyUptoDate()
            }
            return false
        }
        // When offline, the listener is told appUpdateInfoNotAvailable and no request is enqueued.
        if (NetworkUtility.isDeviceOnLine(context)) {
            Timber.i("getAppUpdateInfo starts...")

            val callApiKotlin =
                OAuth2ApiClientHelper.getInstance(context.applicationContext)?.getAppUpdateInfo();
            callApiKotlin?.enqueue(object : ApiCallback<AppUpdateDetails>() {
                // Any error response ends the check with appUpdateInfoNotAvailable and shows no
                // dialog.
                override fun onError(code: Int, errorModel: Any?, headers: Headers?) {
                    Timber.i("App Update details fetch error - $errorModel")
                    updateListener?.let {
                        it.appUpdateInfoNotAvailable()
                    }
                }

                override fun onSuccess(data: AppUpdateDetails?, headers: Headers) {
                    // A null body ends the callback without showing a dialog or notifying the
                    // listener.
                    if (data != null) {
                        Timber.i("App Update details response - $data")

                        val nullAppUpdateAndroid = data!!.mobile_apps
                        // Empty defaults make getParts yield [0, 0] when the response has no
                        // matching entry.
                        var forceUpdateValue = Version("", "")
                        var playstoreVersion = Version("", "")
                        val forceUpdateVersion = nullAppUpdateAndroid?.android?.force_upgrade_version
                        var storeVersion = nullAppUpdateAndroid?.android?.store_version
                        if (forceUpdateVersion != null) {
                            forceUpdateValue = Version(
                                forceUpdateVersion.version_name!!, "" + forceUpdateVersion.version_code
                            )
                        }
                        if (storeVersion != null) {
                            playstoreVersion = Version(
                                storeVersion.version_name!!, "" + storeVersion.version_code
                            )
                        }
                        val playstoreVersionValue = playstoreVersion

                        // Example: store name "3.40.0" with code 120 gives "V 3.40.0(120)";
                        // without a store entry it becomes "V ()".
                        this@AppUpdateUtil.appVersion = "V " + playstoreVersionValue.versionName + "(" + playstoreVersionValue.versionCode + ")"
                        val currentCode = currentVersionCode(context)
                        val normalVersionValue = Version(
                            "3.34.3(10)", "" + currentCode                // Get the current running version from the application.
                        )
                        Timber.i("force upgrade Version - $forceUpdateValue playstoreVersion - $playstoreVersionValue current App version - $normalVersionValue")
                        // The force and store codes are compared with the running app's
                        // version code. A missing
                        // code counts as 0, so it never triggers an update.
                        if ((forceUpdateVersion?.version_code ?: 0) > currentCode) {
                            Timber.i("App Update response : Force update ")
                            // The force path never stores the flag, so every later check fetches
                            // again.
                            this@AppUpdateUtil.showForceAppUpdateDialog(context) // Force update available
                            isFoundAvailableVersion = true
                        } else if ((storeVersion?.version_code ?: 0) > currentCode) {
                            Timber.i("App Update response : Flexible update ")
                            this@AppUpdateUtil.showFlexibleAppUpdateDialog(context) // Flexible update Available
                        } else {
                            PreferencesManager.getInstance(context)?.storeValue(
                                "RATINGS_APP_VERSION_POPUP_SHOWN",
                                true
                            )       // Already up to date. No need to display the update dialog till the play store update
                            if (null != updateListener) {
                                updateListener!!.appAlreadyUptoDate()
                            }
                            Timber.i("App is already up to date : $normalVersionValue")
                        }
                    }
                }

            })
            Timber.i("App version : %s", appVersion)
        } else {
            updateListener?.appUpdateInfoNotAvailable()
        }
        return isFoundAvailableVersion
    }

    /**
     * From API 28 (P) on, longVersionCode is read, which also carries versionCodeMajor in its
     * upper 32 bits; older releases only have the int versionCode.
     */
    private fun currentVersionCode(context: Context): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }

    /**
     * The listener is stored before the check starts, because the flag and offline branches call
     * it synchronously inside isImmediateAppUpdate.
     */
    fun checkInAppUpdate(context: Context, listener: AppUpdateListener) {
        Timber.i("Checking for App updates..")
        appVersion = null
        this.updateListener = listener

        // Requires the application object to be an ITKApplication; any other Application class
        // makes this cast throw ClassCastException.
        appUpdateManager = (context.applicationContext as ITKApplication).getITKUpdateManager()
        isImmediateAppUpdate(context)
    }

    /**
     * Shows the dismissible dialog: "Update now" opens the store listing, and "Later" stores the
     * flag so later checks stop early.
     */
    fun showFlexibleAppUpdateDialog(context: Context) {
        val activity = context as? BaseActivity
        // A BaseActivity that is finishing cannot host a dialog, so nothing is shown.
        if (activity != null && activity.isFinishing) {
            return
        }
        if (null == activity || !activity.isFinishing) {
            // Any earlier update dialog is dismissed before the new one replaces it in
            // dialogUpdate.
            if (null != dialogUpdate) dialogUpdate?.dismiss()
        }
        // BadTokenException is thrown when the context's window token is no longer valid; it is
        // logged and no dialog appears.
        try {
            val builder = AlertDialog.Builder(context)
            val dialogView: View? = LayoutInflater.from(context).inflate(R.layout.layout_alert_app_update, null)
            builder.setView(dialogView)
                .setPositiveButton(R.string.update_now) { _, _ ->
                    if (!NetworkUtility.isDeviceOnLine(context)) {
                        // Being offline only shows a toast; the store intent is still launched
                        // below.
                        Utility.showToast(context, context.getString(R.string.connection_error), Toast.LENGTH_SHORT)
                    }
                    Utility.logAppUpdateEvent(context)
                    val appPackageName = "com.dalvaza.installer"
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        // Opens the app's Play Store details page for the given package id.
                        data = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    }
                    context.startActivity(intent)
                    // false tells the listener this was the flexible path.
                    updateListener?.startAppUpdate(false)
                }
                .setNegativeButton(R.string.later) { dialog, _ ->
                    PreferencesManager.getInstance(context)?.storeValue("RATINGS_APP_VERSION_POPUP_SHOWN", true)
                    // Together with the flag stored just above, this makes later checks return at
                    // the preference test.
                    updateListener?.appUpdateLater()
                    dialog.dismiss()
                }

            // Nothing is created or shown when inflation returns no view.
            if (dialogView != null) {
                if (null != appVersion) {
                    val text_view = dialogView.findViewById(R.id.tvAppVersion) as AppCompatTextView
                    text_view.text = appVersion
                }
                val tvUpdateMsg = dialogView.findViewById(R.id.tvUpdateMsg) as AppCompatTextView
                tvUpdateMsg.text = context.getString(R.string.app_update_later_msg)

                // With cancel disabled, back presses and outside touches do not close the dialog;
                // only its buttons do.
                builder.setCancelable(false)
                dialogUpdate = builder.create()
                dialogUpdate?.show()
            }
        } catch (ex: WindowManager.BadTokenException) {
            Timber.e("Exception : ${ex.localizedMessage}")
        }
    }

    /**
     * Shows the blocking dialog, which has only a positive button and cannot be cancelled, so
     * opening the store is the only action offered.
     */
    fun showForceAppUpdateDialog(context: Context) {
        val activity = context as? BaseActivity
        if (activity != null && activity.isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(context)

        val dialogView: View? = LayoutInflater.from(context).inflate(R.layout.layout_alert_app_update, null)
        builder.setView(dialogView)
            .setPositiveButton(R.string.update) { _, _ ->
                if (!NetworkUtility.isDeviceOnLine(context)) {
                    Utility.showToast(context, context.getString(R.string.connection_error), Toast.LENGTH_SHORT)
                }
                Utility.logAppUpdateEvent(context)
                val appPackageName = "com.dalvaza.installer"
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                }
                context.startActivity(intent)
                // true tells the listener this was the forced path.
                updateListener?.startAppUpdate(true)
            }
        if (dialogView != null) {
            if (null != appVersion) {
                val text_view = dialogView.findViewById(R.id.tvAppVersion) as AppCompatTextView
                text_view.text = appVersion
            }
            val tvUpdateMsg = dialogView.findViewById(R.id.tvUpdateMsg) as AppCompatTextView
            tvUpdateMsg.text = context.getString(R.string.app_force_update_msg)

            builder.setCancelable(false)
            // Only creation and show are guarded here; on BadTokenException the dialog reference
            // is dismissed after logging.
            try {
                dialogUpdate = builder.create()
                dialogUpdate?.show()
            } catch (ex: WindowManager.BadTokenException) {
                Timber.e("Exception : ${ex.localizedMessage}")
                Timber.i("Bad token exception showForceAppUpdateDialog ")
                dialogUpdate?.dismiss()
            }
        }
    }

    /**
     * Callbacks for the four outcomes: update started (forced or not), postponed, info
     * unavailable, and already up to date.
     */
    interface AppUpdateListener {
        fun startAppUpdate(isImmediateUpdate: Boolean)
        fun appUpdateLater()
        fun appUpdateInfoNotAvailable()
        fun appAlreadyUptoDate()
    }

    /**
     * Clearing the listener stops notifications from callbacks that arrive after the screen is
     * gone.
     */
    fun unregisterAppUpdateListener() {
        this.updateListener = null
    }

    /**
     * Orders versions by two integers from getParts, name first and then code. equals uses that
     * ordering, while hashCode hashes the raw strings.
     */
    class Version(val versionName: String, val versionCode: String) : Comparable<Version> {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || Version::class.java != other.javaClass) {
                return false
            }
            return (this.compareTo(other as Version) == 0)
        }

        override fun hashCode(): Int {
            var result = versionName.hashCode()
            result = 31 * result + versionCode.hashCode()
            return result
        }

        override fun toString(): String {
            return "Version(versionName=$versionName, versionCode=$versionCode)"
        }

        /**
         * Compares part by part and returns at the first difference. Example: ("2.1.5", "7")
         * against ("2.1.4", "9") gives 215 > 214, so the result is 1 before the codes are looked
         * at.
         */
        override fun compareTo(other: Version): Int {
            val thisParts = this.getParts(this)
            val thatParts = this.getParts(other)
            val length = maxOf(thisParts.size, thatParts.size)
            for (i in 0 until length) {
                val thisPart = if (i < thisParts.size) thisParts[i] else 0
                val thatPart = if (i < thatParts.size) thatParts[i] else 0
                if (thisPart < thatPart) return -1
                if (thisPart > thatPart) return 1
            }
            return 0
        }

        /**
         * Blank fields leave their slot at 0. The name slot holds the name's digits with the dots
         * removed, read as one integer; the code slot holds the code the same way.
         */
        private fun getParts(version: Version): Array<Int> {
            var result: Array<Int> = arrayOf(0, 0)
            try {
                val versionNameLn = version.versionName
                if (versionNameLn.trim().isNotEmpty()) {
                    // Drop the "(build)" suffix before turning the dotted name into a number
                    if (versionNameLn.contains("(")) {
                        val startIndex = 0
                        val endIndex = versionNameLn.indexOf("(")
                        // Example: "2.1.5(7)" keeps "2.1.5", which becomes "215" and then 215.
                        result[0] = versionNameLn.substring(startIndex, endIndex).trim().replace(".", "").toInt()
                    } else
                        result[0] = versionNameLn.trim().replace(".", "").toInt()
                }
                val versionCodeLn = version.versionCode
                if (versionCodeLn.trim().isNotEmpty()) {
                    // Dots are stripped from the code as well, so "12" and "1.2" both parse to 12.
                    result[1] = versionCodeLn.trim().replace(".", "").toInt()
                }
            } catch (e: Exception) {
                // A non-numeric or out-of-Int-range field is logged, and any slot already filled
                // keeps its value while the rest stay 0.
                Timber.e(e.localizedMessage)
            }
            return result
        }
    }
}
