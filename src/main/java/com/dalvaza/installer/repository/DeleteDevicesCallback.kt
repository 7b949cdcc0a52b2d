/*
 * Handles the reply to a delete-devices request. On success, or when the server's first error
 * message contains the serial_numbers_invalid_error text, it removes the given serials from the
 * local database in a background coroutine. It then posts a success message that names the device
 * type to repo.apiResult. Any other error text goes to repo.errorText. Both paths call
 * repo.setLoading().
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.ApiCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONObject
import timber.log.Timber

class DeleteDevicesCallback(
    private val repo: EnvoyDeviceDetailRepo,
    private val context: Context,
    private val systemId: Long,
    private val deviceType: String,
    private val devices: ArrayList<String>
) :
    ApiCallback<ResponseBody>() {
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        val responseBody = data as ResponseBody?
        Timber.i("Deleting batteries : Success")

        // The local delete runs on a new IO scope and is not awaited, so the success message below
        // can be posted before the rows are gone.
        CoroutineScope(Dispatchers.IO).launch {
            repo.deleteDeviceLocally(context, systemId, deviceType, devices)
        }
         repo.setLoading()
        // getDeviceName returns an empty string for an unrecognised deviceType, which leaves the
        // device name blank in the message.
        repo.apiResult.value = context.getString(R.string.devices_deleted_success,repo.getDeviceName(context,deviceType))
    }

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Deleting batteries : Failed")
        try {
            // The error's text must be a JSON object. Otherwise JSONObject throws and the catch
            // posts unknown_error.
            val jsonObj = JSONObject(error.toString())
            if (jsonObj.has("errorMessages")) {
                // optJSONArray gives null when the key is not an array, and get(0) fails on null
                // or an empty array. Both cases land in the catch. Only the first message is
                // looked at.
                val errorMessage = jsonObj.optJSONArray("errorMessages")
                Timber.i("error : %s", errorMessage.get(0).toString())
                // A substring match against a localized string resource. When it matches, this
                // path does the same local delete and posts the same success message as onSuccess.
                if (errorMessage.get(0).toString().contains(context.getString(R.string.serial_numbers_invalid_error))) {
                    CoroutineScope(Dispatchers.IO).launch {
                        repo.deleteDeviceLocally(context, systemId, deviceType, devices)

                    }
                    repo.apiResult.value = context.getString(R.string.devices_deleted_success,repo.getDeviceName(context,deviceType))
                } else {

                    repo.errorText.value = errorMessage.get(0).toString()

                }

            } else {
                repo.errorText.value = context.getString(R.string.unknown_error)
            }

        } catch (e: Exception) {
            repo.errorText.value = context.getString(R.string.unknown_error)

        }
        // Runs after every branch, including the catch, and here it comes after the LiveData
        // writes. In onSuccess it comes before them.
        repo.setLoading()
    }
}
