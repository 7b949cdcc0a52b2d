/*
 * When the error dialog's positive button is pressed, leaves the detail screen through the
 * activity's back handling; nothing happens if the fragment has no activity.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import com.dalvaza.installer.repository.EnsembleRepo
import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ErrorDialogDismissListener(private val fragment: SolrovoDetailFragment, private val status: EnsembleRepo.EnsembleDeviceStatus) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        fragment.activity?.onBackPressed()
    }
}
