/*
 * Stores each emitted operation mode on the fragment, then redraws the load shedding details with
 * that mode.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import com.dalvaza.installer.model.data.ObteRenOperationMode
import kotlinx.coroutines.flow.FlowCollector

class OperationModeCollector(private val fragment: ObteRenSheddingConfigurationFragment) :
    FlowCollector<ObteRenOperationMode> {
    override suspend fun emit(value: ObteRenOperationMode) {
        // Stored first because the soc and time collectors redraw from fragment.operationMode.
        fragment.operationMode = value
        fragment.updateModeDetails(fragment.binding.layoutLoadShedding, value)
    }
}
