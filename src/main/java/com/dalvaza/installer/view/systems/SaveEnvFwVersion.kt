/*
 * Copies the observed Envoy firmware version into the stored Envoy with the given serial, and does
 * nothing if no record matches.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.local.database.DatabaseHelper

fun SelroBexBaseRepo.saveEnvFwVersion(context: Context, serialNumber: String) {
    val systemDao = DatabaseHelper.getInstance(context).systemDao()
    val envoy = systemDao.fetchEnvoyBySerialNumber(serialNumber)
    envoy?.apply {
        this.swVersion = currentEnvoyFirmwareVersion.value
        systemDao.updateEnvoy(envoy)
    }
}
