/*
 * Exposes a system screen's repository state to the UI and runs its network loads in
 * viewModelScope. Repository flows are turned into LiveData here. The fetch methods write battery
 * and profile results onto the shared systemData value, then signal observers through LiveData
 * flags or a status-flow refresh. The battery, profile and combined calls all take a JWT from the
 * caller, and enlmTokenHems exposes the repository's token response. HEMS readiness is checked
 * from the system's own flags first and falls back to the local database only when neither is set.
 */
package com.dalvaza.installer.view.systems.ixrolia

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.view.sitelisting.SystemsRepo
import com.dalvaza.installer.view.systems.validation.ScreenStatus
import com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class IxroLiaViewModel(application: Application, private val ixroLiaRepo: IxroLiaRepo, private val databaseHelper: DatabaseHelper) :  ScreenStatusBaseViewModel<IxroLiaRepo>(application,
    ixroLiaRepo) {


    /**
     * Each asLiveData wrapper starts collecting its repository flow once it has an active
     * observer.
     */
    val ixroLiaStatus = ixroLiaRepo.ixroLiaStatus.asLiveData()
    val ixroLiaBottomStatus = ixroLiaRepo.ixroLiaBottomStatus.asLiveData()
    val systemAccessEmailResponse = ixroLiaRepo.systemAccessEmailResponse.asLiveData()

    fun updateIxroLiaStatus() {
        ixroLiaRepo.updateIxroLiaStatusFlow()
    }

    fun updateIxroLiaBottomStatus() {
        ixroLiaRepo.updateIxroLiaBottomStatusFlow()
    }

    fun fetchJwtToken(context: Context) {
        viewModelScope.launch {
            ixroLiaRepo.fetchEnlmToken(context)
        }
    }


    val enlmTokenHems = ixroLiaRepo.enlmTokenResponse

    private val _updateBatteryData = MutableLiveData<Boolean>()
    val updateBatteryData: LiveData<Boolean>
        get() = _updateBatteryData

    private val _updateProfileData = MutableLiveData<Boolean>()
    val updateProfileData: LiveData<Boolean>
        get() = _updateProfileData

    fun fetchBribeTroData(jwtToken: String) {
        viewModelScope.launch {
            // Both callbacks write into systemData's current value, so nothing is stored while
            // that value is null. A null battery or profile result clears the matching field
            // instead of keeping older data.
            ixroLiaRepo.excuteBribeTroAPiCall(jwtToken, { batteryData, profileData ->
                if (batteryData != null) {
                    systemData.value?.batteryDataModel = batteryData
                } else {
                    systemData.value?.batteryDataModel = null
                }
                if (profileData != null) {
                    systemData.value?.profileDataModel = profileData
                } else {
                    systemData.value?.profileDataModel = null
                }
            }, {
                // On failure clear both the battery and the profile data
                systemData.value?.batteryDataModel = null
                systemData.value?.profileDataModel = null
            })
            // Refreshes the status flow once the repository call returns, whether the success or
            // the failure callback was used.
            ixroLiaRepo.updateIxroLiaStatusFlow()
        }
    }

    fun fetchBatteryData(context: Context?, jwtToken: String) {
        // A null context ends the call before any request is made; past this check the context is
        // not used.
        context ?: return
        viewModelScope.launch {
            val batteryData =
                ixroLiaRepo.fetchBatteryData(jwtToken)
            // The switch to the main thread is needed because MutableLiveData.value must be set
            // there. The flag is true when data arrived and false when it was null, so observers
            // can react to both outcomes.
            withContext(Dispatchers.Main) {
                if (batteryData != null) {
                    systemData.value?.batteryDataModel = batteryData
                    _updateBatteryData.value = true
                } else {
                    systemData.value?.batteryDataModel = null
                    _updateBatteryData.value = false
                }
            }
        }
    }

    fun fetchProfileData(context: Context?, jwtToken: String) {
        context ?: return
        viewModelScope.launch {
            val profileData =
                ixroLiaRepo.fetchProfileData(jwtToken)
            withContext(Dispatchers.Main) {
                if (profileData != null) {
                    systemData.value?.profileDataModel = profileData
                    _updateProfileData.value = true
                } else {
                    _updateProfileData.value = false

                    systemData.value?.profileDataModel = null
                }
            }
        }
    }

    fun updateSystem(id: Long, enSystem: EnSystem?, shouldUpdateDbFromResponse: Boolean, systemUpdateCompleted: () -> Unit){
        // Builds a new SystemsRepo for each call rather than using the injected repository, and
        // forwards the completion callback to it.
        SystemsRepo().updateSystem(getApplication(),id,enSystem = enSystem,shouldUpdateDbFromResponse = shouldUpdateDbFromResponse,systemUpdateCompleted = systemUpdateCompleted)
    }

    fun fetchEnvoyData(isRefreshRequest: Boolean): Job {
        // Returns the Job so a caller can wait on or cancel the load; isRefreshRequest is passed
        // through unchanged.
        return launchDataLoad {
            ixroLiaRepo.fetchEnvoyData(isRefreshRequest)
        }
    }

    fun sendSystemAccessToHomeOwner(sendSystemAccessToHomeOwnerCompleted:()->Unit){
        ixroLiaRepo.sendSystemAccessMailRequest(sendSystemAccessToHomeOwnerCompleted)
    }

    suspend fun isHemsPrerequisiteMet(system: EnSystem?): Boolean {
        // For example, a system that is neither authorized nor activated falls through to the
        // database lookup by its systemId. If no entity is stored there, a null list goes on to
        // hemsConfigurationPrerequisitesMet.
        return if (system == null) false
        else if (HemsUtils.isHemsAuthorized(system) || HemsUtils.isHemsActivated(system)) true
        else {
            val hemsDeviceEntity =  databaseHelper.hemsDeviceDao().getLocalHemsDeviceData(system.systemId)
            Timber.d("isHemsPrerequisiteMet - fetched data for hemsDeviceEntity : ${hemsDeviceEntity.toJson()}")
            HemsUtils.hemsConfigurationPrerequisitesMet(hemsDeviceEntity?.hemsDeviceDataList)
        }
    }

    fun isSelreRoOnlySite(system: EnSystem?) = ixroLiaRepo.isSelreRoOnlySite(system)
    fun setNetworkNotAvailable(){
        // Publishes the localized network-unavailable message through the error LiveData that the
        // base class holds.
        mutableIsNetworkNotConnectedErrorMessage.value = (getApplication() as ITKApplication).getString(R.string.network_unavailable)
    }

    fun shouldShowCalibrationPopup(system: EnSystem?)=ixroLiaRepo.shouldShowCalibrationPopup(system)

    fun onCompleteHemsConfiguration() {
        // Marks only the first gateway as authorized and active. Nothing changes when systemData's
        // value or its hemsGateways is null.
        ixroLiaRepo.systemData.value?.hemsGateways?.get(0)?.apply {
            isAuthorized = true
            isActive = true
        }

    }

}
