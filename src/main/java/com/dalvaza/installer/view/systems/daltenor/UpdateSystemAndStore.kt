/*
 * Saves the given system to the local database and publishes the result to the repository's
 * LiveData. When the gateway has changed, it also stores the ensemble devices and writes each
 * non-null device list to its own device type. The LiveData and loading-state updates run on the
 * main dispatcher. The database writes run in whatever context the caller uses.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DatabaseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateSystemAndStore(
    context: Context,
    activation: EnSystem,
    viaChangeGateway: Boolean,
    repo: DeviceAndArrayRepo
) {
    // The result can be null, and then activationData keeps its previous value.
    val enSystem = DatabaseUtil().updateSystem(
        context,
        listOf(activation),
        true
    )

    // The device tables are rewritten only on a gateway change, and a list that is null is skipped
    // instead of being pushed.
    if (viaChangeGateway) {
        repo.storeEnsembleDevices(activation, context)
        if (activation.envoys != null)
            repo.pushToDatabase(
                context,
                null,
                activation.envoys,
                DeviceType.ENVOY,
                true
            )

        if (activation.inverters != null)
            repo.pushToDatabase(
                context,
                null,
                activation.inverters,
                DeviceType.MICRO_INVERTERS,
                true
            )

        if (activation.nsrs != null)
            repo.pushToDatabase(
                context,
                null,
                activation.nsrs,
                DeviceType.Q_RELAY,
                true
            )

        if (activation.batteries != null)
            repo.pushToDatabase(
                context,
                null,
                activation.batteries,
                DeviceType.AC_BATTERIES,
                true
            )
    }
    // LiveData.value must be set on the main thread, so the updates switch to Dispatchers.Main.
    withContext(Dispatchers.Main) {
        enSystem?.let {
            repo.activationData.value = it
        }
        repo.networkError.value = context.getString(R.string.network_unavailable)
        // Loading is cleared here only if no forced request is still running.
        if (!repo.isForceRequestApiCallsInProgress)
            repo.setLoading()
    }
}
