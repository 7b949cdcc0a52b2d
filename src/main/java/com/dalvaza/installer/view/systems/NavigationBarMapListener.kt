package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.view.View
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.EnToolbar

/**
 * Handles the click event for the map navigation bar item.
 *
 * This class is responsible for launching Google Maps with the system's address when the map button is clicked.
 *
 * @property toolbar The `EnToolbar` instance that contains the map menu.
 * @property fragment The `SystemStatusFragment` instance that contains the system data.
 * @property arg0 Placeholder argument (not used in this implementation).
 * @property arg1 Placeholder argument (not used in this implementation).
 */
class NavigationBarMapListener(
    private val toolbar: EnToolbar,
    private val fragment: SystemStatusFragment,
    arg0: String,
    arg1: String
) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // Nothing happens when system data has not loaded yet or has no address, so the button is
        // silently inert in those states.
        fragment.viewModel.systemData.value?.let {
            if (it.address != null) {
                // Coordinates are read again from the view model and may be null individually; a
                // missing street falls back to an empty label.
                Utility.launchGoogleMap(
                    toolbar.context,
                    fragment.viewModel.systemData.value?.address?.latitude,
                    fragment.viewModel.systemData.value?.address?.longitude,
                    fragment.viewModel.systemData.value?.address?.street1 ?: ""
                )
            }
        }
    }
}
