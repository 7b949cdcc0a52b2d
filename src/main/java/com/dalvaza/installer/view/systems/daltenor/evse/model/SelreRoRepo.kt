/*
 * Declares the charger operations: reading the stored list, fetching a server list and saving it,
 * fetching one charger's detail, building lists that take an expected charger count, and clearing
 * the cache.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.model

import com.dalvaza.installer.model.data.DeviceInfo
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo

interface SelreRoRepo {
    suspend fun getLocalEvChargers(systemId: Long): List<SelreRo>
    suspend fun getAndSaveEvChargersFromServer(systemId: Long): Resource<List<SelreRo>>
    suspend fun getSelreRoDetail(systemId: Long, serialNo: Long): Resource<SelreRo>
    fun getSelreRoDeviceInfoList(expectedCount: Int): List<DeviceInfo>
    fun getScannedEvChargers(): List<SelreRo>
    fun getEvChargersIncludingExpected(expectedCount: Int): List<SelreRo>
    fun clearCache()
}
