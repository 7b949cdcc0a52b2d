/*
 * Forwards each selectedMode value to an OperationModeCollector, suspending until collection ends.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

suspend fun collectSelectedMode(
    model: ObteRenViewModel,
    fragment: ObteRenSheddingConfigurationFragment
) {
    model.selectedMode.collect(OperationModeCollector(fragment))
}
