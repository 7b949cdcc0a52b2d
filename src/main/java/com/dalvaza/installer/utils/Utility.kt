/*
 * Static screen helpers for toasts and snack bars, progress and confirmation dialogs, fragment
 * transactions, and intents for web pages, maps, the store and videos. They also cover phone
 * state, value formatting, battery status and stored grid profiles. Each dialog kind lives in its
 * own static field: a show call stores whatever showDialogIn returns and reuses a dialog that is
 * already showing, and the matching hide call dismisses it and clears the field, so show and hide
 * must be paired on the same kind. Text helpers fall back to the na string, or to "NA" when there
 * is no context. Two top-level functions unwrap a context to its activity and read the screen
 * size.
 */
package com.dalvaza.installer.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.text.Spanned
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.AnimRes
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.work.WorkManager
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargePowerStatus
import com.dalvaza.installer.model.data.BatteryMode
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.VideoData
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.login.LoginActivity
import com.dalvaza.installer.view.systems.WebViewActivity
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.GenericWebViewFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Unwraps a context until an AppCompatActivity is found, so a view's themed context still reaches
 * its activity. An application context or null gives null.
 */
fun Context?.getLifeCycleOwner(): AppCompatActivity? {
    if (this is ContextWrapper) {
        // An activity is itself a ContextWrapper, so it is tested inside this branch before
        // unwrapping further.
        if (this is AppCompatActivity) {
            return this
        }
        return this.baseContext.getLifeCycleOwner()
    }
    return null
}

/**
 * get the height of screen.
 * */
fun deviceHeight(): Int {
    // Reads the system resources, so no context is needed; the value is in pixels.
    return Resources.getSystem()
        .getDisplayMetrics().heightPixels
}


/**
 * get the width of screen.
 * */
fun deviceWidth(): Int {
    return Resources.getSystem().getDisplayMetrics().widthPixels
}

/**
 * Helpers shared by the screens: toasts, progress dialogs, confirmations, web pages, formatting
 * of values, and the environment (cloud addresses) the app works against.
 */
class Utility {

    /**
     * Chooses the animation pair in the addFragment overload that takes it; SLIDE_VERTICAL and
     * FADE_IN_LTR both map to the platform fade.
     */
    enum class Anim {
        NONE,
        SLIDE_HORIZONTAL,
        SLIDE_VERTICAL,
        FADE_IN_LTR
    }

    enum class RelayType {
        MID_RELAY,
        EC1_RELAY,
        PV_RELAY,
        NFT_RELAY
    }

    /**
     * A fun interface, so Kotlin callers can pass a lambda. showDialogRangeTest calls it with true
     * when its button is tapped and false when the dialog is cancelled.
     */
    fun interface IDialogInteractionListener {
        fun onInteraction(positive: Boolean)
    }

    interface RangeTestDialogListener {
        fun onButtonClicked(dialog: Dialog)
    }

    /**
     * isFullBackup is true when the first option is chosen; a null consumption monitor arrives as
     * 0.
     */
    interface BackupTypeDialogListener {
        fun onChange(isFullBackup: Boolean, consumptionMonitor: Int)
    }

    interface DERMappingDialogListener {
        fun onSave(der1: String, der2: String)
    }

    /**
     * Receives the SheddingType tapped in showSheddingTypeSelectionDialog.
     */
    interface SheddingTypeDialogListener {
        fun onChange(sheddingType: SheddingType)
    }

