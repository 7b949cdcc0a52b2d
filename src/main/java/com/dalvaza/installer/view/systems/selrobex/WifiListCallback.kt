package com.dalvaza.installer.view.systems.selrobex

import com.dalvaza.installer.ble.communication.Task
import com.dalvaza.installer.ble.communication.TaskUpdateListener

/**
 * Posts the Wi-Fi networks that the gateway reports over BLE (name, current) to [repo]'s ssidList,
 * an empty list when the fetch failed, and tells [onFetchComplete] that a result came.
 */
class WifiListCallback(
    private val repo: SelroBexRepo,
    private val onFetchComplete: (Boolean) -> Unit,
) : TaskUpdateListener {
    override fun onTaskUpdate(task: Task, data: Any?) {
        @Suppress("UNCHECKED_CAST")
        val ssids = if (task == Task.ENSEMBLE_DATA_FETCHED) data as? List<Pair<String, Boolean>> else null
        repo.setLoading()
        repo.ssidList.postValue(ssids.orEmpty())
        onFetchComplete(true)
    }
}
