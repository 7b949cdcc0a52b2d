/*
 * Positive-button handler for the system creation failure dialog: it asks the main activity to
 * refresh the status screen for the stored system, then closes the edit screen.
 */
package com.dalvaza.installer.view.systems.systemdetails

import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity

class SystemCreateFailedClickListener(
    private val fragment: EditSystemDetailsFragment
) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        // Refresh the system status screen, then close this screen
        fragment.activity?.let { activity ->
            fragment.apply {
                // Refresh is skipped when Constants holds no system or the host is not
                // MainActivity; dismissal still runs.
                Constants.enSystem?.let { system ->
                    (activity as? MainActivity)?.refreshSystemStatusScreen(system.systemId)
                }
                dismissScreen()
            }
        }
    }
}
