package com.dalvaza.installer.view.systems.daltenor.microinverter

import android.app.Application
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

/**
 * Microinverters and arrays of one system for the microinverter and array screens: the lists and
 * the array assignment come from MicroInverterAndArrayRepo; moving devices to another gateway and
 * the gateway connection come from the shared base.
 */
class MicroInverterAndArrayViewModel(application: Application) :
    SelroBexBaseViewModel<MicroInverterAndArrayRepo>(application, MicroInverterAndArrayRepo()) {

    private val microInverterAndArrayRepo = getRepository()
    val microInverters = microInverterAndArrayRepo.microInverters
    val arrays = microInverterAndArrayRepo.arrays

    fun fetchMicroInvertersData(siteId: Long) {
        microInverterAndArrayRepo.fetchMicroInvertersData(getApplication(), siteId)
    }

    fun fetchArrays(systemId: Long, isMoveMicros: Boolean) {
        microInverterAndArrayRepo.fetchArrays(getApplication(), systemId, isMoveMicros)
    }

    fun assignArray(systemId: Long, arrayId: Int, envoySerialNumber: String, currentArray: EnArray, isAuto: Boolean) {
        microInverterAndArrayRepo.assignArray(getApplication(), systemId, arrayId, envoySerialNumber, currentArray, isAuto)
    }
}
