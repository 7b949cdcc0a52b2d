/*
 * Stores each system's charger list as one entity through the DAO; saveDetail reads that list,
 * swaps one entry and writes the whole list back.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.model

import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoDao
import com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoEntity

import timber.log.Timber

internal class SelreRoLocalDataSourceImpl(private val dao: SelreRoDao) :
    SelreRoLocalDataSource {

    override suspend fun get(systemId: Long): List<SelreRo> {
        // A system with no stored row reads as an empty list, not null.
        val data = dao.getEvChargers(systemId)?.selreRoList ?: listOf()
        Timber.i("#IQSelreRo: get ev chargers from DB - ${data.size}")
        return data
    }

    override suspend fun save(systemId: Long, evChargers: List<SelreRo>) {
        Timber.i("#IQSelreRo: insert ev chargers in DB - ${evChargers.size}")
        dao.insertEvChargers(SelreRoEntity(systemId = systemId,selreRoList = evChargers))
    }

    override suspend fun saveDetail(systemId: Long, selreRo: SelreRo) {
        val tempList = get(systemId).toMutableList()
        // Matching is by serialNo only; e.g. with stored serials [1, 2], a detail for 2 replaces
        // index 1, while one for 3 is dropped rather than appended.
        val index = tempList.indexOfFirst { it.serialNo == selreRo.serialNo }
        if (index != -1) {
            tempList[index] = selreRo
            save(systemId, tempList)
            Timber.i("#IQSelreRo: getSelreRoDetail updated in db")
        }
    }
}
