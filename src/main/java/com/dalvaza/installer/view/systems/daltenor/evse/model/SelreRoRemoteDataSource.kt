/*
 * Fetches chargers for a system from the server, either as a list or as one charger by serial
 * number.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.model

import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo

interface SelreRoRemoteDataSource {
    suspend fun getSelreRoList(systemId: Long): Resource<List<SelreRo>>
    suspend fun getSelreRoDetail(systemId: Long, serialNo: Long): Resource<SelreRo>
}
