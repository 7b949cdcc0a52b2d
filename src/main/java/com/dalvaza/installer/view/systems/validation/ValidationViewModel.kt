/*
 * Backs the system validation screen: it exposes the repository's grid, screen-status and
 * integrator gateway data, and forwards refresh and validation requests to ValidationRepo. It
 * decides whether the functional validation note is shown and stores that choice per system
 * through the site preference DAO. Solrovo manual-override checks and resets act only on the first
 * listed device. Calls that need a system id return early while systemData has no value.
 */
package com.dalvaza.installer.view.systems.validation

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.model.data.SiteWisePreferenceData
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.system.SystemUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class ValidationViewModel(
    application: Application, private val validationRepo: ValidationRepo,
    private val databaseHelper: DatabaseHelper
) : ScreenStatusBaseViewModel<ValidationRepo>(application, validationRepo) {
    val isOnGrid = validationRepo.isOnGridFlow.asLiveData()

    /**
     * Set only by this class: true while the note should show, false once it is dismissed or
     * validation is complete.
     */
    val functionalValidationNoteVisibility = MutableLiveData<Boolean>()
    val integratorGatewayData = validationRepo.integratorGatewayData
    val screenStatus = validationRepo.screenStatus.asLiveData()

    /**
     * A null record is skipped. Otherwise the row is written with updateOrInsert, so a second save
     * for the same system goes through the same call as the first.
     */
    private suspend fun saveFunctionalValidationNoteStatusToDb(siteWisePreferenceData: SiteWisePreferenceData?) {
        Timber.d("saveFunctionalValidationNoteStatusToDb - siteWisePreferenceData : $siteWisePreferenceData")
        siteWisePreferenceData?.let { databaseHelper.sitePreferenceDao().updateOrInsert(it) }
    }

    fun fetchFunctionalValidationNoteStatus() {
        Timber.d("fetchFunctionalValidationNoteStatus")
        // Both the missing system id and the missing FUNCTIONAL_VALIDATION entry end the call
        // without touching the visibility value.
        val systemId = this.systemData.value?.systemId ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val screenStatus = validationRepo.screenStatus.value.find { it.screen == ScreenTypes.FUNCTIONAL_VALIDATION } ?: return@launch
            // Only the first sub-status is checked; a null or empty list gives a null state, so
            // neither branch below runs.
            val subStatus = screenStatus.subStatus?.getOrNull(0)

            var siteWisePreferenceData = databaseHelper.sitePreferenceDao().fetchSiteWisePreferenceData(systemId)
            Timber.d("fetchFunctionalValidationNoteStatus from db : $siteWisePreferenceData")
            // A system with no stored row is handled as a new record built from its systemId
            // alone.
            if (siteWisePreferenceData == null) {
                siteWisePreferenceData = SiteWisePreferenceData(systemId)
            }
            Timber.d("fetchFunctionalValidationNoteStatus - state : " + subStatus?.state)
            Timber.d("fetchFunctionalValidationNoteStatus - siteWisePreferenceData : $siteWisePreferenceData")
            // Example: state INCOMPLETE with fvNoteShown false posts true. State COMPLETE with
            // fvNoteShown false posts false and saves fvNoteShown = true, so later calls skip both
            // branches. Any other state, or an already-shown note, leaves visibility as it was.
            if (subStatus?.state == State.INCOMPLETE && !siteWisePreferenceData.fvNoteShown) {
                functionalValidationNoteVisibility.postValue(true)
            } else if (subStatus?.state == State.COMPLETE && !siteWisePreferenceData.fvNoteShown) {
                functionalValidationNoteVisibility.postValue(false)
                siteWisePreferenceData.fvNoteShown = true
                saveFunctionalValidationNoteStatusToDb(siteWisePreferenceData)
            }
        }
    }

    fun getSolrovoManualOverrideStatus() {
        // Without system data nothing is checked and isSolrovoErrorBitSet keeps its last value;
        // only the first Solrovo is queried.
        val solrovoList = this.systemData.value?.getEnpowersOfConnectedEnvoy(currentEnvoySerialNumber.value) ?: return
        if (solrovoList.isNotEmpty()) {
            Timber.i("Provisioned Solrovo is present")
            getSolrovoManualOverrideStatus(solrovoList[0].serialNumber)
        } else {
            Timber.i("No Provisioned Solrovo present")
            // With no Solrovo on the connected Envoy, both error flags are cleared so no override
            // error is shown.
            isSolrovoErrorBitSet.value = Pair(false, false)
        }
    }

    override fun handleMIDOverrideOrPropagateToMeterFragment() {
        // When the MID override check is allowed, firmware update state is fetched first.
        // Otherwise the meter configuration screen is requested at once through
        // mutableScreenClicked.
        if (SystemUtils.isMIDOverrideFeatureCheckAllowed(this.systemData.value, isPhoneEnvoyConnected.value)) {
            getFirmwareUpdateState()
        } else mutableScreenClicked.value = ScreenTypes.METER_CONFIGURATION
    }

    fun onGotItButtonClicked() {
        Timber.d("updateFunctionalValidationNoteStatus")
        val systemId = this.systemData.value?.systemId ?: return
        // setValue hides the note at once on the calling thread, before the database write starts
        // on the IO dispatcher.
        functionalValidationNoteVisibility.setValue(false)
        viewModelScope.launch(Dispatchers.IO) {
            saveFunctionalValidationNoteStatusToDb(SiteWisePreferenceData(systemId, true))
        }
    }

    fun resetDeviceForSolrovoManualOverride() {
        val solroVoList = systemData.value?.solroVo
        // Only the first Solrovo is reset; with none, or no serial number, nothing happens.
        val serialNumber = solroVoList?.firstOrNull()?.serialNumber
        if (serialNumber != null) {
            resetDeviceForSolrovoManualOverride(serialNumber)
        }
    }

    fun getSolrovoManualOverrideStatus(solrovoSn: String?, isRefresh: Boolean = false) {
        // The repository receives the application context and the serial number, which may be
        // null; nothing is returned here.
        validationRepo.getManualOverrideStatus(getApplication(), solrovoSn)
    }

    fun fetchEnvoyData(isRefreshRequest: Boolean): Job {
        // The Job from launchDataLoad is returned so callers can join or cancel the load.
        return launchDataLoad { validationRepo.fetchEnvoyData(isRefreshRequest) }
    }

    fun fetchIntegratorGatewayData() {
        viewModelScope.launch {
            validationRepo.fetchIntegratorGatewayData()
        }
    }

    fun updateValidationStatus() {
        validationRepo.updateValidationStatusFlow()
    }

    /**
     * Suspends, so it must be called from a coroutine; the repository's Boolean is returned
     * unchanged.
     */
    suspend fun validateAuxiliaryContactConfigurationSettings(): Boolean {
        return validationRepo.validateAuxiliaryContactConfigurationSettings()
    }

    override fun verifyOnGrid() {
        validationRepo.updateGridStatusFlow()
    }
}
