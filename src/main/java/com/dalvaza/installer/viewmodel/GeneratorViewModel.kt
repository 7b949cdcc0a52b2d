/*
 * Backs the generator screen. It republishes the generator repository's status, toggle, delete,
 * add and error LiveData and sends actions to the local Envoy API. changeGeneratorStatus posts a
 * loading message, builds the toggle request from status_string and enqueues it.
 * ChangeGeneratorStatusCallback then receives the repository, context and status pair to report
 * the outcome. checkSelroBex and fetchEnvoyData update repository state.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.repository.ChangeGeneratorStatusCallback
import com.dalvaza.installer.repository.GeneratorRepo
import com.dalvaza.installer.utils.EnvoyHelper

import okhttp3.ResponseBody

import retrofit2.Call

class GeneratorViewModel(application: Application) : SelroBexBaseViewModel<GeneratorRepo>(application, GeneratorRepo()) {
    val repo get() = repository


    val generatorRepo = repo
    val apiError = generatorRepo.apiError
    var generatorSerialNumber: MutableLiveData<String> = generatorRepo.generatorSerialNumber
    val deviceDeleted = generatorRepo.deviceDeleted
    var deviceUpdated: MutableLiveData<Boolean> = generatorRepo.deviceUpdated
    val alwaysOnData : MutableLiveData<Boolean> = generatorRepo.alwaysOnData
    val generatorStatus : MutableLiveData<String> = generatorRepo.generatorStatus
    val generatorStatusError : MutableLiveData<String?> = generatorRepo.generatorStatusError
    val generatorStatusForToggleSwitch : MutableLiveData<String?> = generatorRepo.generatorStatusForToggleSwitch
    val generatorStatusForToggleSwitchError : MutableLiveData<String?> = generatorRepo.generatorStatusForToggleSwitchError
    val generatorStatusChangingError : MutableLiveData<Pair<String, Boolean>> = generatorRepo.generatorStatusChangingError
    val deviceDeletedError : MutableLiveData<String> = generatorRepo.deviceDeletedError
    val deviceAddError : MutableLiveData<String> = generatorRepo.deviceAddError

    /**
     * Only status_string goes into the request. The status pair is not sent and is handed to the
     * callback instead.
     */
    fun changeGeneratorStatus(status : Pair<String, Boolean> , status_string : String ,  switch_index: Int) {
        val context: Context = getApplication<Application>()
        generatorRepo.loading.value = context.getString(R.string.loading)
        // If getClient returns null, no call is made and the loading message set above stays in
        // place.
        val call: Call<ResponseBody>? = EnvoyApiClientHelper.getClient(context)
            ?.setGeneratorStatusForToggleSwitch(GeneratorsStatusForToggleSwitch(status_string))
        // The call runs asynchronously, so this method returns before the generator status
        // changes. The callback receives the repository to report into.
        call?.enqueue(ChangeGeneratorStatusCallback(generatorRepo, context, status))
    }

    fun checkSelroBex(savedEnvoys : List<Envoy>) {
        // Stores true exactly when EnvoyHelper.checkAPMode returns a non-null result for the saved
        // Envoys, and false otherwise.
        generatorRepo.isPhoneEnvoyConnected.value =
            EnvoyHelper.checkAPMode(getApplication(), savedEnvoys) != null
    }

    fun fetchEnvoyData() {
        generatorRepo.fetchEnvoyData(getApplication())
    }

}
