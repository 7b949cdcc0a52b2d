package com.dalvaza.installer.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.repository.PcsDetailRepo
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import java.util.ArrayList

class PcsDetailViewModel(application: Application) : SelroBexBaseViewModel<PcsDetailRepo>(application, PcsDetailRepo()) {
    val repo get() = repository

    val pcsRepo = repo
    var apiError = MutableLiveData<String?>()
    var pcsSetting = MutableLiveData<PcsSettingData?>()
     var isEnchargeOversubscriptionEnabled = MutableLiveData<Boolean?>()
     var isPVOversubscriptionEnabled = MutableLiveData<Boolean?>()
     var obteRenData = MutableLiveData<ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem?>?>()

    init {
        // These replace the field initialisers, so apiError and obteRenData are the repo's own
        // LiveData objects and values the repo posts reach observers directly.
        apiError = pcsRepo.apiError
        pcsSetting = MutableLiveData()
        isEnchargeOversubscriptionEnabled = MutableLiveData()
        isPVOversubscriptionEnabled = MutableLiveData()
        obteRenData = pcsRepo.obteRenData
    }

    /**
     * Create or update new system locally in database
     *
     * @param pcsSettingData [PcsSettingData]
     * @param systemId       EnSystem.systemId
     */
    fun createOrUpdateSystemLocally(pcsSettingData: PcsSettingData, systemId: Long?) {
        // systemId is not passed on; the repo receives only the settings object, so any system key
        // has to be inside pcsSettingData already.
        pcsRepo.createOrUpdateSystemLocally(getApplication(), pcsSettingData)
    }

    /**
     * Fetch envoy data to update top header section
     */
    fun fetchEnvoyData() {
        pcsRepo.fetchEnvoyData(getApplication(), null,false)
    }

    /**
     * Api call to get PCS settings
     *
     * @param systemId selected System id
     */
    fun fetchPcsDetail(systemId: Long?) {
        pcsRepo.getPcsSetting(getApplication(),
            object : CallCompleteListener<PcsSettingData?> {
                override fun onComplete(isSuccess: Boolean?, data: PcsSettingData?) {
                    // The server result is used only when it carries a main panel compatibility
                    // type; a null result or a missing type falls back to the row stored locally
                    // for this system, and a null systemId posts null.
                    if (data != null && data.mainPanelCompatibility?.type != null) {
                        pcsSetting.postValue(data)
                    } else {
                        // fall back to the settings stored locally
                        val dbInstance = DatabaseHelper.getInstance(
                            getApplication()
                        )
                        val pcsSettingDao = dbInstance?.pcsSettingDao()
                        val mData =
                            if (systemId != null) pcsSettingDao?.getPcsDetail(systemId.toString()) else null
                        pcsSetting.postValue(mData)
                    }
                }
            })
    }

    /**
     * API call to send updated pcs setting to the server
     */
    fun sendEnchargeOversubscriptionCompatible(
        enchargeOversubscription: PcsSettingData.EnchargeOversubscription,
        systemId: Long?
    ) {
        pcsRepo.sendEnchargeOversubscriptionCompatible(getApplication(),
            enchargeOversubscription,
            object : CallCompleteListener<PcsSettingData?> {
                override fun onComplete(isSuccess: Boolean?, data: PcsSettingData?) {
                    val dbInstance = DatabaseHelper.getInstance(
                        getApplication()
                    )
                    // The DAO is looked up only when there is a system to key the row by; a
                    // missing database instance likewise skips the local update.
                    val pcsSettingDao = if (systemId != null && dbInstance != null) dbInstance.pcsSettingDao() else null
                    var pcsSetting2 =
                        if (systemId != null && pcsSettingDao != null
                        )
                            pcsSettingDao.getPcsDetail(systemId.toString())
                        else null
                    // The offline flags are copied from the server result before the local save,
                    // so the stored row records whether this change was made offline; a failed
                    // call saves nothing, so the stored row keeps its flags and setting.
                    pcsSetting2?.updatedOffline = data?.updatedOffline
                    pcsSetting2?.createdOffline = data?.createdOffline
                    // setValue, unlike postValue, must run on the main thread, so this listener
                    // relies on the repo calling it there; on a failed call data may be null and
                    // observers then receive null.
                    pcsSetting.setValue(data)
                    // update details in local
                    if (isSuccess == true && pcsSetting2 != null) {
                        // Only the encharge flag is copied into the stored row; every other
                        // locally stored field keeps its previous value.
                        pcsSetting2.getEnchargeOversubscription().setEnabled(
                            data?.enchargeOversubscription?.enabled
                        )
                        createOrUpdateSystemLocally(pcsSetting2, systemId)
                    }
                    // Posted after the local save so observers see the server value even when no
                    // local row was updated.
                    isEnchargeOversubscriptionEnabled.setValue(data?.enchargeOversubscription?.enabled)
                    // Runs whether or not the call succeeded.
                    pcsRepo.setLoading()
                }
            })
    }

