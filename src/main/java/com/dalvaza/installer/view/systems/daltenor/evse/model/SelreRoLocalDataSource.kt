/*
 * Persists charger lists per system id, and can replace one charger inside a stored list.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.model

import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo

interface SelreRoLocalDataSource {
    suspend fun save(systemId: Long, evChargers: List<SelreRo>)
    suspend fun saveDetail(systemId: Long, selreRo: SelreRo)
    suspend fun get(systemId: Long): List<SelreRo>
}
