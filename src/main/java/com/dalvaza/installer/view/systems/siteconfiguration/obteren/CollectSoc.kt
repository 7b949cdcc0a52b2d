/*
 * Forwards each soc value to a SocCollector, suspending until collection ends.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

suspend fun collectSoc(
    model: ObteRenViewModel,
    fragment: ObteRenSheddingConfigurationFragment
) {
    model.soc.collect(SocCollector(fragment))
}
