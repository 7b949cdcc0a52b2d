package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.core.data.system.ProvisionedEnvoy
import com.dalvaza.installer.utils.DatabaseUtil

/**
 * Persists the current connected envoy serial number along with provision time.
 *  This automatically updates the provisioned date if already existed or else add new provisioned envoy details.
 */
suspend fun EnvoyProvisionFragment.persistProvisionTime() {
    // With no system loaded, nothing is recorded and the database is not touched.
    system?.let { system ->
        val provisionTime = System.currentTimeMillis() / 1000
        // A null serial still matches existing entries whose serial is null, or is added as a new
        // null entry.
        val serialNumber = viewModel?.currentEnvoySerialNumber?.value
        var isExistedAlready = false
        system.provisionedEnvoys?.forEach {
            // Every entry with a matching serial is stamped, so duplicate entries all receive the
            // same time, in epoch seconds.
            if (it?.envoySerialNumber == serialNumber) {
                it?.envoySerialNumber = serialNumber
                it?.lastProvisionedDate = provisionTime
                isExistedAlready = true
            }
        }
        if (!isExistedAlready) {
            // A new list is built rather than appending in place, so this also works when
            // provisionedEnvoys is null or a read-only list.
            val provisionedEnvoys: ArrayList<ProvisionedEnvoy?> = ArrayList()
            system.provisionedEnvoys?.forEach { provisionedEnvoy ->
                provisionedEnvoys.add(provisionedEnvoy)
            }
            provisionedEnvoys.add(ProvisionedEnvoy(serialNumber, provisionTime))
            system.provisionedEnvoys = provisionedEnvoys
        }
        // The whole system is written back, including entries that were stamped in place above.
        DatabaseUtil().updateSystem(
            myContext,
            listOf(system)
        )
    }
}
