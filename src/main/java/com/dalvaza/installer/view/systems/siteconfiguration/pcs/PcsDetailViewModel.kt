/*
 * Backs a PCS settings screen. It loads three values (the PCS settings, the aggregate PEL settings
 * and the maximum import limiting rating) through PcsDetailRepo and publishes them as LiveData,
 * falling back to the stored database record for the first two. Each send method passes one change
 * to the repository. Its callback re-reads the stored record for the system, copies the offline
 * flags and the changed field into it, and saves it only when the call reports success. It also
 * publishes the response to the screen and ends by calling setLoading() with no argument. Several
 * LiveData fields come straight from the repository and are never written here.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.NamePlateRating
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.siteconfiguration.PcsDetailRepo
import timber.log.Timber

/**
 * Each setting is loaded from the repository with a fallback to the database copy. Each update
 * callback writes the response to its LiveData and, when the call succeeded, merges it into the
 * stored record.
 */
class PcsDetailViewModel(application: Application) : SelroBexBaseViewModel<PcsDetailRepo>(application, PcsDetailRepo()) {

    /**
     * Every network, status and local-save call in this class goes through this repository
     * obtained from the base class.
     */
    private val pcsRepo = getRepository()

    /**
     * Exposed as the repository's own LiveData, so its values are set by the repository and not by
     * this class, as are batteryMode, obteRenData, quaviLioUpdated and breakerSizeValidationResult
     * below.
     */
    val apiError = pcsRepo.apiError

    /**
     * Written with postValue by fetchPcsDetail but with .value by the send callbacks, and LiveData
     * only accepts .value on the main thread.
     */
    val pcsSetting = MutableLiveData<PcsSettingData?>()
    val aggregatePelSettings = MutableLiveData<AggregatePelSettingsData?>()

    val batteryMode = pcsRepo.batteryMode

    val maximumImportLimiting = MutableLiveData<NamePlateRating?>()

    val isEnchargeOversubscriptionEnabled = MutableLiveData<Boolean?>()
    val isPVOversubscriptionEnabled = MutableLiveData<Boolean?>()

    val obteRenData = pcsRepo.obteRenData

    val quaviLioUpdated = pcsRepo.quaviLioUpdated

    val breakerSizeValidationResult = pcsRepo.breakerSizeValidationResult

    fun fetchPcsDetail(systemId: Long?) {
        // The response is a triple: first is the PCS setting, second the aggregate PEL setting and
        // third the import-limiting rating. Each part is checked on its own, so a response may mix
        // server and database values; with a null systemId the fallback posts null.
        pcsRepo.getPcsSetting(getApplication()) { _, data ->
            if(data?.first!=null){
                pcsSetting.postValue(data.first)
            }else{
                val databaseHelper = DatabaseHelper.getInstance(getApplication())
                pcsSetting.postValue(
                    systemId?.toString()?.let { databaseHelper.pcsSettingDao().getPcsDetail(it) }
                )
            }

            // A response that arrives without pelSettings counts as missing. For example, an
            // AggregatePelSettingsData whose pelSettings is null is replaced by the stored record
            // for that system.
            if(data?.second!=null &&
                data.second!!.pelSettings!=null){
                aggregatePelSettings.postValue(data.second)
            }else{
                val databaseHelper = DatabaseHelper.getInstance(getApplication())
                aggregatePelSettings.postValue(
                    systemId?.toString()?.let { databaseHelper.aggregatePelSettingDao().getAggregatePelDetail(it) }
                )
            }

            // Unlike the two settings above, this value has no database fallback, so a null third
            // component (or a null response) clears it.
            maximumImportLimiting.postValue(data?.third)
        }
    }

    fun fetchEnvoyData() {
        pcsRepo.fetchEnvoyData(getApplication(), null, false)
    }

    fun getAggregatePowerCompatibleStatus( system : EnSystem?) : String{
        // Reads whatever aggregatePelSettings holds right now, so before fetchPcsDetail has
        // delivered its post the repository receives null.
        return pcsRepo.getAggregatePowerCompatibleStatus(getApplication(), system, aggregatePelSettings.value)
    }

    fun getMaxImportLimitingStatus( system : EnSystem?, milData: NamePlateRating?) : String{
        return pcsRepo.getMILStatus(getApplication(), system, milData)
    }

    fun getPcsStatus(system: EnSystem?, pcsData: PcsSettingData?, pelSettingsData: AggregatePelSettingsData?): String {
        return pcsRepo.getPcsStatus(getApplication(),system,pcsData,pelSettingsData)
    }

