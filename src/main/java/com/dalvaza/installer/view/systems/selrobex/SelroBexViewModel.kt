/*
 * Exposes the repository's LiveData holders to the UI and forwards each user action to
 * SelroBexRepo, always passing the Application context rather than any Activity context given by
 * the caller. Each holder field is read from the repository once, at construction, and the getters
 * hand back those stored references for observing. Most actions return whatever the repository
 * call returns. The Wi‑Fi SSID send and the SSID list load are launched on the IO dispatcher in
 * viewModelScope, so they run off the main thread, are cancelled when the view model is cleared,
 * and give the caller no result.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.model.data.EnvoyDiscoveryData
import com.dalvaza.installer.model.data.EnvoyInfoFromEnlighten
import com.dalvaza.installer.model.data.UpdateFirmwareResponse
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.data.envoy.Site
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.EnvoyHelper
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelroBexViewModel(application: Application) :
    SelroBexBaseViewModel<SelroBexRepo>(application, SelroBexRepo()) {
    /**
     * Fields below copy repository references at construction time, so if the repository later
     * assigns a new holder object to one of its properties, this view model keeps handing out the
     * old one.
     */
    internal val selroBexRepository = getRepository()
    internal var wifiConnection: MutableLiveData<Pair<String?, Boolean>?> = selroBexRepository.getWifiConnection()
    internal var ethernetConnection: MutableLiveData<Pair<String?, Boolean>?> = selroBexRepository.getEthernetConnection()
    internal var cellularConnection: MutableLiveData<Pair<String?, Boolean>?> = selroBexRepository.getCellularConnection()
    private var lastProvisionData: MutableLiveData<EnvoyProvisionDetail?> = selroBexRepository.lastProvisionData
    internal var cellularInfo : MutableLiveData<CellularResponse> = selroBexRepository.getCellularInfo()
    private var envoySerialNumberIp: MutableLiveData<EnvoyDiscoveryData?> = selroBexRepository.envoySerialNumberIp
    internal var isTunnelConnectionOpen : MutableLiveData<Pair<Boolean?, Boolean?>> = selroBexRepository.isTunnelConnectionOpen
    private var isEnvoySecurityPackageOutOfDate : MutableLiveData<Boolean?> = selroBexRepository.isEnvoySecurityPackageOutOfDate
    private var securityFileUpdateProgress : MutableLiveData<String> = selroBexRepository.securityFileUpdateProgress
    private var envoyInfoFromEnlighten : MutableLiveData<List<EnvoyInfoFromEnlighten>?> = selroBexRepository.envoyInfoFromEnlighten
    private var isConnectionSuccessful : MutableLiveData<Boolean> = selroBexRepository.isConnectionSuccessful
    private var isEnvoyUpdateInProgress : MutableLiveData<Boolean?> = selroBexRepository.isEnvoyUpdateInProgress
    private var nonAPmodeEnvoyDataProgress : MutableLiveData<String?> = selroBexRepository.nonAPmodeEnvoyDataProgress
    private var envoyUpdateViaEnlightenResponse : MutableLiveData<Pair<Boolean, UpdateFirmwareResponse?>> = selroBexRepository.envoyUpdateViaEnlightenResponse
    internal var ethIP : MutableLiveData<String> = selroBexRepository.ethernetIP
    internal var netmask : MutableLiveData<String?> = selroBexRepository.netmask
    internal var gatewayip : MutableLiveData<String?> = selroBexRepository.gatewayip
    internal var pDNS : MutableLiveData<String?> = selroBexRepository.pDNS
    internal var sDNS : MutableLiveData<String?> = selroBexRepository.sDNS
    internal var ethType : MutableLiveData<String> = selroBexRepository.ethernetType
    private var loadingInProgress : MutableLiveData<Boolean> = selroBexRepository.loadingInProgress
    private var isEthConnectionSuccessful : MutableLiveData<Boolean> = selroBexRepository.isEthconnectionSuccessful
    private val ssidListState : MutableLiveData<List<Pair<String, Boolean>>> = selroBexRepository.ssidList
    private val isWifiConnectionSuccessfulOverBLe : MutableLiveData<Boolean?> = selroBexRepository.isSsidSentToEnvoy
    private var shouldShowUpgradeDialog : MutableLiveData<Boolean> = selroBexRepository.shouldShowUpgradeDialog
    private var isEnvoyRebootInProgress : MutableLiveData<Boolean?> = selroBexRepository.isEnvoyRebootInProgress


    /**
     * Resets the stored Entrez-supported flag to false before every lookup; if getInstance returns
     * null, the safe call skips the reset but the lookup still runs.
     */
    fun getEnvoySerialNumber(envoyIp: String) {
        PreferencesManager.getInstance(getApplication())?.setEntrezSupported(false)
        selroBexRepository.getEnvoySerialNumber(getApplication(), envoyIp)
    }

    fun getEnvoySerialNumberIp(): MutableLiveData<EnvoyDiscoveryData?> {
        return envoySerialNumberIp
    }

    /**
     * Forwards with the fourth repository argument fixed to true and no status listener, so the
     * caller gets no callback from this path.
     */
    fun connectToEnvoy(envoyIp: String, serialNumber: String, isConnectViaWifi : Boolean = false) {
        selroBexRepository.connectToEnvoy(getApplication(), envoyIp, serialNumber, true, statusListener = null)
    }

    /**
     * Expression body: the repository's return value, whatever its type, is passed straight back
     * to the caller, with the lifecycle owner and WorkManager handed through unchanged.
     */
    fun updateEnvoySecurityFiles(
        context: Context,
        viewLifecycleOwner: LifecycleOwner,
        workManager: WorkManager,
        firmwareVersion: String,
    ) = selroBexRepository.updateFirmwareSecurityFiles(
        context,
        viewLifecycleOwner,
        workManager,
        firmwareVersion
    )

    fun getSecurityFileUpdateProgress() : MutableLiveData<String> {
        return securityFileUpdateProgress
    }

    fun disconnectBle(serialNumber: String = "") = selroBexRepository.disconnectBle()

    fun checkEnvoyUpdate() = selroBexRepository.checkEnvoyUpdate(getApplication())

    fun getWirelessNetworks(pollingDuration: Int?, disableLoading: Boolean) = selroBexRepository.getWirelessNetworks(getApplication(), pollingDuration, disableLoading)

    /**
     * Assigns the caller's list to the repository in place of any list set before; it does not
     * merge with earlier calls.
     */
    fun addReplaceEnvoys(envoys: LinkedList<Envoy>) {
        selroBexRepository.listOfReplaceEnvoys = envoys
    }

    /**
     * With no arguments this is a normal fetch (not a refresh) that also fetches status and
     * retries on failure.
     */
    fun fetchEnvoyData(isRefreshRequest: Boolean = false, fetchStatus: Boolean = true, retryOnFailure: Boolean = true) = selroBexRepository.fetchEnvoyData(getApplication(), isRefreshRequest, fetchStatus, retryOnFailure)

    fun fetchEnvoyDataForCellular() = selroBexRepository.fetchEnvoyDataForCellular(getApplication())

    fun getWifiConnection() : MutableLiveData<Pair<String?, Boolean>?> = wifiConnection

    fun getEthernetConnection() : MutableLiveData<Pair<String?, Boolean>?> = ethernetConnection

    fun getCellularConnection() : MutableLiveData<Pair<String?, Boolean>?> = cellularConnection

    fun getLastProvisionData(): MutableLiveData<EnvoyProvisionDetail?> = lastProvisionData

    fun getEnvoyInfoFromEnlighten(): MutableLiveData<List<EnvoyInfoFromEnlighten>?> = envoyInfoFromEnlighten

    fun isConnectionSuccessful(): MutableLiveData<Boolean> = isConnectionSuccessful

    fun isEnvoyUpdateInProgress(): MutableLiveData<Boolean?> = isEnvoyUpdateInProgress

    fun getNonAPmodeEnvoyDataProgress(): MutableLiveData<String?> = nonAPmodeEnvoyDataProgress

    /**
     * The repository is given the Application context, not the context argument.
     */
    fun getCurrentEthIP(context: Context) = selroBexRepository.getCurrentEthIP(getApplication())

    /**
     * Fire-and-forget: the coroutine runs on IO inside viewModelScope, so it is cancelled if the
     * view model is cleared mid-send, and nothing is returned to the caller.
     */
    fun setSsidOverBle(ssid : String, passKey : String, serialNumber : String) {
        viewModelScope.launch(Dispatchers.IO) {
            selroBexRepository.setWifiSsid(ssid, passKey, getApplication())
        }
    }

    /**
     * All five address strings are forwarded in this order: ip, netmask, gateway, primary DNS,
     * secondary DNS; the repository call receives the Application context, not the context
     * argument.
     */
    fun staticIP(
        context: Context,
        ip: String,
        netmask: String,
        gatewayip: String,
        primarydns: String,
        secondarydns: String
    ) {
        selroBexRepository.setStaticIP(getApplication(), ip, netmask, gatewayip, primarydns, secondarydns)
    }

    /**
     * Uses the Application context rather than the supplied one.
     */
    fun setToDHCP(context: Context) = selroBexRepository.setToDHCP(getApplication())

    fun getCellularInfo() : MutableLiveData<CellularResponse> = cellularInfo

    fun getEnvoyUpdateViaEnlightenResponse() : MutableLiveData<Pair<Boolean, UpdateFirmwareResponse?>> = envoyUpdateViaEnlightenResponse

    /**
     * The second repository argument is always null from this entry point.
     */
    fun getEnsembleInventory() = selroBexRepository.getEnsembleInventory(getApplication(), null)

    fun getEthIP(): MutableLiveData<String> = ethIP

    fun getNetmask() : MutableLiveData<String?> = netmask

    fun getGatewayip(): MutableLiveData<String?> = gatewayip

    fun getPDNS(): MutableLiveData<String?> = pDNS

    fun getSDNS(): MutableLiveData<String?> = sDNS

    fun getEthType(): MutableLiveData<String> = ethType

    /**
     * Despite the get prefix this returns nothing; it only starts the repository's Wi‑Fi list load
     * on IO within viewModelScope.
     */
    fun getSsidList() {
        viewModelScope.launch(Dispatchers.IO) { selroBexRepository.getWifiList(getApplication()) }
    }

    /**
     * Returns false for a null context. In AP mode it compares the replacement serial with
     * currentEnvoySerialNumber from the base view model; otherwise it returns true without
     * checking the serial. Example: in AP mode, "A" against a current value of "A" gives true, "A"
     * against "B" gives false, and null against a null current value also gives true, since Kotlin
     * == treats two nulls as equal.
     */
    fun isReplacedEnvoyConnected(context: Context?, replaceEnvoySn: String?): Boolean {
        var isEnvoyConnected = false
        if (context == null) {
            return false
        }
        isEnvoyConnected = if (EnvoyHelper.isConnectedViaAPMode(context)) {
            replaceEnvoySn == currentEnvoySerialNumber.value
        } else {
            true
        }
       return isEnvoyConnected
    }

    /**
     * Both the site id and the loader flag go to the repository unchanged, with the Application
     * context.
     */
    fun getEnvoyConnectionInfoFromEnlighten(id: Long, showLoader: Boolean) {
        selroBexRepository.getEnvoyInfoFromEnlighten(getApplication(), id, showLoader)
    }

    fun getSsidListState() : MutableLiveData<List<Pair<String, Boolean>>> {
        return ssidListState
    }

    fun isWifiConnectionSuccessfulOverBLe() : MutableLiveData<Boolean?> {
        return isWifiConnectionSuccessfulOverBLe
    }

    /**
     * The password may be null, and auto defaults to true when the caller omits it.
     */
    fun setWirelessNetworks(
        network: Site,
        password: String?,
        auto: Boolean = true
    ) {
        selroBexRepository.setWirelessNetwork(getApplication(), network, password, auto)
    }

    fun isEnvoySecurityPackageOutOfDate(): MutableLiveData<Boolean?> {
        return isEnvoySecurityPackageOutOfDate
    }

    fun getShouldShowUpgradeDialog() : MutableLiveData<Boolean> {
       return shouldShowUpgradeDialog
    }

    /**
     * The flag selects opening (true) or closing (false) and is passed unchanged to the
     * repository.
     */
    fun updateTunnelConnection(shouldTurnOn: Boolean) {
        selroBexRepository.updateTunnelConnection(getApplication(), shouldTurnOn)
    }

    fun isTunnelConnectionOpen(): MutableLiveData<Pair<Boolean?, Boolean?>> {
        return isTunnelConnectionOpen
    }

    fun isEnvoyRebootInProgress() : MutableLiveData<Boolean?> {
        return isEnvoyRebootInProgress
    }

    /**
     * Writes the flag directly onto the repository property; no LiveData here is updated by this
     * call.
     */
    fun setIsFirmwareUpgradeInProgress(isFirmwareUpgradeInProgress: Boolean) {
        selroBexRepository.isFirmwareUpgradeInProgress = isFirmwareUpgradeInProgress
    }


    /**
     * A call with no argument passes a null message to the repository.
     */
    fun setLoading(message: String? = null) {
        selroBexRepository.setLoading(message)
    }

}
