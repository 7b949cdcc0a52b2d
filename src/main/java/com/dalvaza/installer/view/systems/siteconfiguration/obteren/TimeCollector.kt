/*
 * Redraws the load shedding mode details on each emitted time pair, without reading the pair's
 * values.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import kotlinx.coroutines.flow.FlowCollector

class TimeCollector(private val fragment: ObteRenSheddingConfigurationFragment) :
    FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        // Reads fragment.operationMode, which OperationModeCollector stores on each mode emission.
        fragment.updateModeDetails(
            fragment.binding.layoutLoadShedding,
            fragment.operationMode
        )
    }
}
