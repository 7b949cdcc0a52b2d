/*
 * Forwards each time value to a TimeCollector, suspending until collection ends.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

suspend fun collectTime(
    model: ObteRenViewModel,
    fragment: ObteRenSheddingConfigurationFragment
) {
    model.time.collect(TimeCollector(fragment))
}
