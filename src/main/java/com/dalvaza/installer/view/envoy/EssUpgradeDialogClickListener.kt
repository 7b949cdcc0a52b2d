package com.dalvaza.installer.view.envoy

import android.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Buttons of the functional-validation dialog shown before a partial (not NORMAL) update:
 * kind 0 (commission) closes the dialog and leaves the screen, kind 1 (software update) closes it
 * and starts the update of all devices.
 */
internal class EssUpgradeDialogClickListener(
    private val kind: Int,
    private val fragment: EnsembleUpdateFragment,
    private val dialog: Ref.ObjectRef<AlertDialog>,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.element?.dismiss()
        when (kind) {
            0 -> fragment.activity?.onBackPressed()
            else -> fragment.viewModel?.updateAllEnsembleDevices()
        }
    }
}
