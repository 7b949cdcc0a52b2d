package com.dalvaza.installer.view.systems.daltenor.scan

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAddDevicesSerialsBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.settings.zallerio.ZalleRioViewModel
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_add_devices_serials.*
import timber.log.Timber

// Collects device serial numbers for a system, either by scanning or by manual entry.
@AndroidEntryPoint
class AddDeviceSerialNumbersFragment() : DialogFragment(), BottomOptionsSheet.BottomOptionsSelected<EnvoySn>, BelritraViewModel.Listener {

    var type: DeviceType = DeviceType.ENVOY

    private lateinit var binding: FragmentAddDevicesSerialsBinding
    private lateinit var belritraViewModel: BelritraViewModel
    private var isScanning: Boolean = false
    private lateinit var dataSet: ArrayList<SerialNumber?>
    private var currentPosition: Int? = null

    private val envoys: ArrayList<EnvoySn> = ArrayList()
    private var system: EnSystem? = null

    private lateinit var viewModel: AddDevicesViewModel
    private lateinit var baseGatewayConnectivityViewModel: BaseGatewayConnectivityViewModel
    private lateinit var sharedViewModel: ZalleRioSharedViewModel
    private lateinit var zalleRioViewModel: ZalleRioViewModel

    /**
     * A phase option uses its label as both title and unique id, so two phases with the same label
     * cannot be told apart.
     */
    class Phase(val value: String) : Option() {
        override val title: String
            get() = value

        override val uniqueId: String
            get() = value
    }

    private fun setSystem(system: EnSystem?) {
        // Envoy serials are appended to the list without clearing it, so calling this more than
        // once adds duplicate entries.
        this.system = system

        // Initialize envoys list
        system?.envoys?.let { envoyList ->
            for (envoy in envoyList) {
                envoys.add(EnvoySn(envoy.serialNumber))
            }
        }
    }

    private fun setUpDefaults() {
        viewModel = ViewModelProvider(this).get(AddDevicesViewModel::class.java)
        baseGatewayConnectivityViewModel = ViewModelProvider(this).get(BaseGatewayConnectivityViewModel::class.java)

        belritraViewModel = ViewModelProvider(this)[BelritraViewModel::class.java]
        sharedViewModel = ViewModelProvider(requireActivity())[ZalleRioSharedViewModel::class.java]
        zalleRioViewModel = ViewModelProvider(this)[ZalleRioViewModel::class.java]
        // The scanner view model is set up before the rows are built, so dataSet is filled after
        // every view model exists.
        belritraViewModel.initialize(true, true)

        setupAimToSelectVisibilty()

        dataSet = getData()
    }

    private fun setUpRecyclerView() {
        binding.rvDeviceList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        val clickListener = View.OnClickListener { v -> onDeviceRowClicked(v) }
        binding.rvDeviceList.adapter = AddSerialNumberAdapter(dataSet, type, clickListener)
    }