    /**
     * Same flow as sendEnchargeOversubscriptionCompatible, but only the PV oversubscription flag
     * is written to the stored row.
     */
    fun sendPvOversubscriptionCompatible(
        pvOversubscription: PcsSettingData.PvOversubscription,
        systemId: Long?
    ) {
        pcsRepo.sendPvOversubscriptionCompatible(getApplication(),
            pvOversubscription,
            object : CallCompleteListener<PcsSettingData?> {
                override fun onComplete(isSuccess: Boolean?, data: PcsSettingData?) {
                    val dbInstance = DatabaseHelper.getInstance(
                        getApplication()
                    )
                    val pcsSettingDao = if (systemId != null && dbInstance != null) dbInstance.pcsSettingDao() else null
                    var pcsSetting2 =
                        if (systemId != null && pcsSettingDao != null)
                            pcsSettingDao.getPcsDetail(systemId.toString())
                        else null
                    pcsSetting2?.updatedOffline = data?.updatedOffline
                    pcsSetting2?.createdOffline = data?.createdOffline
                    pcsSetting.setValue(data)
                    // update details in local
                    if (isSuccess == true && pcsSetting2 != null) {
                        pcsSetting2.getPvOversubscription().setEnabled(
                            data?.pvOversubscription?.enabled
                        )
                        createOrUpdateSystemLocally(pcsSetting2, systemId)
                    }
                    isPVOversubscriptionEnabled.setValue(data?.pvOversubscription?.enabled)
                    pcsRepo.setLoading()
                }
            })
    }


    /**
     * API call to send updated pcs setting to the server
     */
    fun sendMainPanelCompatible(
        mainPanelAvoidanceData: MainPanelAvoidanceData,
        systemId: Long?
    ) {
        pcsRepo.sendMainPanelCompatible(getApplication(),
            mainPanelAvoidanceData,
            object : CallCompleteListener<PcsSettingData?> {
                override fun onComplete(isSuccess: Boolean?, data: PcsSettingData?) {
                    val dbInstance = DatabaseHelper.getInstance(
                        getApplication()
                    )
                    val pcsSettingDao = if (systemId != null && dbInstance != null) dbInstance.pcsSettingDao() else null
                    var pcsSetting2 =
                        if (systemId != null && pcsSettingDao != null)
                            pcsSettingDao.getPcsDetail(systemId.toString())
                        else null
                    pcsSetting2?.updatedOffline = data?.updatedOffline
                    pcsSetting2?.createdOffline = data?.createdOffline
                    pcsSetting.setValue(data)
                    // update details in local
                    if (isSuccess == true && pcsSetting2 != null) {
                        // The enabled value comes from the server result, which is null when the
                        // call returned no data.
                        pcsSetting2.getMainPanelCompatibility().setEnabled(
                            data?.mainPanelCompatibility?.enabled
                        )
                        // Set to true on every successful completion that finds a stored row,
                        // without regard to the returned enabled value.
                        pcsSetting2.getMainPanelCompatibility().enabledInEnlighten = true
                        createOrUpdateSystemLocally(pcsSetting2, systemId)
                    }
                    // Unlike the oversubscription calls, no separate enabled LiveData is updated
                    // here; observers read the result from pcsSetting.
                    pcsRepo.setLoading()
                }
            })
    }
}
