package com.dalvaza.installer.view.systems.daltenor.scan

import android.view.View
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAddDevicesSerialsBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.getKey
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.util.LinkedList
import kotlinx.android.synthetic.main.fragment_add_devices_serials.*
import timber.log.Timber

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : BaseFragment(),
    BottomOptionsSheet.BottomOptionsSelected<EnvoySn>,
    BelritraViewModel.Listener {

    lateinit var binding: FragmentAddDevicesSerialsBinding
    lateinit var viewModel: AddDevicesViewModel

    private var consumptionMonitor = 0

    private var envoyIndex = 0

    private lateinit var dataSet: ArrayList<SerialNumber?>
    private var system: EnSystem? = null
    private var type = DeviceType.ENVOY
    private var selectedZalleRio: ZalleRio? = null
    private var overrideGeoCheck = false

    private var isFullBackUp: Boolean? = null

    fun checkStatus(
        oldData: HashMap<String, SerialNumber>,
        serialNumberIndices: HashMap<String, Int>
    ) {

        var goAhead = true
        if (oldData.keys.isNotEmpty()) {
            val existingData =
                java.util.ArrayList<Pair<SerialNumber, Int>>()

            Timber.i("Old Data :  " + oldData.entries + " serialNumber Indices : " + serialNumberIndices.entries + " ")

            var deletedOfflineFrom: SerialNumber
            // A serial already present for this system is cleared of its deletedOfflineFrom marker
            // and skipped; every other entry, whether marked from another system or unmarked, is
            // reported as existing.
            for (newSN in oldData.values.filterNotNull()) {
                deletedOfflineFrom = newSN
                if (deletedOfflineFrom.deletedOfflineFrom == system?.systemId) {
                    deletedOfflineFrom.deletedOfflineFrom = null
                    continue
                }
                if (deletedOfflineFrom.deletedOfflineFrom != null) {
                    Timber.i("deletedOfflineFrom : ${deletedOfflineFrom.deletedOfflineFrom}")
                    // Throws if serialNumberIndices has no entry for this serial's key, so both
                    // maps must be filled with the same keys.
                    val index = serialNumberIndices[oldData.getKey(newSN)]!!
                    existingData.add(Pair(newSN, index))
                } else {
                    val index = serialNumberIndices[oldData.getKey(newSN)]!!
                    existingData.add(Pair(newSN, index))
                }
            }
            Timber.i("Existing Data : " + existingData.size)
            // Any remaining conflict stops the add entirely; nothing is written to oldData or sent
            // to the view model.
            if (existingData.isNotEmpty()) {
                goAhead = false
                showError(existingData)
            }
        }
        if (goAhead) {
            // get non-blank serial numbers entered
            val validSerialNumber = dataSet.mapNotNull {
                if (it?.serialNumber.isNullOrEmpty()) null else it
            }
            var parentOffline = false
            validSerialNumber.forEach { validSN ->
                Timber.i("Valid Serial Number: ${validSN.toJson()}")
                val shouldShowPopup = SystemUtils.shouldShowOfflinePopup(
                    context, type, validSN.partNum
                )

                if (!shouldShowPopup) {
                    Timber.i("Partnumber: ${validSN.partNum}")
                    // Each serial that needs no offline popup is written into oldData keyed by its
                    // serial number, replacing any earlier entry with the same key, even when
                    // another serial later turns out offline.
                    oldData[validSN.serialNumber!!] = SerialNumber(
                        validSN.serialNumber,
                        system?.systemId,
                        null,
                        validSN.envoySerialNumber,
                        validSN.phaseNum,
                        partNum = validSN.partNum
                    )
                } else {
                    // One serial needing the offline popup blocks the whole add, not just that
                    // serial.
                    parentOffline = true
                }
            }


            // Every device type except ENCHARGE and SOLROVO goes through addDevices with the
            // merged oldData; those two go through addEnsembleDevices instead.
            if (type != DeviceType.ENCHARGE &&
                type != DeviceType.SOLROVO
            ) {
                if (!parentOffline) {
                    // With no system set, nothing is added and no dialog is shown.
                    system?.let {
                        Timber.d("calling add devices for $type, GP id : ${selectedZalleRio?.id}")
                        viewModel.addDevices(
                            it.systemId,
                            oldData,
                            type,
                            it.createdOffline,
                            dataSet,
                            it,
                            selectedZalleRio,
                            envoyIndex,
                            overrideGeoCheck = overrideGeoCheck
                        )
                    }
                } else {
                    DialogUtils.showErrorDialog(
                        message = getString(R.string.connect_to_internet_adding_devices),
                        btnPositive = context?.getString(R.string.ok),
                        iconRes = R.drawable.ic_warning,
                        buttonCount = 1,
                        fragmentManager = fragmentManager,
                    )
                }
            } else {
                val allNonEmptySerialNos = dataSet.mapNotNull {
                    if (it?.serialNumber.isNullOrEmpty()) null else it
                }
                val onlinedevices = mutableListOf<SerialNumber>()
                var offlineDeviceFound = false
                allNonEmptySerialNos.forEach { validSN ->
                    if (SystemUtils.shouldShowOfflinePopup(context, type, validSN.partNum)) {
                        offlineDeviceFound = true
                    } else {
                        onlinedevices.add(validSN)
                    }
                }
                // Copies the online devices and appends the system's existing SOLROVO or ENCHARGE
                // devices; only onlinedevices is passed to addEnsembleDevices below.
                val dataSetExpandedLs = onlinedevices.toCollection(LinkedList())
                val enAc: List<EnsembleDevice>? =
                    if (type == DeviceType.SOLROVO) system?.solroVo else system?.encharges
                enAc?.let { list ->
                    dataSetExpandedLs.addAll(list.map {
                        SerialNumber(
                            it.serialNumber,
                            envoySerialNumber = it.reportingEnvoy,
                            phaseNum = MeterEnumData.PhaseTypeStringDevice.getValue(it.phase)
                        )
                    })
                }

                // As with other types, one offline serial cancels adding every serial in the list.
                if (offlineDeviceFound) {
                    DialogUtils.showErrorDialog(
                        title = context?.getString(R.string.error),
                        message = getString(R.string.cannot_determine_device_details_some_devices),
                        btnPositive = context?.getString(R.string.ok),
                        buttonCount = 1,
                        fragmentManager = fragmentManager,
                    )
                } else {
                    system?.let {
                        viewModel.addEnsembleDevices(
                            it, onlinedevices, system?.envoys, type,
                            isFullBackUp == true, consumptionMonitor, overrideGeoCheck
                        )
                    }
                }
            }
        }
    }

    private fun closeScanner() {
        scanView?.visibility = View.GONE
        tbHome?.findViewById<TextView>(R.id.tvOne)?.visibility = View.GONE
        microInverterActionLayout?.visibility = View.VISIBLE
        stopCameraPreview()
        resetScannerIndicator()
    }

    fun deleteInvalidSerialNumber(invalidSerialNumbers: List<String>?, system: EnSystem?) {
        val indexes = arrayListOf<Int>()
        if (dataSet.isNotEmpty()) {
            if (!invalidSerialNumbers.isNullOrEmpty()) {
                for (serialNumber in invalidSerialNumbers) {
                    for (serial in dataSet) {
                        if (serial != null && serial.serialNumber == serialNumber) {
                            // indexOf returns the first element equal to serial, so if two entries
                            // compare equal the same index is cleared twice and the later one is
                            // left in place.
                            indexes.add(dataSet.indexOf(serial))
                        }
                    }

                }
            }
        }
        indexes.forEach {
            // Slots are set to null rather than removed so positions in dataSet keep matching
            // adapter positions.
            dataSet[it] = null
            binding.rvDeviceList.adapter?.notifyItemChanged(it)
            // Also refreshes the position just past the data, presumably the row the adapter keeps
            // after the serial list.
            binding.rvDeviceList.adapter?.notifyItemChanged(dataSet.size)
        }
        // Runs even when no serials matched or dataSet is empty; a missing system falls back to id
        // 0.
        viewModel.deleteIncompatableMicroinvertersLocally(system?.systemId ?: 0L, invalidSerialNumbers)
    }

    private fun forceEnvoyScan() {
        if (arguments?.containsKey("FORCE_ENVOY_SCAN") == true) {
            if (dataSet.isNotEmpty()) {
                // Opens the scan for the first row only; an empty dataSet means no scan is
                // started.
                startSerialNumberActivity(0, 0, dataSet[0])
            }
        }
    }

    /**
     * Returns the enum ordinal, so reordering BatteryBackupType changes the value sent.
     */
    fun getBackupType(isFullBackUp: Boolean): Int {
        return if (isFullBackUp)
            EnsembleDeviceRequest.BatteryBackupType.FULL.ordinal
        else
            EnsembleDeviceRequest.BatteryBackupType.PARTIAL.ordinal
    }

}
