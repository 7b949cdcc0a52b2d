/*
 * Acts on a resource holding a ZalleRio and a system, according to its route. The add-device route
 * stores the ZalleRio on the fragment and looks up the fragment's serial numbers in local storage
 * on the IO dispatcher, with the results handed back on Main. The Solrovo envoy route runs the
 * fragment's validation. Any other route does nothing.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.view.systems.zallerio.ZalleRioRoute
import com.dalvaza.installer.view.systems.zallerio.SvmZalleRioResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun processZalleRioResource(
    svmResource: SvmZalleRioResource?,
    fragment: AddDeviceSerialNumbersFragment
) {
    svmResource?.apply {
        // apply is inline, so these returns leave processZalleRioResource itself.
        if (zalleRio == null) return
        if (system == null) return
        this.apply {

            when (route) {
                ZalleRioRoute.ADD_DEVICE_SN -> {
                    Timber.i("Adding Device Serial Route : gpId : ${this.zalleRio?.id}")
                    fragment.selectedZalleRio = zalleRio
                    // Null rows in dataSet and null serial numbers are skipped, so a data set with
                    // only empty rows starts no lookup.
                    val serialNumbersToAdd: MutableList<String> =
                        fragment.dataSet.mapNotNull { sn -> sn?.serialNumber }
                            .toMutableList()

                    if (serialNumbersToAdd.isNotEmpty()) {
                        fragment.system?.let { system ->
                            withContext(Dispatchers.IO) {
                                loadStoredSerialNumbers(
                                    fragment,
                                    serialNumbersToAdd,
                                    system.systemId
                                )
                            }
                        }
                    }
                }
                ZalleRioRoute.ADD_DEVICE_SN_SOLROVO_ENVOY -> {
                    Timber.i("Adding Solrovo serial num Route")
                    if (system?.envoys == null) return
                    if (fragment.system?.envoys == null) return
                    fragment.validateSolrovoAndAddSN()
                }
                else -> {}
            }
        }
    }
}
