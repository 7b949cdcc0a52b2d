/*
 * Shows a configurable error popup. Callers set the public fields (texts, icon, button labels and
 * colors, type, flags) before the view is created, and onViewCreated copies them onto the inflated
 * layout. Every button click goes through a companion handler, which dismisses the dialog and then
 * calls the positive or negative listener. The report button and both orange buttons lead to the
 * positive listener, and the cancel button leads to the negative one. Once set up, the popup is
 * logged through Timber and ActivationLogUtils.
 */
package com.dalvaza.installer.view.custom

import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.DialogErrorBinding
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import timber.log.Timber

class ErrorDialogFragment : DialogFragment() {

    var positiveClickListener: PositiveClickListener? = null
        /**
         * The JVM setter name is changed so it does not clash with setPositiveClickListener below,
         * which has the same JVM signature.
         */
        @JvmName("assignPositiveClickListener") set
    var negativeClickListener: NegativeClickListener? = null
        @JvmName("assignNegativeClickListener") set
    var mTitle: String? = null
    var mDescription: String? = null
    var mNote: String? = null
    var errorCode: Int? = null
    var showOrangeButton = false
    var showTopOrangeButton = false
    var mErrorIcon: Int = R.drawable.ic_error
    private var binding: DialogErrorBinding? = null
    var mPositiveButton: String? = null
    var mNegativeButton: String? = null
    /**
     * A value of 1 hides the report button and 2 labels it with mPositiveButton. Any other value
     * leaves it as laid out. The empty-negative-label branch further down can still override
     * either case.
     */
    var type: Int = 1
    /**
     * -1 keeps the layout's color. Any other value is used as a color resource id and resolved
     * through ContextCompat.
     */
    var mPositiveButtonColor = -1
    var mNegativeButtonColor = -1

    /**
     * When true, the description goes through Utility.getHtmlSpan, and a null description becomes
     * an empty string.
     */
    var isHtmlDescription : Boolean = true;

    /**
     * Makes both row buttons INVISIBLE, so they keep their space. Setup then returns before the
     * icon, colors, click listeners, orange buttons and logging.
     */
    var disableActions = false
    var descriptionMaxLines = 10

    fun interface PositiveClickListener {
        fun onPositiveButtonClicked()
    }

    fun interface NegativeClickListener {
        fun onNegativeButtonClicked()
    }

    fun setPositiveClickListener(listener: PositiveClickListener?) { positiveClickListener = listener }

    fun setNegativeClickListener(listener: NegativeClickListener?) { negativeClickListener = listener }

    companion object {
        /**
         * Dismisses first, then notifies. With no listener set, the click only closes the dialog.
         */
        @JvmStatic
        fun onOrangeButtonClick(dialog: ErrorDialogFragment, view: View) {
            dialog.dismiss()
            dialog.positiveClickListener?.onPositiveButtonClicked()
        }

        @JvmStatic
        fun onReportButtonClick(dialog: ErrorDialogFragment, view: View) {
            dialog.dismiss()
            dialog.positiveClickListener?.onPositiveButtonClicked()
        }

        @JvmStatic
        fun onTopOrangeButtonClick(dialog: ErrorDialogFragment, view: View) {
            dialog.dismiss()
            dialog.positiveClickListener?.onPositiveButtonClicked()
        }

        @JvmStatic
        fun onCancelButtonClick(dialog: ErrorDialogFragment, view: View) {
            dialog.dismiss()
            dialog.negativeClickListener?.onNegativeButtonClicked()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogErrorBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            it.tvErrorTitle.visibility = if (mTitle == null) View.GONE else View.VISIBLE
            it.tvDesc.visibility = if (mDescription == null) View.GONE else View.VISIBLE
            it.tvErrorTitle.text = mTitle
            it.tvDesc.maxLines = descriptionMaxLines
            // For example, with isHtmlDescription true and a null description, getHtmlSpan gets
            // "", but tvDesc is already GONE.
            it.tvDesc.text = if (isHtmlDescription) Utility.getHtmlSpan(mDescription ?: "") else mDescription
            it.tvNote.visibility = if (mNote != null) {
                it.tvNote.text = mNote
                View.VISIBLE
            } else {
                View.GONE
            }
            // equals is called on a nullable String, so a null description compares false and gets
            // 16sp.
            if (mDescription.equals(getString(R.string.please_enter_permit_information_before_provisioning_the_system))) {
                it.tvDesc.textSize = Constants.TextSize.SIZE_14SP
            } else {
                it.tvDesc.textSize = Constants.TextSize.SIZE_16SP
            }
            if (disableActions) {
                it.btCancel.visibility = View.INVISIBLE
                it.btReport.visibility = View.INVISIBLE
                return
            }
            when (type) {
                1 -> {
                    it.btReport.visibility = View.GONE
                }

                2 -> {
                    it.btReport.text = mPositiveButton
                }

                else -> {}
            }
            // isEmpty is true for both null and "". With type 1 and no negative label, the report
            // button hidden above is shown again with the positive label.
            if (TextUtils.isEmpty(mNegativeButton)) {
                it.btCancel.visibility = View.GONE
                it.btReport.visibility = View.VISIBLE
                it.btReport.text = mPositiveButton
            } else {
                it.btCancel.text = mNegativeButton
            }
            // An invalid icon id is only logged, and the dialog still shows with the layout's
            // default image.
            try {
                it.ivErrorImage.setImageResource(mErrorIcon)
            } catch (e: Resources.NotFoundException) {
                Timber.i("resource not found when showing dialog: $mDescription")
            }
            if (mPositiveButtonColor != -1) {
                // Inside this block, it refers to the Context, so the button is reached through
                // binding again.
                context?.let {
                    val color = ContextCompat.getColor(it, mPositiveButtonColor)
                    binding?.btReport?.setTextColor(color)
                }
            }
            if (mNegativeButtonColor != -1 ) {
                context?.let {
                    val color = ContextCompat.getColor(it, mNegativeButtonColor)
                    binding?.btCancel?.setTextColor(color)
                }
            }
            // Here it is the clicked View, while this is still the fragment passed to the handler.
            it.btCancel.setOnClickListener { onCancelButtonClick(this, it) }
            it.btReport.setOnClickListener { onReportButtonClick(this, it) }

            // The orange button replaces the regular button row and triggers the positive action
            if (showOrangeButton) {
                // Hides the whole button row, so cancel and report can't be reached and only the
                // orange button is clickable.
                it.btnLayout.visibility = View.GONE
                it.btnOrange.visibility = View.VISIBLE
                it.btnOrange.text = mPositiveButton
                it.btnOrange.setOnClickListener { onOrangeButtonClick(this, it) }
            }
            if (showTopOrangeButton) {
                // Adds 24dp of bottom padding to the button row while the top orange button is
                // shown. This is skipped if the fragment has no context.
                context?.let { ctx ->
                    it.btnLayout.setPadding(0, 0, 0, Utility.convertDpToPx(ctx, 24F))
                }
                it.btnOrangeTop.visibility = View.VISIBLE
                it.btnOrangeTop.text = mPositiveButton
                it.btnOrangeTop.setOnClickListener { onTopOrangeButtonClick(this, it) }
            }
            Timber.d("Popup shown with title : $mTitle && message : $mDescription, errorCode : $errorCode")
            // A null errorCode is passed as null rather than as the text "null".
            ActivationLogUtils.logPopupEvent(mErrorIcon, context, mTitle, mDescription, errorCode?.toString())
        }
    }
}
