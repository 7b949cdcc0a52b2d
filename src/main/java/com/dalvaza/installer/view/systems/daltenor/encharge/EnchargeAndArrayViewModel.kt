/*
 * Exposes the repository's arrays to the UI and forwards fetch requests using the application
 * context, so loading survives configuration changes.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.app.Application
import com.dalvaza.installer.view.base.BaseViewModel

class EnchargeAndArrayViewModel(application: Application) :
    BaseViewModel<EnchargeAndArrayRepo>(application, EnchargeAndArrayRepo()) {

    private val enchargeAndArrayRepo = getRepository()
    val arrays = enchargeAndArrayRepo.arrays

    fun fetchArrays(systemId: Long) {
        enchargeAndArrayRepo.fetchArrays(getApplication(), systemId)
    }
}
