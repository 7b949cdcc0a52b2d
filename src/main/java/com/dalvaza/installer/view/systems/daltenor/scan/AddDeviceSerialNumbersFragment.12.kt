package com.dalvaza.installer.view.systems.daltenor.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.Switch
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAddDevicesSerialsBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.ISupportRepoInterface
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import com.google.android.material.snackbar.Snackbar
import com.belritra.datacapture.core.source.TorchState
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : Fragment(), BottomOptionsSheet.BottomOptionsSelected<EnvoySn>,
    BelritraViewModel.Listener {

    enum class ACTION { RETURN, PROCEED_TO_ARRAY }

    private lateinit var myActivity: MainActivity

    private var attachedActivity: MainActivity? = null

    lateinit var myContext: Context

    var type: DeviceType = DeviceType.ENVOY

    lateinit var binding: FragmentAddDevicesSerialsBinding

    @Inject
    lateinit var supportRepo: ISupportRepoInterface

    lateinit var viewModel: AddDevicesViewModel

    private lateinit var belritraViewModel: BelritraViewModel

    lateinit var dataSet: ArrayList<SerialNumber?>

    //  envoy options on which serialNumber will be associated
    private val envoys = arrayListOf<EnvoySn>()

    var system: EnSystem? = null
    var consumptionMonitor = 0
    var currentPosition: Int? = null

    // reference id of the envoy the scanned devices are assigned to
    var envoyIndex = 0

    var action = ACTION.RETURN

    private fun updateTorchUi() {
        // The torch icon shows off only for TorchState.OFF. Any other state shows the on icon.
        val torchButtonId = if (belritraViewModel.getCurrentTorchState() == TorchState.OFF) {
            R.drawable.ic_torch_off
        } else {
            R.drawable.ic_torch_on
        }
        requireView().findViewById<AppCompatImageButton>(R.id.imgBtnTorch).setImageResource(torchButtonId)
    }

    var selectedEnvoySnForSolrovo: String? = null

    var isFullBackUp: Boolean? = null

    fun validateSolrovoAndAddSN() {
        action = ACTION.RETURN
        // Runs once per row. Each row missing an envoy serial raises its own error, and each row
        // that has one opens the dialog or runs checkIfExists again.
        for (serialNumber in dataSet) {
            if (TextUtils.isEmpty(serialNumber?.envoySerialNumber)) {
                val errorMessage: String = getString(R.string.envoy_serial_number_missing)
                val exception = Exception("Invalid input")
                viewModel.setError(errorMessage, exception, ErrorShow.TOAST, ErrorType.ENLIGHTEN)
            } else {
                Timber.i("asking the installer for Solrovo Backup Type selection")
                if (system?.getSystemCategory(context) == SystemCategory.ROW) {
                    // A ROW system with at least one expected Solrovo and no expected Encharge
                    // shows the controller-without-battery dialog first. checkIfExists runs when
                    // that dialog is clicked.
                    if ((system?.expSolrovoCount ?: 0) > 0 && (system?.expEnchargeCount ?: 0) == 0) {
                        showSystemControllerWithoutBatteryDialog(View.OnClickListener { checkIfExists() })
                    } else {
                        checkIfExists()
                    }
                } else {
                    DialogUtils.showBackupTypeSelectionDialog(
                        attachedActivity,
                        isFullBackUp,
                        consumptionMonitor,
                        true,
                        { fullBackUp ->
                            isFullBackUp = fullBackUp
                            checkIfExists()
                        },
                        supportRepo.getSofStarterData(requireContext())?.url.isNullOrEmpty().let {
                            if (it) "https://vendor.example/en-us/stories/grid-solar-storage-got-easier-with-power-start-technology"
                            else supportRepo.getSofStarterData(requireContext())?.url
                        }.toString()
                    )
                }
            }
        }
    }

    private fun verifyScanComplete() {
        // Only MICRO_INVERTERS tracks progress and closes the scanner automatically. Other device
        // types stay open until the user closes the scanner.
        when (type) {
            DeviceType.MICRO_INVERTERS -> {
                // scan on a micro
                var count = 0
                dataSet.forEach {
                    if (!it?.serialNumber.isNullOrEmpty()) count++
                }
                updateScannedCount(count, dataSet.size)

                // Closes the scanner only when every row has a non-empty serial. An empty dataSet
                // gives 0 of 0 and also closes it.
                if (dataSet.size == count) {
                    Utility.showToast(
                        context, context?.getString(R.string.microinverters_scanned_completed, count, count)
                    )
                    closeScanner()
                }
            }

            else -> {
                // do nothing
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanner indicator is reset for any result of request 100, including a cancel or a
        // result with no data, before the success branch is checked.
        if (requestCode == 100) {
            resetScannerIndicator()
        }

        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            currentPosition?.let {
                val serialNumber: SerialNumber? = data.getParcelableExtra("serial_number")

                if (serialNumber != null) {
                    serialNumber.partNum = DeviceUtils.getScanInfo(context)?.getMappingList(type, serialNumber.tanNum)
                }
                val partNumber = serialNumber?.partNum
                val partNumberJson = if (serialNumber != null && partNumber != null) {
                    partNumber.toJson()
                } else {
                    null
                }
                Timber.i("Part number after result: ${partNumberJson}")
                // A scan counts as a data-capture scan only when "input_type" is present and
                // equals 0. Only then are the scan sound and the scanned alert given.
                val isDataCaptureEnabled =
                    data.hasExtra("input_type") && data.getIntExtra("input_type", -1) == 0
                // With exactly one envoy there is no choice to make, so the scanned device and the
                // Solrovo selection both take that envoy's serial without asking.
                if (envoys.size == 1) {
                    val firstSn = envoys.first().serialNumber
                    serialNumber?.envoySerialNumber = firstSn
                    selectedEnvoySnForSolrovo = firstSn
                }
                if (serialNumberAlreadyAdded(serialNumber)) {
                    // serialNumber is already added.
                    if (dataSet[currentPosition!!] != serialNumber) {
                        Snackbar.make(
                            requireView().findViewById(R.id.bDone),
                            getString(R.string.duplicate_number),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // An empty row takes the scanned object itself. A filled row keeps its own
                    // object and only has serial, tanNum and partNum overwritten, so other fields
                    // already set on it are kept.
                    if (dataSet[it] == null) {
                        dataSet[it] = serialNumber
                    } else {
                        // The needed properties of serialNumber are copied to the existing object
                        // instead of creating a new object.
                        dataSet[it]?.serialNumber = serialNumber?.serialNumber ?: ""
                        dataSet[it]?.tanNum = serialNumber?.tanNum
                        dataSet[it]?.partNum = serialNumber?.partNum
                    }
                    dataSet[it]?.valid = true

                    // Device types other than ENVOY, MICRO_INVERTERS, Q_RELAY and AC_BATTERIES take
                    // the serial number of the envoy they are assigned to.
                    if (type != DeviceType.ENVOY && type != DeviceType.MICRO_INVERTERS
                        && type != DeviceType.Q_RELAY && type != DeviceType.AC_BATTERIES
                    ) {
                        // Uses the envoy whose envoyRefId equals envoyIndex. If none matches, the
                        // envoy serial becomes null.
                        dataSet[it]?.envoySerialNumber =
                            system?.envoys?.firstOrNull { envoy -> envoy.envoyRefId == this.envoyIndex }?.serialNumber

                    }
                    binding.rvDeviceList.adapter?.notifyItemChanged(it)

                    // Auto-advance to Next Item
                    if (requireView().findViewById<Switch>(R.id.switchAutoScan).isChecked) {
                        setNextScanItemView()
                    }
                }
                // Notifies the position one past the last serial, the row after the list, so it
                // refreshes even when the scan was a duplicate or nothing was stored.
                binding.rvDeviceList.adapter?.notifyItemChanged(dataSet.size)
                checkDoneButtonStatus()
                if (isDataCaptureEnabled) {
                    belritraViewModel.emitScanSound()
                    Utility.deviceScannedAlert(
                        activity, getString(R.string.device_scanned_successfully)
                    )
                }
                verifyScanComplete()
            }
            // disable done button if dataSet is empty
            requireView().findViewById<Button>(R.id.bDone).isEnabled = dataSet.isNotEmpty()
        } else if (requestCode == 101) {
            // Request 101 leaves this screen first and then refreshes the system status for the
            // current system, if one is set.
            activity?.onBackPressed()
            system?.let {
                val systemId = it.systemId
                (activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.myContext = context
        // A hard cast, so attaching to any host other than MainActivity throws here.
        // attachedActivity is just the nullable view of the same host.
        myActivity = context as MainActivity
        attachedActivity = context as? MainActivity
    }
}
