/*
 * Handles a choice from a bottom options sheet of load control icons. The chosen option becomes
 * the fragment's current load control, and its name fills the load name field. The icon hint is
 * cleared, and the fragment then refreshes its fields that depend on the load control name.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ViewObteRenLoadSheddingBinding
import com.dalvaza.installer.model.data.ObteRenLoadControlIcon
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import timber.log.Timber

class LoadControlOptionListener(
    private val fragment: ObteRenSheddingConfigurationFragment,
    private val binding: ViewObteRenLoadSheddingBinding
) : BottomOptionsSheet.BottomOptionsSelected<ObteRenLoadControlIcon> {
    override fun onBottomOptionsSelected(
        requestType: Int,
        option: ObteRenLoadControlIcon?,
        position: Int
    ) {
        Timber.i("Bottom Option -> %s", option)
        fragment.currentLoadControl = option
        binding.etLoadName.setText(option?.name)
        // With a null option or icon, the icon drawable stays as before, while the name field and
        // current load control are still overwritten.
        option?.selectedIcon?.let {
            binding.etIcon.setCompoundDrawablesWithIntrinsicBounds(
                it,
                0,
                R.drawable.ic_arrow_drop_down,
                0
            )
        }
        binding.icon.hint = null
        with(fragment) { fragment.binding.updateLoadControlNameRelatedFields() }
    }
}
