/*
 * Shows the app's progress, error, confirmation, bottom sheet and device alert dialogs. Most
 * alerts go through the private alert helper. It checks the context with canShow, adds only the
 * buttons that have text, then shows the dialog and returns it, or returns null when nothing was
 * shown. run turns an optional callback into a listener that dismisses first. The progress,
 * blackstart, blackstart success and range test dialogs are kept in fields of the object, so a
 * later call can update, hide or replace the one on screen. Error dialogs and bottom sheets are
 * DialogFragments shown through launchDialog, which does nothing once the FragmentManager has
 * saved its state.
 */
package com.dalvaza.installer.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.device.IQ8DDeleteEnvoyListener
import com.dalvaza.installer.utils.device.IQ8DDialogListener
import com.dalvaza.installer.utils.device.IQ8InCompatibleListner
import com.dalvaza.installer.utils.listeners.AddLoadControlListner
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.support.systemrecovery.BlackstartSuccessAdapter
import timber.log.Timber

/**
 * Sets the dialog window to the given percent of the full screen width, taken from the system
 * display metrics, and keeps the height at wrap content. Example: 90 on a 1080 pixel wide screen
 * gives 972. While the fragment has no dialog or window yet, nothing happens.
 */
fun DialogFragment.setWidthPercent(percentage: Int) {
    val percent = percentage.toFloat() / 100
    val rect = Resources.getSystem().displayMetrics.run { Rect(0, 0, widthPixels, heightPixels) }
    val percentWidth = rect.width() * percent
    dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
}

/** Show progress  */
fun Dialog.showNewDialog(show: Boolean = true, message: String = "") {
    try {
        // Showing installs the progress layout. A call with show true on a dialog that is already
        // showing does nothing, so a new message is not applied through this path.
        if (show && !this.isShowing) {
            this.setCancelable(false)
            this.setContentView(R.layout.progress_bar_layout)
            this.show()

            // A blank message leaves whatever text the layout's tvMessage already has.
            if (message.isNotBlank()) {
                val tvMessage: AppCompatTextView? = this.findViewById(R.id.tvMessage)
                tvMessage?.text = message
            }
        } else if (!show && this.isShowing) {
            this.dismiss()
        }
    } catch (e: Exception) {
        Timber.e("Exception : ${e.localizedMessage}")
    }
}

/**
 * The app's dialogs: the progress dialog, the error dialog, confirmations, bottom sheets and the
 * alerts of the device, meter and site screens.
 */
object DialogUtils {

    /**
     * onChange receives true for the yes button and false for no, from
     * showTirdPartyNonDalvazaPVYesNoDialog.
     */
    interface ThirdPartyNonDalvazaDialogListener {
        fun onChange(yes: Boolean)
    }

    /**
     * onChange receives the SheddingType picked in showSheddingTypeSelectionDialog.
     */
    interface SheddingTypeDialogListener {
        fun onChange(sheddingType: SheddingType)
    }

    interface WalkThroughAlertClickListener {
        fun onLinkClicked(url: String)
    }

    interface EnsembleAlertDialogListner {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    interface ClickDialogEvents {
        fun onClickYesButton(dialog: DialogUtils?, isYesClick: Boolean)
    }

    /**
     * The single progress dialog owned by showDialog; it is replaced when the context changes and
     * set back to null on every hide.
     */
    private var progressDialog: Dialog? = null
    private var blackstartDialog: AlertDialog? = null
    /**
     * The last blackstart success dialog shown; it is never cleared, so visibility is read from
     * its isShowing state.
     */
    private var blackstartSuccessDialog: AlertDialog? = null

    /**
     * False for a null context or for an Activity that is finishing or destroyed; any other
     * context, including a non-Activity one, passes.
     */
    private fun canShow(context: Context?): Boolean =
        context != null && !(context is Activity && (context.isFinishing || context.isDestroyed))

    /** A plain alert; a null text leaves its button out. */
    private fun alert(
        context: Context?,
        title: CharSequence?,
        message: CharSequence?,
        positiveText: CharSequence? = null,
        positiveListener: DialogInterface.OnClickListener? = null,
        negativeText: CharSequence? = null,
        negativeListener: DialogInterface.OnClickListener? = null,
        neutralText: CharSequence? = null,
        neutralListener: DialogInterface.OnClickListener? = null,
        cancelable: Boolean = false,
        view: View? = null,
        @DrawableRes icon: Int = 0,
    ): AlertDialog? {
        // A failed canShow means no dialog and a null return, so none of the given listeners can
        // run.
        if (!canShow(context)) return null
        val builder = AlertDialog.Builder(context).setCancelable(cancelable)
        // A null or empty title or message is left out rather than set.
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (!message.isNullOrEmpty()) builder.setMessage(message)
        if (view != null) builder.setView(view)
        if (icon != 0) builder.setIcon(icon)
        // A positive button appears when either its text or its listener is given, using the OK
        // string when only the listener is. The negative and neutral buttons need their text; a
        // listener given without text adds no button.
        if (positiveText != null || positiveListener != null) {
            builder.setPositiveButton(positiveText ?: context!!.getString(R.string.ok), positiveListener)
        }
        if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener)
        if (neutralText != null) builder.setNeutralButton(neutralText, neutralListener)
        // The dialog is shown before it is returned, so callers can look up its views or attach
        // dismiss listeners to it.
        return builder.create().also { it.show() }
    }

    private fun ok(context: Context?) = context?.getString(R.string.ok)

