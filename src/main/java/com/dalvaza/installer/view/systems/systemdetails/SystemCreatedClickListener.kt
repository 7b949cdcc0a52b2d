/*
 * Positive-button handler for the system-created dialog, using an activity captured at
 * construction rather than one looked up from the fragment.
 */
package com.dalvaza.installer.view.systems.systemdetails

import androidx.fragment.app.FragmentActivity
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity

class SystemCreatedClickListener(
    private val fragment: EditSystemDetailsFragment,
    private val activity: FragmentActivity
) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        // Refresh needs both a stored system and a MainActivity host; the screen is dismissed in
        // every case.
        Constants.enSystem?.let {
            (activity as? MainActivity)?.refreshSystemStatusScreen(it.systemId)
        }
        fragment.dismissScreen()
    }
}
