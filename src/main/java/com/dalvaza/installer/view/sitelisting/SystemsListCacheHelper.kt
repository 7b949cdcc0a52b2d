/*
 * Keeps one app-wide systems list keyed by a stage string; get returns it only for the same stage,
 * otherwise clearing it and returning null.
 */
package com.dalvaza.installer.view.sitelisting

import com.dalvaza.installer.model.data.SystemsListData

object SystemsListCacheHelper {
    private var systemsListData: SystemsListData? = null
    private var stage: String? = null

    fun get(stage: String?): SystemsListData? {
        if (isCacheValid(stage)) return systemsListData
        clear()
        return null
    }

    fun clear() {
        systemsListData = null
        stage = null
    }

    fun save(systemsListData: SystemsListData?, stage: String?) {
        this.systemsListData = systemsListData
        this.stage = stage
    }

    private fun isCacheValid(stage: String?): Boolean {
        // Null equals null, so data saved with no stage serves a null request.
        return stage == this.stage
    }
}
