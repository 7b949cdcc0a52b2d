package com.dalvaza.installer.view.systems.daltenor.scan

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Switch
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAddDevicesSerialsBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.DCSwitchOnOffEvents
import com.dalvaza.installer.view.systems.daltenor.WiringInfoEvent
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import timber.log.Timber

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : BaseFragment(), BottomOptionsSheet.BottomOptionsSelected<EnvoySn>, BelritraViewModel.Listener {

    companion object {
        /**
         * Minimum gap between repeated "already scanned" toasts for the same serial.
         */
        const val  IPHONE_TORCH_EVENT_INTERVAL: Long = 3000 // 3 seconds in milliseconds
    }

    private lateinit var myActivity: MainActivity

    private val envoys: ArrayList<EnvoySn> = ArrayList()

    var type: DeviceType = DeviceType.ENVOY
    var system: EnSystem? = null
    lateinit var binding: FragmentAddDevicesSerialsBinding
    private var data: List<Device>? = null
    lateinit var dataSet: ArrayList<SerialNumber?>
    var envoyIndex: Int = 0
    var selectedEnvoySnForSolrovo : String? = null

    private lateinit var belritraViewModel: BelritraViewModel

    var mRunnable: Runnable? = null
    val mHandler = Handler(Looper.getMainLooper())
    var currentPosition: Int? =   null
    private var isScanning: Boolean = false

    private var toastLog = HashMap<String, Date>()

    /**
     * Shows the Encharge DC Switch warning dialog for a DC Switch OFF event
     */
    private fun onDcSwitchEvent(events: DCSwitchOnOffEvents) {
        when (events) {
            is DCSwitchOnOffEvents.ShowDcSwitchOffDialog -> {
                showEnchargeDcSwitchWarningDialogIfRequiredAndThenProceed(
                    events.system,
                    dcSwitchProceedAction(events)
                )
            }
        }
    }

    private fun onWiringInfoEvent(event: WiringInfoEvent) {
        if (event is WiringInfoEvent.ShowWiringInfoDialog) {
            showIQBatteryWiringInfoDialog(wiringInfoProceedAction(event))
        }
    }


    /**
     * @param sn -> Scanned data holding the Serial Number of the device, followed by the Tan in some cases
     * @param pos -> RecyclerView Position of the Item being scanned currently
     * @param isReset -> Pass true to clear the item at the position instead of saving a scan
     */
    private fun proceedWithScanResult(sn: String?, pos: Int, partNumber: String? = null,  isReset: Boolean,isIQ8D: Boolean? = null, isIQ8: Boolean? = null) {
        val position = pos
        val isReset = isReset

        Timber.i("proceedWithScanResult SN : $sn position : $position isReset : $isReset partNumber: $partNumber")

        if (isReset) {
            isScanning = false
            // Setting the item to null makes it count as empty again, so it becomes a target for
            // setNextScanItemView.
            dataSet[position] =
                null
            binding.rvDeviceList.adapter?.notifyItemChanged(position)
            // Position dataSet.size is one past the last serial item, so the adapter is expected
            // to hold a trailing row that depends on scan state.
            binding.rvDeviceList.adapter?.notifyItemChanged(dataSet.size)
            checkDoneButtonStatus()
            verifyScanComplete()
            resetScanner()
            return
        }

        //for non reset scanning
        val scannedSerialNumber = DeviceUtils.validateScannedDataForTanAndSerialNumber(sn)?.serialNumber
        if (scannedSerialNumber == null) {
            Utility.showToast(context, getString(R.string.invalid_serial_number_caps), 0)
        } else if (scannedSerialNumber.isNotEmpty() && !serialNumberAlreadyAdded(SerialNumber(scannedSerialNumber))) {

            belritraViewModel.emitScanSound()

            if (!requireView().findViewById<Switch>(R.id.switchAutoScan).isChecked) {
                Utility.deviceScannedAlert(activity,getString(R.string.device_scanned_successfully))
            }

            // save the QR Code part number for the serial number
            if((isIQ8D == true  || isIQ8 == true) && partNumber != "NA"){
                Timber.i("save serial number & partNumber [QR Code]  : %s %s", scannedSerialNumber, partNumber)
                PreferencesManager.getInstance(context)?.saveQRCodePartNumbers(scannedSerialNumber, partNumber)
            }
            // phaseNum is read from the old item before it is replaced, so the phase chosen for
            // this row survives a rescan; any other fields of the old item are dropped.
            dataSet[position] =
                SerialNumber(
                    serialNumber = scannedSerialNumber,
                    phaseNum = dataSet[position]?.phaseNum,
                    partNumber = partNumber)
            dataSet[position]?.valid = true
            binding.rvDeviceList.adapter?.notifyItemChanged(position)
            (binding.rvDeviceList.adapter as? AddSerialNumberAdapter)?.setScanningPosition(-1)
            checkDoneButtonStatus()

            if (requireView().findViewById<Switch>(R.id.switchAutoScan).isChecked) {
                // A negative result means no empty item is left, so the snackbar asking for the
                // next device is skipped; the preview restarts either way.
                if (setNextScanItemView() >= 0) {
                    //  Show a snackbar only if auto scan is on
                    Utility.showSnackBar(
                        binding.root,
                        R.string.scan_completed_point_next_dev,
                        myActivity.findViewById(R.id.toolbar),
                        0
                    )
                }
               startCameraPreview()
            } else {
                // With auto scan off the scanner stops after each success and waits for the user
                // to pick the next item.
                isScanning = false
            }
            // Recording the scan time here means a re-scan of the same code within 3 seconds does
            // not raise an "already scanned" toast straight after the success alert.
            toastLog[scannedSerialNumber] = Date()
            verifyScanComplete()
        } else { //Todo: also check the tan and show separate toast message
            // scannedSerialNumber may be null here when the scanned data held no serial; the toast
            // throttle then keys on null, so repeated empty reads share one timestamp.
            val lastTime = toastLog[scannedSerialNumber]
            // A serial with no earlier toast gets interval + 1 (3001 ms), so the first duplicate
            // always shows its toast.
            val timeLapsed = if (lastTime != null) Date().time - lastTime.time else IPHONE_TORCH_EVENT_INTERVAL + 1

            //show toast if 3 seconds have passed since the last toast
            if (timeLapsed > IPHONE_TORCH_EVENT_INTERVAL) {
                Utility.showToast(context, getString(R.string.device_already_scanned), 0)
                toastLog[scannedSerialNumber] = Date()
            }
            startCameraPreview()
        }
    }



    fun removeHandlerCallback() {
        // removeCallbacks needs a non-null runnable, hence the check before clearing the field.
        if (mRunnable != null) mHandler.removeCallbacks(mRunnable!!)
        mRunnable = null
    }

    private fun resetScanner() {
        when (type) {
            DeviceType.MICRO_INVERTERS -> {
                startCameraPreview()
            }
            else -> {

            }
        }
    }

    private fun resetScannerIndicator() {
        (binding.rvDeviceList.adapter as? AddSerialNumberAdapter)?.setScanningPosition(-1)
        binding.rvDeviceList.adapter?.notifyDataSetChanged()
    }

    /**
     * Search for serial number in the dataset
     * @return true : serial number present
     * false : serial number not present
     */
    private fun serialNumberAlreadyAdded(serialNumber: SerialNumber?): Boolean {
        serialNumber?.let {
            // Duplicates are matched on serialNumber alone, including the item at the current
            // position, so rescanning the same code into its own row is treated as a duplicate.
            if (dataSet.firstOrNull { it1 -> it1 != null && it1.serialNumber == serialNumber.serialNumber } != null) return true
            if (type == DeviceType.MICRO_INVERTERS) {
                // For micro inverters a serial already present among the system's devices also
                // counts as added.
                return data?.find { it.deviceId == serialNumber.serialNumber} != null
            }
        }
        // A null argument is never reported as a duplicate.
        return false
    }

    /**
     * Assigns the serial number of the selected envoy to every item of the dataset,
     * except for envoys, micro inverters, Q relays and AC batteries
     */
    private fun setEnvoySerialNumber() {
        // Only device types tied to one gateway get the selected envoy serial; the four listed
        // types are left untouched.
        if (type != DeviceType.ENVOY &&
            type != DeviceType.MICRO_INVERTERS &&
            type != DeviceType.Q_RELAY &&
            type != DeviceType.AC_BATTERIES
        ) {
            dataSet.indices.forEach { i ->

                if (dataSet[i] == null) {
                    // Empty items are filled with a blank SerialNumber so the envoy fields can be
                    // set, which also means they no longer count as empty in setNextScanItemView.
                    dataSet[i] = SerialNumber()
                }

                // selectedEnvoySnForSolrovo keeps the same value on every pass; if no envoy has
                // envoyRefId equal to envoyIndex both it and the item field become null.
                selectedEnvoySnForSolrovo = system?.envoys?.find { it.envoyRefId == envoyIndex}?.serialNumber

                dataSet[i]?.envoySerialNumber =
                    // @todo Add null check
                    system?.envoys?.find { it.envoyRefId == envoyIndex}?.serialNumber

                dataSet[i]?.valid = true
                dataSet[i]?.envoyValid = true

            }
            binding.rvDeviceList?.adapter?.notifyDataSetChanged()
        }
    }


    /**
     * Moves the scanning indicator to the forced position, or else to the first empty item
     * @return position of the new item to be scanned
     */
    private fun setNextScanItemView(forcePosition: Int? = null): Int {
        var pendingPosition: Int = forcePosition ?: -1
        val newPosition: Int

        // The scan view is made visible and the preview started before the indicator moves, so the
        // next item can be scanned at once.
        if(requireView().findViewById<View>(R.id.scanView).visibility == View.GONE) {
            requireView().findViewById<View>(R.id.scanView).visibility = View.VISIBLE
            startCameraPreview();
        }

        // Prioritize the forcePosition over empty items
        if (forcePosition != null) {
            currentPosition = forcePosition
            newPosition = forcePosition
            (binding.rvDeviceList.adapter as? AddSerialNumberAdapter)?.setScanningPosition(newPosition)
            binding.rvDeviceList.adapter?.notifyItemChanged(newPosition)
            binding.rvDeviceList.scrollToPosition(newPosition)
        } else {
            // With no forced position and no null item the result stays -1 and currentPosition is
            // left as it was.
            pendingPosition = -1
            for (i in dataSet.indices) {
                if (dataSet[i] ==  null) {
                    pendingPosition = i
                    currentPosition = i
                    (binding.rvDeviceList.adapter as? AddSerialNumberAdapter)?.setScanningPosition(i)
                    binding.rvDeviceList.adapter?.notifyItemChanged(i)
                    binding.rvDeviceList.scrollToPosition(pendingPosition)
                    break
                }
            }
        }
        return pendingPosition
    }

}
