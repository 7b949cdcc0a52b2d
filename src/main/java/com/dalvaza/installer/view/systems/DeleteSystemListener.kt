package com.dalvaza.installer.view.systems

import android.content.DialogInterface
import android.view.View

/**
 * Positive button of the delete-system confirmation on the system status screen: deletes the
 * system through the screen's view model.
 */
class DeleteSystemListener(
    private val systemId: Long,
    private val clickListener: SystemStatusClickListener,
    private val view: View
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val viewModel = clickListener.statusFragment.viewModel
        viewModel.deleteSystem(systemId, viewModel.systemData.value)
    }
}