    private fun onDeviceRowClicked(v: View) {
        when (v.id) {

            R.id.bScan -> {
                AnalyticsUtil.getInstance().logEvent(context, "serial_scan_option_tap", null)
                // For microinverters the scan button only marks the row as the next scan target
                // and redraws the whole list; no serial entry screen is opened from here.
                if (type == DeviceType.MICRO_INVERTERS) {
                    isScanning = true
                    // Each row button carries its adapter position in its tag; an unboxed Int is
                    // expected, and any other tag makes the cast throw.
                    val pos = v.tag as Int
                    setNextScanItemView(pos)
                    val recyclerViewAdapter = binding.rvDeviceList?.adapter
                    recyclerViewAdapter?.notifyDataSetChanged()
                    return
                }

                val pos = v.tag as Int
                val sn: SerialNumber? = dataSet[pos]

                // Tapping scan on a row that already holds a serial clears that row without
                // opening the scanner; only an empty row starts a scan.
                if (!TextUtils.isEmpty(sn?.serialNumber)) {
                    dataSet[pos] = null
                    binding.rvDeviceList?.adapter?.notifyItemChanged(pos)
                    // Besides the tapped row, position dataSet.size is refreshed too: the adapter
                    // appears to show one extra row after the data rows, and it depends on whether
                    // serials are present.
                    binding.rvDeviceList?.adapter?.notifyItemChanged(dataSet.size)
                    checkDoneButtonStatus()
                } else {
                    startSerialNumberActivity(pos, 0, dataSet[pos])
                }
            }

            R.id.bEdit -> {
                // Manual edit is allowed only when no offline popup is needed for this device
                // type; otherwise the network, device type and gating flag states are logged and
                // an error dialog asks the user to connect.
                if (!SystemUtils.shouldShowOfflinePopup(context, type, null)) {
                    AnalyticsUtil.getInstance().logEvent(context, "serial_edit_option_tap", null)
                    val pos = v.tag as Int

                    if (type == DeviceType.MICRO_INVERTERS) {
                        // isScanning is set to false so the row picked by setNextScanItemView is
                        // treated as a manual edit target, not a scan target.
                        isScanning = false
                        setNextScanItemView(pos)
                    }
                    startSerialNumberActivity(pos, 1, dataSet[pos])
                }else{
                    val isNetworkAvailable = NetworkUtility.isDeviceOnLine(context)
                    val shouldBlockScanningForDeviceType = SystemUtils.checkIfOfflineScanRestricted(
                        context,
                        type
                    )
                    val flagState = AbGatingManager.isAbGatedFor(context, "ITK_SN_Geo_Check")

                    Timber.i("Manual Scan Blocked because: Network available: $isNetworkAvailable, shouldBlockScanningForDeviceType: $shouldBlockScanningForDeviceType, AB flag: $flagState")

                    activity?.let { activity ->
                        DialogUtils.showErrorDialog(
                            message = getString(R.string.connect_to_internet_adding_devices),
                            positiveButtonText = getString(R.string.ok),
                            icon = R.drawable.ic_warning,
                            iconPosition = 1,
                            iconTintColorRes = R.color.dusty_orange,
                            fragmentManager = activity.supportFragmentManager
                        )
                    }
                }
            }

            R.id.bSelectPhase -> {
                val pos = v.tag as Int
                val obj = dataSet[pos]
                // currentPosition records which row the phase sheet was opened for, because the
                // selection callback gets only the chosen option and has to find the row again.
                currentPosition = pos

                activity?.let {
                    DialogUtils.showBottomSheet(
                        it.supportFragmentManager,
                        getString(R.string.select_phase),
                        Phase(MeterEnumData.PhaseTypeString.getLabel(obj?.phaseNum ?: 0) ?: ""),
                        phases,
                        100,
                        PhaseSelectionCallback(this)
                    )
                }
            }
            R.id.ivClearScan -> {
                DialogUtils.displayConfirmation(
                    activity,
                    getString(R.string.sure_to_clear),
                    { dialogInterface, which -> onClearDeviceConfirmed(v, dialogInterface, which) },
                    { _, _ -> }
                )
            }
        }
    }
    /**
     * A separate class holds the fragment reference so the phase sheet can write back into dataSet
     * and redraw the row.
     */
    private class PhaseSelectionCallback(private val fragment: AddDeviceSerialNumbersFragment) :
        BottomOptionsSheet.BottomOptionsSelected<Phase> {
        override fun onOptionSelected(option: Phase, requestCode: Int) {
            // If currentPosition is null, the selection is ignored. A row that is null in dataSet
            // keeps no phase and is only redrawn.
            fragment.currentPosition?.let { pos ->
                val dto = fragment.dataSet[pos]
                dto?.phaseNum = MeterEnumData.PhaseTypeString.getType(option.title)
                fragment.binding.rvDeviceList?.adapter?.notifyItemChanged(pos)
            }
        }
    }

    private fun onClearDeviceConfirmed(dialogView: View, dialogInterface: DialogInterface, which: Int) {
            val pos = dialogView.tag as Int
            val dto: SerialNumber? = dataSet[pos]
            if (!TextUtils.isEmpty(dto?.serialNumber)) {
                // This means clear [Action] is clicked to remove device
                if (SiteDataManager.getInstance().scannedMicrosIQ7GMap.containsKey(dataSet[pos]?.serialNumber)) {
                    Timber.i("Clear [clicked] to remove Scanned serial number ")
                    (SiteDataManager.getInstance().scannedMicrosIQ7GMap as MutableMap<String?, Boolean>).remove(dataSet[pos]?.serialNumber)
                    val manager = PreferencesManager.getInstance(context)
                    manager?.deleteQRCodePartNumbers(dataSet[pos]?.serialNumber)
                }
                dataSet[pos] = null
                val prevPosition = currentPosition
                if (switchAutoScan.isChecked) {
                    setNextScanItemView()
                }

                // Update the view of the cleared row
                binding.rvDeviceList?.adapter?.notifyItemChanged(pos)

                // If there was a previous position, also notify it
                if (prevPosition != null) {
                    binding.rvDeviceList?.adapter?.notifyItemChanged(prevPosition)
                }

                // Finally, notify the last item
                binding.rvDeviceList?.adapter?.notifyItemChanged(dataSet.size)
                // Done is enabled as soon as any row has a non-empty serial; checkDoneButtonStatus
                // runs next and may still change that state.
                binding.bDone.isEnabled = dataSet.any { !it?.serialNumber.isNullOrEmpty() }
                checkDoneButtonStatus()
                verifyScanComplete()
                Timber.i("scannedMicrosIQ7GMap size %s", SiteDataManager.getInstance().scannedMicrosIQ7GMap.size)
            }
        }

}
