package com.dalvaza.installer.view.systems.daltenor.devicecount

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.DatabaseUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import timber.log.Timber

/**
 * Answer of the system update that carries the new expected counts: the returned system is stored
 * locally and published; when the update fails, the counts are kept locally as an offline update,
 * as without network.
 */
class UpdateSystemCallback(
    private val context: Context,
    private val activation: EnSystem,
    private val forSwapGateway: Boolean,
    private val repo: AddDeviceCountRepo,
    private val zalleRio: ZalleRio?,
    private val databaseHelper: DatabaseHelper?
) : ApiCallback<EnSystem>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Update system failed (swap gateway: $forSwapGateway), stored locally")
        CoroutineScope(Dispatchers.IO).launch {
            repo.updateAndPushSystem(Unit, context, activation)
        }
    }

    override fun onSuccess(response: EnSystem?, headers: Headers) {
        repo.setLoading()
        repo.activationData.value = response
        response?.let {
            it.isLocallyStored = true
            DatabaseUtil.updateLocalDatabase(context, it, databaseHelper)
            Timber.i("Updated system ${it.systemId} to the database")
        }
    }
}