    /**
     * Send the instruction to update [PcsSettingData.MainPanelCompatibility] of the system
     */
    fun sendMainPanelCompatible(pcsData: MainPanelAvoidanceData, systemId: Long?) {
        pcsRepo.sendMainPanelCompatible(getApplication(), pcsData) { isSuccess, data ->
            Timber.i("PCS Improvements: Data Received from repo MainPanelAvoidanceData $data")

            val databaseHelper = DatabaseHelper.getInstance(getApplication())
            // The stored record is reloaded rather than saved from the response, so only the
            // fields copied below overwrite what is already in the database.
            val updatedPcsDetail = systemId?.toString()?.let { databaseHelper.pcsSettingDao()?.getPcsDetail(it) }
            updatedPcsDetail?.updatedOffline = data?.updatedOffline
            updatedPcsDetail?.createdOffline = data?.createdOffline
            // The screen receives the response whether or not the call succeeded, while the
            // database write below needs success.
            pcsSetting.value = data
            updatedPcsDetail?.mainPanelCompatibility?.enabled = data?.mainPanelCompatibility?.enabled
            // Set to true whatever the response says, once the send has come back.
            updatedPcsDetail?.mainPanelCompatibility?.isEnabledInEnlighten = true

            // Only an isSuccess equal to true saves, so a null record or a failed call leaves the
            // database untouched.
            if(updatedPcsDetail!=null && isSuccess == true) {
                createOrUpdateSystemLocally(updatedPcsDetail,systemId)
            }

            pcsRepo.setLoading()
        }
    }

    /**
     * Send the instruction to update [AggregatePelSettingsData] of the system
     */
    fun sendAggregatePelData(pcsData: AggregatePelSettingsData, systemId: Long?) {
        pcsRepo.sendAggregatePel(getApplication(), pcsData) { isSuccess, data ->
            Timber.i("PCS Improvements: Saving data to database Aggregate PEL setting $data")

            val databaseHelper = DatabaseHelper.getInstance(getApplication())
            // PEL updates reload the record from the aggregate PEL table instead of the PCS
            // setting table.
            val updatedPcsDetail = systemId?.toString()?.let { databaseHelper.aggregatePelSettingDao().getAggregatePelDetail(it) }
            updatedPcsDetail?.updatedOffline = data?.updatedOffline
            updatedPcsDetail?.createdOffline = data?.createdOffline
            aggregatePelSettings.value = data
            // PEL is the only setting field merged; other pelSettings fields keep their stored
            // values.
            updatedPcsDetail?.pelSettings?.PEL = data?.pelSettings?.PEL

            if(updatedPcsDetail!=null && isSuccess == true) {
                createOrUpdateSystemLocally(updatedPcsDetail,systemId)
            }

            pcsRepo.setLoading()
        }
    }

    /**
     * Create or update the offline powerCompatible data in the database.
     */
    fun createOrUpdateSystemLocally(aggregatePelSettingsData: AggregatePelSettingsData, systemId: Long?) {
        // Kotlin picks this overload or the PcsSettingData one by the static type of the first
        // argument.
        pcsRepo.createOrUpdateSystemLocally(getApplication(), aggregatePelSettingsData, systemId)
    }

    /**
     * Send the instruction to update [PcsSettingData.PvOversubscription] of the system
     */
    fun sendPvOversubscriptionCompatible(pvOversubscriptionData: PcsSettingData.PvOversubscription, systemId: Long?,
                                         showLoader: Boolean = true, skipCallBack: Boolean = false) {
        pcsRepo.sendPvOversubscriptionCompatible(getApplication(), pvOversubscriptionData, showLoader) { isSuccess, data ->
            Timber.i("PCS Improvements: Data Received from repo pvOversubscriptionData $data")

            val databaseHelper = DatabaseHelper.getInstance(getApplication())
            val updatedPcsDetail = systemId?.toString()?.let { databaseHelper.pcsSettingDao()?.getPcsDetail(it) }
            updatedPcsDetail?.updatedOffline = data?.updatedOffline
            updatedPcsDetail?.createdOffline = data?.createdOffline
            // skipCallBack suppresses only this screen update; the database save and
            // isPVOversubscriptionEnabled still run.
            if (!skipCallBack) {
                pcsSetting.value = data
            }
            updatedPcsDetail?.pvOversubscription?.enabled = data?.pvOversubscription?.enabled

            if(updatedPcsDetail!=null && isSuccess == true) {
                createOrUpdateSystemLocally(updatedPcsDetail,systemId)
            }

            isPVOversubscriptionEnabled.value = data?.pvOversubscription?.enabled

            pcsRepo.setLoading()
        }
    }

