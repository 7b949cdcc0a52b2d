/*
 * Sets profType to the all-grid-profiles string, refreshes the filter text, then reapplies the
 * selected country and state.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.R

internal fun ChangeZalleRioFragment.resetToAllGridProfiles() =
    getString(R.string.all_grid_profiles).also {
        profType = it
        refreshFilterText(profType)
    }.let {
        setAllGridProfilesWithSelectedCountryAndState()
    }
