/*
 * Shows a popup with a title, a description, an optional note and up to two buttons, all taken
 * from public fields that the caller sets before showing it. The fields are read only once, in
 * onViewCreated, so changing them after the view exists has no effect. That method logs the popup
 * and fills the texts. It then either hides both buttons or sets up button labels, the icon, text
 * colors and click handlers. Each button dismisses the dialog first and then calls its listener if
 * one is set.
 */
package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import timber.log.Timber

class SuccessDialogWithNote : DialogFragment() {
    var mTitle: String? = null
    var mDescription: String? = null
    var mNote: String? = null
    var positiveClickListener: PositiveClickListener? = null
    var negativeClickListener: NegativeClickListener? = null
    /**
     * Drawable resource id for the image view; it is applied only when set and actions are
     * enabled.
     */
    var mErrorIcon: Int? = null
    var mPositiveButton: String? = null
    var mNegativeButton: String? = null
    /**
     * Color resource ids, not color values; -1 means keep the layout's text color. Other values
     * are resolved through ContextCompat.getColor when the view is built.
     */
    var mPositiveButtonColor = -1
    var mNegativeButtonColor = -1
    /**
     * When true, both buttons become INVISIBLE, keeping their space, and the icon, colors and
     * click handlers are not set up at all.
     */
    var disableActions = false
    /**
     * 1 hides the report button and 2 labels it with mPositiveButton; other values leave it as
     * laid out. An empty negative label overrides both cases further down.
     */
    var type = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_success_with_note, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged before any view is filled, using the raw title and description fields.
        ActivationLogUtils.logInfoPopupEvent(context, mTitle, mDescription)
        requireView().findViewById<AppCompatTextView>(R.id.tvErrorTitle).text = mTitle
        requireView().findViewById<AppCompatTextView>(R.id.tvDesc).text = mDescription
        // A null note removes the note view from layout with GONE; any non-null value is shown.
        requireView().findViewById<AppCompatTextView>(R.id.tvNote).apply {
            mNote?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tvNote).text = mNote
                visibility = View.VISIBLE
            } ?: run {
                visibility = View.GONE
            }
        }
        if (disableActions) {
            requireView().findViewById<AppCompatButton>(R.id.btCancel).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatButton>(R.id.btReport).visibility = View.INVISIBLE
        } else {
            when (type) {
                1 -> requireView().findViewById<AppCompatButton>(R.id.btReport).visibility = View.GONE
                2 -> requireView().findViewById<AppCompatButton>(R.id.btReport).text = mPositiveButton
            }
            // With no negative label the dialog has a single button: cancel is removed and report
            // is forced visible with the positive label. So with type 1 and mNegativeButton null,
            // the button hidden just above appears again.
            if (TextUtils.isEmpty(mNegativeButton)) {
                requireView().findViewById<AppCompatButton>(R.id.btCancel).visibility = View.GONE
                requireView().findViewById<AppCompatButton>(R.id.btReport).visibility = View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btReport).text = mPositiveButton
            } else {
                requireView().findViewById<AppCompatButton>(R.id.btCancel).text = mNegativeButton
            }
            if (mErrorIcon != null) {
                requireView().findViewById<AppCompatImageView>(R.id.ivErrorImage)
                    .apply {
                        visibility = View.VISIBLE
                        setImageResource(mErrorIcon!!)
                    }
            }
            if (mPositiveButtonColor != -1) {
                // Skipped when the fragment has no context, which leaves the layout color in
                // place.
                context?.let {
                    val colorFromResource =
                        ContextCompat.getColor(
                            it,
                            mPositiveButtonColor
                        )
                    requireView().findViewById<AppCompatButton>(R.id.btReport)
                        .setTextColor(colorFromResource)
                }
            }
            if (mNegativeButtonColor != -1) {
                context?.let {
                    val colorFromResource =
                        ContextCompat.getColor(
                            it,
                            mNegativeButtonColor
                        )
                    requireView().findViewById<AppCompatButton>(R.id.btCancel)
                        .setTextColor(colorFromResource)
                }
            }
            // Dismiss runs before the listener, and a null listener just closes the dialog.
            requireView().findViewById<AppCompatButton>(R.id.btCancel).setOnClickListener {
                dismiss()
                if (negativeClickListener != null) negativeClickListener!!.onNegativeButtonClicked()
            }
            requireView().findViewById<AppCompatButton>(R.id.btReport).setOnClickListener {
                dismiss()
                if (positiveClickListener != null) positiveClickListener!!.onPositiveButtonClicked()
            }
            Timber.d("Popup shown with title : $mTitle && message : $mDescription")
        }
    }

    interface PositiveClickListener {
        fun onPositiveButtonClicked()
    }

    interface NegativeClickListener {
        fun onNegativeButtonClicked()
    }
}
