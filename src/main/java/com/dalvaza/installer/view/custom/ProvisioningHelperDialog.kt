/*
 * Shows a dialog that lists numbered provisioning steps, built from two parallel string-array
 * resources. onCreateView inflates the binding, and onViewCreated fills the item container and
 * wires up the done button. onResume sizes the window to 90% of the screen width. The constructor
 * callback runs after the done button dismisses the dialog, and each time the view is created an
 * info-popup event is logged.
 */
package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.DialogProvisioningHelperBinding
import com.dalvaza.installer.databinding.ItemViewProvisioningPopupBinding
import com.dalvaza.installer.utils.logging.ActivationLogUtils

class ProvisioningHelperDialog(
    private val ondismiss: () -> Unit = {}
) : DialogFragment() {
    private lateinit var binding: DialogProvisioningHelperBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = DialogProvisioningHelperBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels * 0.9
        // The width is 90% of the display; for example, 1080 px becomes 972 px. The height wraps
        // the content.
        dialog?.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches do not close the dialog, so the done button is the only
        // path that reaches ondismiss.
        isCancelable = false
        val titleArray = resources.getStringArray(R.array.prov_helper_title)
        val descArray = resources.getStringArray(R.array.prov_helper_desc)
        // Reset view
        binding.llItemContainer.removeAllViews()
        // descArray is read with the title index, so it needs at least as many entries as
        // titleArray.
        titleArray.forEachIndexed { index, s ->
            val itemView = ItemViewProvisioningPopupBinding.inflate(layoutInflater)
            // Only the last row hides its dash and arrow, so connectors appear only between steps.
            // For example, with three titles, rows 1 and 2 show them.
            itemView.dashBottom.visibility = if (index == titleArray.size - 1) View.GONE else View.VISIBLE
            itemView.ivArrow.visibility = itemView.dashBottom.visibility
            // Serial numbers are 1-based.
            itemView.tvSerial.text = (index + 1).toString()
            itemView.tvTitle.text = titleArray[index]
            itemView.tvDesc.text = descArray[index]
            binding.llItemContainer.addView(itemView.root)
        }
        requireView().findViewById<AppCompatTextView>(R.id.bt_done).setOnClickListener {
            dismiss()
            // The callback runs after dismiss() has been requested.
            ondismiss()
        }
        ActivationLogUtils.logInfoPopupEvent(context, getString(R.string.provisioning_states))
    }
}
