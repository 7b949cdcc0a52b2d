/*
 * Shows a non-cancelable dialog with an owner's name and email, and asks whether to associate that
 * account. newInstance stores the owner, and setOnAssociateEmailClick must be called before the
 * associate button is tapped, since the callback is lateinit. Both buttons dismiss the dialog, but
 * only the associate button passes the owner on.
 */
package com.dalvaza.installer.view.custom

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.system.Owner
import com.dalvaza.installer.databinding.DialogAssociatedAccountBinding
import com.dalvaza.installer.utils.logging.ActivationLogUtils

/**
 * Dialog window to get associate Email to system
 */
class AssociateAccountDialog : DialogFragment() {

    lateinit var onAssociateAccountClick: (Owner) -> Unit
    private var binding: DialogAssociatedAccountBinding? = null
    private var owner: Owner? = null

    companion object {
        fun newInstance(owner: Owner): AssociateAccountDialog {
            val associateAccountDialog = AssociateAccountDialog()
            associateAccountDialog.setOwner(owner)
            return associateAccountDialog
        }
    }


    fun setOnAssociateEmailClick(associateClickListener: (Owner) -> Unit) {
        this.onAssociateAccountClick = associateClickListener
    }

    /**
     * The owner may be null, in which case the associate button only dismisses.
     */
    fun setOwner(owner: Owner?) {
        this.owner = owner
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogAssociatedAccountBinding.inflate(inflater, container, false);
        val view: View? = binding?.root
        // Turning this off stops back presses and outside touches from closing the dialog, which
        // leaves the two buttons as the only way out.
        isCancelable = false
        return view
    }

    /**
     * On each resume the window is stretched to the screen's full pixel width while its height
     * still wraps the content.
     */
    override fun onResume() {
        super.onResume()
        //Pixel width of the screen
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val width = (dm.widthPixels)
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logs the message text the layout holds before the owner fields below are filled in.
        ActivationLogUtils.logInfoPopupEvent(
            context,
            message = view.findViewById<AppCompatTextView>(R.id.tvEmailAssociatedMessage).text.toString()
        )
        binding?.tvAccountName?.text =
            String.format(getString(R.string.name_placeholder), owner?.firstName, owner?.lastName)
        binding?.tvEmailIdAssociated?.text = owner?.email
        binding?.btnAssociateAccount?.setOnClickListener {
            dismiss()
            // The callback fires after dismiss and only when an owner was set.
            owner?.apply { onAssociateAccountClick(this) }
        }
        binding?.btnUseDifferentEmail?.setOnClickListener {
            dismiss()
        }
    }
}
