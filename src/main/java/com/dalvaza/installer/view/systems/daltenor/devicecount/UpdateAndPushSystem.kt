/*
 * Updates the stored system from one activation record, pushes its device lists again when envoy
 * swap ids are present, then publishes the stored result on the main dispatcher. Publishing comes
 * last so observers see the system only after every push.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AddDeviceCountRepo.updateAndPushSystem(input: Any?, context: Context, activation: EnSystem) {
    val util = SystemHelpers.createDatabaseUtil(input)
    // The activation goes in as a one-element list; the system returned here, not the activation,
    // is what gets published at the end.
    val system = util.updateSystem(context, listOf(activation), true)
    activation.let { data ->
        // Devices are pushed again only when envoys are being swapped
        if (data.swapEnvoyRefIds != null) {
            // Each device list is pushed only when non-null, so a swap carrying only envoys pushes
            // just that one type.
            data.envoys?.let { envoyData ->
                pushToDatabase(context, envoyData, DeviceType.ENVOY, true)
            }
            data.inverters?.let { microInverterData ->
                pushToDatabase(
                    context,
                    microInverterData,
                    DeviceType.MICRO_INVERTERS,
                    true
                )
            }
            data.nsrs?.let { qRelaysData ->
                pushToDatabase(
                    context,
                    qRelaysData,
                    DeviceType.Q_RELAY,
                    true
                )
            }
            data.batteries?.let { battriesData ->
                pushToDatabase(
                    context,
                    battriesData,
                    DeviceType.AC_BATTERIES,
                    true
                )
            }
        }
    }
    // Switching to Main keeps the loader and activationData updates on the main thread.
    withContext(Dispatchers.Main) {
        updateSystemOnMain(system)
    }
}

/**
 * Publishes the stored system to the screen and clears the loader.
 */
internal fun AddDeviceCountRepo.updateSystemOnMain(system: EnSystem?) {
    // The loader is cleared before the value is set, so observers of activationData already see
    // loading finished.
    setLoading()
    activationData.value = system
}
