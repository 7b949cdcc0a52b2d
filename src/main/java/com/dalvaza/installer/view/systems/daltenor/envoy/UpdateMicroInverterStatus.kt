/*
 * Looks up a system by id and, only for the micro-inverter device type, sets a stored inverter's
 * status to "micro".
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.local.database.DatabaseHelper

fun updateMicroInverterStatus(
    context: Context,
    systemId: Long,
    deviceType: String,
    inverter: Inverter
) {

    val systemDao = DatabaseHelper.getInstance(context)?.systemDao()
    // The !! throws if getInstance gives null.
    val system = systemDao!!.fetchSystemById(systemId)
    if (system != null) {
        if (deviceType == DeviceType.MICRO_INVERTERS.value) {
            // The stored row is refetched by serial number, so only serialNumber is used from the
            // passed inverter. No match means no write.
            val latestInverter = systemDao.fetchMicroInverterBySerialNumber(inverter.serialNumber)
            latestInverter?.status = "micro"
            latestInverter?.let { systemDao.updateInverter(it) }
        }
    }
}
