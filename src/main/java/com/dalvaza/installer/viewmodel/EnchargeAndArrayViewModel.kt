/*
 * Exposes installed arrays by forwarding fetch requests to an EnchargeAndArrayRepo built with this
 * view model and sharing that repo's arrays LiveData, so results the repo posts reach observers
 * here.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.devices.EnArray as Array
import com.dalvaza.installer.repository.EnchargeAndArrayRepo
import com.dalvaza.installer.view.base.BaseViewModel

import java.util.ArrayList

class EnchargeAndArrayViewModel(application: Application) :
        BaseViewModel<EnchargeAndArrayRepo>(application, EnchargeAndArrayRepo()) {
    val repo get() = repository


    val enchargeAndArrayRepo : EnchargeAndArrayRepo = repo

    /**
     * Same LiveData object as the repo's, read once at construction.
     */
    val arrays: MutableLiveData<ArrayList<Array>> = enchargeAndArrayRepo.arrays

    /**
     * Fetch list of installed arrays
     * @param systemId
     */
    fun fetchArrays(systemId: Long) {
        enchargeAndArrayRepo.fetchArrays(getApplication(), systemId)
    }

}
