/*
 * Passes the PEL settings straight to updatePowerProductionLimit, adding nothing.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import com.dalvaza.installer.model.data.PELSettings

internal suspend fun EnvoyDetailsFragment.updatePowerProductionLimitFromDb(pelSettings: PELSettings) {
    updatePowerProductionLimit(pelSettings)
}
