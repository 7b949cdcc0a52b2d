/*
 * Exposes the HEMS repository's validation, retire and error streams to the UI and forwards
 * serial-number scan and retire requests to it. The repository is built with Dispatchers.IO and
 * held in repo, and the three stream fields are read from it once at construction.
 * getIpDetailsData reads locally stored device data for a system and pulls the HEMS unit's
 * Ethernet IP from it.
 */
package com.dalvaza.installer.hems.ui.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.data.model.HemsDeviceType
import com.dalvaza.installer.hems.data.model.HemsSerialNumberScanItem
import com.dalvaza.installer.hems.data.repo.HemsRepository
import com.dalvaza.installer.view.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class HemsValidationViewModel(application: Application) :
    BaseViewModel<HemsRepository>(application, HemsRepository(Dispatchers.IO)) {

    val repo = repository
    val validationData = repo.validationData
    val retireData = repo.retireData
    val unexpectedError = repo.unexpectedError

    /**
     * The German documentation address is chosen only when the default locale's language code is
     * exactly "de"; any other language gets the English address.
     */
    fun getHemsConfigurationUrl(): String = if (Locale.getDefault().language.equals("de")) {
        "https://link.vendor.example/de-de/hem/documentation"
    } else {
        "https://link.vendor.example/en-de/hem/documentation"
    }

    suspend fun getIpDetailsData(systemId: Long): String {
        val data =
            repo.getHemsDeviceDataSingleShotLocally(systemId, getApplication<Application>().applicationContext)

        val hemsIp = data?.hemsDeviceDataList?.find {
            it.type == HemsDeviceType.HEMS.type
        }?.hemsConnectivityData?.modes?.ethernet?.ip
        // A missing device entry, a missing link in the connectivity chain or a blank IP all
        // become the localized "unknown" text, so the caller always gets a displayable string.
        return if (hemsIp.isNullOrBlank()) {
            val itkApp = getApplication<Application>() as ITKApplication
            itkApp.applicationContext.getString(R.string.unknown)
        } else {
            hemsIp
        }
    }

    fun retireHemsSerialNum(
        systemId: Long,
        data: ArrayList<String>
    ) {
        // The call returns before the repository finishes, nothing is handed back to the caller,
        // and the work is cancelled if the view model is cleared.
        viewModelScope.launch {
            repo.retireHemsSerialNum(
                systemId,
                getApplication(),
                data
            )
        }
    }

    fun scanHemsSerialNum(
        systemId: Long,
        data: List<HemsSerialNumberScanItem>
    ) {
        viewModelScope.launch {
            repo.scanHemsSerialNum(
                systemId,
                getApplication(),
                data
            )
        }
    }


}
