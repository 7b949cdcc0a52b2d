package com.dalvaza.installer.repository

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DBConstants
import com.dalvaza.installer.utils.DatabaseUtil

import timber.log.Timber

class AddDeviceCountRepo : AddDeviceSerialsRepo(), DatabaseUtil.OnBackgroundTaskComplete {
    var isSiteDetailsFetched = MutableLiveData<Boolean>()
    var activationData = MutableLiveData<EnSystem>()
    /**
     * Implement [DatabaseUtil.OnBackgroundTaskComplete] for SQL Operations' callbacks
     */
    override fun onTaskComplete(code: Int, data: Any?, status: Boolean) {
        Timber.i("onTaskComplete : ${code}Data : $data");
        // Codes not listed below are ignored.
        when (code) {
            //when UpdateSystem Completed
            DBConstants.DbIndex.UPDATE_SYSTEM_INDEX -> {
                data?.let { activationData.value = it as EnSystem }
            }
            // Loading is cleared whatever the outcome; responseData becomes true only when status
            // is false.
            DBConstants.DbIndex.STORE_LOCALLY_INDEX -> {

                setLoading()
                if (!status)
                    responseData.value = true

            }
            // Unlike STORE_LOCALLY_INDEX, loading is left as it is when status is true.
            DBConstants.DbIndex.STORE_ENSEMBLE_DEVICES -> {
                if (!status) {
                    setLoading()
                    responseData.value = true
                }
            }

        }
    }
}
