package com.dalvaza.installer.model.local.database.envoySystem

import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment

/**
 * Lookups on the envoy's stored state for the meter screens.
 */
object EnvoySystemUtils {

    /** The production meter response held by the meter selection screen's view model. */
    @JvmStatic
    fun getMeterResponse(fragment: MeterSelectionFragment): MeterResponse? = SystemHelpers.getDorveRaValue(fragment)
}
