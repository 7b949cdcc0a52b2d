/*
 * Handles a check change in the gateway-change dialog. A checked row becomes the single selected
 * gateway, and its envoyIndex is written into the shared IntRef so the dialog's owner can read the
 * choice. The Done button is enabled, at full opacity, only while that index is not -1.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.databinding.DialogChangeEnsembleGatewayBinding
import com.dalvaza.installer.model.data.ChangeGatewayData
import kotlin.jvm.internal.Ref

internal class ChangeIQGatewaySelectionListener(
    private val selectedEnvoyIndex: Ref.IntRef,
    private val gatewayOptionslist: ArrayList<ChangeGatewayData>,
    private val dialogView: DialogChangeEnsembleGatewayBinding
) : (Int, Boolean) -> Unit {

    override fun invoke(position: Int, isChecked: Boolean) {
        if (isChecked) {
            selectedEnvoyIndex.element = gatewayOptionslist[position].envoyIndex
            gatewayOptionslist[position].isSelected = true
            // Only one gateway may stay selected
            gatewayOptionslist.mapIndexed { index, _ ->
                if (index != position) {
                    gatewayOptionslist[index].isSelected = false
                }
            }
            // Redraws every row so that the cleared selections show; with no adapter this step is
            // skipped.
            dialogView.rvChangeEnvoyList.adapter?.notifyDataSetChanged()
        }
        // This also runs on uncheck, which leaves the stored index unchanged, so Done stays
        // enabled after an earlier pick.
        dialogView.tvDone.isEnabled =
            selectedEnvoyIndex.element != -1
        dialogView.tvDone.alpha =
            (if (selectedEnvoyIndex.element == -1)
                0.5 else 1.0).toFloat()
    }
}
