/*
 * Shows a one-time loading dialog whose message can be changed while it is open.
 */
package com.dalvaza.installer.view.systems.provision

import android.os.Bundle
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.DialogRetireOldDeviceLoaderBinding
import com.dalvaza.installer.utils.ui.common.OneTimeDialogFragment

class CommsKitCheckInProgressDialog :
    OneTimeDialogFragment<DialogRetireOldDeviceLoaderBinding>(DialogRetireOldDeviceLoaderBinding::inflate) {
    /**
     * Keeps the message so that a text set before the view exists is applied once onViewCreated
     * runs.
     */
    private var dialogTitle = context?.getString(R.string.fetching_comms_kit_details) ?: ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding?.tvMessage?.text = dialogTitle

    }

    /**
     * Both stores and displays the title, and the safe call on binding makes this a store-only
     * update when no view is present.
     */
    fun updateDialogText(title: String) {
        dialogTitle = title
        binding?.tvMessage?.text = dialogTitle
    }

}