    /**
     * Members here are static and outlive any screen. Each dialog field therefore keeps its
     * dialog, and the context that dialog holds, until the matching hide call clears it.
     */
    companion object {

        /** The progress dialog most screens show while a call is running. */
        @JvmStatic
        var progresDialog: Dialog? = null

        /** The progress dialog of the battery-mode screens. */
        @JvmStatic
        var batteryModeProgressDialog: Dialog? = null

        /** The progress dialog of the array builder. */
        @JvmStatic
        var arrayBuildeProgresDialog: Dialog? = null

        /** The grid profile checked for each gateway of the site, by gateway serial number. */
        var gatewayZalleRioList: Any? = null

        /**
         * The last toast from showSingleToast, kept so that the next call can cancel it.
         */
        private var singleToast: Toast? = null
        /**
         * The dialog of showLoader and hideLoader, kept apart from progresDialog so that each can
         * be hidden without touching the other.
         */
        private var loader: Dialog? = null

        // ---- environment -----------------------------------------------------------------

        /** The environment chosen in the preferences, production when none is stored. */
        @JvmStatic
        fun getEnvironment(context: Context?): Constants.Environment =
            PreferencesManager.getInstance(context)?.environment ?: Constants.Environment.PRODUCTION

        /** The environment of the running app when no context is at hand. */
        @JvmStatic
        fun getAppEnvironment(): Constants.Environment =
            PreferencesManager.getInstance(null)?.environment ?: Constants.Environment.PRODUCTION

        /** "https://host:port" of a url, or the url itself when it can't be parsed. */
        @JvmStatic
        fun getHostBaseUrl(url: String?): String? {
            // For example, a value with scheme https, authority host:8443 and path /a/b gives only
            // the scheme, "://" and the authority, dropping /a/b. A relative path has no scheme
            // and comes back unchanged, as does a string that URI rejects.
            if (url == null) return null
            return try {
                val uri = URI(url)
                if (uri.scheme == null || uri.authority == null) url else "${uri.scheme}://${uri.authority}"
            } catch (e: Exception) {
                url
            }
        }

        @JvmStatic
        fun getApiVersion(): String = "v4"

        /**
         * Ten two-letter codes in the same form as Locale.language, so they can be compared with
         * it directly.
         */
        @JvmStatic
        fun getAppLocales(): List<String> = listOf("en", "fr", "de", "es", "it", "nl", "pt", "pl", "sv", "ja")

        // ---- toasts and snack bars ---------------------------------------------------------

        @JvmStatic
        @JvmOverloads
        fun showToast(context: Context?, message: String?, duration: Int = Toast.LENGTH_SHORT) {
            // A null or empty message shows nothing, rather than a blank toast.
            if (context == null || message.isNullOrEmpty()) return
            Toast.makeText(context, message, duration).show()
        }

        /** Shows the toast in place of the one shown before, so repeated taps don't queue them. */
        @JvmStatic
        @JvmOverloads
        fun showSingleToast(context: Context?, message: String?, duration: Int = Toast.LENGTH_SHORT) {
            if (context == null || message.isNullOrEmpty()) return
            // Cancelling first stops toasts from queueing when the same action repeats; the new
            // toast then replaces the stored reference.
            singleToast?.cancel()
            singleToast = Toast.makeText(context, message, duration).also { it.show() }
        }

        /** Shows the toast from any thread. */
        @JvmStatic
        @JvmOverloads
        fun showToastAnywhere(context: Context?, msg: String?, duration: Int = Toast.LENGTH_LONG) {
            if (context == null || msg.isNullOrEmpty()) return
            // A toast needs a thread with a looper, so it is posted to the main looper; this lets
            // worker threads call this method.
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg, duration).show() }
        }

        @JvmStatic
        fun toast(context: Context?, message: String?) = showToast(context, message, Toast.LENGTH_LONG)

        /**
         * Shows a short toast, not a snack bar; toast and showMessage use the long duration
         * instead.
         */
        @JvmStatic
        fun toastSnack(context: Context?, message: String?) = showToast(context, message)

        @JvmStatic
        fun showMessage(context: Context?, message: String?) = showToast(context, message, Toast.LENGTH_LONG)

        @JvmStatic
        @JvmOverloads
        fun showSnackBar(view: View?, @StringRes message: Int, anchor: View?, duration: Int = Snackbar.LENGTH_LONG) {
            view ?: return
            // Resolves the resource with the view's own context, then takes the string path.
            showStringSnackBar(view, view.context.getString(message), anchor, duration)
        }

        @JvmStatic
        @JvmOverloads
        fun showStringSnackBar(view: View?, message: String?, anchor: View?, duration: Int = Snackbar.LENGTH_LONG) {
            if (view == null || message.isNullOrEmpty()) return
            // With an anchor, the snack bar sits above that view, such as a bottom bar, instead of
            // at the foot of the window.
            Snackbar.make(view, message, duration).apply { if (anchor != null) anchorView = anchor }.show()
        }

        @JvmStatic
        fun showSnackBarWithButton(
            view: View?,
            message: String?,
            buttonText: String?,
            positiveBtnCallBack: (() -> Unit)? = null,
            listener: ((View) -> Unit)? = null,
        ) {
            if (view == null || message.isNullOrEmpty()) return
            // LENGTH_INDEFINITE keeps the snack bar up until its action is tapped or it is
            // dismissed. A tap runs the no-argument callback first, then the listener, which is
            // given the clicked view.
            Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).setAction(buttonText) {
                positiveBtnCallBack?.invoke()
                listener?.invoke(it)
            }.show()
        }

        /** Tells that a serial number was read: a toast and a short vibration. */
        @JvmStatic
        fun deviceScannedAlert(activity: Activity?, message: String?) {
            activity ?: return
            // The cast gives null where there is no vibrator service, so only the vibration is
            // skipped; the 150 is in milliseconds.
            showToast(activity, message)
            (activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(150L)
        }

        // ---- progress dialogs --------------------------------------------------------------

        private fun showDialogIn(dialog: Dialog?, context: Context?, message: String?): Dialog? {
            // Returns the dialog the caller must store. When there is no usable window, that is
            // the old dialog, possibly null, because showing on a finishing activity would fail.
            if (context == null || (context is Activity && context.isFinishing)) return dialog
            // A dialog that is already up is reused and keeps its first message, so nested show
            // calls give one dialog and a single hide closes it.
            if (dialog?.isShowing == true) return dialog
            return Dialog(context).apply {
                // Back presses and outside taps don't dismiss the dialog; the hide call of that
                // kind does.
                setCancelable(false)
                setContentView(R.layout.progress_bar_layout)
                // A blank message keeps the layout's own text.
                if (!message.isNullOrBlank()) findViewById<TextView>(R.id.tvMessage)?.text = message
                // show can throw when the window is already gone. The error is logged, and the
                // dialog is still returned and stored.
                try {
                    show()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }

        private fun dismissDialog(dialog: Dialog?) {
            try {
                // Dismiss is skipped when the dialog isn't showing, and errors such as a window
                // that has gone are logged. Callers clear their field either way.
                if (dialog?.isShowing == true) dialog.dismiss()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun showProgressDialog(context: Context?, message: String? = null) {
            // Storing the return value keeps the field on the dialog that is showing, whether it
            // was reused or new.
            progresDialog = showDialogIn(progresDialog, context, message)
        }

        /**
         * showProgresDialog, showProgressBar and showProgBar all lead here, so they share one
         * dialog with dismissProgressDialog.
         */
        @JvmStatic
        fun showProgresDialog(context: Context?, message: String?) = showProgressDialog(context, message)

        @JvmStatic
        @JvmOverloads
        fun showProgressBar(context: Context?, message: String? = null) = showProgressDialog(context, message)

        @JvmStatic
        fun showProgBar(context: Context?, message: String?) = showProgressDialog(context, message)

        /**
         * The context isn't read; the shared dialog is dismissed and cleared whichever screen
         * calls.
         */
        @JvmStatic
        @JvmOverloads
        fun dismissProgressDialog(context: Context? = null) {
            dismissDialog(progresDialog)
            // Cleared so that the next show call makes a fresh dialog for the current screen
            // instead of reusing a dismissed one.
            progresDialog = null
        }

        /**
         * hideProgressDialog and hideProgressBar end up here as well.
         */
        @JvmStatic
        fun hideProgressDialog() = dismissProgressDialog()

        @JvmStatic
        fun hideProgressBar(context: Context?) = dismissProgressDialog(context)

        @JvmStatic
        fun showProgressDialogForArrayBuilder(context: Context?, message: String?) {
            // This is a separate field, so hiding the common progress dialog leaves this one up,
            // and the reverse.
            arrayBuildeProgresDialog = showDialogIn(arrayBuildeProgresDialog, context, message)
        }

        @JvmStatic
        fun hideProgressDialogFroArrayBuilder() {
            dismissDialog(arrayBuildeProgresDialog)
            arrayBuildeProgresDialog = null
        }

        @JvmStatic
        fun showLoader(context: Context?, message: String?) {
            loader = showDialogIn(loader, context, message)
        }

        @JvmStatic
        fun hideLoader() {
            dismissDialog(loader)
            loader = null
        }

        // ---- dialogs ------------------------------------------------------------------------

        /**
         * A confirmation with up to three buttons; a null text leaves its button out. Returns
         * the dialog shown, or null when there is no window to show it in.
         */
        @JvmStatic
        @JvmOverloads
        fun displayConfirmation(
            context: Context?,
            message: String?,
            positiveListener: DialogInterface.OnClickListener?,
            negativeListener: DialogInterface.OnClickListener?,
            title: String? = null,
            positiveText: String? = null,
            negativeText: String? = null,
            neutralText: String? = null,
            neutralListener: DialogInterface.OnClickListener? = null,
            cancelable: Boolean = false,
        ): AlertDialog? {
            // A null context or a finishing activity gives null, and callers must allow for having
            // no dialog.
            if (context == null || (context is Activity && context.isFinishing)) return null
            val builder = AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
            if (!title.isNullOrEmpty()) builder.setTitle(title)
            // The positive button is always added, with the ok text when none is given, even when
            // its listener is null; AlertDialog still closes on its tap.
            builder.setPositiveButton(positiveText ?: context.getString(R.string.ok), positiveListener)
            // The negative button appears when either its listener or its text is given; the
            // cancel text stands in for a missing text.
            if (negativeListener != null || negativeText != null) {
                builder.setNegativeButton(negativeText ?: context.getString(R.string.cancel), negativeListener)
            }
            // The neutral button needs its own text, because it has no default.
            if (neutralText != null) builder.setNeutralButton(neutralText, neutralListener)
            return builder.create().also { it.show() }
        }

        /** A confirmation centred on the screen: the same buttons as [displayConfirmation]. */
        @JvmStatic
        fun showCenteredDialog(
            context: Context?,
            message: String?,
            positiveListener: (() -> Unit)?,
            negativeListener: (() -> Unit)?,
            title: String?,
            positiveText: String?,
            negativeText: String?,
            cancelable: Boolean,
        ): AlertDialog? = displayConfirmation(
            context, message,
            { dialog, _ -> dialog.dismiss(); positiveListener?.invoke() },
            negativeListener?.let { listener -> DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss(); listener() } },
            title, positiveText, negativeText, cancelable = cancelable
        )

        /** Tells that a meter must be enabled (or a device be ready) before the screen goes on. */
        @JvmStatic
        fun showEnableMeterDialog(
            context: Context?,
            fragment: Fragment?,
            message: String?,
            title: String?,
            listener: DialogInterface.OnClickListener?,
        ): AlertDialog? {
            // A fragment that is no longer added gets no dialog, while a null fragment doesn't
            // block it.
            if (fragment != null && !fragment.isAdded) return null
            // Shows only an ok button, with no negative or neutral button.
            return displayConfirmation(context, message, listener, null, title, context?.getString(R.string.ok))
        }

        /** The dialog of the range test: a message, a button and, when asked, a progress icon. */
        @JvmStatic
        @JvmOverloads
        fun showDialogRangeTest(
            fragment: Fragment?,
            show: Boolean,
            message: String? = null,
            @DrawableRes icon: Int? = null,
            buttonText: String? = null,
            cancelable: Boolean = false,
            listener: IDialogInteractionListener? = null,
        ) {
            // Only one range test dialog is kept. Any earlier one is dismissed and cleared first,
            // so a call with show false just closes it.
            val context = fragment?.context ?: return
            rangeTestDialog?.dismiss()
            rangeTestDialog = null
            if (!show) return
            val builder = AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
            if (icon != null) builder.setIcon(icon)
            // Without button text there is no button, so the dialog goes away only through cancel,
            // when it is cancelable, or through the next call.
            if (buttonText != null) {
                builder.setPositiveButton(buttonText) { dialog, _ ->
                    dialog.dismiss()
                    listener?.onInteraction(true)
                }
            }
            // Cancelling reports false. A button tap reports true and dismisses the dialog, and a
            // dismiss doesn't fire this cancel listener.
            builder.setOnCancelListener { listener?.onInteraction(false) }
            rangeTestDialog = builder.create().also { it.show() }
        }

        /**
         * Holds the dialog between calls so that the next call can close it.
         */
        private var rangeTestDialog: AlertDialog? = null

        /** Warns that the PV to IQ Battery ratio is not met; the user may go on or go back. */
        @JvmStatic
        fun showNoExpectedEnchargeRatioAlert(
            context: Context?,
            fragment: Fragment?,
            powerRatio: Any?,
            enchargeCount: Int?,
            isMIsystemsCount: Boolean,
            yesButtonListener: DialogInterface.OnClickListener?,
            noButtonListener: DialogInterface.OnClickListener?,
        ): AlertDialog? {
            // An added fragment or a null fragment lets the dialog through; only a fragment whose
            // isAdded is false stops it.
            if (context == null || fragment?.isAdded == false) return null
            // powerRatio goes into the text as its toString result, "null" when it is null, and a
            // null count shows as 0.
            val message = context.getString(R.string.pv_ratio_alert_message, powerRatio.toString(), enchargeCount ?: 0)
            // A null no listener is replaced by one that only dismisses, so both the yes and the
            // no buttons appear.
            return displayConfirmation(
                context, message, yesButtonListener,
                noButtonListener ?: DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                null, context.getString(R.string.yes), context.getString(R.string.no)
            )
        }

        /** Asks for the backup type of a Solrovo: full or partial backup. */
        @JvmStatic
        fun showBackupTypeSelectionDialog(
            context: Fragment?,
            isFullBackupType: Boolean,
            consumptionMonitor: Int?,
            isDisableBackupOptions: Boolean,
            actionHandler: BackupTypeDialogListener,
        ): AlertDialog? {
            val ctx = context?.context ?: return null
            val options = arrayOf(ctx.getString(R.string.full_backup), ctx.getString(R.string.partial_home_backup))
            // 0 means full backup and 1 means partial, matching the order of the options.
            var selected = if (isFullBackupType) 0 else 1
            // When isDisableBackupOptions is set, taps don't change selected, so save reports the
            // starting choice.
            val builder = AlertDialog.Builder(ctx).setTitle(R.string.select_backup_type)
                .setSingleChoiceItems(options, selected) { _, which -> if (!isDisableBackupOptions) selected = which }
                .setPositiveButton(R.string.save) { dialog, _ ->
                    dialog.dismiss()
                    // selected == 0 reports full backup; the consumption monitor passes through
                    // unchanged, or as 0 when it is null.
                    actionHandler.onChange(selected == 0, consumptionMonitor ?: 0)
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            return builder.create().also { it.show() }
        }

        /** Asks how a load is shed. */
        @JvmStatic
        fun showSheddingTypeSelectionDialog(
            fragment: Fragment?,
            sheddingType: SheddingType?,
            listener: SheddingTypeDialogListener,
        ): AlertDialog? {
            val ctx = fragment?.context ?: return null
            val types = SheddingType.values()
            // A null type, or one not in the list, gives index -1, so no row is checked.
            val selected = types.indexOf(sheddingType)
            return AlertDialog.Builder(ctx)
                .setSingleChoiceItems(types.map { it.text }.toTypedArray(), selected) { dialog, which ->
                    dialog.dismiss()
                    // A tap closes the dialog and reports the choice at once; there is no save
                    // button.
                    listener.onChange(types[which])
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .create().also { it.show() }
        }

        /** Shows the scanner tool tip next to the scan button the first time, then hides it on tap. */
        @JvmStatic
        fun checkScannerTooltip(context: Context?, scannerButton: View?, toolTip: View?, onDismiss: (() -> Unit)? = null) {
            // Without preferences nothing changes, not even the tool tip's visibility.
            val preferences = PreferencesManager.getInstance(context) ?: return
            // Once the tip has been dismissed the flag is stored, so later screens just hide the
            // tool tip.
            if (preferences.isScannerToolTipDisplayed) {
                toolTip?.visibility = View.GONE
                return
            }
            toolTip?.visibility = View.VISIBLE
            // One handler serves both ways of dismissing: it hides the tip, stores the flag and
            // calls onDismiss.
            val hide = View.OnClickListener {
                toolTip?.visibility = View.GONE
                preferences.setScannerToolTipDisplayed(true)
                onDismiss?.invoke()
            }
            toolTip?.setOnClickListener(hide)
            // Returning false leaves the touch to the button, so its own click still runs. The
            // visibility check makes the hide run only while the tip shows.
            scannerButton?.setOnTouchListener { v, _ ->
                if (toolTip?.visibility == View.VISIBLE) hide.onClick(v)
                false
            }
        }


        // ---- keyboard and layout --------------------------------------------------------------

        @JvmStatic
        fun hideKeyboard(view: View?) {
            // The window token of any view in the window is enough to hide the keyboard.
            view ?: return
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        @JvmStatic
        fun showKeyboard(view: View?) {
            view ?: return
            // The keyboard is requested for this view, so the view takes focus first.
            view.requestFocus()
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * Uses the system density, so no context is needed; for example, 16 dp at density 2.0
         * gives 32 px.
         */
        @JvmStatic
        fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

        /**
         * Does the same conversion from the context's metrics, then truncates to an Int, so 10.5
         * px becomes 10.
         */
        @JvmStatic
        fun convertDpToPx(context: Context, dp: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

        /** Shows one of the two views and hides the other, sliding the shown one in. */
        @JvmStatic
        fun animateViews(showFirst: Boolean, first: View?, second: View?) {
            // When showFirst is true, first is shown and second hidden; otherwise the pair is
            // swapped.
            val (shown, hidden) = if (showFirst) first to second else second to first
            hidden?.visibility = View.GONE
            shown?.apply {
                // Alpha starts at 0, so the shown view fades in over 300 ms instead of appearing
                // at once.
                alpha = 0f
                visibility = View.VISIBLE
                animate().alpha(1f).setDuration(300L).start()
            }
        }

        /**
         * A null string gives an empty Spanned.
         */
        @JvmStatic
        fun getHtmlSpan(html: String?): Spanned =
            HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)

        /**
         * The html must hold a format slot such as %s, which is filled with the placeholder in
         * bold before parsing. For example, "Scan %s" with "ABC" gives "Scan ABC" with ABC in
         * bold.
         */
        @JvmStatic
        fun getHtmlSpanWithPlaceholder(html: String?, placeholder: String?): Spanned =
            getHtmlSpan(String.format(html.orEmpty(), "<b>${placeholder.orEmpty()}</b>"))

        @JvmStatic
        fun bitmapDescriptorFromVector(context: Context?, @DrawableRes vectorResId: Int): BitmapDescriptor? {
            // A null context or a missing drawable gives null.
            val drawable = context?.let { ContextCompat.getDrawable(it, vectorResId) } ?: return null
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // A size of at least 1 keeps createBitmap from throwing on a drawable with no
            // intrinsic size, which reports -1.
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
            )
            // Drawing through a Canvas over the bitmap rasterises the vector, because the
            // descriptor is built from a bitmap.
            drawable.draw(Canvas(bitmap))
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }

        // ---- fragments and navigation ----------------------------------------------------------

        /** The fragment of that class already in the activity, else the one given. */
        @JvmStatic
        fun <T : Fragment> retrieveOrCreateFragment(activity: AppCompatActivity?, fragment: T): T {
            // Looks the fragment up by its class name, the tag addFragment gives it. The given
            // fragment is returned when nothing is found or there is no activity.
            @Suppress("UNCHECKED_CAST")
            return (activity?.supportFragmentManager?.findFragmentByTag(fragment.javaClass.name) as? T) ?: fragment
        }

        @JvmStatic
        fun addFragment(
            activity: AppCompatActivity?,
            fragment: Fragment,
            containerViewId: Int,
            @AnimRes enterAnim: Int,
            @AnimRes exitAnim: Int,
            isAdd: Boolean,
            addToBackStack: Boolean,
        ) {
            // Without an activity no transaction is made.
            val manager = activity?.supportFragmentManager ?: return
            val transaction = manager.beginTransaction()
            // When both values are 0 the default transition is kept; otherwise the same pair also
            // runs when the fragment is popped.
            if (enterAnim != 0 || exitAnim != 0) transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim)
            // The class name is used as the tag so that retrieveOrCreateFragment can find the
            // fragment. replace removes what the container held, while add stacks over it.
            if (isAdd) transaction.add(containerViewId, fragment, fragment.javaClass.name)
            else transaction.replace(containerViewId, fragment, fragment.javaClass.name)
            // The back stack entry is named by the class name as well, so it can be popped by
            // name.
            if (addToBackStack) transaction.addToBackStack(fragment.javaClass.name)
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost of losing the change if that state is restored.
            transaction.commitAllowingStateLoss()
        }

        @JvmStatic
        fun addFragment(
            activity: AppCompatActivity?,
            fragment: Fragment,
            containerViewId: Int,
            anim: Anim,
            isAdd: Boolean,
            addToBackStack: Boolean,
        ) {
            // Maps Anim to platform animation pairs. NONE gives 0 and 0, which the other overload
            // treats as no animation.
            val (enter, exit) = when (anim) {
                Anim.SLIDE_HORIZONTAL -> android.R.anim.slide_in_left to android.R.anim.slide_out_right
                Anim.SLIDE_VERTICAL, Anim.FADE_IN_LTR -> android.R.anim.fade_in to android.R.anim.fade_out
                Anim.NONE -> 0 to 0
            }
            addFragment(activity, fragment, containerViewId, enter, exit, isAdd, addToBackStack)
        }

        @JvmStatic
        fun navigateTo(context: Context?, navController: NavController?) {
            if (context == null || navController == null) return
            // Pops back to the graph's start destination and keeps it (inclusive is false), so the
            // user lands on the first screen.
            navController.graph.startDestinationId.let { navController.popBackStack(it, false) }
        }

        /** Opens a web page in the app's web screen, or in the browser when asked. */
        @JvmStatic
        @JvmOverloads
        fun loadUrl(
            activity: Activity?,
            title: String?,
            url: String?,
            html: String? = null,
            showLoading: Boolean = true,
            reloadEnabled: Boolean = false,
            isPdf: Boolean? = null,
            openInBrowser: Boolean? = null,
            @StringRes alternateText: Int? = null,
            screenIdMember: Boolean = false,
        ) {
            // Nothing opens without an activity or a url.
            if (activity == null || url.isNullOrEmpty()) return
            // When offline, a toast shows alternateText if it is given, else the no-connection
            // text, and nothing opens.
            if (!NetworkUtility.isDeviceOnLine(activity)) {
                showToast(activity, activity.getString(alternateText ?: R.string.no_internet_connection_retry))
                return
            }
            // Only openInBrowser true hands the url to an outside app; null and false both use the
            // in-app web screen.
            if (openInBrowser == true) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return
            }
            activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                putExtra("NAME", title.orEmpty())
                putExtra("URL", url)
                // PDF mode is on when isPdf is true or the url ends in .pdf, in any case.
                putExtra("is_to_load_pdf", isPdf == true || url.endsWith(".pdf", ignoreCase = true))
                // Zoom is turned off unless reload is enabled.
                putExtra("shouldDisableZoom", !reloadEnabled)
            })
        }

        /** Opens the HEMS provisioning page of the site, signed in with the session given. */
        @JvmStatic
        @JvmOverloads
        fun loadHemsProvisionUrl(
            activity: Activity?,
            title: String?,
            loginResponse: LoginResponse?,
            systemId: Long?,
            page: String,
            reloadEnabled: Boolean = false,
        ) {
            activity ?: return
            // The page address is the environment's website address followed by systems/, the
            // system id, /hems/ and the page.
            val url = "${getEnvironment(activity).websiteUrl}systems/$systemId/hems/$page"
            activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                putExtra("NAME", title.orEmpty())
                putExtra("URL", url)
                // The session cookies let the web screen open the page already signed in.
                putExtra("cookieData", sessionCookies(loginResponse))
                putExtra("shouldDisableZoom", !reloadEnabled)
            })
        }

        /** Opens the PCS activation page of the site in the app's web screen. */
        @JvmStatic
        fun openPcsActivationScreen(
            activity: Activity?,
            loginResponse: LoginResponse?,
            systemId: Long?,
            pcsType: String?,
            screenName: String?,
        ) {
            // Only a MainActivity can host the fragment; any other activity does nothing.
            val mainActivity = activity as? MainActivity ?: return
            // A null PCS type leaves the type query empty.
            val url = "${getEnvironment(activity).websiteUrl}systems/$systemId/pcs?type=${pcsType.orEmpty()}"
            mainActivity.addFragment(
                GenericWebViewFragment.newInstance(screenName.orEmpty(), url, false, sessionCookies(loginResponse), pcsType.orEmpty()),
                true, true
            )
        }

        /**
         * Builds the cookie map from the session. A missing session id or token is left out, so a
         * null response gives an empty map.
         */
        private fun sessionCookies(loginResponse: LoginResponse?): HashMap<String, String> = hashMapOf<String, String>().apply {
            loginResponse?.sessionId?.let { put("_enlighten_4_session", it) }
            loginResponse?.managerToken?.let { put("enlighten_manager_token_production", it) }
        }

        @JvmStatic
        fun launchGoogleMap(context: Context?, latitude: Double?, longitude: Double?, label: String) {
            if (context == null || latitude == null || longitude == null) return
            // The geo URI centres on the point and drops a pin with the label, which is encoded so
            // that spaces and brackets don't break the query.
            val uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode(label)})")
            // When no app handles the URI, the ActivityNotFoundException is logged and nothing
            // opens.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                Timber.e(e)
            }
        }

        /**
         * The package defaults to this app's own.
         */
        @JvmStatic
        @JvmOverloads
        fun openAppInPlayStore(context: Context?, packageName: String? = context?.packageName) {
            context ?: return
            // The market scheme opens the store app; without one, the web page for the same
            // package opens instead.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                )
            }
        }

        /** Plays the meter set-up video of the raw resource in a full-screen player. */
        @JvmStatic
        fun navigateToMeterSetupVideo(context: Context?, owner: Any?, @RawRes video: Int) {
            context ?: return
            // The id forms an android.resource URI inside this package, and the video/mp4 type
            // lets a player app take it.
            val uri = Uri.parse("android.resource://${context.packageName}/$video")
            context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"))
        }

        /** Signs the user out and goes back to the sign-in screen. */
        @JvmStatic
        fun logoutUser(activity: Activity?, bundle: Bundle?) {
            activity ?: return
            // Logs the logout event first, then clears the session through the preferences.
            AnalyticsUtil.instance.logEvent(activity, "logout", bundle)
            PreferencesManager.getInstance(activity)?.logout(activity)
            activity.startActivity(Intent(activity, LoginActivity::class.java).apply {
                // NEW_TASK combined with CLEAR_TASK drops every activity of the task, so back
                // can't return to the signed-in screens.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            activity.finish()
        }

        /** Creates the notification channel (from Android O on) and gives back its id. */
        @JvmStatic
        fun createNotificationChannel(context: Context, name: String, channelId: String): String {
            // Channels exist from Android O on; below it nothing is created and only the id is
            // returned. Creating a channel that already exists updates it, so the call can repeat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW)
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
            }
            return channelId
        }

        /** Sends the data to the app's own receivers; each value goes as text, objects as JSON. */
        @JvmStatic
        fun sendBroadcast(context: Context?, action: String, data: Map<String, Any?>? = null) {
            context ?: return
            val intent = Intent(action)
            // Strings pass as they are, and anything else, numbers and null included, becomes its
            // JSON, so receivers read every extra as a string.
            data?.forEach { (key, value) ->
                intent.putExtra(key, value as? String ?: Gson().toJson(value))
            }
            // Local broadcasts stay inside this app.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        // ---- state of the phone ------------------------------------------------------------------

        @JvmStatic
        fun isGPSEnabled(context: Context?): Boolean {
            val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
            // Only the GPS provider counts here, whereas isLocationEnabled also accepts the
            // network provider.
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

        @JvmStatic
        fun isLocationEnabled(context: Context?): Boolean {
            val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        /**
         * Blank text is rejected before matching, and the whole string must match WEB_URL.
         */
        @JvmStatic
        fun isValidUrl(url: String?): Boolean = !url.isNullOrBlank() && Patterns.WEB_URL.matcher(url).matches()

        /** True when any change of a site (or of the site given) still waits to be sent. */
        @JvmStatic
        @JvmOverloads
        fun checkPendingSynchronization(context: Context?, systemId: Long? = null): Boolean {
            context ?: return false
            // runBlocking waits for the check on the IO dispatcher, so the calling thread blocks
            // until it ends. A null id checks every site; an id checks only that site.
            return runBlocking(Dispatchers.IO) {
                if (systemId == null) checkPendingSynchronization(context, Ref.BooleanRef())
                else checkPendingSynchronizationForSystem(context, Ref.BooleanRef(), systemId)
            }
        }

        /** True while a download of that kind (named by its string) is running. */
        @JvmStatic
        fun isDownloadInProgressFor(context: Context?, @StringRes type: Int): Boolean? {
            context ?: return null
            val tag = context.getString(type)
            // get() waits for the WorkManager query and blocks the calling thread until it
            // returns.
            val infos = WorkManager.getInstance(context).getWorkInfosByTag(tag).get()
            // Enqueued, running and blocked work counts as in progress, while succeeded, failed
            // and cancelled work doesn't; no work at all gives false.
            return infos.any { !it.state.isFinished }
        }

        /** The time of the daily update: the developer's setting when it overrides, else none. */
        @JvmStatic
        fun getAutoUpdateTime(context: Context?): Calendar? {
            val preferences = DevPreferencesManager.getInstance(context) ?: return null
            // Without the developer override there is no time.
            if (!preferences.overrideAutoUpdateTime) return null
            return try {
                // The stored text is read in a form such as 07:30 PM. The Calendar keeps only that
                // time of day, on the parser's default date, and unreadable text gives null.
                val date = SimpleDateFormat("hh:mm a", Locale.US).parse(preferences.debugAutoUpdateTime) ?: return null
                Calendar.getInstance().apply { time = date }
            } catch (e: Exception) {
                null
            }
        }

        // ---- logging ----------------------------------------------------------------------------

        @JvmStatic
        fun asyncLog(message: String?) {
            // Launches in a new IO scope so that the caller isn't held. It calls the top-level
            // asyncLog of this package, not this method.
            CoroutineScope(Dispatchers.IO).launch { com.dalvaza.installer.utils.asyncLog(message) }
        }

        @JvmStatic
        fun logServerError(context: Context?, url: String, code: Int) {
            // Logs to Timber and also sends an analytics event with the url and the code.
            Timber.e("Server error $code for $url")
            AnalyticsUtil.instance.logEvent(context, "server_error", Bundle().apply {
                putString("url", url)
                putInt("code", code)
            })
        }

        @JvmStatic
        fun logAppUpdateEvent(context: Context?) {
            AnalyticsUtil.instance.logEvent(context, "app_update", Bundle())
        }

        @JvmStatic
        fun setLogsForUserCertifications(profile: Profile?) {
            // Writes the whole profile as JSON, or null when there is no profile.
            Timber.i("User certifications: ${profile?.let { Gson().toJson(it) }}")
        }

        // ---- formatting of values ---------------------------------------------------------------

        /** The text, or the "NA" text when it is empty. */
        @JvmStatic
        fun getValue(context: Context?, value: String?): String =
            if (value.isNullOrBlank() || value.equals("null", true)) context?.getString(R.string.na) ?: "NA" else value

        /** The first value that is set, else the "NA" text. */
        @JvmStatic
        fun getValidData(first: Any?, second: Any?, context: Context?): String {
            // The first value that is non-null and not blank as text wins: (null, 5) gives 5, and
            // (" ", "x") gives x.
            val value = listOf(first, second).firstOrNull { it != null && it.toString().isNotBlank() }
            return value?.toString() ?: (context?.getString(R.string.na) ?: "NA")
        }

        @JvmStatic
        fun formattedString(value: String?, context: Context?): String = getValue(context, value)

        /**
         * Reads any value through its text, and text that isn't a number gives null. A dot is used
         * whatever the locale, so "12.5" gives 13.
         */
        @JvmStatic
        fun getRoundedValue(value: Any?): String? =
            value?.toString()?.toDoubleOrNull()?.let { String.format(Locale.US, "%.0f", it) }

        /**
         * Works the same way with two decimals, so 3.14159 gives 3.14.
         */
        @JvmStatic
        fun getRoundedValueForInverters(value: Any?): String? =
            value?.toString()?.toDoubleOrNull()?.let { String.format(Locale.US, "%.2f", it) }

        /**
         * BigDecimal(double) keeps the exact binary value, so a double stored just under a half
         * rounds down: 1.005 gives 1.0.
         */
        @JvmStatic
        fun trimToTwoDigitDecimal(value: Double): Double =
            BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toDouble()

        /**
         * Rounds half up to one place: 2.25 gives 2.3.
         */
        @JvmStatic
        fun roundToSingleDigitDecimal(value: Double): Double =
            BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toDouble()

        /** A value with its unit, as "1.25 kW" when it is 1000 or more of the unit, else "250 W". */
        @JvmStatic
        @JvmOverloads
        fun formatMeasurement(context: Context?, value: Number, unit: String, decimals: Int = 2, keepUnit: Boolean = false): String {
            val v = value.toDouble()
            // From 1000 of the unit upward, in either sign, the value is divided by 1000 and k is
            // added, so 1250 W gives 1.25 kW with two decimals; keepUnit skips this step.
            return if (!keepUnit && abs(v) >= 1000) {
                String.format(Locale.getDefault(), "%.${decimals}f k%s", v / 1000, unit)
            } else {
                // Whole numbers drop the decimals, so 250.0 gives 250 W, while 250.5 gives 250.50
                // W with the locale's decimal mark.
                String.format(Locale.getDefault(), if (v % 1.0 == 0.0) "%.0f %s" else "%.${decimals}f %s", v, unit)
            }
        }

        /** "h hr m min" of a number of minutes given as text, or the "NA" text. */
        @JvmStatic
        fun getFormattedTime(context: Context?, minutes: String?): String {
            // Fractions are cut, so 125.9 gives 125 minutes, shown as 2 hr 5 min; text that isn't
            // a number gives the na text.
            val total = minutes?.trim()?.toDoubleOrNull()?.toInt() ?: return context?.getString(R.string.na) ?: "NA"
            val hours = total / 60
            val mins = total % 60
            // Under an hour only the minutes show: 45 gives 45 min.
            return if (hours > 0) "$hours hr $mins min" else "$mins min"
        }

        /**
         * The minutes of an ESS restart duration, given as "h:mm[:ss]" or as a number of minutes;
         * 0 when it can't be read.
         */
        @JvmStatic
        fun getHourFromESSTotalDurationInMinutes(totalDuration: String?): Int {
            val text = totalDuration?.trim().orEmpty()
            if (text.contains(":")) {
                // A part that isn't a whole number counts as 0, and seconds are ignored, so
                // 1:30:15 gives 90.
                val parts = text.split(":").map { it.trim().toIntOrNull() ?: 0 }
                return parts[0] * 60 + parts.getOrElse(1) { 0 }
            }
            // Plain text is taken as minutes with fractions cut, and empty text gives 0.
            return text.toDoubleOrNull()?.toInt() ?: 0
        }

        /** A Q-format fixed-point number of the gateway, as a double. */
        @JvmStatic
        fun getValueFromQNumber(value: Long, fractionBits: Int): Double = value.toDouble() / (1L shl fractionBits)

        /** The bars (0..steps) of a cellular signal from its RSSI and the best RSSI. */
        @JvmStatic
        fun getCellularSignalStrength(rssi: Int?, maxRssi: Int?, steps: Int): Int? {
            // A best RSSI of zero would divide by zero, so it gives null, the same as a missing
            // value.
            if (rssi == null || maxRssi == null || maxRssi == 0) return null
            // Scales the RSSI to the number of steps, then clamps: rssi 30, max 60 and 5 steps
            // give 2.5, which rounds to 3.
            return (rssi.toDouble() / maxRssi * steps).roundToInt().coerceIn(0, steps)
        }

        /** The name of what is wired to a DER: PV, battery or the DER name itself. */
        @JvmStatic
        fun getDerDisplayName(context: Context?, der: String?, pvTitle: String, batteryTitle: String): String = when {
            der == null -> context?.getString(R.string.na) ?: "NA"
            // Matching ignores case and PV is tested first, so a name that holds both PV and
            // Battery shows as PV.
            der.contains("PV", true) -> pvTitle
            der.contains("Encharge", true) || der.contains("Battery", true) -> batteryTitle
            else -> der
        }

        /** The text of a site status, e.g. "normal" as "Normal". */
        @JvmStatic
        fun getSystemStatus(context: Context?, status: String?): String =
            if (status.isNullOrBlank()) context?.getString(R.string.unknown) ?: "Unknown"
            else status.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }

        // ---- devices and site --------------------------------------------------------------

        /** The delete button shows only while the phone is on the gateway the device reports to. */
        @JvmStatic
        fun canDeleteDevice(isPhoneEnvoyConnected: Boolean, currentEnvoySerialNumber: String?, deviceEnvoySerialNumber: String?): Int =
            if (isPhoneEnvoyConnected && currentEnvoySerialNumber != null && currentEnvoySerialNumber == deviceEnvoySerialNumber) {
                // Returns a visibility constant ready for setVisibility; a null current serial
                // never matches.
                View.VISIBLE
            } else View.GONE

        /**
         * Only 1 and 2 have a meaning here; any other value, or a missing mode, gives NONE.
         */
        @JvmStatic
        fun getBatteryModeStatus(batteryMode: BatteryMode?): Constants.BatteryModeStatus = when (batteryMode?.batteryGridMode) {
            1 -> Constants.BatteryModeStatus.EXPORT_ONLY
            2 -> Constants.BatteryModeStatus.IMPORT_ONLY
            else -> Constants.BatteryModeStatus.NONE
        }

        @JvmStatic
        fun getEnchargeOversubscriptionStatus(
            context: Context?,
            system: EnSystem?,
            pcsSetting: PcsSettingData?,
        ): Constants.EnchargeOverSubscriptionStatus {
            // Without oversubscription data, the status asks for a compatibility check.
            val setting = pcsSetting?.enchargeOversubscription ?: return Constants.EnchargeOverSubscriptionStatus.CHECK_FOR_COMPATIBILITY
            // The order decides the result: enabled wins over a compatible type, which wins over a
            // known breaker size.
            return when {
                setting.enabled == true -> Constants.EnchargeOverSubscriptionStatus.ENABLED
                setting.type.equals("compatible", true) -> Constants.EnchargeOverSubscriptionStatus.COMPATIBLE_NO_UPGRADE_NEEDED
                setting.enchargeBreakerSize != null -> Constants.EnchargeOverSubscriptionStatus.DISABLED
                else -> Constants.EnchargeOverSubscriptionStatus.CHECK_FOR_COMPATIBILITY
            }
        }

        @JvmStatic
        fun getMainPanelCompatibleStatus(context: Context?, system: EnSystem?, pcsSetting: PcsSettingData?): String? {
            context ?: return null
            // Only an explicit true shows enabled; null data shows disabled.
            return context.getString(if (pcsSetting?.mainPanelCompatibility?.enabled == true) R.string.enabled else R.string.disabled)
        }

        /** Whether every IQ Battery communicates, and how many are ready. */
        @JvmStatic
        fun checkComStatusEncharge(firmwareInfo: EnsembleUpdateStateData?, status: EnsembleStatusResponse?): Pair<Boolean, Int> {
            // Keeps only the inventory entries whose device type is DeviceType.ENCHARGE.
            val encharges = status?.inventory?.serialNums?.values?.filter { it.deviceType == DeviceType.ENCHARGE.id }.orEmpty()
            val ready = encharges.count { it.stateStr in Constants.EnchargeHealthCheckStates.permissibleStates }
            // The result is true only when there is at least one such device and all of them are
            // in a permissible state. For example, 3 of 4 ready gives (false, 3), and none at all
            // gives (false, 0).
            return Pair(encharges.isNotEmpty() && ready == encharges.size, ready)
        }

        /** How many ready IQ Batteries are on phase L1. */
        @JvmStatic
        fun checkComStatusL1Encharge(
            firmwareInfo: EnsembleUpdateStateData?,
            status: EnsembleStatusResponse?,
            encharges: List<EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus>,
        ): Int = encharges.count { encharge ->
            encharge.phase == 1 && status?.inventory?.serialNums?.get(encharge.serialNum)?.stateStr in Constants.EnchargeHealthCheckStates.permissibleStates
        }

        /** The IQ Batteries that fail the health check of the mode given. */
        @JvmStatic
        fun getFaultyEnchargeSerialNumbers(encharges: List<EnchargePowerStatus>?, mode: String?): List<String?> =
            encharges.orEmpty().filter { !it.powerState.equals(mode, ignoreCase = true) }.map { it.serialNum }

        // ---- grid profiles ----------------------------------------------------------------------

        private fun zalleRioFrom(json: String?): GridProfilesResponse.ZalleRio? = try {
            // The preferences hold a profile as JSON, and null or unreadable JSON gives null
            // instead of throwing.
            json?.let { Gson().fromJson(it, GridProfilesResponse.ZalleRio::class.java) }
        } catch (e: Exception) {
            null
        }

        /** The grid profile chosen for storage sites: the user's, else (when asked) the default. */
        @JvmStatic
        @JvmOverloads
        fun getEnsembleUserZalleRio(context: Context?, includeDefault: Boolean = true): GridProfilesResponse.ZalleRio? {
            val preferences = PreferencesManager.getInstance(context) ?: return null
            // includeDefault reads the ensembleZalleRio preference; otherwise the raw
            // ENSEMBLE_USER_GRID_PROFILE value is read.
            return zalleRioFrom(if (includeDefault) preferences.ensembleZalleRio else preferences.retrieveValue("ENSEMBLE_USER_GRID_PROFILE"))
        }

        @JvmStatic
        fun getNonEnsembleUserZalleRio(context: Context?): GridProfilesResponse.ZalleRio? =
            zalleRioFrom(PreferencesManager.getInstance(context)?.nonEnsembleZalleRio)

        /**
         * Reads the nonEnsembleUserZalleRio preference, while getNonEnsembleUserZalleRio above
         * reads nonEnsembleZalleRio.
         */
        @JvmStatic
        fun getNonEnsembleUserDefaultZalleRio(context: Context?): GridProfilesResponse.ZalleRio? =
            zalleRioFrom(PreferencesManager.getInstance(context)?.nonEnsembleUserZalleRio)

        @JvmStatic
        fun getNonEnsembleFirebaseDefaultZalleRio(context: Context?): GridProfilesResponse.ZalleRio? =
            zalleRioFrom(PreferencesManager.getInstance(context)?.nonEnsembleFirebaseZalleRio)

        // ---- support --------------------------------------------------------------------------

        /** The videos of the video library in the app config. */
        @JvmStatic
        fun getVideoLibraryList(context: Context?): List<VideoData> =
            ITKAppConfig.createInstance(context)?.videoLibrary?.videosList.orEmpty().map { VideoData(it.title, it.id) }

        /** The tech brief of the gateway replacement, from the app config. */
        @JvmStatic
        fun getReplacementTechBriefUrl(context: Context?): String? =
            ITKAppConfig.createInstance(context)?.let { config ->
                config.getDataBasedOnCountry(ReplacementTechBriefUrl(config.documentGuide))?.url
            }
    }
}
