/*
 * Collects the old and new serial numbers for a replacement request and submits them through the
 * OAuth2 API client. The serial, step and response fields are the repository's own LiveData, so
 * the setters here and the callback share one state. Submitting checks the input first, then
 * connectivity, and then enqueues the call.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.LanneLixEnvoyRequest
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.repository.LanneLixRepo
import com.dalvaza.installer.repository.EnvoyReplacementSubmitCallback
import com.dalvaza.installer.view.base.BaseViewModel

import okhttp3.ResponseBody

import retrofit2.Call

class EnvoyReplacementViewModel(application: Application) : BaseViewModel<LanneLixRepo>(application, LanneLixRepo()) {

    val repo = repository
    var currentStep: MutableLiveData<LanneLixEnvoyRequest.EnvoyReplacementStep> = repo.currentStep
    var oldEnvoySerialNumber: MutableLiveData<String> = repo.oldEnvoySerialNumber
    var newEnvoySerialNumber: MutableLiveData<String> = repo.newEnvoySerialNumber
    var submitResponse: MutableLiveData<ResponseBody> = repo.submitResponse

    fun submitEnvoyEnvoyReplacementRequest() {
        with(repo) {
            val context = getApplication<Application>()
            // A null value becomes empty, so an unset field fails the check below just like a
            // blank one.
            val oldSerial = oldEnvoySerialNumber.value ?: ""
            val newSerial = newEnvoySerialNumber.value ?: ""

            // If either serial is missing, a toast error is shown and nothing is sent. For
            // example, an old serial that is set with a new one left null stops here.
            if (TextUtils.isEmpty(oldSerial) || TextUtils.isEmpty(newSerial)) {
                val errorMsg = context.getString(R.string.provide_all_info)
                setError(errorMsg, errorMsg, ErrorShow.TOAST, ErrorType.ENLIGHTEN)
            } else {
                val loadingMsg = context.getString(R.string.submitting_request)
                setLoading(loadingMsg)
                when {
                    // When offline, setLoading with no argument follows the submitting message at
                    // once. The failure goes to networkError, not to setError as with missing
                    // input.
                    !NetworkUtility.isDeviceOnLine(context) -> {
                        setLoading()
                        val error = context.getString(R.string.network_unavailable)
                        this.networkError.value = error
                    }
                    else -> {
                        // Either getInstance or lanneLix can return null. In that case nothing
                        // is enqueued and the loading message set above stays in place.
                        val call: Call<ResponseBody>? =
                            OAuth2ApiClientHelper.getInstance(context)?.lanneLix(
                                LanneLixEnvoyRequest(
                                    oldEnvoySerialNumber = oldSerial,
                                    newEnvoySerialNumber = newSerial
                                )
                            )
                        // The request runs asynchronously and the method returns before any reply.
                        // The callback is given the repository and context so it can act on the
                        // result.
                        call?.enqueue(
                            EnvoyReplacementSubmitCallback(repo, context)
                        )
                    }
                }
            }
        }
    }

    /**
     * Both setters write straight into the LiveData that the submit method reads. A null is stored
     * as given and counts as empty on submit.
     */
    fun setNewSerialNumber(sNumber : String?) {
        repo.newEnvoySerialNumber.value = sNumber
    }

    fun setOldSerialNumber(sNumber : String?) {
        repo.oldEnvoySerialNumber.value = sNumber
    }

}
