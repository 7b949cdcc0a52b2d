/*
 * Redraws the load shedding mode details on each soc pair, without reading the pair itself.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import kotlinx.coroutines.flow.FlowCollector

class SocCollector(private val fragment: ObteRenSheddingConfigurationFragment) :
    FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        // Uses the mode currently stored on the fragment, which OperationModeCollector sets on
        // each emission.
        fragment.updateModeDetails(fragment.binding.layoutLoadShedding, fragment.operationMode)
    }
}
