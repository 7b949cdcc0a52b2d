/*
 * Holds the last charger list in one nullable field; save swaps the list wholesale, while update
 * edits a copy and saves that copy back.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.model

import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo

import timber.log.Timber

internal class SelreRoCacheHelperImpl : SelreRoCacheHelper {
    private var selreRoList: List<SelreRo>? = null

    override fun update(selreRo: SelreRo) {
        // With nothing cached, the update is dropped; copying first leaves any list already
        // returned by getAll unchanged.
        val tempList = selreRoList?.toMutableList() ?: return
        val index = tempList.indexOfFirst { it.serialNo == selreRo.serialNo }
        if (index != -1) {
            tempList[index] = selreRo
            save(tempList)
            Timber.i("#IQSelreRo: getSelreRoDetail updated in cache")
        }
    }

    override fun clear() {
        selreRoList = null
    }

    override fun getAll(): List<SelreRo>? = selreRoList

    override fun save(selreRoList: List<SelreRo>) {
        this.selreRoList = selreRoList
    }
}
