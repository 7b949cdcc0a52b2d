/*
 * Handles an update that the server rejected, branching on the response code. For any code except
 * 422, the system is still saved locally and, on a gateway change, the same device writes as in
 * updateSystemAndStore are made; the result is then published on the main dispatcher. A 422 saves
 * nothing: it logs the failure and reports the server's error body as a toast. Both branches end
 * by resetting the loading state on the main thread.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.DatabaseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateSystemOnError(
    code: Int,
    repo: DeviceAndArrayRepo,
    response: Any?,
    context: Context,
    activation: EnSystem,
    viaChangeGateway: Boolean
) {
    // Example: a code of 500 saves the system locally, while a code of 422 skips straight to the
    // error report.
    if (code != 422) {
        val databaseUtil = DatabaseUtil()
        // Passes false as the last argument, where updateSystemAndStore passes true.
        val enSystem = databaseUtil.updateSystem(
            context,
            listOf(activation),
            false
        )
        // Device lists are written only on a gateway change, and each null list is skipped.
        if (viaChangeGateway) {
            repo.storeEnsembleDevices(
                activation,
                context
            )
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
        withContext(Dispatchers.Main) {
            updateActivationData(repo, enSystem)
        }

    } else {
        withContext(Dispatchers.Main) {
            logDeviceCountUpdateFailed(context)
        }
        // setError runs outside the Main context, on the caller's dispatcher.
        repo.setError(
            ServerHelper.getErrorResponse(response),
            Exception("Invalid input"),
            ErrorShow.TOAST,
            ErrorType.ENLIGHTEN
        )
    }

    // Runs after either branch, so loading is reset whether or not the system was saved.
    withContext(Dispatchers.Main) {
        resetLoadingState(repo)
    }
}