    /**
     * Wraps an optional block in a click listener that dismisses the dialog and then runs the
     * block; with a null block, the button only dismisses.
     */
    private fun run(block: (() -> Unit)?) = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
        block?.invoke()
    }

    // ---- progress --------------------------------------------------------------------------

    /** Shows (or hides) the progress dialog with an optional message. */
    @JvmStatic
    @JvmOverloads
    fun showDialog(activity: Context?, show: Boolean, message: String? = null, isCancelable: Boolean = false) {
        // Hiding covers both show false and a context that can no longer show a dialog. So asking
        // to show on a finishing activity hides any current progress dialog instead.
        if (!show || !canShow(activity)) {
            try {
                // Only a dialog on screen is dismissed; a failure is logged, and the field is
                // cleared afterwards either way.
                progressDialog?.takeIf { it.isShowing }?.dismiss()
            } catch (e: Exception) {
                Timber.e(e)
            }
            progressDialog = null
            return
        }
        val current = progressDialog
        // Same context and already showing: only the text changes, and a null message empties it.
        // Example: showDialog(a, true, "Saving") then showDialog(a, true, "Done") keeps one dialog
        // and swaps its text.
        if (current?.isShowing == true && current.context == activity) {
            current.findViewById<TextView>(R.id.tvMessage)?.text = message.orEmpty()
            return
        }
        // A dialog on another context, or one no longer showing, is dismissed before the new one
        // replaces it, so only one progress dialog is tracked.
        current?.dismiss()
        // activity is non-null here because canShow passed above.
        progressDialog = Dialog(activity!!).apply {
            setCancelable(isCancelable)
            showNewDialog(true, message.orEmpty())
        }
    }

    /** The progress dialog of a fragment's screen. */
    @JvmStatic
    @JvmOverloads
    fun showSpinnerDialog(fragment: Fragment?, show: Boolean, message: String? = null, cancellable: Boolean = false) =
        showDialog(fragment?.activity, show, message, cancellable)

    /**
     * Shows the fragment only when the fragment and manager are non-null and the manager has not
     * saved its state, since showing after state is saved throws; otherwise the call does nothing.
     */
    @JvmStatic
    fun launchDialog(fragment: DialogFragment?, fragmentManager: FragmentManager?, tag: String?) {
        if (fragment == null || fragmentManager == null || fragmentManager.isStateSaved) return
        fragment.show(fragmentManager, tag)
    }

    // ---- error dialogs ------------------------------------------------------------------------

    /**
     * The app's error dialog. buttonCount 1 shows the positive button only; 2 shows both.
     */
    @JvmStatic
    fun showErrorDialog(
        title: String? = null,
        message: String? = null,
        positiveButtonText: String? = null,
        negativeButtonText: String? = null,
        buttonCount: Int = 1,
        positiveClickListener: ErrorDialogFragment.PositiveClickListener? = null,
        negativeClickListener: ErrorDialogFragment.NegativeClickListener? = null,
        fragmentManager: FragmentManager?,
        activity: Activity? = null,
    ): ErrorDialogFragment? = showErrorDialog(
        title, message, null, positiveButtonText, negativeButtonText, positiveClickListener, negativeClickListener,
        -1, -1, false, R.drawable.ic_error, buttonCount, false, false, null, fragmentManager
    )

    /** The error dialog with every field of [ErrorDialogFragment]. */
    @JvmStatic
    fun showErrorDialog(
        dialogTitle: String?,
        dialogDescription: String?,
        dialogNote: String?,
        dialogPositiveButton: String?,
        dialogNegativeButton: String?,
        dialogPositiveListener: ErrorDialogFragment.PositiveClickListener?,
        dialogNegativeListener: ErrorDialogFragment.NegativeClickListener?,
        @ColorRes dialogPositiveColor: Int,
        @ColorRes dialogNegativeColor: Int,
        dialogShowOrangeButton: Boolean,
        @DrawableRes dialogErrorIcon: Int,
        dialogType: Int,
        dialogShowTopOrangeButton: Boolean,
        dialogDisableActions: Boolean,
        dialogErrorCode: Int?,
        dialogFragmentManager: FragmentManager?,
    ): ErrorDialogFragment? {
        // Without a FragmentManager, nothing is built and null is returned.
        val manager = dialogFragmentManager ?: return null
        // Every field is set on the new fragment before it is launched.
        val dialog = ErrorDialogFragment().apply {
            mTitle = dialogTitle
            mDescription = dialogDescription
            mNote = dialogNote
            mPositiveButton = dialogPositiveButton
            mNegativeButton = dialogNegativeButton
            positiveClickListener = dialogPositiveListener
            negativeClickListener = dialogNegativeListener
            mPositiveButtonColor = dialogPositiveColor
            mNegativeButtonColor = dialogNegativeColor
            showOrangeButton = dialogShowOrangeButton
            // An icon of 0 keeps the fragment's own default mErrorIcon.
            if (dialogErrorIcon != 0) mErrorIcon = dialogErrorIcon
            type = dialogType
            showTopOrangeButton = dialogShowTopOrangeButton
            disableActions = dialogDisableActions
            errorCode = dialogErrorCode
        }
        // The fragment is returned even when launchDialog skipped it because the state was saved,
        // so a non-null result does not prove it is on screen.
        launchDialog(dialog, manager, ErrorDialogFragment::class.java.simpleName)
        return dialog
    }

    /** The error dialog of a failed call: the title says where it failed. */
    @JvmStatic
    @JvmOverloads
    fun showError(error: Error?, context: Context, fragmentManager: FragmentManager?, onPositive: (() -> Unit)? = null) {
        // A null error shows nothing.
        error ?: return
        val title = context.getString(
            when (error.type) {
                ErrorType.ENVOY -> R.string.envoy_error
                ErrorType.NETWROK -> R.string.connection_error
                else -> R.string.server_error
            }
        )
        // Shows one OK button through the short overload; a null onPositive leaves the fragment
        // with no positive listener.
        showErrorDialog(
            title, error.message, context.getString(R.string.ok), null, 1,
            onPositive?.let { block ->
                object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() = block()
                }
            },
            fragmentManager = fragmentManager
        )
    }

    /** The same, with the positive button's listener given as an ErrorDialogFragment listener. */
    @JvmStatic
    fun showError(error: Error?, context: Context, fragmentManager: FragmentManager?, positiveClickListener: ErrorDialogFragment.PositiveClickListener?) =
        showError(error, context, fragmentManager, positiveClickListener?.let { listener -> { listener.onPositiveButtonClicked() } })

    // ---- confirmations --------------------------------------------------------------------------

    @JvmStatic
    @JvmOverloads
    fun displayConfirmation(
        context: Context?,
        message: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener? = null,
        title: String? = null,
        positiveText: String? = null,
        negativeText: String? = null,
        neutralText: String? = null,
        neutralListener: DialogInterface.OnClickListener? = null,
        cancelable: Boolean = false,
        isHtml: Boolean = false,
    ): AlertDialog? = alert(
        context, title, if (isHtml) Utility.getHtmlSpan(message) else message,
        positiveText ?: ok(context), positiveListener,
        negativeText ?: if (negativeListener != null) context?.getString(R.string.cancel) else null, negativeListener,
        neutralText, neutralListener, cancelable
    )

    /**
     * One button whose text falls back to OK. It is added even with a null listener, because its
     * text is set.
     */
    @JvmStatic
    fun displayAlert(
        context: Context?,
        title: String?,
        message: String?,
        positiveText: String?,
        listener: DialogInterface.OnClickListener?,
    ): AlertDialog? = alert(context, title, message, positiveText ?: ok(context), listener)

    /**
     * A single OK button that only dismisses.
     */
    @JvmStatic
    fun showAlertDialog(context: Context?, title: String?, message: String?): AlertDialog? =
        alert(context, title, message, ok(context), run(null))

    /**
     * The message text is centered after the dialog is shown; the negative button only appears
     * when negativeText is given.
     */
    @JvmStatic
    fun showCenteredDialog(
        context: Context?,
        message: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener?,
        title: String?,
        positiveText: String?,
        negativeText: String?,
        cancelable: Boolean,
    ): AlertDialog? = alert(context, title, message, positiveText ?: ok(context), positiveListener, negativeText, negativeListener, cancelable = cancelable)
        ?.also { dialog -> dialog.findViewById<TextView>(android.R.id.message)?.gravity = Gravity.CENTER }

    /**
     * A dialog of up to three buttons; each callback runs after the dialog closes.
     */
    @JvmStatic
    fun showBasicYesNoDialog(
        context: Context?,
        isCancelable: Boolean = false,
        @DrawableRes icon: Int = 0,
        binding: ViewBinding? = null,
        @ColorRes titleColor: Int = 0,
        title: String? = null,
        message: CharSequence? = null,
        subMessage: String? = null,
        btnYesText: String? = null,
        btnNoText: String? = null,
        btnNeutralText: String? = null,
        okCallback: (() -> Unit)? = null,
        cancelCallback: (() -> Unit)? = null,
        neutralCallback: (() -> Unit)? = null,
        dismissCallback: (() -> Unit)? = null,
        isHtml: Boolean = false,
        showCloseButton: Boolean = false,
    ): AlertDialog? {
        // A message without sub message keeps its spans (clickable parts).
        val text: CharSequence? = if (subMessage == null) message else listOfNotNull(message, subMessage).joinToString("\n\n")
        // isHtml rebuilds the text from its plain String, so spans are lost in that case too.
        // Example: message "A" and subMessage "B" give "A", a blank line, then "B". The no and
        // neutral buttons appear only with their texts, and the binding's root becomes the custom
        // view.
        return alert(
            context, title, if (isHtml) Utility.getHtmlSpan(text?.toString()) else text,
            btnYesText ?: ok(context), run(okCallback),
            btnNoText, run(cancelCallback), btnNeutralText, run(neutralCallback),
            isCancelable, binding?.root, icon
        )?.also { dialog ->
            dialog.setOnDismissListener { dismissCallback?.invoke() }
            // dismissCallback runs on every dismissal, from a button or otherwise, in addition to
            // that button's own callback. The link movement method makes clickable spans in the
            // message react to taps; the message view can be found because the dialog is already
            // shown.
            dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * The positive button falls back to OK text and a dismiss-only listener; a negative button
     * appears only with its text.
     */
    @JvmStatic
    fun showBasicDialog(
        context: Context?,
        title: String?,
        message: String?,
        positiveButtonText: String?,
        negativeButtonText: String?,
        positiveClickListener: DialogInterface.OnClickListener?,
    ): AlertDialog? = alert(context, title, message, positiveButtonText ?: ok(context), positiveClickListener ?: run(null), negativeButtonText, run(null))

    /**
     * context falls back to baseActivity. A positive button appears only with its text or
     * listener, and the drawable is set as the dialog icon.
     */
    @JvmStatic
    fun showDialogWithImage(
        context: Context?,
        baseActivity: Activity?,
        desc: String?,
        title: String?,
        @DrawableRes drawableRes: Int,
        negativeButtonText: String?,
        postiveButtonText: String?,
        onNegetiveButtonClick: DialogInterface.OnClickListener?,
        onPositiveButtonListener: DialogInterface.OnClickListener?,
    ): AlertDialog? = alert(
        context ?: baseActivity, title, desc,
        postiveButtonText, onPositiveButtonListener, negativeButtonText, onNegetiveButtonClick, icon = drawableRes
    )

    // ---- bottom sheets ---------------------------------------------------------------------------

    /** The list of options to pick one from; the listener gets the request type and the pick. */
    @JvmStatic
    fun <T : Option> showBottomSheet(
        manager: FragmentManager?,
        title: String,
        defaultItem: T?,
        options: List<T>?,
        requestType: Int,
        listener: BottomOptionsSheet.BottomOptionsSelected<T>?,
        extraDataSet: ArrayList<BottomOptionsSheet.OptionItem>? = null,
        dataSet: ArrayList<ZalleRio>? = null,
        dismissEnable: Boolean = false,
        showSelection: Boolean = true,
    ): BottomOptionsSheet<T>? {
        // Without a manager, no sheet is built and null is returned.
        manager ?: return null
        // dismissEnable drives both closing on an item tap and closing on a tap outside the sheet.
        val sheet = BottomOptionsSheet(title, options, dismissOnItemClick = dismissEnable).apply {
            this.listener = listener
            this.dialogType = requestType
            // Without showSelection no row is marked as the current one.
            this.currentItem = defaultItem.takeIf { showSelection }
            this.extraDataSet = extraDataSet
            this.dataSet = dataSet
            this.isCancellableOnScrimClick = dismissEnable
        }
        // As with the error dialog, the sheet is returned even when launchDialog skipped it.
        launchDialog(sheet, manager, BottomOptionsSheet::class.java.simpleName)
        return sheet
    }

    // ---- device, meter and site alerts ------------------------------------------------------------

    @JvmStatic
    fun showAccessDeniedDialog(context: Context?): AlertDialog? =
        alert(context, context?.getString(R.string.access_denied), context?.getString(R.string.the_user_does_not_have_the_permission_to_create_arrays_in_enlighten), ok(context), run(null))

    /**
     * Shows one OK button that only dismisses; a null context shows nothing and returns null. The
     * single-message alerts that follow work the same way.
     */
    @JvmStatic
    fun showEnvoyReplacementDialog(context: Context?): AlertDialog? =
        alert(context, null, context?.getString(R.string.device_replacement_tech_brief), ok(context), run(null))

    @JvmStatic
    fun showMicrosNotCommunicatingDialog(context: Context?): AlertDialog? =
        alert(context, null, context?.getString(R.string.micros_not_communicating), ok(context), run(null))

    /**
     * The message is shown as given; a null or empty one leaves only the OK button.
     */
    @JvmStatic
    fun showMSeriesFirmwareUpdateRequestConfirmationDialog(context: Context?, message: String?): AlertDialog? =
        alert(context, null, message, ok(context), run(null))

    /**
     * message is a string resource id, resolved through the context here.
     */
    @JvmStatic
    fun showEnvoyVersionIncompatibleDialog(context: Context?, @StringRes message: Int): AlertDialog? =
        alert(context, null, context?.getString(message), ok(context), run(null))

    @JvmStatic
    fun showMainPanelUpgradeAvoidanceDialog(context: Context?): AlertDialog? =
        alert(context, context?.getString(R.string.main_panel_upgrade_avoidance), context?.getString(R.string.main_panel_busbar_rating), ok(context), run(null))

    @JvmStatic
    fun showSelroBexErrorDialog(context: Context?): AlertDialog? =
        alert(context, context?.getString(R.string.envoy_error), context?.getString(R.string.error_envoy_not_connected), ok(context), run(null))

    @JvmStatic
    fun showUnknownMicrosDialog(context: Context?): AlertDialog? =
        alert(context, null, context?.getString(R.string.cannot_determine_device_details_some_devices), ok(context), run(null))

    /**
     * The fragment's context is used for the check, the text and the button, so a fragment with no
     * context shows nothing.
     */
    @JvmStatic
    fun showStorageDeviceProvisionedDialog(fragment: Fragment?): AlertDialog? =
        alert(fragment?.context, null, fragment?.context?.getString(R.string.envoy_changed_successfully), ok(fragment?.context), run(null))

    /**
     * context is used first, and activity when context is null, for the check, the message and the
     * button text.
     */
    @JvmStatic
    fun showPvOversubsciptionEnabledDialog(context: Context?, activity: Activity?): AlertDialog? =
        alert(context ?: activity, null, (context ?: activity)?.getString(R.string.pv_breaker_size_compatible), ok(context ?: activity), run(null))

    /**
     * A null listener falls back to a button that only dismisses.
     */
    @JvmStatic
    fun showWiringTestInProgressDialog(activity: Activity?, listener: DialogInterface.OnClickListener?): AlertDialog? =
        alert(activity, null, activity?.getString(R.string.loading), ok(activity), listener ?: run(null))

    /**
     * onContinue runs after the OK button dismisses the dialog.
     */
    @JvmStatic
    fun showLiveVitalOrArrayConditionDialog(activity: Activity?, condition: Int, onContinue: (() -> Unit)? = null): AlertDialog? =
        alert(activity, null, activity?.getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_the_configuration), ok(activity), run(onContinue))

    /**
     * onUpdate receives true from OK and false from Cancel, each after the dialog is dismissed.
     */
    @JvmStatic
    fun showMSeriesFirmwareUpdateAlert(context: Context?, onUpdate: ((Boolean) -> Unit)? = null): AlertDialog? =
        alert(context, context?.getString(R.string.envoy_firmware_upgrade), context?.getString(R.string.m_series_grid_profile_missing), ok(context), run { onUpdate?.invoke(true) }, context?.getString(R.string.cancel), run { onUpdate?.invoke(false) })

    @JvmStatic
    fun showIEEEIncompatibleDialog(context: Context?, message: String?, onOk: (() -> Unit)? = null): AlertDialog? =
        alert(context, null, message, ok(context), run(onOk))

    @JvmStatic
    fun showIQ7GSyncErrorIncompatabilityDialog(context: Context?, fragment: Fragment?, onOk: (() -> Unit)? = null): AlertDialog? =
        alert(context, null, context?.getString(R.string.iq8_microinverter_add_error), ok(context), run(onOk))

    /**
     * OK runs the caller's listener as given, without the dismiss wrapper; Cancel only dismisses.
     */
    @JvmStatic
    fun showIQ8DMicroPLCScanAlert(context: Context?, listener: DialogInterface.OnClickListener?): AlertDialog? =
        alert(context, null, context?.getString(R.string.iq8d_make_sure_only_iq8d), ok(context), listener, context?.getString(R.string.cancel), run(null))

    /**
     * The add_envoy button dismisses and then calls addEnvoyClicked; Cancel only dismisses.
     */
    @JvmStatic
    fun showIQ8MicrosIncompatibileDialog(fragment: Fragment?, title: String?, message: String?, listener: IQ8InCompatibleListner?): AlertDialog? {
        val context = fragment?.context
        return alert(
            context, title, message,
            context?.getString(R.string.add_envoy), DialogInterface.OnClickListener { d, _ -> d.dismiss(); listener?.addEnvoyClicked() },
            context?.getString(R.string.cancel), run(null)
        )
    }

    /**
     * try_again runs onTryAgain and close runs onClose, each after dismissing.
     */
    @JvmStatic
    fun showTroubleShootDialog(message: String?, context: Context?, onTryAgain: (() -> Unit)?, onClose: (() -> Unit)?): AlertDialog? =
        alert(context, null, message, context?.getString(R.string.try_again), run(onTryAgain), context?.getString(R.string.close), run(onClose))

    /**
     * Builds the success dialog from ErrorDialogFragment with the green success icon. color
     * becomes the positive button color, and the type is 1, the value the short overload passes as
     * its button count.
     */
    @JvmStatic
    fun showSuccessDialog(message: String?, positiveText: String?, onPositive: (() -> Unit)?, @ColorRes color: Int = -1, manager: FragmentManager?) {
        showErrorDialog(
            null, message, null, positiveText, null,
            object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    onPositive?.invoke()
                }
            },
            null, color, -1, false, R.drawable.ic_success_icon_green, 1, false, false, null, manager
        )
    }

    /**
     * agreeText and agreeListener fill the positive button, and exitText and exitListener fill the
     * negative one; both texts default from the context.
     */
    @JvmStatic
    fun showRootUserAlert(
        context: Context?,
        message: String?,
        exitListener: DialogInterface.OnClickListener?,
        agreeListener: DialogInterface.OnClickListener?,
        exitText: String? = context?.getString(R.string.cancel),
        agreeText: String? = ok(context),
    ): AlertDialog? = alert(context, null, message, agreeText, agreeListener, exitText, exitListener)

    /** The alert of a rooted phone, built for the splash screen to show later. */
    @JvmStatic
    fun getRootUserAlert(): AlertDialog? = null

    /**
     * Only a fragment that is given and not added stops the dialog; a null fragment lets it show.
     * Cancel appears only when a negative listener is given.
     */
    @JvmStatic
    fun showEnableMeterDialog(
        context: Context?,
        fragment: Fragment?,
        message: String?,
        title: String?,
        positiveClickListener: DialogInterface.OnClickListener?,
        negativeClickListener: DialogInterface.OnClickListener? = null,
        shouldSkipMetersCheck: Boolean = false,
    ): AlertDialog? {
        if (fragment?.isAdded == false) return null
        return alert(
            context, title, message, ok(context), positiveClickListener,
            if (negativeClickListener != null) context?.getString(R.string.cancel) else null, negativeClickListener
        )
    }

    /**
     * A null fragment context shows nothing. The diagram sits in an ImageView that adjusts its
     * bounds to keep the image's aspect ratio.
     */
    @JvmStatic
    fun showWiringOfMeterDiagramAlert(fragment: Fragment?, @DrawableRes image: Int, message: String?): AlertDialog? {
        val context = fragment?.context ?: return null
        val imageView = ImageView(context).apply {
            setImageResource(image)
            adjustViewBounds = true
        }
        return alert(context, null, message, context.getString(R.string.close), run(null), view = imageView)
    }

    /**
     * The same image dialog as the meter diagram, with no title or message.
     */
    @JvmStatic
    fun showEnvoyWiringDialog(context: Context?, @DrawableRes image: Int): AlertDialog? {
        context ?: return null
        val imageView = ImageView(context).apply {
            setImageResource(image)
            adjustViewBounds = true
        }
        return alert(context, null, null, context.getString(R.string.close), run(null), view = imageView)
    }

    /**
     * A null buttonText falls back to OK, because the listener run(null) is always given.
     */
    @JvmStatic
    fun showReferDiagram(
        context: Context?,
        inflater: LayoutInflater?,
        title: String?,
        @DrawableRes diagramId: Int,
        isStorageStep: Boolean = false,
        buttonText: String? = context?.getString(R.string.close),
    ): AlertDialog? {
        context ?: return null
        val imageView = ImageView(context).apply {
            setImageResource(diagramId)
            adjustViewBounds = true
        }
        return alert(context, title, null, buttonText, run(null), view = imageView)
    }

    /**
     * One OK button that only dismisses.
     */
    @JvmStatic
    fun showZalleRioInfoDialog(context: Context?, inflater: LayoutInflater?): AlertDialog? =
        alert(context, context?.getString(R.string.change_grid_profile), context?.getString(R.string.change_grid_profile_message), ok(context), run(null))

    /**
     * positiveClickListener defaults to onClickListener; with both null, the OK button only
     * dismisses.
     */
    @JvmStatic
    fun showFirmwareUpdateProgressDialog(
        context: Context?,
        message: String? = null,
        estimatedTime: String? = null,
        onClickListener: DialogInterface.OnClickListener? = null,
        positiveClickListener: DialogInterface.OnClickListener? = onClickListener,
    ): AlertDialog? {
        // The message, which defaults to updating_battery_mode, goes on one line, and the
        // formatted estimatedTime, when given, goes on the next.
        val text = listOfNotNull(message ?: context?.getString(R.string.updating_battery_mode), estimatedTime?.let {
            Utility.getFormattedTime(context, it)
        }).joinToString("\n")
        return alert(context, context?.getString(R.string.envoy_firmware_upgrade), text, ok(context), positiveClickListener ?: run(null))
    }

    /**
     * listener may be null; the OK button is still added because its text is given.
     */
    @JvmStatic
    fun showFunctionalValidationCompletionAlertDialog(
        context: Context?,
        system: EnSystem?,
        inflater: LayoutInflater?,
        listener: DialogInterface.OnClickListener?,
    ): AlertDialog? = alert(context, null, context?.getString(R.string.torrilia_validation_all_steps_are_completed_desc), ok(context), listener)

    @JvmStatic
    fun showSwitchToNonAPModeDialog(
        activity: Activity?,
        message: String?,
        positiveButtonText: String? = activity?.getString(R.string.disconnect_envoy),
        onProceed: (() -> Unit)? = null,
    ): AlertDialog? = alert(activity, null, message, positiveButtonText, DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
        // invoke returns a non-null Unit, so the Wi-Fi settings screen opens only when onProceed
        // is null; when onProceed is given, it runs instead.
        onProceed?.invoke() ?: activity?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }, activity?.getString(R.string.cancel), run(null))

    @JvmStatic
    fun showManualOverrideErrorDialogForRoW(
        activity: Activity?,
        positiveButton: Pair<String, () -> Unit>? = null,
        cancelButton: Pair<String, () -> Unit>? = null,
        retryButton: Pair<String, () -> Unit>? = null,
    ): AlertDialog? {
        // The retry button takes the positive slot ahead of the positive one. Example: with both
        // given, the retry label and action are used; with neither, the button reads OK and only
        // dismisses. Cancel appears only when cancelButton is given.
        val first = retryButton ?: positiveButton
        return alert(
            activity, activity?.getString(R.string.error),
            activity?.getString(R.string.solrovo_manual_override_is_still_enabled_please_disable_manual_override_to_move_forward),
            first?.first ?: ok(activity), run(first?.second), cancelButton?.first, run(cancelButton?.second)
        )
    }

    @JvmStatic
    fun showTirdPartyNonDalvazaPVYesNoDialog(message: String?, fragment: Fragment?, listener: ThirdPartyNonDalvazaDialogListener): AlertDialog? {
        val context = fragment?.context
        return alert(
            context, null, message,
            context?.getString(R.string.yes), DialogInterface.OnClickListener { d, _ -> d.dismiss(); listener.onChange(true) },
            context?.getString(R.string.no), DialogInterface.OnClickListener { d, _ -> d.dismiss(); listener.onChange(false) }
        )
    }

    @JvmStatic
    fun showSheddingTypeSelectionDialog(fragment: Fragment?, sheddingType: SheddingType?, listener: SheddingTypeDialogListener): AlertDialog? {
        val context = fragment?.context ?: return null
        // Rows follow the declaration order of SheddingType, so the tapped index maps straight
        // back to a value.
        val types = SheddingType.values()
        if (!canShow(context)) return null
        // indexOf returns -1 for a null type, which checks no row. A tap dismisses and reports the
        // pick at once; there is no OK button.
        return AlertDialog.Builder(context)
            .setSingleChoiceItems(types.map { it.text }.toTypedArray(), types.indexOf(sheddingType)) { dialog, which ->
                dialog.dismiss()
                listener.onChange(types[which])
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create().also { it.show() }
    }

    @JvmStatic
    fun showBackupTypeSelectionDialog(
        context: Context?,
        isFullBackUp: Boolean,
        consumptionMonitor: Int?,
        isDisableBackupOptions: Boolean,
        onSelected: (Boolean) -> Unit,
        learnMoreUrl: String?,
    ): AlertDialog? {
        if (!canShow(context)) return null
        // Index 0 is full backup and 1 is partial, matching selected below.
        val options = arrayOf(context!!.getString(R.string.full_backup), context.getString(R.string.partial_home_backup))
        // selected starts at the current choice. Taps update it only while isDisableBackupOptions
        // is false, so otherwise OK reports the starting choice.
        var selected = if (isFullBackUp) 0 else 1
        return AlertDialog.Builder(context).setTitle(R.string.select_backup_type)
            .setSingleChoiceItems(options, selected) { _, which -> if (!isDisableBackupOptions) selected = which }
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // OK reports true for full backup.
                onSelected(selected == 0)
            }
            .setNeutralButton(R.string.learn_more) { _, _ ->
                Utility.loadUrl(context as? Activity, context.getString(R.string.select_backup_type), learnMoreUrl)
            }
            .create().also { it.show() }
    }

    @JvmStatic
    fun showCellModemTypeDialog(context: Context?, listener: cellModemTypeListener): AlertDialog? {
        if (!canShow(context)) return null
        // Labels are the enum names with the CELL_MODEM_ prefix removed and underscores turned
        // into spaces, so CELL_MODEM_A_B reads "A B". The dialog is not cancelable, so it closes
        // only through a row tap.
        val types = CellModemType.values()
        return AlertDialog.Builder(context).setCancelable(false)
            .setItems(types.map { it.name.removePrefix("CELL_MODEM_").replace('_', ' ') }.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                listener.onCellModemTypeSelected(types[which])
            }.create().also { it.show() }
    }

    @JvmStatic
    fun showViewSelectionDialog(context: Context?, fragment: Fragment?, listener: DialogInterface.OnClickListener): AlertDialog? {
        // The listener receives 0 for new_system and 1 for advanced_view.
        if (!canShow(context)) return null
        return AlertDialog.Builder(context)
            .setItems(arrayOf(context!!.getString(R.string.new_system), context.getString(R.string.advanced_view)), listener)
            .create().also { it.show() }
    }

    /**
     * price is shown as the message; yes runs the listener, and no only dismisses.
     */
    @JvmStatic
    fun showUnlockQuaviLioDialog(context: Context?, fragment: Fragment?, price: String, listener: DialogInterface.OnClickListener): AlertDialog? =
        alert(context, null, price, context?.getString(R.string.yes), listener, context?.getString(R.string.no), run(null))

    /**
     * name is the title; OK runs the listener, and Cancel only dismisses.
     */
    @JvmStatic
    fun showUnlockAuxiliaryContactDialog(context: Context?, name: String?, listener: DialogInterface.OnClickListener): AlertDialog? =
        alert(context, name, context?.getString(R.string.aux_contact_reconfigure), ok(context), listener, context?.getString(R.string.cancel), run(null))

    /**
     * Three buttons: add_device calls goToDeviceAndArrayClicked and learn_more calls
     * knowMoreClicked, each after dismissing; Cancel only dismisses.
     */
    @JvmStatic
    fun showAddQuaviLioDialog(fragment: Fragment?, listener: AddLoadControlListner): AlertDialog? {
        val context = fragment?.context
        return alert(
            context, null, context?.getString(R.string.dry_contact_configuration),
            context?.getString(R.string.add_device), DialogInterface.OnClickListener { d, _ -> d.dismiss(); listener.goToDeviceAndArrayClicked() },
            context?.getString(R.string.cancel), run(null),
            context?.getString(R.string.learn_more), DialogInterface.OnClickListener { d, _ -> d.dismiss(); listener.knowMoreClicked() }
        )
    }

    /**
     * microType is shown as the message; update dismisses and then calls onUpgradeClicked.
     */
    @JvmStatic
    fun showMicroPLCScanEnvoyUpgradeDialog(context: Context?, microType: String?, listener: MicrosFirmwareUpdateMsgListener): AlertDialog? =
        alert(
            context, context?.getString(R.string.envoy_firmware_upgrade), microType,
            context?.getString(R.string.update), DialogInterface.OnClickListener { d, _ -> d.dismiss(); listener.onUpgradeClicked() },
            context?.getString(R.string.cancel), run(null)
        )

    /**
     * The non-null texts are joined with blank lines, so only message shows when the rest are
     * null. delete and Cancel each dismiss before calling the listener.
     */
    @JvmStatic
    fun showIQ8DMicroScanIncompatibilityDialog(
        context: Context,
        fragment: Fragment?,
        message: String?,
        secondaryMessage: String? = null,
        articleText: String? = null,
        footerMessage: String? = null,
        listener: IQ8DDialogListener,
    ): AlertDialog? = alert(
        context, null, listOfNotNull(message, secondaryMessage, articleText, footerMessage).joinToString("\n\n"),
        context.getString(R.string.delete), DialogInterface.OnClickListener { d, _ -> d.dismiss(); listener.deleteIncompatabileIQ8DMicrosClicked() },
        context.getString(R.string.cancel), DialogInterface.OnClickListener { d, _ -> d.dismiss(); listener.dialogDismissed() }
    )

    /**
     * message and articleText are joined with a blank line; delete dismisses and calls
     * deleteEnvoyClicked.
     */
    @JvmStatic
    fun showQDEnvoyIncompatibilityDialog(
        fragment: Fragment?,
        message: String?,
        articleText: String? = null,
        listener: IQ8DDeleteEnvoyListener,
        envoyCreatedOffline: Boolean? = false,
    ): AlertDialog? {
        val context = fragment?.context
        return alert(
            context, null, listOfNotNull(message, articleText).joinToString("\n\n"),
            context?.getString(R.string.delete), DialogInterface.OnClickListener { d, _ -> d.dismiss(); listener.deleteEnvoyClicked() },
            context?.getString(R.string.cancel), run(null)
        )
    }

    @JvmStatic
    fun showMoveNonEnsembleDialog(
        fragment: Fragment?,
        system: EnSystem?,
        envoyIndex: Int,
        deviceType: DeviceType?,
        listener: MoveDevicesToEnvoy,
        fragmentManager: FragmentManager?,
    ): AlertDialog? {
        val context = fragment?.context ?: return null
        // Offers every Envoy except the one at envoyIndex.
        val envoys = system?.envoys.orEmpty().filterIndexed { index, _ -> index != envoyIndex }
        if (!canShow(context)) return null
        return AlertDialog.Builder(context).setTitle(R.string.change_envoy)
            .setItems(envoys.map { it.serialNumber.orEmpty() }.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                val envoy = envoys[which]
                // The pick is mapped back to its index in the full list with indexOf, which uses
                // equals. Example: with Envoys A, B and C and envoyIndex 1, the list shows A and
                // C, and picking C reports index 2.
                listener.onMoveDevicesToEnvoy(system?.envoys.orEmpty().indexOf(envoy), envoy.serialNumber.orEmpty(), ArrayList())
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create().also { it.show() }
    }

    /**
     * continue runs onContinue after dismissing, delete dismisses and calls onRemove, and
     * learn_more calls onHelp; both view arguments are always null.
     */
    @JvmStatic
    fun showGeoCheckError(
        context: Context?,
        message: String?,
        url: String?,
        count: Int,
        serialNumber: String?,
        sku: String?,
        onContinue: () -> Unit,
        onHelp: (View?) -> Unit,
        onRemove: (View?) -> Unit,
    ): AlertDialog? = alert(
        context, null, message,
        context?.getString(R.string._continue), run(onContinue),
        context?.getString(R.string.delete), DialogInterface.OnClickListener { d, _ -> d.dismiss(); onRemove(null) },
        context?.getString(R.string.learn_more), DialogInterface.OnClickListener { _, _ -> onHelp(null) }
    )

    /**
     * The learn_more button appears only when hasGuide is true, since alert adds no neutral button
     * without its text.
     */
    @JvmStatic
    fun showIqBatteryWiringInfoDialog(
        context: Context?,
        hasGuide: Boolean,
        onOpenGuide: () -> Unit,
        onContinue: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
    ): AlertDialog? = alert(
        context, null, context?.getString(R.string.iq_battery_quick_install_quide),
        context?.getString(R.string._continue), run(onContinue), context?.getString(R.string.cancel), run(onCancel),
        if (hasGuide) context?.getString(R.string.learn_more) else null, DialogInterface.OnClickListener { _, _ -> onOpenGuide() }
    )

    /**
     * learn_more calls onLearnMore, continue runs onContinue after dismissing, and Cancel only
     * dismisses.
     */
    @JvmStatic
    fun showSystemControllerWithoutBatteryDialog(context: Context?, onLearnMore: () -> Unit, onContinue: (() -> Unit)?): AlertDialog? =
        alert(
            context, null, context?.getString(R.string.envoy_trouble_shooting_technical_brief),
            context?.getString(R.string._continue), run(onContinue), context?.getString(R.string.cancel), run(null),
            context?.getString(R.string.learn_more), DialogInterface.OnClickListener { _, _ -> onLearnMore() }
        )

    /**
     * Returns the dialog built by Utility.showNoExpectedEnchargeRatioAlert.
     */
    @JvmStatic
    fun showNoExpectedEnchargeRatioAlert(
        activity: Activity?,
        fragment: Fragment?,
        connectedEnvoySerialNumber: String?,
        system: EnSystem?,
        powerRatio: Any?,
        enchargeCount: Int?,
        isMIsystemsCount: Boolean,
        yesButtonListener: DialogInterface.OnClickListener?,
        noButtonListener: DialogInterface.OnClickListener?,
    ): AlertDialog? = Utility.showNoExpectedEnchargeRatioAlert(
        activity, fragment, powerRatio, enchargeCount, isMIsystemsCount, yesButtonListener, noButtonListener
    )

    /**
     * go_to_settings opens the app settings when an activity is given and reports (false, false);
     * Cancel reports (false, true) and then calls onSkip.
     */
    @JvmStatic
    fun showFilePermissionRequiredAlert(
        context: Context?,
        activity: AppCompatActivity?,
        listener: PermissionUtility.PermissionStatusListener? = null,
        onSkip: (() -> Unit)? = null,
    ): AlertDialog? = alert(
        context, null, context?.getString(R.string.file_permission_required),
        context?.getString(R.string.go_to_settings), DialogInterface.OnClickListener { d, _ ->
            d.dismiss()
            activity?.let { PermissionUtility.openApplicationSettings(it) }
            listener?.onPermissionStatusUpdated(false, false)
        },
        context?.getString(R.string.cancel), DialogInterface.OnClickListener { d, _ ->
            d.dismiss()
            listener?.onPermissionStatusUpdated(false, true)
            onSkip?.invoke()
        }
    )

    @JvmStatic
    fun showPasswordExpiredDialog(inflater: LayoutInflater?, context: Context?, activity: Activity?, isLoggedIn: Boolean = true): AlertDialog? =
        alert(
            context, null, context?.getString(R.string.session_expired_please_log), ok(context),
            DialogInterface.OnClickListener { d, _ ->
                d.dismiss()
                // The user is logged out with an empty Bundle only when isLoggedIn; otherwise OK
                // just closes the dialog.
                if (isLoggedIn) Utility.logoutUser(activity, Bundle())
            }
        )

    @JvmStatic
    fun showRetireHemsAlertWhenAuthorized(context: Context?, listener: (EnSystem) -> Unit): AlertDialog? {
        // Constants.enSystem is read once, when the dialog is built; a null value means no dialog,
        // and yes hands that same instance to listener.
        val system = Constants.enSystem ?: return null
        return alert(
            context, null, context?.getString(R.string.are_you_sure_to_remove),
            context?.getString(R.string.yes), DialogInterface.OnClickListener { d, _ -> d.dismiss(); listener(system) },
            context?.getString(R.string.no), run(null)
        )
    }

    /**
     * Has no buttons and is not cancelable, so it stays up until the returned dialog is dismissed
     * in code; the next getter works the same way.
     */
    @JvmStatic
    fun getCommsKitCheckProgressDialog(context: Context?): AlertDialog? =
        alert(context, null, context?.getString(R.string.loading))

    @JvmStatic
    fun getCommsKitUpdateProgressDialog(context: Context?): AlertDialog? =
        alert(context, null, context?.getString(R.string.updating))

    /**
     * Null serial numbers are dropped, and the rest are listed one per line.
     */
    @JvmStatic
    fun displayNonCommunicationInvertersDialog(context: Context?, serialNumbers: List<String?>?): AlertDialog? =
        alert(context, context?.getString(R.string.micros_not_communicating), serialNumbers.orEmpty().filterNotNull().joinToString("\n"), ok(context), run(null))

    @JvmStatic
    fun showBlackstartDialog(
        activity: Activity?,
        show: Boolean,
        onCancel: (() -> Unit)?,
        message: String? = null,
        isBlackstart: Boolean = false,
    ) {
        // Any earlier blackstart dialog is dismissed first, so show false only hides and show true
        // replaces. The new dialog has just a cancel button, which dismisses and then runs
        // onCancel.
        blackstartDialog?.dismiss()
        blackstartDialog = null
        if (!show) return
        blackstartDialog = alert(
            activity, null, message ?: activity?.getString(R.string.loading),
            negativeText = activity?.getString(R.string.cancel), negativeListener = run(onCancel)
        )
    }

    /**
     * The dialog owned by showDialogRangeTest, dismissed and cleared at the start of every call.
     */
    private var rangeTestDialog: AlertDialog? = null

    /** The dialog of the range test: a message, a button and an icon; show false hides it. */
    @JvmStatic
    @JvmOverloads
    fun showDialogRangeTest(
        fragment: Fragment?,
        show: Boolean,
        message: String? = null,
        @DrawableRes icon: Int? = null,
        buttonText: String? = null,
        cancelable: Boolean = false,
        listener: Utility.RangeTestDialogListener? = null,
    ) {
        rangeTestDialog?.dismiss()
        rangeTestDialog = null
        if (!show) return
        // A missing fragment context leaves nothing on screen, since the earlier dialog is already
        // gone.
        val context = fragment?.context ?: return
        // The button hands the dialog itself to the listener; a null icon means no icon.
        rangeTestDialog = alert(
            context, null, message,
            buttonText ?: ok(context), DialogInterface.OnClickListener { dialog, _ -> listener?.onButtonClicked(dialog as Dialog) },
            cancelable = cancelable, icon = icon ?: 0
        )
    }

    /** How to place range extenders: a link to the guidelines and a close button. */
    @JvmStatic
    fun showRangeExtenderInfoDialog(context: Context?, onGuidelines: (View) -> Unit, onDismiss: (View) -> Unit): AlertDialog? {
        // dialog is declared before alert returns so the click listeners can reach its buttons,
        // and they only run on taps after the assignment. close passes the positive button view to
        // onDismiss, and learn_more passes the neutral one to onGuidelines.
        var dialog: AlertDialog? = null
        dialog = alert(
            context, null, context?.getString(R.string.extender_setup_guidelines),
            context?.getString(R.string.close), DialogInterface.OnClickListener { _, _ ->
                dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.let(onDismiss)
            },
            neutralText = context?.getString(R.string.learn_more), neutralListener = DialogInterface.OnClickListener { _, _ ->
                dialog?.getButton(DialogInterface.BUTTON_NEUTRAL)?.let(onGuidelines)
            }
        )
        return dialog
    }

    /** Tells that the commissioning is complete, with a warning about the consumption meter when needed. */
    @JvmStatic
    fun showCommissioningCompleteDialog(
        fragmentContext: Context?,
        isConsumptionWarningRequired: Boolean,
        clickListener: View.OnClickListener,
    ): AlertDialog? {
        // The system-added text, plus the consumption meter warning when required, are joined with
        // a blank line.
        val message = listOfNotNull(
            fragmentContext?.getString(R.string.message_system_added),
            if (isConsumptionWarningRequired) fragmentContext?.getString(R.string.please_configure_consumption_meter_before_generator_meter) else null
        ).joinToString("\n\n")
        // Uses the same pattern as the range extender dialog: OK hands its own button view to
        // clickListener.
        var dialog: AlertDialog? = null
        dialog = alert(fragmentContext, null, message, ok(fragmentContext), DialogInterface.OnClickListener { _, _ ->
            dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.let { clickListener.onClick(it) }
        })
        return dialog
    }

    /**
     * True only while the last success dialog shown is still on screen.
     */
    @JvmStatic
    fun isBlackstartSuccessDialogVisible(): Boolean = blackstartSuccessDialog?.isShowing == true

    @JvmStatic
    fun showBlackstartSuccessDialog(
        context: Context?,
        selectedDevices: List<Any?>?,
        discoveredDevices: Map<String, Boolean>?,
        onDone: () -> Unit,
        isVisible: Boolean,
    ) {
        // isVisible true or a null context shows nothing.
        if (isVisible || context == null) return
        // Each battery read after the reboot, and whether it was recovered.
        val results = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // Only the EnsembleDevice entries of selectedDevices reach the adapter, and
            // discoveredDevices is copied into a HashMap, which is empty when it is null.
            adapter = BlackstartSuccessAdapter(selectedDevices?.filterIsInstance<EnsembleDevice>(), HashMap(discoveredDevices.orEmpty()))
        }
        // Kept in the field that isBlackstartSuccessDialogVisible reads; onDone runs after OK
        // dismisses.
        blackstartSuccessDialog = alert(context, null, null, ok(context), run(onDone), view = results)
    }

    /** Shows the storage-site check before provisioning: a non-storage gateway can't take storage devices. */
    @JvmStatic
    fun performNonEnsembleEnvoyCheckAndThenProvision(
        context: Context?,
        system: EnSystem?,
        isNewSystem: Boolean,
        isNonEnsembleEnvoy: Boolean,
        hasNewSolroVoDevice: Boolean,
        hasNewChargeDevice: Boolean,
        hasNewExtenderDevice: Boolean,
        provision: () -> Unit,
    ) {
        // With a non-ensemble Envoy and any of the three new-device flags set, an error dialog is
        // shown and provision is not called; otherwise provision runs at once with no dialog.
        if (isNonEnsembleEnvoy && (hasNewSolroVoDevice || hasNewChargeDevice || hasNewExtenderDevice)) {
            alert(context, context?.getString(R.string.error), context?.getString(R.string.system_requires_two_envoys_to_provision_ig), ok(context), run(null))
        } else {
            provision()
        }
    }
}
