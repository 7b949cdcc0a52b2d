/*
 * Handles device deletion and Envoy refreshes for the device detail screen through
 * EnvoyDeviceDetailRepo. When the device is online, the device type string is mapped to an OAuth2
 * endpoint and the delete call is enqueued with a DeleteDevicesCallback. When it is offline, the
 * devices are flagged locally on an IO coroutine, and apiResult at once tells the user that they
 * will be deleted soon. fetchEnvoyInfo stores the force flag on the repo before starting the Envoy
 * data fetch.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.repository.DeleteDevicesCallback
import com.dalvaza.installer.repository.EnvoyDeviceDetailRepo

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EnvoyDeviceDetailViewModel constructor(application: Application) :
    SelroBexBaseViewModel<EnvoyDeviceDetailRepo>(application, EnvoyDeviceDetailRepo()) {

    val repo = repository
    val apiResult = repo.apiResult
    val envoyZalleRio = repo.envoyZalleRio
    var updatedSystem = repo.updatedSystem
    var responseData = repo.responseData
    var phaseSentToEnvoy = repo.phaseSentToEnvoy

    /**
     * Used to delete Devices
     */
    fun deleteDevices(
        siteId: Long,
        deviceType: String,
        deleteDeviceIds: ArrayList<String>?
    ) {
        getApplication<Application>().also { context ->
            repo.apply {
                if (NetworkUtility.isDeviceOnLine(context)) {
                    // The deleting message is shown only on the online path.
                    setLoading(context.getString(R.string.deleting))
                    OAuth2ApiClientHelper.getInstance(context)?.apply {
                        deleteDevices(
                            siteId,
                            when (deviceType) {
                                DeviceType.Q_RELAY.value ->
                                    OAuth2ApiClientHelper.Device.Q_RELAYS.endPoint
                                DeviceType.AC_BATTERIES.value ->
                                    OAuth2ApiClientHelper.Device.AC_BATTERIES.endPoint
                                DeviceType.MICRO_INVERTERS.value ->
                                    OAuth2ApiClientHelper.Device.MICRO_INVERTERS.endPoint
                                DeviceType.ENVOY.value ->
                                    OAuth2ApiClientHelper.Device.ENVOYS.endPoint
                                else -> ""
                            },
                            deleteDeviceIds
                        )?.apply {
                            // Names the view model's repo explicitly inside the nested apply
                            // receivers, and passes an empty list when deleteDeviceIds is null.
                            enqueue(
                                DeleteDevicesCallback(
                                    this@EnvoyDeviceDetailViewModel.repo, context, siteId, deviceType,
                                    deleteDeviceIds ?: ArrayList()
                                )
                            )
                        }
                    }
                } else {
                    // On the offline path, setLoading is called with no message before the local
                    // work is started.
                    setLoading()
                    // The local flagging runs on the IO dispatcher, and the apiResult below is set
                    // without waiting for it to finish.
                    CoroutineScope(Dispatchers.IO).launch {
                        this@EnvoyDeviceDetailViewModel.repo.setOfflineFlagLocally(
                            context, siteId, deviceType, deleteDeviceIds ?: ArrayList()
                        )
                    }
                    // Joins the network-unavailable text, a comma and the devices-will-be-deleted
                    // text, with the device name for deviceType put into that last text.
                    apiResult.value = context.getString(R.string.network_unavailable) +
                            ", " + context.getString(
                        R.string.devices_will_be_deleted_soon,
                        getDeviceName(context, deviceType)
                    )
                }
            }
        }
    }

    fun fetchEnvoyInfo(isForceRequest: Boolean) {
        repo.apply {
            // "this." is needed because inside apply the bare name would resolve to the parameter
            // and not to the repo's property.
            this.isForceRequest = isForceRequest
            fetchEnvoyData(getApplication<Application>(), null, false)
        }
    }
}
