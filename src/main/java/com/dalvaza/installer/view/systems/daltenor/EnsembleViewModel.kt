/*
 * Presents ensemble devices (Encharge and extender units) to the screen layer by forwarding user
 * actions to an EnsembleRepo and re-exposing that repository's observable fields, so results
 * arrive through those fields rather than return values. Most methods pass the Application context
 * to the repo. A few launch in viewModelScope, and getEnsembleStatus runs on the IO dispatcher.
 * Delete methods silently do nothing when the device or system is null. The remaining helpers
 * compute display decisions and labels from the live ensembleDevice value, the ensembleEnlighten
 * fallback and the site inventory held by SiteDataManager.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.app.Application
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.state.isEnchargeR35PDevice
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.repository.EnsembleRepo
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.view.systems.deleteEnsembleDeviceFromEnvoy
import com.dalvaza.installer.view.systems.deleteEnsembleDeviceLocally
import com.dalvaza.installer.view.systems.updateDer3Details
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class EnsembleViewModel(context: Application) : SelroBexBaseViewModel<EnsembleRepo>(context, EnsembleRepo()) {

  /**
   * Every exposed field below is the repository's own object, so observers see whatever the repo
   * posts into it.
   */
  val repo = getRepository()
  val ensembleDevice = repo.ensembleDevice
  val currentDevice = repo.currentDevice
  val zalleRio = repo.zalleRio
  val zigbeeState = repo.zigbeeState
  val deviceDeleted = repo.deviceDeleted
  val extenderDeleted = repo.extenderDeleted
  val pairingStatus = repo.pairingStatus
  val zigbeeClientDevice = repo.zigbeeClientDevice
  val envoyEncPcuDevices = repo.envoyEncPcuDevices
  val isDeviceUpdated = repo.isDeviceUpdated
  val updateDerDetailsToEnvoy = repo.updateDerDetailsToEnvoy
  val solrovoDerDetails = repo.solrovoDerDetails
  val updateSolrovoDerDetails = repo.updateSolrovoDerDetails
  val extenderDeviceInfo = repo.extenderDeviceInfo
  val changeEnvoyEnchargeSolrovoApiState = repo.changeEnvoyEnchargeSolrovoApiState
  val esubInfo = repo.esubInfo
  val ensembleStatusResponse = repo.ensembleStatusResponse
  val derSettingsSaved = repo.derSettingsSaved
  val derSettingsShowToast = repo.derSettingsShowToast

  /**
   * Secondary data source set by callers. The status getters fall back to it when the live
   * ensembleDevice value carries no value.
   */
  var ensembleEnlighten: EnsembleDevice? = null

  /**
   * With isForceRequest false the repository decides whether a new request is needed.
   */
  fun fetchEnvoyData(isForceRequest: Boolean = false) {
    repo.fetchEnsembleInfoFromEnvoy(getApplication(), isForceRequest)
  }

  fun setCurrentEnsembleSerialNumber(serialNumber: String?, type: EnsembleInventory.DeviceType, ensemble: EnsembleDevice? = null) {
    repo.setCurrentEnsembleSerialNumber(serialNumber, type, ensemble)
  }

  /**
   * Only serialNumber lacks a default among the trailing parameters, so callers using the defaults
   * must pass it by name.
   */
  fun addEnsembleDevices(
    system: EnSystem,
    serialNumbers: List<SerialNumber>,
    envoys: List<Envoy>?,
    deviceType: DeviceType,
    isFullBackUp: Boolean = false,
    consumptionMonitor: Int = 0,
    derMapping: DER? = null,
    serialNumber: String
  ) {
    repo.addEnsembleDevices(
      getApplication(),
      system,
      serialNumbers,
      envoys,
      deviceType,
      isFullBackUp,
      consumptionMonitor,
      derMapping,
      serialNumber
    )
  }

  /**
   * The repo call receives a completion listener that ignores its result, so callers can only
   * learn of the outcome through fields such as deviceDeleted.
   */
  fun deleteEnsembleDeviceFromEnvoy(deletedDevice: EnsembleDevice?, enSystem: EnSystem?) {
    deletedDevice ?: return
    enSystem ?: return
    repo.deleteEnsembleDeviceFromEnvoy(getApplication(), enSystem, deletedDevice, false, false, true, CallCompleteListener { _, _ -> })
  }

  /**
   * Shares its repo call with updateSolrovoDerDetails, which differs only by also passing a DER
   * mapping.
   */
  fun updateBackupType(isFullBackUp: Boolean, consumptionMonitor: Int) {
    repo.updateSolrovoBackupType(getApplication(), isFullBackUp, consumptionMonitor)
  }

  fun updateSolrovoDerDetails(der: DER?, isFullBackUp: Boolean, consumptionMonitor: Int) {
    repo.updateSolrovoBackupType(getApplication(), isFullBackUp, consumptionMonitor, der)
  }

  fun updateDer3Details(enchargeList: List<String>, enSystem: EnSystem?) {
    viewModelScope.launch {
      repo.updateDer3Details(enSystem, getApplication(), enchargeList)
    }
  }

  fun getEnsembleStatus() {
    viewModelScope.launch(Dispatchers.IO) {
      repo.getEnsembleStatus(getApplication())
    }
  }

  fun deleteEnsembleDeviceFromLocal(deletedDevice: EnsembleDevice?, enSystem: EnSystem?) {
    deletedDevice ?: return
    enSystem ?: return
    repo.deleteEnsembleDeviceLocally(getApplication(), deletedDevice)
  }

  fun deleteExtender(extender: Extender?, enSystem: EnSystem?) {
    extender ?: return
    enSystem ?: return
    repo.deleteExtender(getApplication(), extender, enSystem)
  }

  fun deleteExtenderDeviceFromEnvoy(extender: Extender?, enSystem: EnSystem?) {
    extender ?: return
    enSystem ?: return
    repo.deleteExtenderDeviceFromEnvoy(getApplication(), extender, enSystem)
  }

  fun fetchESUBInfo() {
    repo.fetchESUBInfo(getApplication())
  }

  /**
   * Takes the first ENCHARGE inventory group and splits it into this device's record and all the
   * other devices. Returns true only if the device is in that group, at most one other device
   * remains, and the phone is connected to the device's reporting envoy. Example: group [A, B]
   * with device A leaves one other device, so the result is true when connected. Group [A, B, C]
   * leaves two others, so the result is false.
   */
  fun showEnchargeRetirePopupForIpama(ensembleDevice: EnsembleDevice?): Boolean {
    val enchargeInventoryList =
      SiteDataManager.getInstance().ensembleInventory?.filter { ensemble -> ensemble.type == EnsembleInventory.DeviceType.ENCHARGE.name }
    val enchargeDeviceList1 =
      enchargeInventoryList?.firstOrNull()?.devices?.filter { encharge -> encharge.serialNum != ensembleDevice?.serialNumber }

    val enchargeDeviceData = enchargeInventoryList?.firstOrNull()?.devices?.find { encharge -> encharge.serialNum == ensembleDevice?.serialNumber }

    Timber.i("Provisioned Encharges : ${toJson(enchargeDeviceList1)}")
    // A null size, from missing inventory, counts as zero other devices.
    if (enchargeDeviceData != null && (enchargeDeviceList1?.size ?: 0) <= 1) {
      if (isPhoneEnvoyConnected.value == true) {
        if (currentEnvoySerialNumber.value == ensembleDevice?.reportingEnvoy) {
          return true
        }
      }
    }
    return false
  }



  /**
   * When connected to the device's reporting envoy, the device must be in the first ENCHARGE group
   * with at least one other device. For example, group [A] alone gives false and group [A, B]
   * gives true. Otherwise the decision depends only on lastReport being null.
   */
  fun showDeleteButtonForIpama(ensembleDevice: EnsembleDevice?): Boolean {
    val enchargeInventoryList = SiteDataManager.getInstance().ensembleInventory?.filter { ensemble -> ensemble.type== EnsembleInventory.DeviceType.ENCHARGE.name }
    val enchargeDeviceList1 = enchargeInventoryList?.firstOrNull()?.devices?.filter { encharge -> encharge.serialNum != ensembleDevice?.serialNumber }
    val enchargeDeviceData = enchargeInventoryList?.firstOrNull()?.devices?.find { encharge -> encharge.serialNum == ensembleDevice?.serialNumber }
    Timber.i("Provisioned Encharges : ${toJson(enchargeDeviceList1)}")
    if (isPhoneEnvoyConnected.value == true && currentEnvoySerialNumber.value == ensembleDevice?.reportingEnvoy) {
      return enchargeDeviceData != null && (enchargeDeviceList1?.size ?: 0) >= 1
    }
    return ensembleDevice?.lastReport == null //For Local Provisioning data
  }

  fun sendEnsembleDeviceEnvoyChangeRequestThroughApi(newEnvoySN: String?, ensembleDeviceType: String?, ensembleDeviceSerialNum: String?, oldEnvoySN: String?) {
    repo.sendEnsembleDeviceEnvoyChangeRequestThroughApi(getApplication(), newEnvoySN, ensembleDeviceType,
      ensembleDeviceSerialNum, oldEnvoySN)
  }

  /**
   * True only when all three hold: the type is ENCHARGE, the device passes isEnchargeR35PDevice,
   * and DeviceUtils places the country from systemData in that site group. A null device fails the
   * second check.
   */
  fun isEnchargeR3InIpama(context: Context?,type : DeviceType,ensembleDevice: EnsembleDevice?): Boolean {
    if (type==DeviceType.ENCHARGE && ensembleDevice?.isEnchargeR35PDevice(context) == true) {
      val systemData = this.systemData.value
      return DeviceUtils.doesSiteBelongToIpama(context, systemData?.country)
    }
    return false
  }

  fun updateEnsemblePairingStatus() {
    viewModelScope.launch {
      repo.fetchEnsemblePairingStatus(getApplication())
    }
  }

  fun getManualOverrideStatus(context: Context?): String? {
    return ensembleEnlighten?.solrovoCurrentStat?.let {
      // A stored solrovoCurrentStat equal to 32768 shows as activated and any other value as
      // deactivated; with no Enlighten data the result is the "not available" string.
      context?.getString(if (it.toInt() == 32768) R.string.activated else R.string.deactivated)
    } ?: context?.getString(R.string.na)
  }

  /**
   * The live ensembleDevice value takes priority, then ensembleEnlighten, then the not-available
   * string. A null context yields null.
   */
  fun getEnchargeStatus(context: Context?): String? {
    return ensembleDevice.value?.getEnchargeStatus(context)
      ?: ensembleEnlighten?.getEnchargeStatus(context) ?: context?.getString(R.string.na)
  }

  fun getDcSwitchOffStatus(context: Context?): String? {
    // The live device value is used unless it is null, in which case the Enlighten value is used.
    val switchValue = ensembleDevice.value?.dcSwitchOff ?: ensembleEnlighten?.dcSwitchOff
    Timber.i("getDcSwitchOffStatus: ${ensembleDevice.value?.dcSwitchOff} enlightenData: ${ensembleEnlighten?.dcSwitchOff}")
    // The flag means the DC switch is off, so true maps to the off label and false to the on
    // label. A missing value shows not available.
    return context?.getString(when (switchValue) {
      true -> R.string.off
      false -> R.string.on
      else -> R.string.na
    })
  }

}
