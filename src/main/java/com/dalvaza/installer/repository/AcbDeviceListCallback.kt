/*
 * Handles the reply to an AC battery device-list request for EnvoyDeviceDetailRepo. On success the
 * list is grouped by numeric device type. Each entry becomes a SerialNumber record keyed by its
 * serial number and tagged with the repo's current system and envoy serial. The collected map goes
 * to repo.storeData as AC_BATTERIES. Request errors, and any exception while building the map,
 * call repo.setLoading() and then report a DIALOG error through repo.setError.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceResponse
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.SerialNumber
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ServerHelper
import okhttp3.Headers
import java.util.LinkedList

class AcbDeviceListCallback(
    private val repo: EnvoyDeviceDetailRepo,
    private val context: Context
) :
    ApiCallback<Any>() {

    /**
     * Builds the message with ServerHelper.formatError, using unknown_error as the fallback and
     * the current system name as context. The raw error's text is wrapped in an Exception for
     * setError.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        val error1 = ServerHelper.formatError(
            context,
            error,
            context.getString(R.string.unknown_error),
            repo.systemData.value?.systemName
        )
        repo.setLoading()
        repo.setError(error1, Exception(error.toString()), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        // The cast is unchecked, so the elements are not checked as DeviceResponse until the loop
        // reads them.
        val responseBody = data as List<DeviceResponse>?
        try {
            // An empty or null list stores nothing and only stops loading.
            if ((responseBody?.size ?: 0) > 0) {
                // Groups entries by deviceType converted to Int. Entries whose deviceType is null
                // are skipped and so are never stored.
                val batteryResponseList = HashMap<Int, LinkedList<DeviceResponse>>()
                if (responseBody != null) {
                    for (data in responseBody) {
                        data.deviceType?.toInt()?.let {
                            var list: LinkedList<DeviceResponse>? = batteryResponseList[it]
                            if (list == null) {
                                list = LinkedList()
                                batteryResponseList[it] = list
                            }
                            list.add(data)
                        }
                    }
                }

                // Declared outside the loop, so it keeps growing across groups while storeData
                // runs once per group. For example, with group 1 holding serials A and B and group
                // 2 holding C, the first call stores A and B and the second stores A, B and C. The
                // order of the groups follows HashMap key order.
                val batteries = HashMap<String, SerialNumber>()
                val batteryResponseListIterator: Iterator<Int> =
                    batteryResponseList.keys.iterator()
                while (batteryResponseListIterator.hasNext()) {
                    val key: Int = batteryResponseListIterator.next()
                    val dataList: LinkedList<DeviceResponse>? = batteryResponseList[key]

                    if ((dataList?.size ?: 0) > 0) {
                        if (batteryResponseList[key] != null) {
                            for (data in batteryResponseList[key]!!) {
                                // Keyed by serial number, so a later entry with the same serial
                                // replaces the earlier one. A null serialNum throws here and ends
                                // in the catch below.
                                batteries[data.serialNum!!] = SerialNumber(
                                    serialNumber = data.serialNum!!,
                                    systemId = repo.systemData.value?.systemId,
                                    systemName = repo.systemData.value?.systemName,
                                    envoySerialNumber = repo.currentEnvoySerialNumber.value,
                                    phase_num = data.phase_num
                                )
                            }
                        }

                        // Every group is stored as AC_BATTERIES, whatever its numeric device type
                        // key is.
                        repo.storeData(context, batteries, DeviceType.AC_BATTERIES, false)
                    } else {
                        repo.setLoading()
                        repo.setError(
                            context.getString(R.string.unable_to_update_devices),
                            Exception(responseBody.toString()),
                            ErrorShow.DIALOG,
                            ErrorType.ENLIGHTEN
                        )
                    }
                }
            } else {
                repo.setLoading()
            }
        } catch (e: Exception) {
            // Catches any failure in the try block, such as a null serial number or an exception
            // from storeData. It reports unable_to_update_devices instead of the raw error.
            repo.setLoading()
            repo.setError(
                context.getString(R.string.unable_to_update_devices),
                e,
                ErrorShow.DIALOG,
                ErrorType.ENLIGHTEN
            )
        }

    }
}
