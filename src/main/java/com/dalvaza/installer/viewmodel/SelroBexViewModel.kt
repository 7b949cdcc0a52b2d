/*
 * Gives its screen the Wi-Fi, Ethernet, cellular, provisioning, firmware and tunnel state held by
 * SelroBexRepo. It also starts an Envoy data fetch that reports its status through a listener
 * bound to that same repo.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import com.dalvaza.installer.repository.FetchEnvoyDataStatusListener
import com.dalvaza.installer.repository.SelroBexRepo

class SelroBexViewModel constructor(application: Application) :
    SelroBexBaseViewModel<SelroBexRepo>(
        application,
        SelroBexRepo()
    ) {
    val repo get() = repository
    /**
     * Captures the repository once at construction; each property below is read from this
     * instance.
     */
    private val selroBexRepository = repo
    var wifiConnection = selroBexRepository.wifiConnection
    var ethernetConnection = selroBexRepository.ethernetConnection
    var cellularConnection = selroBexRepository.cellularConnection
    var lastProvisionData = selroBexRepository.lastProvisionData
    var ensembleFirmwareVersion = selroBexRepository.ensembleFirmwareVersion
    var ensemble6Dot1FirmwareVersion = selroBexRepository.ensemble6Dot1FirmwareVersion
    var ensemble7Dot0FirmwareVersion = selroBexRepository.ensemble7Dot0FirmwareVersion
    var envoyFirmwareVersion = selroBexRepository.envoyFirmwareVersion
    var cellularInfo = selroBexRepository.cellularInfo
    var envoySerialNumberIp = selroBexRepository.envoySerialNumberIp
    var isTunnelConnectionOpen = selroBexRepository.isTunnelConnectionOpen


    fun fetchEnvoyData() {
        // This fetch passes a FetchEnvoyDataStatusListener built on the same repo, where the other
        // view models pass null.
        selroBexRepository.fetchEnvoyData(
            getApplication<Application>(),
            FetchEnvoyDataStatusListener(selroBexRepository)
        )
    }
}
