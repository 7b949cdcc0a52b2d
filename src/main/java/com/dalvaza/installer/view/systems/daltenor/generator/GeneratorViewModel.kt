/*
 * Exposes a GeneratorRepo's LiveData holders to the UI and forwards generator actions to that
 * repo: status reads and changes, saving and deleting, token details and unassociation, SelroBex
 * checks and Envoy fetches. The view model keeps no state of its own. Each LiveData field is read
 * from the repo once, at construction, so values the repo posts later reach observers of these
 * fields. Most calls pass the Application as context, while the token calls and getGeneratorStatus
 * take the caller's context.
 */
package com.dalvaza.installer.view.systems.daltenor.generator

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.GeneratorTokenDetails
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

class GeneratorViewModel(application: Application) :
    SelroBexBaseViewModel<GeneratorRepo>(
        application,
        GeneratorRepo()
    ) {
    /**
     * Declared before every other field because Kotlin runs property initializers in order, and
     * each field below reads from this repo.
     */
    val generatorRepo = getRepository()
    /**
     * Another name for generatorRepo that points to the same repository.
     */
    val repo get() = generatorRepo
    val apiError: MutableLiveData<String?> = generatorRepo.apiErrorRef
    /**
     * With a private setter, only this class can replace the holder, but outside code can still
     * post values because the type is MutableLiveData.
     */
    var generatorSerialNumber: MutableLiveData<String?> = generatorRepo.generatorSerialNumber
        private set
    val deviceDeleted: MutableLiveData<String?> = generatorRepo.deviceDeleted
    var deviceUpdated: MutableLiveData<Boolean?> = generatorRepo.deviceUpdated
        private set
    val alwaysOnData: MutableLiveData<Boolean?> = generatorRepo.alwaysOnData
    val generatorStatus: MutableLiveData<String?> = generatorRepo.generatorStatus
    val generatorStatusError: MutableLiveData<String?> = generatorRepo.generatorStatusError
    val generatorStatusForToggleSwitch: MutableLiveData<String?> =
        generatorRepo.generatorStatusForToggleSwitch
    val generatorStatusForToggleSwitchError: MutableLiveData<String?> =
        generatorRepo.generatorStatusForToggleSwitchError
    val generatorStatusChangingError: MutableLiveData<Pair<String?, Boolean?>?> =
        generatorRepo.generatorStatusChangingError
    val deviceDeletedError: MutableLiveData<String?> = generatorRepo.deviceDeletedError
    val deviceAddError: MutableLiveData<String?> = generatorRepo.deviceAddError

    val cartUrl: MutableLiveData<String?> = generatorRepo.cartUrl
    val pricing: MutableLiveData<Double?> = generatorRepo.pricing
    private val purchaseStatus: MutableLiveData<String?> = generatorRepo.purchaseStatus
    private val orderId: MutableLiveData<String?> = generatorRepo.orderId

    val generatorToken: MutableLiveData<GeneratorTokenDetails?> = generatorRepo.generatorToken
    private val isGeneratorTokenActivated: MutableLiveData<Boolean?> =
        generatorRepo.isGeneratorTokenActivated

    val isGeneratorTokenUnAssociated: MutableLiveData<Boolean?> =
        generatorRepo.isGeneratorTokenUnAssociated

    /**
     * Sends buttonStatus and status to the repo with the Application as context.
     */
    fun changeGeneratorStatus(buttonStatus : Pair<String,Boolean>, status: String , toDisplay: Int) {
        generatorRepo.changeGeneratorStatus(getApplication(),buttonStatus,status)
    }

    fun deleteGeneratorFromEnvoy(gen: GeneratorSettings, system: EnSystem) {
        generatorRepo.deleteGeneratorFromEnvoy(getApplication(),gen,system)
    }

    fun getGeneratorTokenDetail(context: Context,systemId: Long) {
        generatorRepo.getGeneratorTokenDetail(context,systemId)
    }

    fun saveGenerator(currentGenerator: GeneratorSettings, sysId: Long) {
        generatorRepo.saveGenerator(getApplication(),currentGenerator,sysId)
    }

    /**
     * Has the same effect as saveGenerator and only swaps the order of the arguments.
     */
    fun setSystemGenerators(sysId: Long, currentGenerator: GeneratorSettings) {
        saveGenerator(currentGenerator, sysId)
    }

    fun unAssociateGeneratorToken(context: Context,systemId: Long) {
        generatorRepo.unAssociateGeneratorToken(context,systemId)
    }

    /**
     * A null context is passed through to the repo unchanged.
     */
    fun getGeneratorStatus(context: Context?) {
        generatorRepo.getGeneratorStatus(context)
    }

    fun setSerialNumber(serialNumber: String?) {
        generatorRepo.setSerialNumber(serialNumber)
    }

    // Renamed on the JVM to avoid clashing with the generatorStatusForToggleSwitch getter
    @JvmName("getGeneratorStatusForToggleSwitch_2")
    fun getGeneratorStatusForToggleSwitch() {
        generatorRepo.getGeneratorStatusForToggleSwitch(getApplication())
    }

    /**
     * The list may be null and is passed as is to the repo's checkSelrobex.
     */
    fun checkSelroBex(envoys: List<Envoy>?) {
        generatorRepo.checkSelrobex(getApplication(),envoys)
    }

    /**
     * Calls the repo's deleteDevices with only the system id. deleteGeneratorFromEnvoy, by
     * contrast, takes a specific GeneratorSettings and EnSystem.
     */
    fun deleteGeneratorFromLocal(sysId: Long) {
        generatorRepo.deleteDevices(getApplication(),sysId)
    }

    /**
     * Takes no arguments and uses the Application as context.
     */
    fun fetchEnvoyData(){
        generatorRepo.fetchEnvoyData(getApplication())
    }

}
