/*
 * Shows a loading dialog whose text is a message set by the caller, or the retiring string when
 * none was set.
 */
package com.dalvaza.installer.view.support.braledex.presentation.dialogs

import android.os.Bundle
import android.view.View

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.DialogRetireOldDeviceLoaderBinding
import com.dalvaza.installer.utils.ui.common.OneTimeDialogFragment

class RetiringOldDeviceDialog :
    OneTimeDialogFragment<DialogRetireOldDeviceLoaderBinding>(DialogRetireOldDeviceLoaderBinding::inflate) {

    private var msgToDisplay: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.tvMessage?.text = msgToDisplay ?: getString(R.string.retiring)
    }

    /**
     * Takes effect only if called before the view is created, because the text is applied once in
     * onViewCreated and is not refreshed here.
     */
    fun updateMessage(message: String) {
        msgToDisplay = message
    }
}
