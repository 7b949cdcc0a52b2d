package com.dalvaza.installer.view.systems.daltenor.evse.model

import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo

// In-memory cache of the fetched ev charger list
interface SelreRoCacheHelper {
    fun save(selreRoList: List<SelreRo>)
    fun update(selreRo: SelreRo)
    fun clear()
    /**
     * Null means nothing has been saved since creation or the last clear.
     */
    fun getAll(): List<SelreRo>?
}
