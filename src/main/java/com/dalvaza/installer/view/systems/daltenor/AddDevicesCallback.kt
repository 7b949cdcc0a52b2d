/*
 * Handles the server's answer to an add-devices request for one system and device type, turning
 * returned device records into locally stored serial numbers and a summary for the user. On
 * success the list is grouped by reported device type, and each group is mapped to a DeviceType
 * and stored through the repository. A summary of devices that came back as a type other than the
 * requested one is then published. On failure the error is always reported first; a 422 body is
 * then parsed so devices the server flags as valid or installable are still stored locally.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceResponse
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.extensions.toJson
import com.google.gson.Gson
import okhttp3.Headers
import timber.log.Timber
import java.util.LinkedList

internal class AddDevicesCallback(private val context: Context,
                                  private val repo: AddDeviceSerialsRepo,
                                  private val system: EnSystem,
                                  private val deviceType: DeviceType,
                                  private val deviceTypeInfo: OAuth2ApiClientHelper.Device,
                                  private val zalleRio: ZalleRio?,
                                  private val envoyIndex: Int): ApiCallback<List<DeviceResponse>>() {
    override fun onError(code: Int, msg: Any?, headers: Headers?) {
        val defError = context.getString(R.string.unknown_error)
        val error = ServerHelper.formatError(context, msg, defError, repo.systemData.value?.systemName)
        repo.setLoading()
        repo.setError(error, Exception(msg.toString()), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
        // Only a 422 is parsed for per-device data; the error set above stays in place whether or
        // not parsing succeeds.
        if (code == 422) {
            //capture and process 422 response
            try {
                val pcuSyncErrorResponse = Gson().fromJson(msg.toString(), PCUSyncErrorResponse::class.java)
                //add the devices that are valid and installable
                val invalidDevicesValidList = pcuSyncErrorResponse.invalidDevicesList.filter { it.isValid == true }.toMutableList()
                if(invalidDevicesValidList.isNotEmpty()){
                    repo.addValidSerialNumbersLocally(
                        context, system.systemId, deviceType,
                        invalidDevicesValidList
                    )
                }
                // A separate filter and call, so a device with both isValid and installable true
                // appears in both lists passed to addValidSerialNumbersLocally.
                val invalidDevicesInstallableList = pcuSyncErrorResponse.invalidDevicesList.filter { it.installable == true }.toMutableList()
                if(invalidDevicesInstallableList.isNotEmpty()){
                    repo.addValidSerialNumbersLocally(
                        context, system.systemId, deviceType,
                        invalidDevicesInstallableList
                    )
                }
            } catch (exception: Exception) {
                // A body that does not parse as PCUSyncErrorResponse is only logged and nothing is
                // stored.
                Timber.i("Parsing error")
            }
        }
    }

    override fun onSuccess(body: List<DeviceResponse>?, headers: Headers) {
        Timber.i("add devices $deviceType response: ${body.toJson()}")

        try {
            // A null body counts as size 0 and goes to the error branch below, the same as an
            // empty list.
            if ((body?.size ?: 0) > 0) {
                val groupsByType = HashMap<Int, LinkedList<DeviceResponse>>()
                // category is overwritten on every response, so the envoy mapping below uses the
                // last response's category (null read as 0), not a per-device value.
                var category = 0
                for (resp in body!!) {
                    category = resp.category ?: 0
                    // Responses with a null deviceType are dropped and are neither counted nor
                    // stored.
                    resp.deviceType?.let {
                        val list = groupsByType.getOrPut(it) { LinkedList() }
                        list.add(resp)
                    }
                }
                val res = StringBuilder()
                // HashMap key order is unspecified, so the order of entries in the summary is not
                // fixed.
                for (type in groupsByType.keys) {
                    val count = groupsByType[type]?.size ?: 0
                    // Only groups whose type differs from the requested one are summarised; for
                    // example, asking for micro-inverters and getting back 3 of that type and 1 of
                    // the envoy type yields a summary naming just the 1 envoy.
                    if (type != deviceTypeInfo.deviceTypeEnlighten) {
                        if ((groupsByType[type]?.size ?: 0) > 0) {
                            if (res.isNotEmpty()) {
                                res.append(", ")
                            }
                            val resources = context.resources
                            res.append(resources.getQuantityString(R.plurals.device_added_as, count, count, context.getString(
                                OAuth2ApiClientHelper.Device.getDeviceForType(type)?.res ?: R.string.unknown)))
                        }
                    }
                    if (count > 0) {
                        val newSerialList = HashMap<String, SerialNumber>()
                        // The map is keyed by serial, so two responses with the same serial
                        // collapse to the last one; a null serial throws here and is caught below
                        // as a general add failure.
                        groupsByType[type]?.forEach { deviceResponse ->
                            newSerialList[deviceResponse.serialNum!!] = SerialNumber(deviceResponse.serialNum, system.systemId,
                                    phaseNum = deviceResponse.phaseNum, sysName = system.systemName, partNum = deviceResponse.partNum)
                        }

                        // Any type code not matched by the four branches is stored as Q_RELAY.
                        val dType = when {
                            type == OAuth2ApiClientHelper.Device.ENVOYS.deviceTypeEnlighten -> {
                                if(category == 1) DeviceType.INTEGRATOR_GATEWAY
                                else DeviceType.ENVOY
                            }
                            type == OAuth2ApiClientHelper.Device.AC_BATTERIES.deviceTypeEnlighten ->{
                                DeviceType.AC_BATTERIES
                            }
                            type == OAuth2ApiClientHelper.Device.MICRO_INVERTERS.deviceTypeEnlighten ->{
                                DeviceType.MICRO_INVERTERS
                            }
                            type == OAuth2ApiClientHelper.Device.LOAD_CONTROL_KIT.deviceTypeEnlighten ->{
                                DeviceType.LOAD_CONTROL_KIT
                            }
                            else -> {
                                DeviceType.Q_RELAY
                            }
                        }

                        repo.storeData(context,
                            newSerialList,
                            dType,
                            false,
                            zalleRio,
                            envoyIndex)
                    }
                }

                // The cast LiveData is set with value, which LiveData allows only on the main
                // thread; it is left untouched when every group matched the requested type.
                if (res.isNotEmpty()) {
                    (repo.deviceAddInfo as MutableLiveData<String>).value = res.toString()
                }
            } else {
                repo.setLoading()
                val msg = context.getString(R.string.unable_to_add_devices)
                repo.setError(msg,  Exception(body.toString()), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
            }
        } catch (e: Exception) {
            repo.setLoading()
            val msg = context.getString(R.string.unable_to_add_devices)
            repo.setError(msg,  e, ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
        }
    }
}
