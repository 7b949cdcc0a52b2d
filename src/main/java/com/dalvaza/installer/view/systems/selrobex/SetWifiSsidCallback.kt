package com.dalvaza.installer.view.systems.selrobex

import com.dalvaza.installer.ble.communication.Task
import com.dalvaza.installer.ble.communication.TaskUpdateListener
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/** Posts to [repo]'s isSsidSentToEnvoy whether the gateway accepted the network [ssid] over BLE. */
class SetWifiSsidCallback(
    private val scope: CoroutineScope,
    private val repo: SelroBexRepo,
    private val ssid: String,
) : TaskUpdateListener {
    override fun onTaskUpdate(task: Task, data: Any?) {
        Timber.i("#wifiSsidOverBle: setting $ssid: $task $data (active: ${scope.coroutineContext})")
        repo.isSsidSentToEnvoy.postValue(task == Task.ENSEMBLE_DATA_FETCHED)
    }
}
