package com.dalvaza.installer.view.systems

import android.content.DialogInterface
import android.view.View

/**
 * Dialog button listener that deletes the system locally.
 *
 * @property id The id of the system to delete.
 */
internal class SystemStatusDeleteClickListener(
    private val id: Long,
    private val outer: SystemStatusOnViewCreated2,
    view: View
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, ignored: Int) {
        // Only the local copy is deleted. The dialog is left for the platform to dismiss after the
        // button press.
        outer.fragment.viewModel.deleteSystemLocally(id)
    }
}
