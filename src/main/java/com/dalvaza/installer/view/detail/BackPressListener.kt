/*
 * Positive-button handler for an error dialog that sends a back press to the wrapped fragment's
 * activity.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.repository.EnsembleRepo
import com.dalvaza.installer.view.custom.ErrorDialogFragment

class BackPressListener(
    private val fragment: OnViewCreatedLambda2,
    it: EnsembleRepo.EnsembleDeviceStatus?
) : ErrorDialogFragment.PositiveClickListener{
    override fun onPositiveButtonClicked() {
        fragment.fragment.activity?.onBackPressed()
    }
}
