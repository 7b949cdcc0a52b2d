/*
 * Handles the three clicks of the ensemble update screen, chosen by type: 1 for update-all, 0 for
 * a device row, 2 for retry. Each branch reads the fragment's state and calls its viewModel or
 * repository; in any mode but NORMAL, update-all opens a non-cancelable two-button dialog instead.
 */
package com.dalvaza.installer.view.envoy

import android.app.AlertDialog
import android.view.View
import com.dalvaza.installer.R
import kotlin.jvm.internal.Ref
import androidx.fragment.app.Fragment

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.btnCommission: View get() = findViewById(R.id.btnCommission)
private val View.btnSoftwareUpdate: View get() = findViewById(R.id.btnSoftwareUpdate)
private val Fragment.btnUpdateAll: View get() = requireView().findViewById(R.id.btnUpdateAll)
private val Fragment.tvEnsembleStatus: View get() = requireView().findViewById(R.id.tvEnsembleStatus)
internal class EnsembleUpdateClickListener(val type: Int, var fragment: EnsembleUpdateFragment) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            1 -> {
                fragment.btnUpdateAll.visibility = View.GONE
                fragment.tvEnsembleStatus.visibility = View.VISIBLE
                if (fragment.currentESSUpgradeType != EnsembleUpdateFragment.EssUpgradeType.NORMAL) {
                    // Both dialog listeners get the ref before the dialog exists; it is filled
                    // below so they share that dialog.
                    val dialog = Ref.ObjectRef<AlertDialog>()
                    dialog.element = null
                    val view = fragment.layoutInflater.inflate(R.layout.dialog_ess_upgrade_functional_validation, null)

                    view?.btnCommission?.setOnClickListener(EssUpgradeDialogClickListener(0, fragment, dialog))

                    view?.btnSoftwareUpdate?.setOnClickListener(EssUpgradeDialogClickListener(1, fragment, dialog))
                    dialog.element = AlertDialog.Builder(fragment.context).setCustomTitle(view).setMessage(null)
                            .setCancelable(false)
                            .create()
                    dialog.element?.show()

                } else {
                    fragment.viewModel?.updateAllEnsembleDevices()
                }

            }
            0 -> {
                // The tag must be an Int index into updateStateList; rows without a serial number
                // do nothing, and !! throws if the repo is unset.
                fragment.updateStateList[v.tag as Int].serialNumber?.let {
                    fragment.viewModel?.run {
                        ensembleUpdateRepo!!.getZigbeeStatus(getApplication(), null, it)
                    }
                }
            }
            // Retry passes true and skips quietly when the repo is null.
            2 ->  fragment.viewModel?.run {
                ensembleUpdateRepo?.fetchEnsembleUpdateState(getApplication(), true)
            }
        }

    }

}
