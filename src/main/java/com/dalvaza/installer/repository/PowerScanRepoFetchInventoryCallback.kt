/*
 * Turns an inventory reply into an EnvoyReport that groups live devices by category and posts it
 * to the repo, or posts SCAN_INVENTORY_FAILED on error.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.AdminState
import com.dalvaza.installer.model.data.EnvoyReport
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.remote.ApiCallback

import okhttp3.Headers

class PowerScanRepoFetchInventoryCallback(private val repo: PowerScanRepo) :
    ApiCallback<Any>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.statusCodes.value = PowerScanRepo.ScanStatusCodes.SCAN_INVENTORY_FAILED
    }

    @Suppress("UNCHECKED_CAST") //can safely suppress unchecked cast here
    //as ApiCallback is returning list of same type as our data class
    override fun onSuccess(data: Any?, headers: Headers) {
        // Generics are erased, so only the list type is checked here; a null data gives a null
        // list, and an empty report is still posted.
        val inventoryList: ArrayList<InventoryResponse>? = data as ArrayList<InventoryResponse>?

        val report = EnvoyReport(null)

        inventoryList?.forEach { inventory ->
            inventory.devices?.forEach { device ->
                if (device.adminState != AdminState.DELETED) {
                    // Category comes from the enclosing inventory's deviceType, not the device,
                    // e.g. a MICROINVERTERS entry with three devices, one DELETED, adds two to
                    // microinverters; devices of other types are dropped.
                    when (inventory.deviceType) {
                        DeviceType.IQMETER -> report.qRelays.add(device)
                        DeviceType.MICROINVERTERS -> report.microinverters.add(device)
                        DeviceType.BATTERIES -> report.batteries.add(device)
                        else -> {}
                    }
                }
            }
        }
        repo.envoyReport.value = report
    }
}