    fun sendPvOversubscriptionAndMPUCompatible(pvOversubscriptionData: PcsSettingData.PvOversubscription, systemId: Long?,
                                               showLoader:Boolean, mpuData: MainPanelAvoidanceData) {
        // One repository call carries both changes. mpuData is passed after the callback lambda,
        // so the lambda sits inside the parentheses.
        pcsRepo.sendPvAndMPU(getApplication(), pvOversubscriptionData, showLoader, { isSuccess, data ->
            Timber.i("PCS Improvements: sendPvAndMPU device received data $data")

            val databaseHelper = DatabaseHelper.getInstance(getApplication())
            val updatedPcsDetail = systemId?.toString()?.let { databaseHelper.pcsSettingDao().getPcsDetail(it) }
            updatedPcsDetail?.updatedOffline = data?.updatedOffline
            updatedPcsDetail?.createdOffline = data?.createdOffline
            pcsSetting.value = data
            updatedPcsDetail?.pvOversubscription?.enabled = data?.pvOversubscription?.enabled

            // On success the record is saved here with the new PV flag. It is saved again below
            // after the main-panel fields are added to the same object.
            if(updatedPcsDetail!=null && isSuccess == true) {
                createOrUpdateSystemLocally(updatedPcsDetail,systemId)
            }

            isPVOversubscriptionEnabled.value = data?.pvOversubscription?.enabled

            updatedPcsDetail?.mainPanelCompatibility?.enabled = data?.mainPanelCompatibility?.enabled
            // As in sendMainPanelCompatible, this flag is forced to true regardless of the
            // response.
            updatedPcsDetail?.mainPanelCompatibility?.isEnabledInEnlighten = true

            // This second save writes the PV and main-panel changes together, since both were
            // applied to the one updatedPcsDetail object.
            if(updatedPcsDetail!=null && isSuccess == true) {
                createOrUpdateSystemLocally(updatedPcsDetail,systemId)
            }

            pcsRepo.setLoading()
        }, mpuData)
    }

    /**
     * Send the instruction to update [PcsSettingData.enchargeOversubscription] of the system
     */
    fun sendEnchargeOversubscriptionCompatible(enchargeOversubscriptionData: PcsSettingData.EnchargeOversubscription, systemId: Long?, showLoader: Boolean = true) {
        pcsRepo.sendEnchargeOversubscriptionCompatible(getApplication(), enchargeOversubscriptionData, showLoader) { isSuccess, data ->
            val databaseHelper = DatabaseHelper.getInstance(getApplication())
            // Follows the same reload, merge and save-on-success pattern as the PV send, but
            // copies only the encharge oversubscription flag.
            val updatedPcsDetail = systemId?.toString()?.let { databaseHelper.pcsSettingDao()?.getPcsDetail(it) }
            updatedPcsDetail?.updatedOffline = data?.updatedOffline
            updatedPcsDetail?.createdOffline = data?.createdOffline
            pcsSetting.value = data
            updatedPcsDetail?.enchargeOversubscription?.enabled = data?.enchargeOversubscription?.enabled

            if(updatedPcsDetail!=null && isSuccess == true) {
                createOrUpdateSystemLocally(updatedPcsDetail,systemId)
            }
            // Published after the save attempt, and even on failure, so the screen shows the flag
            // from the response.
            isEnchargeOversubscriptionEnabled.value = data?.enchargeOversubscription?.enabled

            pcsRepo.setLoading()
        }
    }

    /**
     * Create or update the PCS Detail data in the database.
     */
    fun createOrUpdateSystemLocally(pcsData: PcsSettingData, systemId: Long?) {
        // Used by every PcsSettingData send callback above to persist the merged record.
        pcsRepo.createOrUpdateSystemLocally(getApplication(), pcsData, systemId)
    }

    fun fetchObteRenConfigData(sysId: Long?) {
        pcsRepo.fetchObteRenConfig(getApplication(), sysId)
    }


    fun fetchSystemConfig() {
        val system = systemData.value
        // With no system or no systemId nothing happens, and no loading message is shown.
        system?.systemId?.let { systemId ->
            pcsRepo.setLoading(getApplication<Application>().getString(R.string.loading))
            // Both callback arguments are ignored; the only reaction is to end the loading state
            // set just before.
            pcsRepo.fetchSystemConfig(getApplication(), systemId) { _, _ ->
                pcsRepo.setLoading()
            }
        }
    }

    fun getQuaviLioDetails(system: EnSystem) {
        // Only the system's id is passed to the repository, not the whole EnSystem.
        pcsRepo.getQuaviLioDetails(getApplication(), system.systemId)
    }
}
