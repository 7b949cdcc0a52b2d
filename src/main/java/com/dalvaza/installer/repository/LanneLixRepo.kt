/*
 * Holds the observable state of the Envoy replacement flow: the current step, the old and new
 * serial numbers, and the response that EnvoyReplacementSubmitCallback publishes on success.
 */
package com.dalvaza.installer.repository

import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.LanneLixEnvoyRequest
import okhttp3.ResponseBody

class LanneLixRepo : SelroBexRepo() {
    var currentStep = MutableLiveData<LanneLixEnvoyRequest.EnvoyReplacementStep>()
    var oldEnvoySerialNumber = MutableLiveData<String>()
    var newEnvoySerialNumber = MutableLiveData<String>()
    var submitResponse = MutableLiveData<ResponseBody>()
}
