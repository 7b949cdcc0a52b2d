package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleDeviceLocalDelete
import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.remote.ApiCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import timber.log.Timber

/**
 * Result handler for the request that removes an ensemble device; on any failure it restores the
 * removed serial and reports the deletion as not done.
 */
class DeleteEnsembleDeviceLocallyCallback internal constructor(
    private val removingDevice: Boolean,
    private val enSystem: EnSystem,
    private val repo: EnsembleRepo,
    private val deletedDevice: EnsembleDevice,
    private val context: Context) : ApiCallback<EnSystem>() {

    override fun onSuccess(response: EnSystem?, headers: Headers) {
        // A non-null response carrying ensembleDeviceError counts as a failed removal even though
        // the call itself succeeded.
        if (response != null && response.ensembleDeviceError != null) { // Ensemble device message could not be sent, removal failed
                if (removingDevice) {
                    // Puts the serial back into der3Encharges so the local system matches the
                    // device that was not removed; only done when removingDevice is set.
                    enSystem.der = enSystem.der?.copy(der3Encharges = enSystem.getDer3EnchargeList().toMutableList().apply {
                        add(deletedDevice.serialNumber)
                    })
                }
            Timber.i("PUT Activation api success with error message, ensemble device delete : ${response.ensembleDeviceError}")
            repo.setLoading()
            repo.deviceDeleted.value = EnsembleRepo.EnsembleDeviceStatus(deletedDevice, false)

        } else {
            Timber.i("PUT Activation api success, ensemble device delete")
            // Ensemble device message sent successfully
            CoroutineScope(Dispatchers.IO).launch {
                EnsembleDeviceLocalDelete(repo, context, deletedDevice, enSystem).run()
            }
        }
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i( "PUT Activation api error, ensemble device delete: $code / $response")
        if (removingDevice) {
            // Same restore as the success-with-error path, so both failure routes leave
            // der3Encharges unchanged.
            enSystem.der = enSystem.der?.copy(der3Encharges = enSystem.getDer3EnchargeList().toMutableList().apply {
                add(deletedDevice.serialNumber)
            })
        }
        repo.setLoading()
        repo.deviceDeleted.value = EnsembleRepo.EnsembleDeviceStatus(deletedDevice, false)
    }

}
