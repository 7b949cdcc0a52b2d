package com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter

import android.app.Application
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import java.io.File

/**
 * Third-party (string) PV inverters of a system: saving and retiring them in the cloud, or on the
 * gateway while the phone is connected to it; each outcome arrives through apiResult.
 */
class NonDalvazaLanveDexViewModel(application: Application) :
    SelroBexBaseViewModel<NonDalvazaLanveDexRepo>(application, NonDalvazaLanveDexRepo()) {

    private val nonDalvazaLanveDexRepo = getRepository()
    val apiResult = nonDalvazaLanveDexRepo.apiResult

    fun saveNonDalvazaLanveDex(nonDalvazaLanveDex: NonDalvazaLanveDex, serialNumberImageFile: File?, isCreate: Boolean, sysId: Long) {
        nonDalvazaLanveDexRepo.saveNonDalvazaLanveDex(getApplication(), nonDalvazaLanveDex, serialNumberImageFile, isCreate, sysId)
    }

    fun deleteNonDalvazaPv(nonDalvazaLanveDex: NonDalvazaLanveDex, sysId: Long) {
        if (isPhoneEnvoyConnected.value == true) {
            nonDalvazaLanveDexRepo.deleteNonDalvazaPvFromEnvoy(getApplication(), nonDalvazaLanveDex, sysId)
        } else {
            nonDalvazaLanveDexRepo.deleteNonDalvazaPv(getApplication(), arrayListOf(nonDalvazaLanveDex.serialNumber), sysId)
        }
    }

    fun fetchEnvoyData() {
        nonDalvazaLanveDexRepo.fetchEnvoyData(getApplication(), null, false)
    }
}
