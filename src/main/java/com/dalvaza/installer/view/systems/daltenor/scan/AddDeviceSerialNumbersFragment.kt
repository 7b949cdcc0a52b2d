package com.dalvaza.installer.view.systems.daltenor.scan

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAddDevicesSerialsBinding
import com.dalvaza.installer.model.data.ChangeZalleRioParams
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.TranslatableException
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.devices.getExtenderDefaultPartNumber
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.GeneralConstants
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.IITKEnChargePostDeploymentUseCase
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.settings.zallerio.ZalleRioViewModel
import com.dalvaza.installer.view.support.ISupportRepoInterface
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeAndLayoutFragment
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterAndArrayFragment
import com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel
import com.dalvaza.installer.view.systems.zallerio.ZalleRioRoute
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber
import android.view.View
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.getKey
import com.dalvaza.installer.utils.system.SystemUtils
import java.util.LinkedList
import com.dalvaza.installer.model.data.state.hasSolrovoR3
import com.dalvaza.installer.model.data.state.hasSolrovoR3G
import com.dalvaza.installer.model.data.state.shouldAllowEnchargeDer3
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.BelritraUtils
import com.dalvaza.installer.utils.extensions.mainActivity
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity
import com.dalvaza.installer.view.systems.siteconfiguration.der.DerConfigurationFragment
import com.belritra.datacapture.core.source.CameraPosition
import com.belritra.datacapture.core.source.TorchState
import androidx.lifecycle.Lifecycle
import com.dalvaza.installer.utils.collectFlow
import android.net.Uri
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.wrapper.DeviceInfo
import com.dalvaza.installer.model.data.wrapper.EnsembleErrorResponse
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import org.json.JSONException
import org.json.JSONObject
import android.content.DialogInterface
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.model.data.DeviceType.ENCHARGE
import com.dalvaza.installer.model.data.DeviceType.SOLROVO
import com.dalvaza.installer.model.data.DeviceType.MICRO_INVERTERS
import com.dalvaza.installer.utils.trimAgf
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.zallerio.SvmZalleRioResource
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.view.systems.DCSwitchOnOffEvents
import com.dalvaza.installer.view.systems.daltenor.WiringInfoEvent
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.utils.service.AbGatingManager
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dalvaza.installer.utils.appendVersion
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogFragment
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogType
import android.Manifest
import android.content.pm.PackageManager
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment
import android.app.Activity
import com.dalvaza.installer.model.data.SystemCategory
import com.google.android.material.snackbar.Snackbar
import android.os.Bundle
import android.view.LayoutInflater
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.RowUtil
import com.belritra.datacapture.barcode.data.Barcode
import com.dalvaza.installer.utils.device.IQ8Utils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.model.data.SheddingType

/**
 * Hilt injects supportRepo and commonUseCase into this fragment. It also acts as the envoy
 * picker's BottomOptionsSelected callback and as the scanner view model's Listener, which delivers
 * onCodeAdded and onStateChanged.
 */
@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : Hilt_AddDeviceSerialNumbersFragment(),
    BottomOptionsSheet.BottomOptionsSelected<EnvoySn>,
    BelritraViewModel.Listener {
    /**
     * Tells handleSerialSaveSuccess and the empty-input branch of checkIfExists where to go once
     * serials are handled. RETURN closes or stays, while PROCEED_TO_ARRAY opens the array screens.
     */
    enum class ACTION { RETURN, PROCEED_TO_ARRAY }

    /**
     * Wraps one phase label as a bottom-sheet Option. Both title and uniqueId are the label
     * itself, so two phases with the same text count as the same option.
     */
    class Phase(val value: String) : Option() {
        override val title: String
            get() = value

        override val uniqueId: String
            get() = value
    }

    /**
     * Assigned in setUpDefaults and scoped to this fragment, so it must not be touched before
     * onViewCreated has run.
     */
    lateinit var viewModel: AddDevicesViewModel

    /**
     * Scoped to the activity, so a grid profile chosen on ChangeZalleRioFragment reaches this
     * fragment through selectedZalleRio.
     */
    lateinit var sharedViewModel: ZalleRioSharedViewModel

    lateinit var zalleRioViewModel: ZalleRioViewModel

    /**
     * Runs the install-status check (palantir) in checkIfExists, and its loading and
     * unexpectedError values feed the status dialog and the technical-error dialog.
     */
    lateinit var baseGatewayConnectivityViewModel: BaseGatewayConnectivityViewModel

    @Inject
    lateinit var supportRepo: ISupportRepoInterface

    @Inject
    lateinit var commonUseCase : IITKCommonUseCase

    /**
     * Inflated in onCreateView. Every later view access goes through it or through requireView.
     */
    lateinit var binding: FragmentAddDevicesSerialsBinding

    /**
     * Devices of the current type that the system already has, set by getData. For microinverters,
     * serialNumberAlreadyAdded also looks for a new serial among these deviceIds.
     */
    private var data: List<Device>? = null
    private lateinit var belritraViewModel: BelritraViewModel

    private lateinit var myActivity: MainActivity

    /**
     * Only removeHandlerCallback reads it, clearing any pending post on mHandler before setting it
     * back to null.
     */
    var mRunnable: Runnable? = null

    /**
     * Stores scan events keyed by the scanned data.
     */
    private var toastLog = HashMap<String, Date>()

    /**
     * Set in onAttach. isDefaultProfileCertified reads the user's ensemble grid profile through
     * it.
     */
    var myContext: Context? = null

    var system: EnSystem? = null

    /**
     * Set by newInstance. It decides the row count in getData, which add call checkStatus makes,
     * the layout set up by setUpUiBasedOnDeviceType, and whether the camera scanner is used.
     */
    var type: DeviceType = DeviceType.ENVOY
    /**
     * Null until the backup-type dialog answers. Every reader compares it with true, so null is
     * handled as a partial backup.
     */
    var isFullBackUp: Boolean? = null
    /**
     * Filled by setSystem with one EnvoySn per system envoy. When it holds exactly one,
     * onActivityResult assigns that envoy without asking.
     */
    val envoys: ArrayList<EnvoySn> = arrayListOf()

    var action = ACTION.RETURN

    /**
     * Invoked with true only from handleSerialSaveSuccess, after the screen is popped when
     * removePreviousFragment is set.
     */
    private var onAddDeviceSerialNumbersReturned: (proceeding: Boolean) -> Unit = {}

    /**
     * Passed to viewModel.addDevices with the merged serials, and its id is logged there.
     */
    var selectedZalleRio: ZalleRio? = null
    var selectedPhase: Phase? = null
    /**
     * Row index that receives the next scan, manual entry or phase choice. setNextScanItemView,
     * startSerialNumberActivity and the phase row click set it, and it stays null until one of
     * them runs.
     */
    var currentPosition: Int? = null
    var phases: List<Phase>? = null
    var phase: Int? = null
    private var attachedActivity: MainActivity? = null
    /**
     * Envoy serial whose grid profile handleEnsembleGridProfiles checks. It is taken from the
     * envoy whose envoyRefId equals envoyIndex, or from the only envoy after a manual entry.
     */
    var selectedEnvoySnForSolrovo : String? = null

    var removePreviousFragment : Boolean = false

    /**
     * True while the camera flow is meant to keep taking scans. Reset and manual edit set it
     * false, and the auto-scan switch or a row scan tap set it true.
     */
    var isScanning: Boolean = false
    /**
     * For microinverters, initScanner first opens ArrayBuilderActivity when this is set and the
     * device is online.
     */
    private var skipScanning : Boolean = false

    private var isEnsembleNotCompatible : Boolean = false

    /**
     * When false, successful saves and the DER/PCS branches leave this screen open instead of
     * calling onBackPressed.
     */
    var closeOnCompletion: Boolean = true

    /**
     * Once set, showEnchargeDcSwitchWarningDialogIfRequiredAndThenProceed returns early, so a
     * second DC switch dialog is not stacked on the first.
     */
    private var isDcSwitchPopupVisible = false
    /**
     * Forwarded to addDevices, addExtenders and addEnsembleDevices. Every user-started save resets
     * it to false, and the geo-check popup sets it to true, so a Continue from that popup retries
     * with the check overridden.
     */
    var overrideGeoCheck = false
    private var showGeoCheckPopup = false

    lateinit var dataSet: ArrayList<SerialNumber?>
    /**
     * Passed to the backup-type dialog and to addEnsembleDevices. Nothing in this class changes it
     * from 0.
     */
    var consumptionMonitor = 0
    /**
     * Maps each serial to its row index, so that status callbacks and checkStatus can find the row
     * that belongs to a device.
     */
    var serialNumberIndex = HashMap<String, Int>()
    /**
     * The envoy reference this screen adds devices for. It selects the expected counts in
     * multiEnvoyDeviceCount and the envoy whose serial is assigned to rows.
     */
    var envoyIndex: Int = 0
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * When set, a microinverter save that proceeds to the array screen pops one extra screen
     * before opening it.
     */
    private var fromMicroInverterFragment = false

    /**
     * Applies to microinverters only. The toolbar Done text is enabled at full alpha when at least
     * one row is valid, and shown disabled at half alpha otherwise; for example, three empty rows
     * give 0.5 and a disabled button.
     */
    fun checkDoneButtonStatus() {

        if (type == DeviceType.MICRO_INVERTERS) {
            val doneEnabled = dataSet.any { it?.isValid == true }
            val alpha = if (doneEnabled) 1.0f else 0.5f

            tbHome.findViewById<TextView>(R.id.tvOne).isEnabled = doneEnabled
            tbHome.findViewById<TextView>(R.id.tvOne).alpha = alpha
        }

    }

    /**
     * Validates the extender rows and posts every non-empty serial as an Extender. Nothing is
     * posted when dataSet is empty, when a serial lacks an envoy, or when any serial is not 12
     * characters long.
     */
    fun addExtenders(overrideGeoCheck: Boolean = false) {

        if (dataSet.isNotEmpty()) {

            // First pass only flags rows for the adapter: a serial without an envoy gets
            // isEnvoyValid false, and a blank serial gets isValid false. Null rows are only
            // logged.
            dataSet.forEachIndexed { index, item ->

                if (item == null) {
                    Timber.d("Range Extender serial number not given at index $index")

                } else {
                    if (TextUtils.isEmpty(item.envoySerialNumber) && !TextUtils.isEmpty(item.serialNumber)) {
                        Timber.d("Envoy not selected for Range Extender of serialnumber ${item.serialNumber} at index $index")
                        item.isEnvoyValid = false
                    }
                    if (TextUtils.isEmpty(item.serialNumber)) {
                        Timber.d("Range Extender serial number not given at index $index")
                        item.isValid = false
                    }
                }
            }

            // The return inside this inline forEach leaves addExtenders itself, so the first row
            // with a serial but no envoy raises one toast and stops the save.
            dataSet.forEach { item ->
                if (item != null) {
                    if (!TextUtils.isEmpty(item.serialNumber) && TextUtils.isEmpty(item.envoySerialNumber)) {
                        viewModel.setError(
                            getString(R.string.please_select_the_envoy),
                            Exception("Invalid input"),
                            ErrorShow.TOAST,
                            ErrorType.ENLIGHTEN
                        )
                        return
                    }
                }
            }

            // Every entered serial number must have 12 characters; each one that doesn't reports an error.
            val isValid: Boolean =
                dataSet.filterNotNull().mapNotNull {
                    if (it.serialNumber.isNullOrEmpty()) {
                        null
                    } else it.serialNumber
                }.map {
                    // Each bad serial raises its own toast. For example, ["123456789012", "12345"]
                    // maps to [false, true], and none { it } then gives false, so nothing is
                    // posted.
                    if (it.length != 12) {
                        viewModel.setError(
                            getString(R.string.please_enter_a_valid_serial_number),
                            Exception("Invalid input"),
                            ErrorShow.TOAST,
                            ErrorType.ENLIGHTEN
                        )
                        true
                    } else {
                        false
                    }
                }.none { it }

            if (isValid) {

                val rangeExtenders: ArrayList<Extender> = arrayListOf()

                // Rows without a serial still contribute their envoy serial here. Element 0
                // becomes reportingEnvoy for every extender, so all extenders in one save report
                // to the same envoy.
                val envoySerialNumbers = dataSet.filterNotNull().mapNotNull {
                    it.envoySerialNumber
                }

                // Without a system id the save ends silently, even though validation has already
                // passed.
                val systemId = system?.systemId ?: return

                dataSet.filterNotNull().mapNotNull {
                    if (it.serialNumber.isNullOrEmpty()) {
                        null
                    } else it.serialNumber
                }.forEach {

                    val extender = Extender(
                        serialNumber = it,
                        reportingEnvoy = envoySerialNumbers[0],
                        partNumber = getExtenderDefaultPartNumber()
                    )

                    rangeExtenders.add(extender)
                }

                // All rows blank gives an empty list, and in that case no request is sent.
                if (rangeExtenders.size > 0) {
                    viewModel.addExtender(
                        extenders = rangeExtenders,
                        sysId = systemId,
                        overrideGeoCheck = overrideGeoCheck
                    )
                }
            }
        }
    }

    /**
     * Starts a save of the entered serials. Gateways go to grid profile selection; other types get
     * an install-status check and then moveToNextScreen. With no serials at all, it only
     * navigates, to the array screen named by arrayType when action is PROCEED_TO_ARRAY, or back
     * otherwise.
     */
    fun checkIfExists(arrayType: String? = null) {
        Timber.i("checkIfExists..")
        // The index is rebuilt on each call so that checkStatus can find each row by serial
        // number. If a serial appears twice, the later row wins. Null rows are skipped, but rows
        // with an empty serial still get an entry.
        serialNumberIndex.clear()
        // Re-arms moveToNextScreen so that this new check adds its serials exactly once.
        movedOn = false
        // Null rows and blank serials are dropped, so for example [A, null, ""] gives [A] and
        // takes the non-empty branch.
        val serialNumbers: List<String> = dataSet.filterNotNull().mapNotNull {
            if (it.serialNumber.isNullOrEmpty()) {
                null
            } else it.serialNumber
        }
        dataSet.forEachIndexed { index, data ->
            data?.let {
                serialNumberIndex[it.serialNumber] = index
            }
        }
        Timber.i("checkIfExists serialNumbers : $serialNumbers")
        if (serialNumbers.isNotEmpty()) {
            when (type) {
                // Gateways do not get a status check here. Their serial list goes to grid profile
                // selection through system.changeZalleRioParams.
                DeviceType.ENVOY, DeviceType.INTEGRATOR_GATEWAY -> {

                    // Without an attached activity the save stops before any params are written.
                    activity ?: return

                    Utility.asyncLog("Select Grid Profile Triggered in AddDeviceSerialNumbersFragment with envoy list: ${Gson().toJson(serialNumbers)}")
                    AnalyticsUtil.getInstance().logEvent(context, "add_device_serial_num_select_grid_tap", null)

                    system?.changeZalleRioParams = ChangeZalleRioParams(
                        route = ZalleRioRoute.ADD_DEVICE_SN,
                        envoySnList = serialNumbers.toArrayList()
                    )

                    // The grid profile is chosen first; its selection comes back through
                    // sharedViewModel.selectedZalleRio and processZalleRioResource adds the serials.
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        checkIfExistsAndSelectZalleRio()
                    }
                }

                else -> CoroutineScope(Dispatchers.IO).launch {

                    // Only ENCHARGE and SOLROVO map to a specific type; microinverters and all
                    // others are checked as UNKNOWN.
                    val deviceType = when (type) {
                        DeviceType.ENCHARGE -> IITKEnChargePostDeploymentUseCase.Type.ENCHARGE
                        DeviceType.SOLROVO -> IITKEnChargePostDeploymentUseCase.Type.SOLROVO
                        else -> IITKEnChargePostDeploymentUseCase.Type.UNKNOWN
                    }

                    // Before the check, every row that currently has a view holder shows a
                    // spinner. Rows scrolled off screen have no holder and keep their icon.
                    binding.recyclerView.adapter?.let { rowAdapter ->
                        (rowAdapter as? AddDeviceRowItemAdapter)?.run {
                            (0 until itemCount).forEach { count ->
                                (recyclerView?.findViewHolderForAdapterPosition(count) as? AddDeviceRowItemAdapter.AddDeviceViewHolder)?.run {

                                    withContext(Dispatchers.Main) {
                                        pb.show()
                                        ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_pb_white_spinner))
                                    }
                                }
                            }
                        }
                    }

                    // Microinverters always skip updates. Other types skip only when the system
                    // has more than one envoy, so two envoys give true and one gives false.
                    val skipUpdates = if (type == DeviceType.MICRO_INVERTERS) true else shouldEnvoyBeShownToInstallerComposeDropDown(
                        system?.systemId
                    )

                    Timber.i("checkIfExists shouldSkip: $skipUpdates")

                    try {

                        // The whole check is bounded by ACTION_TIMEOUT. When the limit is hit,
                        // withTimeout throws TimeoutCancellationException, which the catch below
                        // handles.
                        withTimeout(GeneralConstants.ACTION_TIMEOUT) {
                            baseGatewayConnectivityViewModel.palantir(
                                skipUpdates = skipUpdates,
                                apiVersion = Utility.getApiVersion(),
                                deviceType = deviceType,
                                system = system,
                                deviceNo = serialNumbers
                            ) { status ->

                                withContext(Dispatchers.Main) {

                                    // A status with MSG_TYPE_UPDATE, or any status for
                                    // microinverters, refers to one device by uuid. Its row comes
                                    // from serialNumberIndex, and an unknown uuid falls back to
                                    // row 0.
                                    if (status != null) {

                                        if (status.messageType == "MSG_TYPE_UPDATE" || type == DeviceType.MICRO_INVERTERS) {

                                            val vh =
                                                binding.recyclerView.findViewHolderForAdapterPosition(
                                                    serialNumberIndex[status.uuid]
                                                        ?: 0
                                                ) as? AddDeviceRowItemAdapter.AddDeviceViewHolder

                                            vh?.run {
                                                // A null isInstallComplete counts as complete,
                                                // because only an explicit false takes the caution
                                                // path.
                                                if (status.isInstallComplete != false) {
                                                    dataSet[adapterPosition]?.run {
                                                        isScanned = true
                                                        isInstalled = true
                                                    }

                                                    pb.hide()
                                                    ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_check_green))

                                                } else {

                                                    val errorMessage =
                                                        if (status.installerIssue.toInt() == 3) {
                                                            context!!.getString(R.string.geoboundaryRange)
                                                        } else if (status.issueDesc != null) {
                                                            status.issueDesc
                                                        } else {
                                                            context!!.getString(
                                                                R.string.globalErrorMessage
                                                            )
                                                        }

                                                    dataSet[adapterPosition]?.run {
                                                        isScanned = true
                                                        isInstalled = false
                                                        errorMsg = errorMessage
                                                    }

                                                    pb.hide()
                                                    ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_caution_yellow))

                                                }
                                            }

                                        } else {

                                            // For non-microinverters, a status that is not an
                                            // update marks every entered serial as not installed,
                                            // all with the same message.
                                            val errorMessage = status.issueDesc ?: context!!.getString(
                                                R.string.globalErrorMessage
                                            )

                                            serialNumbers.forEachIndexed { i, _ ->

                                                val vh = binding.recyclerView.findViewHolderForAdapterPosition(
                                                    serialNumberIndex[serialNumbers[i]] ?: 0
                                                ) as? AddDeviceRowItemAdapter.AddDeviceViewHolder

                                                vh?.run {
                                                    dataSet[adapterPosition]?.run {
                                                        isScanned = true
                                                        isInstalled = false
                                                        errorMsg = errorMessage
                                                    }

                                                    pb.hide()
                                                    ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_caution_yellow))

                                                }
                                            }
                                        }
                                    } else {

                                        // A null status marks every entered serial as installed,
                                        // each with a green check.
                                        serialNumbers.forEachIndexed { i, _ ->

                                            val vh = binding.recyclerView.findViewHolderForAdapterPosition(
                                                serialNumberIndex[serialNumbers[i]] ?: 0
                                            ) as? AddDeviceRowItemAdapter.AddDeviceViewHolder

                                            vh?.run {
                                                dataSet[adapterPosition]?.run {
                                                    isScanned = true
                                                    isInstalled = true
                                                }

                                                pb.hide()
                                                ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_check_green))
                                            }
                                        }
                                    }
                                }
                            }

                            // After palantir returns, the add continues on the main thread.
                            withContext(Dispatchers.Main) {
                                moveToNextScreen(arrayType)
                            }
                        }

                    } catch (e: Exception) {

                        (binding.recyclerView.adapter as AddDeviceRowItemAdapter).run {
                            (0 until itemCount).forEach { count ->
                                (binding.recyclerView.findViewHolderForAdapterPosition(count) as? AddDeviceRowItemAdapter.AddDeviceViewHolder)?.run {
                                    if (dataSet[count]?.isScanned == false) {
                                        dataSet[count]?.run {
                                            isScanned = true
                                            isInstalled = true
                                        }

                                        pb.hide()
                                        ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_check_green))
                                    }
                                }
                            }
                        }
                        // Timeouts and TranslatableException both show a toast and continue the
                        // add. Any other exception goes straight to the final moveToNextScreen
                        // below without a toast.
                        if (e is TimeoutCancellationException) {

                            baseGatewayConnectivityViewModel.setError(
                                exception = e,
                                showError = ErrorShow.TOAST,
                                type = ErrorType.ENLIGHTEN
                            )

                            withContext(Dispatchers.Main) {
                                moveToNextScreen(arrayType)
                            }

                        }

                        if (e is TranslatableException) {
                            baseGatewayConnectivityViewModel.setError(
                                exception = e,
                                showError = ErrorShow.TOAST,
                                type = ErrorType.ENLIGHTEN
                            )
                            withContext(Dispatchers.Main) {
                                moveToNextScreen(arrayType)
                            }
                        }
                    }

                    // Runs on every path after the try. Because of movedOn only the first call
                    // adds: after a timeout, the call in the catch sets the flag and this call
                    // returns at once.
                    withContext(Dispatchers.Main) { moveToNextScreen(arrayType) }
                }
            }
        } else {
            if (action == ACTION.PROCEED_TO_ARRAY) {
                if (arrayType != null) {
                    // "ENCHARGES" opens the encharge layout on top of this screen. Any other value
                    // pops this screen first and opens the microinverter array screen. Both read
                    // systemData.value with !!, which relies on updateSystemData having run in
                    // onViewCreated.
                    when (arrayType) {
                        "ENCHARGES" ->
                            (activity as? MainActivity)?.addFragment(
                                EnchargeAndLayoutFragment
                                    .newInstance(
                                        system = viewModel.systemData.value!!,
                                        envoyIndex = envoyIndex,
                                        navigateToArrayFragment = true,
                                        shouldOpenArrayBuilder = true
                                    ),
                                true, true
                            )

                        else -> {
                            activity?.onBackPressed()
                            (activity as? MainActivity)?.addFragment(
                                MicroInverterAndArrayFragment
                                    .newInstance(
                                        system = viewModel.systemData.value!!,
                                        navigateToArrayFragment = true,
                                        isMoveMicros = false,
                                        shouldOpenArrayBuilder = true,
                                        envoyIndex = envoyIndex
                                    ),
                                true, true
                            )
                        }
                    }
                }
            } else {
                activity?.onBackPressed()
            }
        }
    }

    /** Set once the serials of one check went on to be added; checkIfExists clears it. */
    private var movedOn = false

    /**
     * After the install-status check: the entered serials are added (serials already stored come
     * back through checkStatus), and the add's result moves the screen on. The check calls this more
     * than once; the serials are added once.
     */
    private suspend fun moveToNextScreen(arrayType: String?) {
        if (movedOn) return
        movedOn = true
        Timber.i("moveToNextScreen arrayType: $arrayType")
        // Blank serials become null and are dropped, and distinct removes repeats, so for example
        // [A, A, ""] is checked as [A].
        val serialNumbers = dataSet.filterNotNull().mapNotNull { it.serialNumber.ifEmpty { null } }
        withContext(Dispatchers.IO) { checkIfExistsInLocalDatabase(serialNumbers.distinct()) }
    }

    /** The installer picks the gateway from a drop-down when the site has more than one. */
    private fun shouldEnvoyBeShownToInstallerComposeDropDown(systemId: Long?): Boolean =
        system?.takeIf { it.systemId == systemId }?.envoys.orEmpty().size > 1

    /**
     * oldData holds entered serials that are already stored, keyed by serial, and
     * serialNumberIndices gives their rows. Any real conflict shows showError and stops the save.
     * Otherwise the entered rows are merged into oldData and sent to the matching add call.
     */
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
            for (newSN in oldData.values.filterNotNull()) {
                deletedOfflineFrom = newSN
                // A device deleted offline from this same system is not a conflict, so its marker
                // is cleared and it is skipped. Devices deleted from elsewhere and devices never
                // deleted are both recorded as conflicts.
                if (deletedOfflineFrom.deletedOfflineFrom == system?.systemId) {
                    deletedOfflineFrom.deletedOfflineFrom = null
                    continue
                }
                if (deletedOfflineFrom.deletedOfflineFrom != null) {
                    Timber.i("deletedOfflineFrom : ${deletedOfflineFrom.deletedOfflineFrom}")
                    // The !! assumes every key in oldData came from the entered serials and was
                    // indexed by checkIfExists; a key missing from the index map throws here.
                    val index = serialNumberIndices[oldData.getKey(newSN)]!!
                    existingData.add(Pair(newSN, index))
                } else {
                    val index = serialNumberIndices[oldData.getKey(newSN)]!!
                    existingData.add(Pair(newSN, index))
                }
            }
            Timber.i("Existing Data : " + existingData.size)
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
                // Checked per row against type and part number. Rows that pass are merged into
                // oldData, while any single row that fails sets parentOffline and blocks the whole
                // add with the connect-to-internet dialog.
                val shouldShowPopup = SystemUtils.shouldShowOfflinePopup(
                    context, type, validSN.partNum
                )

                if (!shouldShowPopup) {
                    Timber.i("Partnumber: ${validSN.partNum}")
                    // The merged entry carries this system's id, the row's envoy, phase and part
                    // number, and null for the third constructor argument.
                    oldData[validSN.serialNumber!!] = SerialNumber(
                        validSN.serialNumber,
                        system?.systemId,
                        null,
                        validSN.envoySerialNumber,
                        validSN.phaseNum,
                        partNum = validSN.partNum
                    )
                } else {
                    parentOffline = true
                }
            }

            // Every device type except ENCHARGE and SOLROVO goes through addDevices with the
            // merged oldData; those two go through addEnsembleDevices instead.
            if (type != DeviceType.ENCHARGE &&
                type != DeviceType.SOLROVO
            ) {
                if (!parentOffline) {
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
                        null, getString(R.string.connect_to_internet_adding_devices), null,
                        context?.getString(R.string.ok), null, null, null, -1, -1, false,
                        R.drawable.ic_warning, 1, false, false, null, fragmentManager
                    )
                }
            } else {
                // The ensemble path splits rows on the same offline test. One offline device
                // blocks the whole add with an error dialog, and otherwise only the online rows
                // are sent.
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

                if (offlineDeviceFound) {
                    DialogUtils.showErrorDialog(
                        title = context?.getString(R.string.error),
                        message = getString(R.string.cannot_determine_device_details_some_devices),
                        positiveButtonText = context?.getString(R.string.ok),
                        buttonCount = 1,
                        fragmentManager = fragmentManager,
                    )
                } else {
                    system?.let {
                        // isFullBackUp == true sends null as a partial backup, and
                        // consumptionMonitor is passed through unchanged.
                        viewModel.addEnsembleDevices(
                            it, onlinedevices, system?.envoys, type,
                            isFullBackUp == true, consumptionMonitor, overrideGeoCheck
                        )
                    }
                }
            }
        }
    }

    /**
     * Hides the camera view and the toolbar Done text, shows the microinverter actions again,
     * stops the camera and clears the row highlight. It runs when every row is filled, after add
     * errors, and before saving on back.
     */
    fun closeScanner() {
        scanView?.visibility = View.GONE
        tbHome?.findViewById<TextView>(R.id.tvOne)?.visibility = View.GONE
        microInverterActionLayout?.visibility = View.VISIBLE
        stopCameraPreview()
        resetScannerIndicator()
    }

    /**
     * Clears every row whose serial is in the list and refreshes those rows, then asks the view
     * model to delete the same serials locally, using system id 0 when there is no system. For
     * example, with rows [A, null, B] and list [B], row 2 becomes null.
     */
    fun deleteInvalidSerialNumber(invalidSerialNumbers: List<String>?, system: EnSystem?) {
        val indexes = arrayListOf<Int>()
        if (dataSet.isNotEmpty()) {
            if (!invalidSerialNumbers.isNullOrEmpty()) {
                for (serialNumber in invalidSerialNumbers) {
                    for (serial in dataSet) {
                        if (serial != null && serial.serialNumber == serialNumber) {
                            indexes.add(dataSet.indexOf(serial))
                        }
                    }

                }
            }
        }
        indexes.forEach {
            dataSet[it] = null
            binding.rvDeviceList.adapter?.notifyItemChanged(it)
            // Also notifies position dataSet.size, one past the last row, as every row-clearing
            // path in this class does.
            binding.rvDeviceList.adapter?.notifyItemChanged(dataSet.size)
        }
        viewModel.deleteIncompatableMicroinvertersLocally(system?.systemId ?: 0L, invalidSerialNumbers)
    }

    private fun forceEnvoyScan() {
        // Only when the arguments carry FORCE_ENVOY_SCAN, and only when a row exists, the manual
        // entry screen opens at once for row 0 in input type 0.
        if (arguments?.containsKey("FORCE_ENVOY_SCAN") == true) {
            if (dataSet.isNotEmpty()) {
                startSerialNumberActivity(0, 0, dataSet[0])
            }
        }
    }

    /**
     * Returns the enum ordinal, so the value follows the order of FULL and PARTIAL in
     * BatteryBackupType.
     */
    fun getBackupType(isFullBackUp: Boolean): Int {
        return if (isFullBackUp)
            EnsembleDeviceRequest.BatteryBackupType.FULL.ordinal
        else
            EnsembleDeviceRequest.BatteryBackupType.PARTIAL.ordinal
    }

    /**
     * Builds one null row per device still expected, and also sets data, the toolbar title and the
     * instruction label. For example, expEnchargeCount 3 with one encharge present gives two empty
     * rows.
     */
    private fun getData(): ArrayList<SerialNumber?> {
        var list = arrayListOf<SerialNumber?>()

        var count = 0
        var title = ""

        try {
            when (type) {
                DeviceType.ENVOY -> {
                    Timber.i(
                        "system.expectedEnvoyCount  : %s envoy size :%s",
                        this.system?.expectedEnvoyCount,
                        this.system?.envoys?.size
                    )
                    count = if (isEnsembleNotCompatible) 1 else 1
                    data = system?.envoys
                    title = getString(R.string.envoy)
                }
                DeviceType.INTEGRATOR_GATEWAY -> {
                    // Expected integrator gateway count minus those already present, with a
                    // missing number on either side counted as 0.
                    count = (system?.expectedIGCount ?: 0) - (system?.integratorGateways?.size ?: 0)
                    data = system?.integratorGateways
                    title = getString(R.string.integrator_gateway)
                }
                DeviceType.MICRO_INVERTERS -> {
                    // Microinverters are counted per envoy: expPcuCount for envoyIndex minus the
                    // inverters whose envoyRefId matches. For example, 12 expected with 4 present
                    // gives 8 rows, and the label then reads 0 of 8.
                    val expMi = system?.multiEnvoyDeviceCount?.find {
                        it.envoyId == envoyIndex
                    }?.expPcuCount ?: 0

                    count = expMi.minus(
                        (system?.inverters?.filter {
                            it.envoyRefId == this.envoyIndex
                        })?.count() ?: 0
                    )
                    title = getString(R.string.microinverters)
                    data = system?.inverters
                    view?.findViewById<TextView>(R.id.tv_scanned_count)?.visibility =
                        View.VISIBLE
                    updateScannedCount(0, count)
                }
                DeviceType.ENCHARGE -> {
                    count =
                        (system?.expEnchargeCount ?: 0) - (system?.encharges?.size
                            ?: 0)
                    data = system?.encharges
                    title = getString(R.string.encharge)
                }
                DeviceType.SOLROVO -> {
                    count =
                        (system?.expSolrovoCount ?: 0) - (system?.solroVo?.size ?: 0)
                    data = system?.solroVo
                    title = getString(R.string.solrovo)
                }
                DeviceType.Q_RELAY -> {
                    val expectedNsrCount = system?.multiEnvoyDeviceCount?.find {
                        it.envoyId == envoyIndex
                    }?.expNsrCount ?: 0

                    count =
                        expectedNsrCount.minus(system?.nsrs?.filter {
                            it.envoyRefId == this.envoyIndex
                        }?.count() ?: 0)

                    data = system?.nsrs
                    title = getString(R.string.q_relay)
                }
                DeviceType.AC_BATTERIES -> {
                    val expectedAcbCount = system?.multiEnvoyDeviceCount?.find {
                        it.envoyId == envoyIndex
                    }?.expAcbCount ?: 0

                    count =
                        expectedAcbCount.minus(
                            system?.batteries?.filter {
                                it.envoyRefId == this.envoyIndex
                            }?.count() ?: 0
                        )
                    data = system?.batteries
                    title = getString(R.string.ac_batteries)
                }
                DeviceType.EXTENDER -> {
                    count =
                        (system?.expExtenderCount ?: 0) - (system?.extenders?.size
                            ?: 0)
                    data = system?.extenders?.toList()
                    title = getString(R.string.extender)
                }
                DeviceType.GENERATOR -> {
                    // Generators take the expected count as it stands, with no subtraction, and
                    // data is left unchanged for this type.
                    count = if (system?.generators?.manufacturer != null) {
                        system?.expGeneratorCount ?: -1
                    } else {
                        system?.expGeneratorCount ?: 0
                    }

                    title = getString(R.string.generator)
                }
                DeviceType.LOAD_CONTROL_KIT -> {
                    count =
                        (system?.expQuaviLioCount ?: 0) - (system?.quaviLio?.scanned?.size
                            ?: 0)
                    data = system?.quaviLio?.scanned
                    title = getString(R.string.load_control_kit)
                }
                else -> {}
            }

            // arrayOfNulls throws for a negative count. The catch below only logs it, so the list
            // stays empty and the title and label are not set.
            list = ArrayList(arrayOfNulls<SerialNumber>(count).toList())

            updateNavigationBar(title)
            val message = when (type) {
                DeviceType.ENVOY -> {
                    val message = context?.let { SystemUtils.getDeviceCountMessage(it, system, envoyIndex) }
                    // An empty count message falls back to the plain scan instruction; otherwise
                    // the message is inserted into the gateway description.
                    if (message == "") getString(R.string.scan_the_envoy) else getString(
                        R.string.gateway_description_with_counts,
                        message
                    )
                }
                else -> {
                    getString(R.string.scan_device_serial_number)
                }
            }
            requireView().findViewById<TextView>(R.id.label).text = message

        } catch (ex: Exception) {
            Timber.e(ex.localizedMessage)
        }

        return list
    }

    /**
     * With a non-ensemble grid profile stored and the user's ensemble profile among the loaded
     * certified ones, the text names that profile. Every other case asks the installer to choose a
     * certified profile.
     */
    private fun getInstructionText(): String {
        val preferencesManager = PreferencesManager.getInstance(context)

        return if (preferencesManager?.nonEnsembleZalleRio != null) {
            if (isDefaultProfileCertified()) {
                val zalleRio = Utility.getEnsembleUserZalleRio(context)

                getString(
                    R.string.certified_grid_profile_not_set_warning,
                    zalleRio?.name
                )
            } else {
                getString(R.string.please_choose_a_ensemble_certified_grid_profile_for_this_system)
            }
        } else {
            getString(R.string.please_choose_a_ensemble_certified_grid_profile_for_this_system)
        }
    }

    @JvmName("buildPhases")
    private fun getPhases(): List<Phase> {
        // AC batteries read acb_phases and every other type reads encharge_phases. subList(0,
        // size) spans the whole array, and the result is also cached in phases.
        val phases = mutableListOf<Phase>()
        val entries =
            if (type == DeviceType.AC_BATTERIES)
                resources.getStringArray(R.array.acb_phases).toList()
            else
                resources.getStringArray(R.array.encharge_phases).toList()
        entries.subList(0, entries.size).forEach {
            phases.add(Phase(it))
        }
        this.phases = phases
        return phases
    }

    /**
     * Acts only when the site is 3.0 NA and DER3 configuration is allowed; otherwise it just
     * closes when closeOnCompletion is set. hasSolrovoR3 is tested before hasSolrovoR3G, so a site
     * reporting both takes the R3 path to the DER screen.
     */
    fun goToDerOrPCS() {
        // Each flag defaults to false when no site is loaded. noSolrovo is false in that case too,
        // because null compared with 0 is false.
        val is3Dot0NA = SiteDataManager.getInstance().site?.isEnsemble3NaByCountry() ?: false
        val hasSolrovoR3 = SiteDataManager.getInstance().site?.hasSolrovoR3(context) ?: false
        val hasSolrovoR3G = SiteDataManager.getInstance().site?.hasSolrovoR3G(context) ?: false
        val noSolrovo = SiteDataManager.getInstance().site?.expSolrovoCount == 0
        val allowDer3Config = SiteDataManager.getInstance().site?.shouldAllowEnchargeDer3(context) ?: false

        Timber.i(
            """
                Post adding ENC:
                is3Dot0NA: $is3Dot0NA
                hasSolrovoR3: $hasSolrovoR3
                hasSolrovoR3G: $hasSolrovoR3G
                allowDer3Config: $allowDer3Config
            """.trimIndent()
        )
        if (is3Dot0NA && allowDer3Config) {
            if (hasSolrovoR3) {
                if (closeOnCompletion) {
                    activity?.onBackPressed()
                }
                launchBriveLinScreen()
            } else if(hasSolrovoR3G) {
                // With over-subscription already enabled there is nothing to activate, so the
                // screen only closes.
                if(SystemUtils.isEnchargeOverSubscriptionAlreadyEnabled(context, SiteDataManager.getInstance().site)) {
                    if (closeOnCompletion) {
                        activity?.onBackPressed()
                    }
                } else {
                    // The PCS path closes this screen, when closeOnCompletion is set, right before
                    // the activation screen opens.
                    launchPcsActivation(SolrovoR3GPcsActivationCloseAction(this))
                }
            } else if (noSolrovo) {
                // When no solrovo but we do have non IQ combiner, launch DER 3.0
                if (EnvoyHelper.isAnyEnvoyNonIqCombiner(context, SiteDataManager.getInstance().site)) {
                    if (closeOnCompletion) {
                        activity?.onBackPressed()
                    }
                    launchBriveLinScreen()
                } else if(SystemUtils.isEnchargeOverSubscriptionAlreadyEnabled(context, SiteDataManager.getInstance().site)) {
                    if (closeOnCompletion) {
                        activity?.onBackPressed()
                    }
                } else {
                    // When no solrovo and encharge over-subscription is not enabled yet, launch PCS Activation
                    launchPcsActivation(NoSolrovoPcsActivationCloseAction(this))
                }
            } else if (closeOnCompletion) {
                activity?.onBackPressed()
            }
        } else if (closeOnCompletion) {
            activity?.onBackPressed()
        }
    }

    /**
     * Matching works by substring against six localized strings, so the server's message has to
     * contain the exact text of one of them in the app's current language.
     */
    private fun hasIQ8DErrors(message: String): Boolean  {
        Timber.i("Error message is $message")

        if (message.contains(getString(R.string.iq8d_microinverter_add_error)) ||
            message.contains(getString(R.string.iq8d_envoy_create_envoy_incompatible_message)) ||
            message.contains(getString(R.string.iq8d_envoy_system_contains_non_iq8d_envoys_incompatible_msg)) ||
            message.contains(getString(R.string.IQ8D_single_or_multienvoy_compatible_error)) ||
            message.contains(getString(R.string.iq8d_microinverters_iq8d_envoy_incompatible_message)) ||
            message.contains(getString(R.string.iq8d_incompatible_with_v1_phase_configuration))
        ) {
            return true
        }

        return false
    }

    /**
     * True only for the two codes named ERROR_CODE_38 and ERROR_CODE_39 in Constants.IQ8ErrorCode.
     * A code of 0, which is what a failed parse leaves, returns false.
     */
    private fun hasIQ8Errors(errorCode: Int):Boolean{
        Timber.i("IQ8 Error error code is $errorCode")

        return errorCode == Constants.IQ8ErrorCode.ERROR_CODE_38.errorCode || errorCode == Constants.IQ8ErrorCode.ERROR_CODE_39.errorCode
    }

    private fun initScanner() {

        // Only microinverters use the camera, and every other type hides the scan view. With
        // skipScanning set, ArrayBuilderActivity opens first when online, and a retry dialog
        // offline calls initScanner again; the scanner setup below runs in both cases.
        when (type) {
            DeviceType.MICRO_INVERTERS -> {
                if(skipScanning){
                    if(NetworkUtility.isDeviceOnLine(context)){
                        activity?.let {
                            system?.let {el->
                                val intent = Intent(it, ArrayBuilderActivity::class.java)
                                intent.putExtra("MICROINVERTERS", true)
                                intent.putExtra("SYSTEM",el)
                                startActivityForResult(intent, 101)
                            }
                        }
                    }else{
                        activity?.let {
                            DialogUtils.showErrorDialog(
                                title = getString(R.string.error),
                                message = getString(R.string.no_internet_connection_retry),
                                positiveButtonText = getString(R.string.retry),
                                negativeButtonText = getString(R.string.cancel),
                                positiveClickListener = {
                                    initScanner()
                                },
                                fragmentManager = it.supportFragmentManager,
                            )
                        }
                    }
                }
                requireView().findViewById<View>(R.id.scanView).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.micro_inverter_action_layout).visibility = View.GONE
                requireView().findViewById<EnToolbar>(R.id.tbHome).findViewById<TextView>(R.id.tvOne).visibility = View.VISIBLE
                requireView().findViewById<EnToolbar>(R.id.tbHome).findViewById<TextView>(R.id.tvOne).text = getString(R.string.done)
                checkDoneButtonStatus()
                requireView().findViewById<EnToolbar>(R.id.tbHome).findViewById<TextView>(R.id.tvOne)
                    .setOnClickListener { onAddDeviceClicked(it) }
                // Switching auto-scan on moves the highlight to the next empty row; switching it
                // off changes nothing here.
                requireView().findViewById<Switch>(R.id.switch_auto_scan).setOnCheckedChangeListener { buttonView, isChecked ->
                    if(isChecked){
                        isScanning = true
                        setNextScanItemView()
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_cancel_scan).setOnClickListener { onCloseScannerClicked(it) }
                requireView().findViewById<AppCompatImageButton>(R.id.imgBtnSwitchCamera).setOnClickListener { onSwitchCameraClicked(it) }
                requireView().findViewById<AppCompatImageButton>(R.id.imgBtnTorch).setOnClickListener { onTorchClicked(it) }
                requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).setOnClickListener { onScannerTypeClicked(it) }
                requireView().findViewById<ConstraintLayout>(R.id.tool_tip).setOnClickListener { onToolTipDismissed(it) }
                val belritraUtils = BelritraUtils()
                // The scanner view must be placed into camera_preview before startCameraPreview
                // resumes the frame source.
                belritraUtils.setupScannerDataViewFullScreen(requireContext(), belritraViewModel,
                    requireView().findViewById<View>(R.id.scanView)?.findViewById<FrameLayout>(R.id.camera_preview) as ViewGroup
                )
                startCameraPreview()
                updateTorchUi()
                isScanning = true
                setNextScanItemView()
            }
            else -> {
                requireView().findViewById<View>(R.id.scanView).visibility = View.GONE
            }
        }
    }

    private fun onAddDeviceClicked(view: View) {
        // A Done tap always saves and returns, and it clears any earlier geo-check override so the
        // server checks location again.
        action = ACTION.RETURN
        overrideGeoCheck = false
        checkIfExists()
    }

    private fun onCloseScannerClicked(view: View) {
        closeScanner()
    }

    private fun onSwitchCameraClicked(view: View) {
        // Flips between the world-facing and user-facing cameras based on the current position.
        belritraViewModel.setCameraPosition(if (belritraViewModel.currentCameraPosition == CameraPosition.WORLD_FACING) {
            CameraPosition.USER_FACING
        }
        else {
            CameraPosition.WORLD_FACING
        })
    }

    private fun onTorchClicked(view: View) {
        // Only an explicit false stops the toggle, so a null torch availability still lets the
        // torch switch.
        if (belritraViewModel.isTorchAvailable == false) {
            return
        }

        belritraViewModel.setTorchState(if (belritraViewModel.currentTorchState == TorchState.OFF) {
            TorchState.ON
        }
        else {
            TorchState.OFF
        })
        updateTorchUi()
    }

    private fun onScannerTypeClicked(view: View){
        // The tooltip is hidden before the scanner type flips. The targeted-scanning hint shows
        // only when switching to AIM_TO_SELECT.
        if(requireView().findViewById<ConstraintLayout>(R.id.tool_tip).isVisible){
            requireView().findViewById<ConstraintLayout>(R.id.tool_tip).visibility = View.GONE
        }
        val type= if (belritraViewModel.currentScannerType == Constants.ScannerType.OLD_WAY) {
            requireView().findViewById<TextView>(R.id.tv_recommended_for_targeted_scanning).visibility = View.VISIBLE
            Constants.ScannerType.AIM_TO_SELECT
        }
        else {
            requireView().findViewById<TextView>(R.id.tv_recommended_for_targeted_scanning).visibility = View.GONE
            Constants.ScannerType.OLD_WAY
        }
        belritraViewModel.setCurrentScannerType(type,this@AddDeviceSerialNumbersFragment,requireView().findViewById<View>(R.id.scanView)?.findViewById<FrameLayout>(R.id.camera_preview) as ViewGroup)
        updateScannerUi()
    }
    private fun onToolTipDismissed (view: View) {
        requireView().findViewById<ConstraintLayout>(R.id.tool_tip).visibility = View.GONE
    }
    /**
     * True when the user's ensemble grid profile id is among the loaded certified profiles. It is
     * false before ensembleOneGridProfiles has any value.
     */
    private fun isDefaultProfileCertified(): Boolean {
        val defaultZalleRio: ZalleRio? = viewModel.ensembleOneGridProfiles.value?.firstOrNull {
            it.id == Utility.getEnsembleUserZalleRio(myContext)?.id
        }
        return defaultZalleRio != null
    }

    private fun launchBriveLinScreen() {
        Timber.i("Navigating to der config screen")
        // Opens DER configuration for the cached site on top of the back stack, with animation.
        activity?.mainActivity?.addFragment(
            fragment = DerConfigurationFragment.newInstance(
                SiteDataManager.getInstance().site
            ),
            addToBackStack = true,
            animate = true
        )
    }
    private fun launchPcsActivation(onOpenPcsActivation: () -> Unit) {
        val screenName = getString(R.string.encharge_oversubscription)
        Timber.d("PCS Improvements: launching activation " + "screenName: " + screenName + " pcsType: " + "batteryOverSubscription")
        // Online with a system id, the activation flow runs in the fragment's lifecycleScope for
        // the battery over-subscription type. Offline, it shows a toast and closes when
        // closeOnCompletion is set, without calling onOpenPcsActivation.
        if (NetworkUtility.isDeviceOnLine(context)) {
            system?.systemId?.let {
                lifecycleScope.launch {
                    launchPcsActivationFlow(
                        onOpenPcsActivation, it,
                        "batteryOverSubscription", screenName
                    )
                }
            }
        } else {
            Timber.d("PCS Improvements: launching Activation url device Offline")
            Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
            if (closeOnCompletion) activity?.onBackPressed()
        }
    }

    /*
     * Wires the fragment to the view models' live data and flows, so that
     * responses, loading state, errors and validation messages reach the screen.
     */
    private fun observeAddSerialNumberResponseData() {
        // A chosen grid profile continues the add for its route.
        sharedViewModel.selectedZalleRio.observe(viewLifecycleOwner) {
            // Each grid profile emission continues the add in the fragment's lifecycleScope.
            lifecycleScope.launch { processZalleRioResource(it, this@AddDeviceSerialNumbersFragment) }
        }
        viewModel.responseData.observe(viewLifecycleOwner) { handleSerialSaveSuccess(it) }
        viewModel.isLoading.observe(viewLifecycleOwner) { showLoadingDialog(it) }
        viewModel.loading.observe(viewLifecycleOwner) { showProgressMessage(it) }
        baseGatewayConnectivityViewModel.loading.observe(viewLifecycleOwner) { showStatusMessage(it) }
        viewModel.deviceAddError.observe(viewLifecycleOwner) { showExtendersMessage(it) }
        viewModel.extenderUpdated.observe(viewLifecycleOwner) { handleExtendersDetected(it) }
        viewModel.networkError.observe(viewLifecycleOwner) { handleSerialSaveResult(it) }
        viewModel.deviceAddInfo.observe(viewLifecycleOwner) { showSuccessMessage(it) }
        viewModel.error.observe(viewLifecycleOwner) { handleAddSerialNumberResponse(it) }
        viewModel.ensembleOneGridProfiles.observe(viewLifecycleOwner) { handleEnsembleGridProfiles(it) }
        viewModel.invalidSerialnumberDeleting.observe(viewLifecycleOwner) { popChildBackStackOnFalse(it) }
        viewLifecycleOwner.lifecycleScope.launch {
            EnsembleIncompatibleObserver(this@AddDeviceSerialNumbersFragment).observe()
        }
        // Validation messages are collected only while the view is at least STARTED, so they are
        // not shown while stopped.
        viewLifecycleOwner.collectFlow(viewModel.validationError, Lifecycle.State.STARTED) {
            UiTextCollector(this@AddDeviceSerialNumbersFragment).emit(it)
        }
        baseGatewayConnectivityViewModel.unexpectedError.observe(viewLifecycleOwner) { showUnexpectedErrorDialog(it) }
    }

//endregion

    private fun handleAddSerialNumberResponse(error: Error?) {
        // Parses the error message as JSON, into EnsembleErrorResponse for SOLROVO and ENCHARGE
        // and into PCUSyncErrorResponse for the other types. It then sorts the named devices into
        // valid, invalid and uninstallable lists and picks one dialog from them.
        Timber.i("Error in Adding device :")
        // Cleared first so that only the geo-check or generic dialogs below can turn the override
        // on again.
        overrideGeoCheck = false
        if (error != null) {
            var errorCode: Int? = 0
            var IQ8or7SynEerror: PCUSyncErrorResponse? = null
            var ensembleError: EnsembleErrorResponse? = null
            if (type== DeviceType.SOLROVO || type== DeviceType.ENCHARGE){
                try {
                    if (error.exception.message != null) {
                        val jsonObject= JSONObject(error.exception.message ?: "").toString()
                        ensembleError = Gson().fromJson(jsonObject, EnsembleErrorResponse::class.java)
                    }
                } catch (e: JSONException) {
                    Timber.i("Exception while parsing error code")
                }
            } else {
                try {
                    if (error.exception.message != null) {
                        val jsonObject = JSONObject(error.exception.message ?: "").toString()
                        IQ8or7SynEerror = Gson().fromJson(jsonObject, PCUSyncErrorResponse::class.java)
                        // errorCode stays 0 when the message is null or not JSON, and that value
                        // then fails every code check below.
                        errorCode = IQ8or7SynEerror!!.errorCode
                    }
                } catch (e: JSONException) {
                    Timber.i("Exception while parsing error code")
                }
            }
            Timber.i("Enlighten Error :")
            Timber.i("Enlighten Error For Ensemble Device :")
            val invalidDevices= ArrayList<String>()
            val iq8dInvalidPns = ArrayList<String>()
            val validDevices= ArrayList<String>()
            val installableDevices= ArrayList<String>()
            val unInstallableDevices= ArrayList<String>()
            val InstallableDevicesSkus= ArrayList<String>()
            var installableDevicesInfo : Map<String, DeviceInfo?>? = null
            var countryName: String? = null
            if (error.exception.message != null) {
                try {
                    if (type== DeviceType.SOLROVO || type== DeviceType.ENCHARGE){
                        installableDevicesInfo= ensembleError?.errorInfo
                        countryName = ensembleError?.countryName
                    }else
                        countryName = IQ8or7SynEerror?.countryName
                }catch (ex : Exception){
                    Timber.i("Exception while parsing error code ")
                }
                // Only ensemble responses carry errorInfo. An installable false moves the device,
                // with its SKU, to the uninstallable lists, and any other value counts it as
                // installable.
                if (installableDevicesInfo != null) {
                    try {
                        for ((serialNumber, deviceInfo) in installableDevicesInfo.entries) {
                            if (deviceInfo?.installable == false) {
                                unInstallableDevices.add(serialNumber)
                                InstallableDevicesSkus.add(deviceInfo?.sku?:"")
                            } else
                                installableDevices.add(serialNumber)
                        }
                    }catch (ex :Exception){
                        Timber.i("Exception while parsing error code ")
                    }
                }
                try {
                    // For example, [{A installable, valid}, {B isValid false, part P}, {C
                    // installable false, sku S}] gives valid [A], invalid [B], iq8dInvalidPns [P],
                    // uninstallable [C] and SKUs [S].
                    val jsonArray = IQ8or7SynEerror?.invalidDevicesList
                    if (jsonArray != null) {
                        for (s in jsonArray) {
                            if (s.installable != false) {
                                if (s.isValid != false)
                                    validDevices.add(s.serialNum?:"")
                                else {
                                    iq8dInvalidPns.add(s.partNumber?:"")
                                    invalidDevices.add(s.serialNum?:"")
                                }
                            } else {
                                unInstallableDevices.add(s.serialNum?:"")
                                InstallableDevicesSkus.add(s.sku?:"")
                            }
                        }
                    }
                }catch (ex : Exception){
                    Timber.i("Exception while parsing error code ")
                }
            }

            // The geo check popup applies when some devices are not installable here and none are invalid
            showGeoCheckPopup = unInstallableDevices.size>0 && invalidDevices.size==0
            Timber.i("Should Show Geo Check popup: $showGeoCheckPopup")
            // The checks run in order: the IQ7G message by exact match, then the IQ8D messages by
            // substring, then the two IQ8 codes. Anything else goes to the geo-check or generic
            // dialog.
            if (error.message.equals(getString(R.string.iq7g_microinverter_add_error))) {
                Timber.i("Add device Error for IQ7G micros.. %s",error.exception.message)
                // The IQ7G dialog appears only when the response names invalid devices, and its
                // action clears those rows.
                if (invalidDevices.size > 0) {
                    Timber.i("Add device Error Show IQ7G incompatabilty dialog.. ")
                    ActivationLogUtils.logErrorEvent(context, "iq7g_incompatible", error.message)
                    DialogUtils.showIQ7GSyncErrorIncompatabilityDialog(
                        context,
                        this
                    ) {
                        deleteInvalidSerialNumber(invalidDevices, system)
                    }
                }
            }else if (hasIQ8DErrors(error.message)){
                if (invalidDevices.size > 0) {
                    context?.let { ctx ->
                        ActivationLogUtils.logErrorEvent(context, "iq8d_incompatible", error.message)
                        IQ8DUtils.handleIQ8DError(
                            ctx,
                            this,
                            iq8dInvalidPns,
                            error.message,
                            errorCode,
                            listener = DeleteIncompatibleIQ8DHandler(invalidDevices, this),
                            envoyListener = DeleteEnvoyClickHandler(this, invalidDevices)
                        )
                    }
                } }else if (hasIQ8Errors(errorCode ?: 0)) {
                handleIQ8Error(errorCode ?:  0, invalidDevices, true)
            } else {
                // Rows the response lists as installable or valid are removed, so only the
                // rejected devices stay. The override is then set and the geo dialog offers
                // continue, help or delete.
                if (showGeoCheckPopup) {
                    try {
                        Timber.i("Installable Serial Numbers $installableDevices")
                        Timber.i("UnInstallable Serial Numbers $unInstallableDevices")
                        Timber.i("Valid Serial Numbers $validDevices")
                        Timber.i("Invalid Serial Numbers $validDevices")
                        for (i in installableDevices) {
                            val index = dataSet.indexOfFirst { it?.serialNumber == i }
                            if (index != -1) {
                                // removeAt shrinks dataSet, and notifyItemRemoved keeps the
                                // adapter's positions in step with it.
                                dataSet.removeAt(index)
                                binding.rvDeviceList.adapter?.notifyItemRemoved(index)
                            }
                        }
                        for (i in validDevices) {
                            val index = dataSet.indexOfFirst { it?.serialNumber == i }
                            if (index != -1) {
                                dataSet.removeAt(index)
                                binding.rvDeviceList.adapter?.notifyItemRemoved(index)
                            }
                        }
                    } catch (e: JSONException) {
                        Timber.i("Exception while parsing error code")
                    }
                    Timber.i("Geo Check showing popup inital: $overrideGeoCheck")
                    overrideGeoCheck = true
                    context?.let { ctx ->
                        val geoSkuURL = supportRepo.getGeoSkuUrl(requireContext())
                        val url = geoSkuURL?.url
                        // With exactly one device the dialog names its serial and SKU; with
                        // several it shows the count and N/A for both.
                        DialogUtils.showGeoCheckError(
                            context,
                            if (unInstallableDevices.size == 1 ) ctx.getString(R.string.geo_check_single_device_not_supported,  countryName) else ctx.getString(R.string.geo_check_multiple_devices_not_supported,  unInstallableDevices.size, countryName),
                            url,
                            unInstallableDevices.size,
                            if (unInstallableDevices.size==1) unInstallableDevices[0] else ctx.getString(R.string.na),
                            if (unInstallableDevices.size==1) InstallableDevicesSkus[0] else ctx.getString(R.string.na),
                            { onGeoCheckContinueClicked(null) },
                            { v -> onGeoCheckHelpClicked(url, v) },
                            { v ->
                                deleteInvalidSerialNumber(installableDevices + validDevices, system)
                            }
                        )
                    }
                } else {
                    try {
                        Timber.i("Valid Serial Numbers $validDevices")
                        Timber.i("Invalid Serial Numbers $validDevices")
                        // Only valid rows are removed here. The generic dialog's action turns the
                        // override on and clears those same serials locally.
                        for (i in validDevices) {
                            val index = dataSet.indexOfFirst { it?.serialNumber == i }
                            if (index != -1) {
                                dataSet.removeAt(index)
                                binding.rvDeviceList.adapter?.notifyItemRemoved(index)
                            }
                        }
                    } catch (e: JSONException) {
                        Timber.i("Exception while parsing error code")
                    }
                    context?.let {
                        DialogUtils.showError(error, it, activity?.supportFragmentManager) {
                            overrideGeoCheck = true
                            val serials = ArrayList<String>()
                            validDevices.forEach {
                                serials.add(it)
                            }
                            deleteInvalidSerialNumber(serials, system)
                        }
                    }
                }
                // Reset only on the geo-check and generic paths; the IQ7G, IQ8D and IQ8 paths
                // leave it as computed.
                showGeoCheckPopup = false
                if (type == DeviceType.MICRO_INVERTERS) {
                    // The microinverter scanner is closed so that the list and the dialog are
                    // visible.
                    closeScanner()
                }
            }
            // Every error ends with a full list refresh, because rows may have been removed or
            // cleared above.
            binding.rvDeviceList?.adapter?.notifyDataSetChanged()
        }
    }

    private fun onGeoCheckContinueClicked(v: View?) {
        Timber.i("Geo Check showing popup continue: $overrideGeoCheck")
        // Retries the add for the same type while overrideGeoCheck is still true: ensemble types
        // recheck compatibility, extenders go through addExtenders with the override, and other
        // types run checkIfExists with the current action.
        when (type) {
            DeviceType.ENCHARGE, DeviceType.SOLROVO -> {
                viewModel.checkEnsembleDevicesCompatibility(
                    dataSet.map {
                        it?.serialNumber to it?.partNum
                    },type )
            }

            DeviceType.EXTENDER -> {
                addExtenders(true)
            }

            else -> {
                checkIfExists()
            }
        }

    }

    private fun onGeoCheckHelpClicked(url: String?, v: View?) {
        // Opens the server's help URL in a viewer app, falling back to a fixed documentation page
        // when the URL is null.
        Intent(Intent.ACTION_VIEW, Uri.parse(
           url
                ?: "https://vendor.example/installers/resources/documentation/communication?product_type=141&f[0]=document%3A162"

        )).also {
            startActivity(it)
        }
    }
    private fun showSerialCountToast(
        installableSerialNumbers: List<String>,
        validSerialNumbers: List<String>,
        view: View
    ) {
        var deviceAddedMsg = ""
        // For example, 2 installable and 1 valid serial give the quantity string for 3. With none,
        // only the rescan hint is shown.
        if (installableSerialNumbers.size > 0 || validSerialNumbers.size > 0) {
            val allSn = installableSerialNumbers.size + validSerialNumbers.size
            deviceAddedMsg += (context?.resources?.getQuantityString(
                R.plurals.devices_succesfully_added,
                allSn,
                allSn
            )).toString() + " "
        }
        deviceAddedMsg += context?.getString(R.string.please_rescan_invalid_serial_number)
        Utility.showToast(
            context, deviceAddedMsg,
            Toast.LENGTH_SHORT
        )
    }

    private fun handleEnsembleGridProfiles(gridProfiles: List<ZalleRio>) {
        val envoySnForSolrovo = selectedEnvoySnForSolrovo
        val system = system
        val envoys = system?.envoys
        var isEnvoyZalleRioNotEnsembleCertified = true
        // When an Envoy is selected for the Solrovo and the system and its Envoy list are known,
        // the Solrovo is added only if that Envoy's trimmed grid profile id is among the given
        // ensemble profiles. Otherwise the grid profile dialog is shown instead.
        if (envoySnForSolrovo != null && system != null && envoys != null) {
            // Every envoy with the selected serial is checked. A null zalleRioId gives a null id,
            // which is never in the list, so it counts as not certified and shows the dialog.
            for (envoy in envoys) {
                if (envoy.serialNumber.equals(envoySnForSolrovo)) {
                    val solrovoSitePartNumber =
                        if (envoy.zalleRioId != null) envoy.zalleRioId?.trimAgf() else null
                    var gridProfilesIds = ArrayList<String>(gridProfiles.size)
                    for (zalleRio in gridProfiles) {
                        gridProfilesIds.add(zalleRio.id)
                    }
                    isEnvoyZalleRioNotEnsembleCertified =
                        !gridProfilesIds.contains(solrovoSitePartNumber)
                    Timber.i("Envoy Grid Profile Id of Solrovo: " + solrovoSitePartNumber)
                    Timber.i("Is Envoy Grid Profile Not Ensemble Certified: " + isEnvoyZalleRioNotEnsembleCertified)
                    if (isEnvoyZalleRioNotEnsembleCertified) {
                        ActivationLogUtils.logErrorEvent(
                            context,
                            "no_ensemble_approved_grid_profile",
                            arrayListOf(envoy.serialNumber),
                            envoyZalleRioId = envoy.zalleRioId
                        )
                        showEnsembleOneZalleRioDialog(gridProfiles)
                    } else {
                        validateSolrovoAndAddSN()
                    }
                }
            }
        } else {
            // Without a selected envoy, only row 0 is inspected. A serial with no envoy is flagged
            // and reported by toast.
            if (dataSet.size >= 1) {
                val serialNumber: SerialNumber? = dataSet.get(0)
                if (serialNumber != null) {
                    if (TextUtils.isEmpty(serialNumber.envoySerialNumber)) {
                        Timber.d("Envoy not selected for Solrovo of serialnumber " + serialNumber.serialNumber)
                        serialNumber.isEnvoyValid = false
                        viewModel.setError(
                            getString(R.string.please_select_the_envoy),
                            Exception("Invalid input"),
                            ErrorShow.TOAST,
                            ErrorType.ENLIGHTEN
                        )
                    }
                } else {
                    Timber.d("Solrovo serial number not given")
                }
            }
        }
    }

    private fun popChildBackStackOnFalse(isSuccess: Boolean?) {
        Timber.i("invalidSerialnumberDeleting :")
        // Only an explicit false pops the active tab's child back stack; true or null leaves it as
        // it is.
        if (isSuccess == false) {
            (activity as? MainActivity)?.getActiveTab()?.fragment?.childFragmentManager?.popBackStack()
        }
    }

    private fun showUnexpectedErrorDialog(it: String?) {
        Timber.d("PCS Improvements: unexpectedError observe errorMsg : " + it);
        // A null message shows nothing, and any other message is shown as a one-button
        // technical-error dialog.
        it?.let {
            DialogUtils.showErrorDialog(
                title = getString(R.string.technical_error),
                message = it,
                positiveButtonText = getString(R.string.okay),
                buttonCount = 1,
                fragmentManager = activity?.supportFragmentManager,
            )
        }
    }

    private fun onSelectedZalleRioChanged(resource: SvmZalleRioResource?) {
        Timber.i("observer called for selectedZalleRio in AddDevicesSerialNumberFragment id: " + resource?.zalleRio?.id + ", route : " + resource?.route)
        CoroutineScope(Dispatchers.Main).launch {
            // Continue adding the Solrovo once a grid profile has been chosen
            if (resource?.zalleRio != null) {
                validateSolrovoAndAddSN()
            }
        }
    }

    private fun handleExtendersDetected(hasExtenders: Boolean?) {
        if (system != null) {
            // The system's extenders are replaced from the cached site and pushed to the view
            // model before the range extender info dialog appears; the dialog's dismiss action
            // leaves this screen.
            system?.extenders = SiteDataManager.getInstance().site?.extenders
        }
        system?.let { viewModel.updateSystemData(it) }
        DialogUtils.showRangeExtenderInfoDialog(context, { view ->
            onExtenderGuidelinesClicked(view)
        }, { view ->
            dismissExtenderInfo(view)
        })
    }

    private fun showExtendersMessage(title: String?) {
        // Shown only for a non-null message, with it as the description under the adding-extenders
        // title.
        title?.let {
            val dialogFragment = ErrorDialogFragment()
            dialogFragment.mTitle = getString(R.string.adding_extenders)
            dialogFragment.mDescription = title
            dialogFragment.mPositiveButton = getString(R.string.ok)
            DialogUtils.launchDialog(
                dialogFragment,
                activity?.supportFragmentManager,
                AddDeviceSerialNumbersFragment::class.java.simpleName
            )
        }
    }

    private fun onExtenderGuidelinesClicked(v: View) {
        // The guidelines page opens inside the app when online, and a toast explains the need for
        // internet otherwise.
        if (NetworkUtility.isDeviceOnLine(context)) {
            Utility.loadUrl(
                requireActivity(),
                getString(R.string.extender_setup_guidelines),
                "https://vendor.example/download/designing-zigbee-network-tech-brief",
                null,
                true,
                false
            )
        } else {
            Utility.showToast(
                context,
                getString(R.string.this_feature_requires_internet_connectivity)
            )
        }
    }

    private fun dismissExtenderInfo(v: View) {
        activity?.onBackPressed()
    }

    private fun showSuccessMessage(message: String?) {
        // A non-null message appears with the green success icon and one OK button.
        message?.let {
            val dialogFragment = ErrorDialogFragment()
            dialogFragment.mTitle = getString(R.string.add_device)
            dialogFragment.mDescription = it
            dialogFragment.mErrorIcon = R.drawable.ic_success_icon_green
            dialogFragment.mPositiveButton = getString(R.string.ok)
            DialogUtils.launchDialog(dialogFragment, activity?.supportFragmentManager, "")
        }
    }

    private fun handleSerialSaveResult(message: String?) {
        // The system status screen is refreshed on every emission. Only a non-null message adds
        // the saved-but-sync-later dialog, or the load-control text for that type, and its OK
        // leaves this screen.
        system?.systemId?.let {
            (activity as? MainActivity)?.refreshSystemStatusScreen(it)
        }
        message?.let {
            activity?.run {
                DialogUtils.showErrorDialog(
                    getString(R.string.add_device),
                    if (type == DeviceType.LOAD_CONTROL_KIT) getString(R.string.load_control_random_serial_ap_mode) else getString(
                        R.string.system_saved_but_there_was_a_connection_error_it_will_be_synchronized_later
                    ),
                    null, null, getString(R.string.ok), { activity?.onBackPressed() }, null, -1, -1, false,
                    R.drawable.ic_success_icon_green, 1, false, false, null, supportFragmentManager
                )
            }
        }
    }

    private fun showLoadingDialog(booleanLoading: Boolean?) {
        booleanLoading?.let {
            // A null value leaves the loading dialog as it is; true or false shows or hides it.
            DialogUtils.showDialog(activity, it)
        }
    }

    private fun showProgressMessage(message: String?) {
        // A non-null message shows the dialog with that text, and null hides it.
        DialogUtils.showDialog(activity, message != null, message)
    }

    private fun showStatusMessage(message: String?) {
        DialogUtils.showDialog(activity, message != null, message)
    }

    private fun handleSerialSaveSuccess(value: Boolean?) {
        // Any non-null value, true or false, counts as a completed save. The status screen is
        // refreshed and the next screen is chosen from action and type.
        value?.let {
            // refresh system
            system?.run {
                this.systemId?.let { systemId ->
                    (activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
                }
            }
            if (action == ACTION.PROCEED_TO_ARRAY) {
                when (type) {
                    // The extra pop for fromMicroInverterFragment and the pop of this screen run
                    // before the array screen is added, so the array screen replaces them rather
                    // than stacking on them.
                    MICRO_INVERTERS -> {
                        if (fromMicroInverterFragment) {
                            activity?.onBackPressed()
                        }
                        activity?.onBackPressed()
                        (activity as? MainActivity)?.addFragment(
                            MicroInverterAndArrayFragment.newInstance(
                                viewModel.systemData.value!!,
                                true,
                                false, true, envoyIndex
                            ),
                            true, true
                        )
                    }

                    ENCHARGE -> {
                        startArrayBuilderActivity("ENCHARGES")
                    }

                    else -> {}
                }
            } else {
                // When removePreviousFragment is set, this screen is popped and the caller is told
                // that the flow is proceeding.
                if (removePreviousFragment) {
                    activity?.onBackPressed()
                    onAddDeviceSerialNumbersReturned(true)
                }
                // Local listeners get the cached site's string form under REFRESH_ENCHARGE_LIST,
                // whatever the device type.
                val intent = Intent("REFRESH_ENCHARGE_LIST")
                intent.putExtra("EN_SYSTEM", SiteDataManager.getInstance().site.toString())
                context?.let {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
                }
                Timber.i("Navigate to der config screen: DeviceType: " + type.value + " Encharge count " + SiteDataManager.getInstance().site?.encharges?.size)
                // Encharge and Solrovo always continue to DER/PCS configuration, whatever
                // closeOnCompletion says. Other types close only if closeOnCompletion is true.
                if (type == ENCHARGE || type == SOLROVO) {
                    goToDerOrPCS()
                } else {
                    if (closeOnCompletion) {
                        activity?.onBackPressed()
                    }
                }
            }
            // This is set after navigation for every Solrovo save, in both action branches.
            if (type == SOLROVO){
                SiteDataManager.getInstance().showManualOverrideInstructions = true
            }
        }
    }

    private fun proceedAfterScanCode(
        serialNumber: String,
        position: Int,
        partNumber: String?,
        isIQ8D: Boolean,
        isIQ8: Boolean,
        dialogInterface: DialogInterface
    ) {
        // Forwards a scan accepted from a dialog as a normal save of that row, never as a reset.
        proceedWithScanResult(
            serialNumber,
            position,
            partNumber,
            isReset = false,
            isIQ8D = isIQ8D,
            isIQ8 = isIQ8
        )
    }

    companion object {
        /**
         * proceedWithScanResult shows the already-scanned toast for the same serial at most once
         * per this interval.
         */
        const val  IPHONE_TORCH_EVENT_INTERVAL: Long = 3000 // 3 seconds in milliseconds
        fun newInstance(
            system: EnSystem?,
            type: DeviceType,
            skipScanning : Boolean = false,
            removePreviousFragment : Boolean = false,
            isEnsembleNotCompatible : Boolean = false,
            onAddDeviceSerialNumbersReturned: (proceeding: Boolean) -> Unit = {},
            closeOnCompletion : Boolean = true,
            envoyIndex: Int,
            fromMicroInverterFragment: Boolean = false
        ) = AddDeviceSerialNumbersFragment().apply {
            // The system, type and flags are assigned as plain fields, and setSystem also fills
            // envoys from the system's envoy list.
            setSystem(system)
            this.type = type
            this.skipScanning = skipScanning
            this.removePreviousFragment = removePreviousFragment
            this.isEnsembleNotCompatible = isEnsembleNotCompatible
            this.onAddDeviceSerialNumbersReturned = onAddDeviceSerialNumbersReturned
            this.closeOnCompletion = closeOnCompletion
            this.envoyIndex = envoyIndex
            this.fromMicroInverterFragment = fromMicroInverterFragment
        }

        @JvmStatic private fun ignoreDialog(dialog: DialogInterface?, which: Int) {}

        @JvmStatic private fun dismissZalleRioDialog(dialog: AlertDialog, view: View) {
            dialog.dismiss()
        }

    }

    /**
     * Shows the Encharge DC Switch warning dialog for a DC Switch OFF event
     */
    private fun onDcSwitchEvent(events: DCSwitchOnOffEvents) {
        when (events) {
            is DCSwitchOnOffEvents.ShowDcSwitchOffDialog -> {
                // The DC switch dialog's done action is wrapped with this fragment and the event.
                showEnchargeDcSwitchWarningDialogIfRequiredAndThenProceed(
                    events.system,
                    ShowDcSwitchOffDialogAction(this, events)
                )
            }
        }
    }

    private fun onWiringInfoEvent(event: WiringInfoEvent) {
        // Only ShowWiringInfoDialog events open the wiring info dialog.
        if (event is WiringInfoEvent.ShowWiringInfoDialog) {
            showIQBatteryWiringInfoDialog(WiringInfoEventHandler(event, this))
        }
    }

    /**
     * @param sn -> Scanned data holding the Serial Number of the device, followed by the Tan in some cases
     * @param pos -> RecyclerView Position of the Item being scanned currently
     * @param isReset -> Pass true to clear the item at the position instead of saving a scan
     */
    fun proceedWithScanResult(sn: String?, pos: Int, partNumber: String? = null,  isReset: Boolean,isIQ8D: Boolean? = null, isIQ8: Boolean? = null) {
        val position = pos
        val isReset = isReset

        Timber.i("proceedWithScanResult SN : $sn position : $position isReset : $isReset partNumber: $partNumber")

        // A reset empties the row, refreshes the done state and the scanned count, and restarts
        // the microinverter camera.
        if (isReset) {
            isScanning = false
            dataSet[position] =
                null
            binding.rvDeviceList.adapter?.notifyItemChanged(position)
            binding.rvDeviceList.adapter?.notifyItemChanged(dataSet.size)
            checkDoneButtonStatus()
            verifyScanComplete()
            resetScanner()
            return
        }

        //for non reset scanning
        val scannedSerialNumber = DeviceUtils.validateScannedDataForTanAndSerialNumber(sn.orEmpty())?.serialNumber
        // Null means the scanned text could not be read as a serial, so only a toast is shown and
        // the row is unchanged.
        if (scannedSerialNumber == null) {
            Utility.showToast(context, getString(R.string.invalid_serial_number_caps), 0)
        } else if (scannedSerialNumber.isNotEmpty() && !serialNumberAlreadyAdded(SerialNumber(scannedSerialNumber))) {

            // A new serial plays the scan sound. The scanned alert appears only when auto-scan is
            // off, because auto-scan shows a snackbar instead.
            belritraViewModel.emitScanSound()

            if (!requireView().findViewById<Switch>(R.id.switch_auto_scan).isChecked) {
                Utility.deviceScannedAlert(activity,getString(R.string.device_scanned_successfully))
            }

            // save the QR Code part number for the serial number
            if((isIQ8D == true  || isIQ8 == true) && partNumber != "NA"){
                // Part numbers read from the QR code are stored only for the IQ8 or IQ8D checks,
                // and only when the value is not "NA".
                Timber.i("save serial number & partNumber [QR Code]  : %s %s", scannedSerialNumber, partNumber)
                PreferencesManager.getInstance(context)?.saveQRCodePartNumbers(scannedSerialNumber, partNumber ?: "NA")
            }
            // The new entry keeps the row's previous phase but no envoy serial. The row is then
            // marked valid and no longer highlighted.
            dataSet[position] =
                SerialNumber(
                    serialNumber = scannedSerialNumber,
                    phaseNum = dataSet[position]?.phaseNum,
                    partNum = partNumber)
            dataSet[position]?.isValid = true
            binding.rvDeviceList.adapter?.notifyItemChanged(position)
            (binding.rvDeviceList.adapter as? AddDeviceRowItemAdapter)?.setScanningPosition(-1)
            checkDoneButtonStatus()

            // With auto-scan on, the highlight moves to the next empty row and a snackbar appears
            // only if one exists, that is when the result is 0 or more. The camera then resumes.
            if (requireView().findViewById<Switch>(R.id.switch_auto_scan).isChecked) {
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
                isScanning = false
            }
            // Recording the time here also throttles the duplicate toast if the same serial is
            // scanned again.
            toastLog[scannedSerialNumber] = Date()
            verifyScanComplete()
        } else { //Todo: also check the tan and show separate toast message
            val lastTime = toastLog[scannedSerialNumber]
            // A serial never toasted counts as older than the interval. For example, a first
            // duplicate scan gives 3001 ms and toasts, and a repeat 1000 ms later gives no toast.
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
        // Removes only the runnable currently stored, then forgets it.
        if (mRunnable != null) mHandler.removeCallbacks(mRunnable!!)
        mRunnable = null
    }

    private fun resetScanner() {
        // Only microinverters use the camera, so only they restart the preview when the scanner is
        // reset or the fragment starts.
        when (type) {
            DeviceType.MICRO_INVERTERS -> {
                startCameraPreview()
            }
            else -> {

            }
        }
    }

    private fun resetScannerIndicator() {
        (binding.rvDeviceList.adapter as? AddDeviceRowItemAdapter)?.setScanningPosition(-1)
        binding.rvDeviceList.adapter?.notifyDataSetChanged()
    }

    /**
     * Search for serial number in the dataset
     * @return true : serial number present
     * false : serial number not present
     */
    private fun serialNumberAlreadyAdded(serialNumber: SerialNumber?): Boolean {
        serialNumber?.let {
            // A serial counts as present if any row holds it; for microinverters, an existing
            // inverter with that deviceId also counts. A null argument returns false.
            if (dataSet.firstOrNull { it1 -> it1 != null && it1.serialNumber == serialNumber.serialNumber } != null) return true
            if (type == DeviceType.MICRO_INVERTERS) {
                return data?.find { it.deviceId == serialNumber.serialNumber} != null
            }
        }
        return false
    }

    /**
     * Assigns the serial number of the selected envoy to every item of the dataset,
     * except for envoys, micro inverters, Q relays and AC batteries
     */
    private fun setEnvoySerialNumber() {
        // For types that take a fixed envoy, every empty row gets a blank entry carrying the envoy
        // whose envoyRefId matches envoyIndex, and every row is marked valid.
        if (type != DeviceType.ENVOY &&
            type != DeviceType.MICRO_INVERTERS &&
            type != DeviceType.Q_RELAY &&
            type != DeviceType.AC_BATTERIES
        ) {
            dataSet.indices.forEach { i ->

                if (dataSet[i] == null) {
                    dataSet[i] = SerialNumber()
                }

                // selectedEnvoySnForSolrovo keeps the same value on every pass; if no envoy has
                // envoyRefId equal to envoyIndex both it and the item field become null.
                selectedEnvoySnForSolrovo = system?.envoys?.find { it.envoyRefId == envoyIndex}?.serialNumber

                dataSet[i]?.envoySerialNumber =
                    // @todo Add null check
                    system?.envoys?.find { it.envoyRefId == envoyIndex}?.serialNumber

                dataSet[i]?.isValid = true
                dataSet[i]?.isEnvoyValid = true

            }
            binding.rvDeviceList?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Moves the scanning indicator to the forced position, or else to the first empty item
     * @return position of the new item to be scanned
     */
    fun setNextScanItemView(forcePosition: Int? = null): Int {
        // Returns the forced position or the first empty row, or -1 when all rows are filled; for
        // example, [X, null, null] gives 1. The scan view is shown and the camera started first if
        // they were hidden.
        var pendingPosition: Int = forcePosition ?: -1
        val newPosition: Int

        if(requireView().findViewById<View>(R.id.scanView).visibility == View.GONE) {
            requireView().findViewById<View>(R.id.scanView).visibility = View.VISIBLE
            startCameraPreview();
        }

        // Prioritize the forcePosition over empty items
        if (forcePosition != null) {
            currentPosition = forcePosition
            newPosition = forcePosition
            (binding.rvDeviceList.adapter as? AddDeviceRowItemAdapter)?.setScanningPosition(newPosition)
            binding.rvDeviceList.adapter?.notifyItemChanged(newPosition)
            binding.rvDeviceList.scrollToPosition(newPosition)
        } else {
            pendingPosition = -1
            for (i in dataSet.indices) {
                // The first empty row is chosen because filled rows keep their serial until they
                // are cleared.
                if (dataSet[i] ==  null) {
                    pendingPosition = i
                    currentPosition = i
                    (binding.rvDeviceList.adapter as? AddDeviceRowItemAdapter)?.setScanningPosition(i)
                    binding.rvDeviceList.adapter?.notifyItemChanged(i)
                    binding.rvDeviceList.scrollToPosition(pendingPosition)
                    break
                }
            }
        }
        return pendingPosition
    }

    @JvmName("applySystem")
    private fun setSystem(system: EnSystem?) {
        // envoys is appended to rather than replaced, so it holds one EnvoySn per system envoy
        // after a single call.
        this.system = system

        // Initialize envoys list
        system?.envoys?.let { envoyList ->
            for (envoy in envoyList) {
                envoys.add(EnvoySn(envoy.serialNumber))
            }
        }
    }

    private fun setUpDefaults() {
        // The view models must exist before observers and updateSystemData run.
        // setupAimToSelectVisibilty and getData both need the inflated view, so this runs from
        // onViewCreated.
        viewModel = ViewModelProvider(this).get(AddDevicesViewModel::class.java)
        baseGatewayConnectivityViewModel = ViewModelProvider(this).get(BaseGatewayConnectivityViewModel::class.java)

        belritraViewModel = ViewModelProvider(this)[BelritraViewModel::class.java]
        sharedViewModel = ViewModelProvider(requireActivity())[ZalleRioSharedViewModel::class.java]
        zalleRioViewModel = ViewModelProvider(this)[ZalleRioViewModel::class.java]
        belritraViewModel.initialize(true, true)

        setupAimToSelectVisibilty()

        dataSet = getData()
    }

    private fun setUpRecyclerView() {
        // The adapter receives the same dataSet list object, so row changes here reach it only
        // through the notify calls.
        binding.rvDeviceList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        val clickListener = View.OnClickListener { v -> onDeviceRowClicked(v) }
        binding.rvDeviceList.adapter = AddDeviceRowItemAdapter(dataSet, type, clickListener)
    }

    private fun onDeviceRowClicked(v: View) {
        // Every row control carries its row position in its tag.
        when (v.id) {

            // The rows (AddDeviceRowItemAdapter) show a scan icon, the serial field, the phase field and a clear icon.
            R.id.bScan, R.id.iv_scan_action -> {
                AnalyticsUtil.getInstance().logEvent(context, "serial_scan_option_tap", null)
                // For microinverters a scan tap moves the camera highlight to the tapped row
                // instead of opening manual entry.
                if (type == DeviceType.MICRO_INVERTERS) {
                    isScanning = true
                    val pos = v.tag as Int
                    setNextScanItemView(pos)
                    val recyclerViewAdapter = binding.rvDeviceList?.adapter
                    recyclerViewAdapter?.notifyDataSetChanged()
                    return
                }

                val pos = v.tag as Int
                val sn: SerialNumber? = dataSet[pos]

                // On a filled row the scan icon clears it; on an empty row it opens entry in input
                // type 0, which onActivityResult treats as a data-capture scan.
                if (!TextUtils.isEmpty(sn?.serialNumber)) {
                    dataSet[pos] = null
                    binding.rvDeviceList?.adapter?.notifyItemChanged(pos)
                    binding.rvDeviceList?.adapter?.notifyItemChanged(dataSet.size)
                    checkDoneButtonStatus()
                } else {
                    startSerialNumberActivity(pos, 0, dataSet[pos])
                }
            }

            R.id.bEdit, R.id.et_serial_number -> {
                // Opens entry in input type 1 when editing is not restricted offline, after
                // stopping auto-scanning and highlighting the row for microinverters. Otherwise it
                // logs why and shows the connect dialog.
                if (!SystemUtils.shouldShowOfflinePopup(context, type, null)) {
                    AnalyticsUtil.getInstance().logEvent(context, "serial_edit_option_tap", null)
                    val pos = v.tag as Int

                    if (type == DeviceType.MICRO_INVERTERS) {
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
                            null, getString(R.string.connect_to_internet_adding_devices), null,
                            getString(R.string.ok), null, null, null, -1, -1, false, R.drawable.ic_warning, 1,
                            false, false, null, activity.supportFragmentManager
                        )
                    }
                }
            }

            R.id.bSelectPhase, R.id.et_phase_select -> {
                // currentPosition records the row so that the phase listener knows where to write.
                // The sheet opens with the row's current phase label, or an empty label when none
                // is known.
                val pos = v.tag as Int
                val obj = dataSet[pos]
                currentPosition = pos

                activity?.let {
                    DialogUtils.showBottomSheet(
                        it.supportFragmentManager,
                        getString(R.string.select_phase),
                        Phase(MeterEnumData.PhaseTypeString.getLabel(obj?.phaseNum ?: 0) ?: ""),
                        phases,
                        100,
                        PhaseSelectionListener(this)
                    )
                }
            }
            R.id.ivClearScan, R.id.iv_clear -> {
                // Clearing waits for confirmation; a negative answer does nothing.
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
     * Writes the chosen phase's numeric value into the row at currentPosition, using 0 when the
     * label is unknown, and redraws that row.
     */
    private class PhaseSelectionCallback(private val fragment: AddDeviceSerialNumbersFragment) :
        BottomOptionsSheet.BottomOptionsSelected<Phase> {
        override fun onBottomOptionsSelected(requestType: Int, option: Phase?, position: Int) {
            fragment.currentPosition?.let { pos ->
                val dto = fragment.dataSet[pos]
                dto?.phaseNum = MeterEnumData.PhaseTypeString.getValue(option?.title ?: "") ?: 0
                fragment.binding.rvDeviceList?.adapter?.notifyItemChanged(pos)
            }
        }
    }

    private fun onClearDeviceConfirmed(dialogView: View, dialogInterface: DialogInterface, which: Int) {
            // An empty row does nothing. A filled row also loses its IQ7G scan record and stored
            // QR part number before it is cleared.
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
                // The previous position is captured before setNextScanItemView moves
                // currentPosition, so the old highlight can be redrawn.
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
                // Done is enabled while any row still holds a serial.
                binding.bDone.isEnabled = dataSet.any { !it?.serialNumber.isNullOrEmpty() }
                checkDoneButtonStatus()
                verifyScanComplete()
                Timber.i("scannedMicrosIQ7GMap size %s", SiteDataManager.getInstance().scannedMicrosIQ7GMap.size)
            }
        }

    private fun setUpUiBasedOnDeviceType() {
        // The array button text depends on whether the system already has arrays.
        if (system?.arrays != null && system?.arrays!!.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvArrayAction)
                .setText(getString(R.string.go_to_array_builder))
        } else {
            requireView().findViewById<TextView>(R.id.tvArrayAction).text =
                getString(R.string.proceed_to_create_array)
        }
        // The header shows the list index plus one, so the first envoy in the list is numbered 1.
        val listIndex = SystemUtils.getListIndexFromEnvoyIndex(system, envoyIndex)
        var envoySerialNumber = SystemUtils.getEnvoySerialNumber(system, envoyIndex) ?: ""
        if (SystemUtils.isEnsembleGateway(system)) {
            envoyIndex
        }
        when (type) {
            DeviceType.ENVOY -> {
                requireView().findViewById<TextView>(R.id.tvGatewayId).text =
                    getString(R.string.envoy) + " " + (listIndex + 1)
                requireView().findViewById<TextView>(R.id.tvGatewayInformation).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvGatewayId).visibility =
                    View.VISIBLE
            }

            DeviceType.INTEGRATOR_GATEWAY -> {
                requireView().findViewById<TextView>(R.id.tvGatewayInformation).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvGatewayId).visibility =
                    View.GONE
            }

            else -> {
                // Non-gateway types show the envoy label and number, followed by " - " and the
                // serial when one is known.
                requireView().findViewById<TextView>(R.id.tvGatewayInformation).text =
                    getString(R.string.envoy) + " " + (listIndex + 1) + if (envoySerialNumber != "") {
                        " - $envoySerialNumber"
                    } else {
                        ""
                    }
                requireView().findViewById<TextView>(R.id.tvGatewayInformation).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvGatewayId).visibility =
                    View.GONE
            }
        }
        requireView().findViewById<TextView>(R.id.tvLink).visibility =
            if (type == DeviceType.INTEGRATOR_GATEWAY) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvLink)
            .setOnClickListener {
                Utility.loadUrl(
                    activity,
                    "",
                    "https://support.vendor.example/s/article/How-to-commission-Multi-IQ-Gateway-systems"
                )
            }
        // Microinverters swap Done for two actions and start with auto-scan on: proceed saves with
        // PROCEED_TO_ARRAY and "MICROINVERTERS", and do-later saves with RETURN.
        if (type == DeviceType.MICRO_INVERTERS) {
            requireView().findViewById<Button>(R.id.bDone).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clBottomLayout).visibility = View.GONE
            requireView().findViewById<Switch>(R.id.switch_auto_scan).isChecked = true
            requireView().findViewById<View>(R.id.encharge_action_layout).visibility = View.GONE
            requireView().findViewById<View>(R.id.micro_inverter_action_layout).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.micro_inverter_action_layout)
                .findViewById<RelativeLayout>(R.id.bProceedToCreateArray)
                .setOnClickListener {
                    overrideGeoCheck = false
                    action = ACTION.PROCEED_TO_ARRAY
                    checkIfExists("MICROINVERTERS")
                }

            requireView().findViewById<View>(R.id.micro_inverter_action_layout)
                .findViewById<TextView>(R.id.tvDoLater).setOnClickListener {
                    overrideGeoCheck = false
                    action = ACTION.RETURN
                    checkIfExists()
                }
        } else if (type == DeviceType.ENCHARGE &&
            AbGatingManager.isAbGatedFor(context, "ITK_Show_Encharge_Array")
        ) {
            // Encharge under the ITK_Show_Encharge_Array gate swaps Done for create-array, which
            // saves with "ENCHARGES", and do-later.
            requireView().findViewById<Button>(R.id.bDone).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clBottomLayout).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.micro_inverter_action_layout).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.encharge_action_layout).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.encharge_action_layout)
                .findViewById<RelativeLayout>(R.id.bCreateEnchargeArray)
                .setOnClickListener {
                    overrideGeoCheck = false
                    action = ACTION.PROCEED_TO_ARRAY
                    checkIfExists("ENCHARGES")
                }
            // Check the scanned devices for ensemble compatibility before leaving
            requireView().findViewById<View>(R.id.encharge_action_layout)
                .findViewById<TextView>(R.id.tvDoItLater).setOnClickListener {
                    overrideGeoCheck = false
                    viewModel.checkEnsembleDevicesCompatibility(
                        dataSet.map { it?.serialNumber to it?.partNum },
                        type
                    )
                }
        } else {
            requireView().findViewById<View>(R.id.micro_inverter_action_layout).visibility = View.GONE
            requireView().findViewById<View>(R.id.encharge_action_layout).visibility = View.GONE
            requireView().findViewById<Button>(R.id.bDone).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clBottomLayout).visibility =
                View.VISIBLE
            // Storage devices are checked for compatibility and extenders are saved as extenders;
            // every other type returns through checkIfExists.
            requireView().findViewById<Button>(R.id.bDone).setOnSafeClickListener(
                onSafeClick = DoneButtonClickListener(this)
            )
        }
    }

    private fun setupAimToSelectVisibilty() {
        // INVISIBLE keeps the button's space in the layout. onViewCreated shows the scanner
        // tooltip only when this button is VISIBLE.
        if (commonUseCase.isABGatedFeatureEnabled("ITK_Aim_to_select")) {
            requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).visibility =
                View.INVISIBLE
        }
    }

    fun showEnchargeDcSwitchWarningDialogIfRequiredAndThenProceed(
        system: EnSystem?,
        onDonePress: () -> Unit
    ) {
        // Nothing is shown without an activity, or while a DC switch dialog is already marked
        // visible.
        if (activity == null) {
            return
        }

        activity?.supportFragmentManager?.let {
            if (isDcSwitchPopupVisible) {
                return
            }
            // Any dialog with the same tag is removed within the same transaction, so one copy at
            // most stays shown, and the transaction goes on the back stack.
            val transaction: FragmentTransaction = requireActivity().supportFragmentManager
                .beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // Remove a previously added dialog with the same tag
            val prev: Fragment? = requireActivity().supportFragmentManager
                .findFragmentByTag("DC_SWITCH_WARNING_DIALOG")
            if (prev != null) {
                transaction.remove(prev)
            }

            transaction.addToBackStack(null)
            isDcSwitchPopupVisible = true

            val switchOffFragment = system?.let { system1 ->
                DcSwitchDialogFragment(
                    DcSwitchDialogType.SwitchOff(system1), onDoneClick = onDonePress
                )
            }
            // The dialog cannot be cancelled, so the installer has to press done, which runs
            // onDonePress.
            switchOffFragment?.isCancelable = false
            switchOffFragment?.show(
                transaction,
                "DC_SWITCH_WARNING_DIALOG"
            )
        }
    }

    @SuppressLint("InflateParams")
    private fun showEnsembleOneZalleRioDialog(
        gridProfils: List<ZalleRio>,
    ) {
        //intiate dialog view and dialog box with this view
        val mView = layoutInflater.inflate(R.layout.view_grid_profile_dialog, null)

        // With no certified profiles the dialog only shows the contact message, with no list and
        // no instruction.
        if (gridProfils.isNullOrEmpty()) {
            mView?.findViewById<AppCompatTextView>(R.id.tvInstruction)!!.visibility =
                View.GONE
            mView?.findViewById<ListView>(R.id.listView)!!.visibility = View.GONE
            mView?.findViewById<TextView>(R.id.tvTitle)
                ?.text = getString(R.string.you_do_not_have_any_ensemble_approved_grid_profiles_please_contact_cs_for_help)

        } else {
            var index = 1
            // index++ numbers the names from 1, so [P, Q] gives "1. P" and "2. Q", with
            // appendVersion applied to each name.
            val profiles = gridProfils.map {
                "${index++}. ${appendVersion(it)?.name}"
            }
            val list: ArrayList<String> = profiles.toArrayList()
            Timber.i("Ensemble Approved Grid Profile names:")

            mView?.findViewById<AppCompatTextView>(R.id.tvTitle)?.let {
                it.text = getString(R.string.your_envoy_does_not_have_an_ensemble_approved_grid_profile) +
                    "\n\n" +
                    getString(R.string.list_of_approved_grid_profiles)
            }

            // Fill listview with data
            val adapter =
                ArrayAdapter(
                    mView!!.context,
                    R.layout.item_grid_profile_dialog,
                    R.id.tvContent,
                    list
                )
            mView.findViewById<ListView>(R.id.listView).run {
                divider = null
                setAdapter(adapter)
            }
            mView.findViewById<AppCompatTextView>(R.id.tvInstruction).text =
                getInstructionText()
            // Apply the changes
            adapter.notifyDataSetChanged()
        }
        //Build an alert dialog box to display view
        val builder =
            AlertDialog.Builder(context)
        builder.setView(mView)
        val alertDialog = builder.create()
        // The positive button sets the default profile only when the user's profile exists and is
        // certified; otherwise it opens grid profile selection.
        val isDefaultProfileBetaId =
            Utility.getEnsembleUserZalleRio(context, false) != null
                    && isDefaultProfileCertified()
        mView?.findViewById<LinearLayout>(R.id.bottomLayout)?.run {
            findViewById<AppCompatTextView>(R.id.tvPositiveOption)?.run {
                text = getString(if (isDefaultProfileBetaId) R.string.default_profile else R.string.select_grid_profile)
                setOnClickListener {
                    alertDialog.dismiss()
                    if (isDefaultProfileBetaId) {
                        setEnsembleUserZalleRioToEnvoyAsDefault()
                    } else {
                        showZalleRioForEnvoyScreen()
                    }
                }
            }
            if (isDefaultProfileBetaId) {
                findViewById<AppCompatTextView>(R.id.tvNegativeOption).visibility =
                    View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvNegativeOption).text =
                    getString(R.string.other_)
                setOnClickListener {
                    alertDialog.dismiss()
                    showZalleRioForEnvoyScreen()
                }
            }
            findViewById<AppCompatTextView>(R.id.tvNeutralOption).run {
                // Cancel only dismisses the dialog, leaving the add unfinished.
                text = getString(R.string.cancel)
                setOnClickListener {
                    alertDialog.dismiss()
                }
            }
        }
        alertDialog.show()

        // The shown title and instruction text are logged as a popup event.
        ActivationLogUtils.logPopupEvent(
            R.drawable.ic_error,
            context,
            mView?.findViewById<AppCompatTextView>(R.id.tvTitle)?.text
                .toString(),
            getInstructionText()
        )
    }

    private fun updateScannerUi() {
        // OLD_WAY shows the normal scanner icon, and any other type shows the active one.
        val id = when (belritraViewModel.currentScannerType) {
            Constants.ScannerType.OLD_WAY -> R.drawable.ic_scanner_normal
            else -> R.drawable.ic_scanner_on
        }
        requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).setImageResource(id)
    }

    private fun showZalleRioForEnvoyScreen() {
        // The route tells the grid profile screen to return through the Solrovo-envoy path, and
        // the list holds the selected envoy when one is set.
        AnalyticsUtil.getInstance().logEvent(
            context,
            "add_device_serial_num_solrovo_envoy_select_grid_tap",
            null
        )
        val system = this.system
        // Params are set only when a system exists, yet the grid profile screen opens either way,
        // so a null system reaches ChangeZalleRioFragment without a route.
        if (system != null) {
            system.changeZalleRioParams = ChangeZalleRioParams(
                route = ZalleRioRoute.ADD_DEVICE_SN_SOLROVO_ENVOY,
                envoySnList = ArrayList(listOfNotNull(selectedEnvoySnForSolrovo))
            )
        }
        (activity as? MainActivity)?.addFragment(
            ChangeZalleRioFragment(
                this.system,
                envoyIndex
            ),
            true,
            true
        )
    }

    private fun showError(oldData: ArrayList<Pair<SerialNumber, Int>>) {
        // For each conflict the text depends on where the serial lives: this system, this system
        // with unlocked dry contacts for load control kits, or another system named by id. Every
        // matching row is marked invalid and the conflicting row is cleared.
        try {
            Timber.i("Old Data : $oldData")
            var messageStr = ""
            for (data in oldData) {
                val systemId = data.first.systemId
                messageStr = if (this.system?.systemId == systemId) {
                    if (type == DeviceType.LOAD_CONTROL_KIT && ObteRenUtils().getUnlockedAndConfiguredCount() > 0) {
                        getString(R.string.sn_already_used_for_unlocking)
                    } else {
                            java.lang.String.format(
                                getString(R.string.sn_already_present_in_system),
                                data.first.serialNumber
                            )
                    }
                } else {
                    java.lang.String.format(
                        getString(R.string.sn_already_present_in_other_system_same_name) + "\n \n" +
                                java.lang.String.format(
                                    getString(R.string.please_navigate_and_sync_the_system_with_enlighten_same_name),
                                    data.first.systemId
                                ),
                        data.first.serialNumber, data.first.systemId
                    )
                }
                ActivationLogUtils.logErrorEvent(
                    context,
                    "device_already_added",
                    arrayListOf(data.first.serialNumber),
                    data.first.systemId
                )
                dataSet.forEach {
                    if (it != null && it.serialNumber == data.first.serialNumber) {
                        it.isValid = false
                    }
                }
                dataSet[data.second] = null
                binding.rvDeviceList.adapter?.notifyItemChanged(data.second)
                binding.rvDeviceList.adapter?.notifyItemChanged(dataSet.size)
                (binding.rvDeviceList.adapter)?.notifyDataSetChanged()
            }

            // The title uses the same-system wording only when every conflict is in this system.
            // For example, two conflicts give the plural title with 2 and an empty message.
            val displayMsg = oldData.all { it.first.systemId == this.system?.systemId }

            activity?.let {
                DialogUtils.showErrorDialog(
                    title = when {
                        displayMsg -> {
                            when {
                                oldData.size > 1 -> getString(
                                    R.string.devices_already_present_same_system_plural,
                                    oldData.size
                                )

                                else -> getString(R.string.devices_already_present_same_system_singular)
                            }
                        }

                        else -> {
                            when {
                                oldData.size > 1 -> getString(
                                    R.string.devices_already_present_plural,
                                    oldData.size
                                )

                                else -> getString(R.string.devices_already_present_singular)
                            }
                        }
                    },
                    message = if (oldData.size > 1) "" else messageStr,
                    positiveButtonText = getString(R.string.ok),
                    buttonCount = 1,
                    fragmentManager = it.supportFragmentManager,
                )
            }
        } catch (e: Exception) {
            // Any failure while building the messages is only logged, and then no dialog is shown.
            Timber.e(e.localizedMessage)
        }
    }

    private fun showIQBatteryWiringInfoDialog(onDonePress: () -> Unit) {
        // The guide button is enabled only when a wiring URL exists. Both links need a connection,
        // and done runs onDonePress.
        val url = context?.let { supportRepo.getBatteyWiringUrl(it)?.url }
        DialogUtils.showIqBatteryWiringInfoDialog(
            context,
            !url.isNullOrEmpty(),
            {
                if (NetworkUtility.isDeviceOnLine(context) && url.isNullOrEmpty().not()) {
                    Utility.loadUrl(
                        (requireActivity()),
                        getString(R.string.iq_battery_quick_install_quide),
                        url,
                        isPdf = true,
                        openInBrowser = false
                    )

                } else {
                    Utility.showToast(
                        context,
                        getString(R.string.this_feature_requires_internet_connectivity)
                    )
                }
            },
            {
                if (NetworkUtility.isDeviceOnLine(context)) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=u9f2jaug4SE")
                        )
                    )
                } else {
                    Utility.showToast(
                        context,
                        getString(R.string.this_feature_requires_internet_connectivity)
                    )
                }
            },
            {
                onDonePress.invoke()
            }
        )
    }

    private fun showSystemControllerWithoutBatteryDialog(okListener: View.OnClickListener) {
        // OK passes the fragment's root view to okListener, and the technical brief link needs a
        // connection.
        DialogUtils.showSystemControllerWithoutBatteryDialog(
            context,
            {
                if (NetworkUtility.isDeviceOnLine(context)) {
                    Utility.loadUrl(
                        (requireActivity()),
                        getString(R.string.envoy_trouble_shooting_technical_brief),
                        "https://vendor.example/en-au/download/installing-iq-system-controller-3-int-pv-only-system-tech-brief",
                        isPdf = true,
                        openInBrowser = false
                    )
                } else {
                    Utility.showToast(
                        context,
                        getString(R.string.this_feature_requires_internet_connectivity)
                    )
                }
            },
            {
                okListener.onClick(view)
            }
        )
    }

    fun startArrayBuilderActivity(arrayType: String?) {
        // "MICROINVERTERS" opens the builder for microinverters and any other value opens it for
        // encharges. Request code 101 makes onActivityResult pop this screen and refresh the
        // status screen.
        if (NetworkUtility.isDeviceOnLine(context)) {
            activity?.let { activity ->
                system?.let {
                    val intent = Intent(activity, ArrayBuilderActivity::class.java)
                    if (arrayType == "MICROINVERTERS") {
                        intent.putExtra("MICROINVERTERS", true)
                    } else {
                        intent.putExtra("ENCHARGES", true)
                    }
                    intent.putExtra("SYSTEM", it)
                    startActivityForResult(intent, 101)
                }
            }
        } else {
            // Offline, retry calls this method again and cancel leaves the screen.
            activity?.let {
                DialogUtils.showErrorDialog(
                    getString(R.string.error),
                    getString(R.string.system_saved_but_there_was_a_connection_error_it_will_be_synchronized_later),
                    null, getString(R.string.retry), getString(R.string.cancel),
                    {
                        startArrayBuilderActivity(arrayType)

                    },
                    {
                        activity?.onBackPressed()
                    }, -1, -1, false,
                    R.drawable.ic_success_icon_green, 2, false, false, null, it.supportFragmentManager
                )
            }
        }
    }

    fun startCameraPreview() {
        // Without camera permission the request is made, and onRequestPermissionsResult resumes
        // the frame source once it is granted.
        activity?.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                resumeFrameSource()
            } else {
                PermissionUtility.checkCameraPermissions(this, null)
            }
        }
    }

    fun startSerialNumberActivity(pos: Int, type: Int, serialNumber: SerialNumber?) {
        // The type argument is the input mode, 0 from the scan icon and 1 from edit, while
        // device_type carries the fragment's own type. currentPosition is set after launching,
        // which still happens before the result arrives.
        startActivityForResult(
            Intent(context, SerialNumberActivity::class.java).putExtra(
                "input_type", type
            ).putExtra("input", serialNumber?.serialNumber)
                .putExtra("device_type", this.type.value),
            100
        )
        this.currentPosition = pos
        Timber.i("AddDeviceSerialNumbersFragment: Scan init : $type")
    }

    fun stopCameraPreview() {
        // The scanner is stopped only when sharedViewModel is set, even though the call itself
        // goes through belritraViewModel.
        if ((sharedViewModel) != null) {
            belritraViewModel.stopCameraPreview()
        }
    }

    private fun updateNavigationBar(title: String?, subTitle: String? = null) {
        // The toolbar gets the title, an optional subtitle and a back icon.
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbHome)
        toolbar.addHeaderTitles(title ?: "", subTitle)
        toolbar.setNavigationIcon(R.drawable.ic_back)

        toolbar.setNavigationOnClickListener {
            // Microinverters with valid rows ask first: saving closes the scanner and saves with
            // RETURN, and declining leaves without saving.
            if (type != DeviceType.MICRO_INVERTERS) {
                activity?.onBackPressed()
            } else {
                // Offer to save before leaving when valid microinverter serials were entered
                if (dataSet.any { it != null && it.isValid }) {
                    DialogUtils.displayConfirmation(
                        activity, getString(R.string.save_device_alert), { _, _ ->
                            closeScanner()
                            action = ACTION.RETURN
                            overrideGeoCheck = false

                            checkIfExists()
                        }, { _, _ ->
                            activity?.onBackPressed()
                        }, getString(R.string.save_devices), getString(R.string.save_exit),
                        getString(R.string.no)
                    )
                } else {
                    activity?.onBackPressed()
                }
            }
        }
    }

    private fun updateScannedCount(scanned: Int, total: Int) {
        // The text shows the scanned and total counts, for example 3 of 8.
        view?.findViewById<TextView>(R.id.tv_scanned_count)?.text =
            String.format(getString(R.string.scanned_microinvetres), scanned, total)
    }

    private fun updateTorchUi() {
        // The icon follows the scanner's current torch state, which onStateChanged also refreshes.
        val torchButtonId = if (belritraViewModel.currentTorchState == TorchState.OFF) {
            R.drawable.ic_torch_off
        } else {
            R.drawable.ic_torch_on
        }
        requireView().findViewById<AppCompatImageButton>(R.id.imgBtnTorch).setImageResource(torchButtonId)
    }

    fun validateSolrovoAndAddSN() {
        // Each row is handled in turn: a row without an envoy raises a toast, and each row with
        // one starts the backup or controller step, so several such rows start it several times.
        action = ACTION.RETURN
        for (serialNumber in dataSet) {
            if (TextUtils.isEmpty(serialNumber?.envoySerialNumber)) {
                val errorMessage: String = getString(R.string.envoy_serial_number_missing)
                val exception = Exception("Invalid input")
                viewModel.setError(errorMessage, exception, ErrorShow.TOAST, ErrorType.ENLIGHTEN)
            } else {
                Timber.i("asking the installer for Solrovo Backup Type selection")
                // ROW systems skip the backup type choice. Other systems store the chosen backup
                // type and then save, with a fixed page as the learn-more link when no
                // soft-starter URL is configured.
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
                        isFullBackUp == true,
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
        // For microinverters, when every row holds a serial, for example 8 of 8, a completion
        // toast appears and the scanner closes.
        when (type) {
            DeviceType.MICRO_INVERTERS -> {
                // scan on a micro
                var count = 0
                dataSet.forEach {
                    if (!it?.serialNumber.isNullOrEmpty()) count++
                }
                updateScannedCount(count, dataSet.size)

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
        // Request 100 comes from SerialNumberActivity. The highlight is cleared for any result,
        // but a row changes only on RESULT_OK with data.
        if (requestCode == 100) {
            resetScannerIndicator()
        }

        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            currentPosition?.let {
                val serialNumber: SerialNumber? = data.getParcelableExtra("serial_number")

                if (serialNumber != null) {
                    // The part number is looked up from scan info by device type and TAN,
                    // replacing whatever the activity returned.
                    serialNumber.partNum = DeviceUtils.getScanInfo(context)?.getMappingList(type, serialNumber.tanNum)
                }
                val partNumber = serialNumber?.partNum
                val partNumberJson = if (serialNumber != null && partNumber != null) {
                    partNumber.toJson()
                } else {
                    null
                }
                Timber.i("Part number after result: ${partNumberJson}")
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
                    // A filled row keeps its object, so its phase and envoy fields survive, and
                    // only serial, TAN and part number change.
                    if (dataSet[it] == null) {
                        dataSet[it] = serialNumber
                    } else {
                        // The needed properties of serialNumber are copied to the existing object
                        // instead of creating a new object.
                        dataSet[it]?.serialNumber = serialNumber?.serialNumber ?: ""
                        dataSet[it]?.tanNum = serialNumber?.tanNum
                        dataSet[it]?.partNum = serialNumber?.partNum
                    }
                    dataSet[it]?.isValid = true

                    // Device types other than ENVOY, MICRO_INVERTERS, Q_RELAY and AC_BATTERIES take
                    // the serial number of the envoy they are assigned to.
                    if (type != DeviceType.ENVOY && type != DeviceType.MICRO_INVERTERS
                        && type != DeviceType.Q_RELAY && type != DeviceType.AC_BATTERIES
                    ) {
                        dataSet[it]?.envoySerialNumber =
                            system?.envoys?.firstOrNull { envoy -> envoy.envoyRefId == this.envoyIndex }?.serialNumber

                    }
                    binding.rvDeviceList.adapter?.notifyItemChanged(it)

                    // Auto-advance to Next Item
                    if (requireView().findViewById<Switch>(R.id.switch_auto_scan).isChecked) {
                        setNextScanItemView()
                    }
                }
                // Done is re-evaluated, and a data-capture result also plays the scan sound and
                // alert.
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
            // Request 101 comes from ArrayBuilderActivity: this screen closes and the system
            // status screen refreshes.
            activity?.onBackPressed()
            system?.let {
                (activity as? MainActivity)?.refreshSystemStatusScreen(it.systemId)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.myContext = context
        // The host must be MainActivity, since the cast throws for any other activity.
        myActivity = context as MainActivity
        attachedActivity = context
    }
    override fun onCodeAdded(barcode: Barcode?) {
        // get the barcode data (human readable)
        val code: String = barcode?.data ?: return
        Timber.i("CODE $code")

        // ensure current position is not null then add the scanned code on the specified position
        currentPosition?.let {
            val position = it
            val scannedDeviceInfo = DeviceUtils.validateScannedDataForTanAndSerialNumber(code)
            Timber.i("scannedDeviceInfo (after scan) : $scannedDeviceInfo")

            val deviceOfInterest =
                system?.envoys?.firstOrNull { it.envoyRefId == envoyIndex }?.serialNumber
            IQ8DUtils.isQDEnvoy(system, deviceOfInterest, context)
            SystemUtils.hasOtherMicroInverters(
                context,
                "IQ8D",
                system,
                envoyIndex
            )
            Timber.i("Serial Number (after scan) : $code")

            val scannedTAN = scannedDeviceInfo?.tanNumber
            // A part number exists only when the scan yields a TAN that the scan info maps for
            // this device type.
            val partNumber: String? = if (scannedTAN != null) {
                Timber.i("Scanned Tan Number (after scan) : $scannedTAN")

                val scanInfo = DeviceUtils.getScanInfo(context)
                scanInfo?.getMappingList(type, scannedTAN)
            } else {
                null
            }

            Timber.i("Scanned part Number (after scan) : $partNumber")

            // When the part needs online checks, the scan is dropped and the connect dialog shown,
            // with the reasons logged.
            if (SystemUtils.shouldShowOfflinePopup(context, type, partNumber)) {
                val isNetworkAvailable = NetworkUtility.isDeviceOnLine(context)
                val isOfflineAllowed = SystemUtils.checkIfOfflineScanRestricted(context, type)
                val isABRestricted =
                    AbGatingManager.isAbGatedFor(context, "ITK_SN_Geo_Check")
                Timber.i("Scan Blocked because: Network available: $isNetworkAvailable, shouldBlockScanningForDeviceType: $isOfflineAllowed, AB flag: $isABRestricted")

                val dialogMessage: String =
                    getString(R.string.connect_to_internet_adding_devices)
                DialogUtils.showErrorDialog(
                    null, dialogMessage, null, context?.getString(R.string.ok), null, null, null, -1, -1,
                    false, R.drawable.ic_warning, 1, false, false, null, fragmentManager
                )
            } else {
                if (partNumber != null) {
                    // Each IQ8 or IQ8D flag is true when either the serial or the part number
                    // matches.
                    val isIQ8MicroScanned = SystemUtils.checkMicroinverterBasedOnSerialNumber(
                        code,
                        "IQ8",
                        context
                    ) || SystemUtils.checkMicrosBasedOnPartNumber(
                        partNumber, "IQ8", context
                    )
                    Timber.i("isIQ8MicroScanned (after scan) : $isIQ8MicroScanned")
                    Timber.i("Part number (after scan) : $partNumber")
                    val isIQ8DMicroScanned = SystemUtils.checkMicroinverterBasedOnSerialNumber(
                        code,
                        "IQ8D",
                        context
                    ) || SystemUtils.checkMicrosBasedOnPartNumber(
                        partNumber, "IQ8D", context
                    )
                    Timber.i("isIQ8DMicroScanned (after scan) : $isIQ8DMicroScanned")

                    SystemUtils.isIQEnvoy(
                        system?.envoys?.firstOrNull { it.envoyRefId == envoyIndex }, context
                    )
                    Timber.i("isIQ8DMicroScanned{$isIQ8DMicroScanned}")
                    SystemUtils.hasMicroInverter(context, "IQ8D", system, envoyIndex)
                    val canAddMicroInverterBasedOnPartNumber =
                        RowUtil.canAddMicroInverterBasedOnPartNumber(partNumber, context)
                    Timber.i("can add micro fow RoW $code ($partNumber): $canAddMicroInverterBasedOnPartNumber")

                    val isIeeeCompatibleEnvoy =
                        ITKAppConfig.createInstance(context)?.ieeeCompatibleEnvoy?.contains(partNumber) == true

                    // An IEEE compatible integrator gateway cannot be added once the integrator gateway count is reached
                    if (!(isIeeeCompatibleEnvoy
                                && IntegratorGatewayUtils.isIntegratorGatewayCountAdded(system, context)
                                && type == DeviceType.INTEGRATOR_GATEWAY)
                    ) {
                        proceedWithScanResult(
                            code, position, partNumber, false,
                            isIQ8DMicroScanned, isIQ8MicroScanned
                        )
                    } else {
                        DialogUtils.showIEEEIncompatibleDialog(
                            context,
                            getString(R.string.integrator_gateway_not_iee_compliant, code)
                        ) {
                            proceedWithScanResult(
                                code, position, partNumber, false,
                                isIQ8DMicroScanned, isIQ8MicroScanned
                            )
                        }
                    }
                    Timber.i("New implementation returning without any check when online")
                    return
                }
                // Without a part number the scan is saved with an empty part number and both flags
                // false.
                proceedWithScanResult(code, position, "", false, false, false)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is created here and read by every later view access.
        binding = FragmentAddDevicesSerialsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        removeHandlerCallback()
        // The lateinit check is needed because onDestroy can run even if sharedViewModel was never
        // assigned. Clearing selectedZalleRio stops a stale profile from carrying over.
        if (this::sharedViewModel.isInitialized) {
            sharedViewModel.selectedZalleRio.value = null
        }

        // Only microinverters run the camera, so only they stop it here, in onDetach and in
        // onPause.
        if (type == DeviceType.MICRO_INVERTERS) {
            stopCameraPreview()
        }
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null

        if (type == DeviceType.MICRO_INVERTERS) {
            stopCameraPreview()
            Timber.i("Camera scan ended: AddDeviceSerialNumbersFragment")
        }
    }

    override fun onPause() {
        super.onPause()

        if (type == DeviceType.MICRO_INVERTERS) {
            stopCameraPreview()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the camera request code is handled. A grant resumes the preview, and a denial is
        // logged and explained by toast.
        if (requestCode == PermissionUtility.CAMERA_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Timber.i("#permission: Permission assigned as granted for camera")
            resumeFrameSource()
        } else if (requestCode == PermissionUtility.CAMERA_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Timber.i("#permission: Permission denied for camera")
            ActivationLogUtils.logErrorEvent(context, "camera_permission_denied")
            Utility.showToast(context, getString(R.string.camera_permission), 1)
        }
    }

    override fun onStart() {
        super.onStart()
        // Returning to the screen restarts the microinverter camera that onPause stopped.
        resetScanner()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("Screen started: AddDeviceSerialNumbersFragment")

        // The order matters: view models and dataSet come first, then the adapter over dataSet,
        // then the type-specific UI and system data, then observers and the scanner.
        setUpDefaults()
        setUpRecyclerView()
        setUpUiBasedOnDeviceType()
        forceEnvoyScan()
        system?.let { viewModel.updateSystemData(it) }
        system?.let { baseGatewayConnectivityViewModel.updateSystemData(it) }
        observeAddSerialNumberResponseData()
        initScanner()

        // Runs after the adapter exists, so its full refresh shows the envoy filled into each row.
        setEnvoySerialNumber()
        val scannerButton = requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner)
        // The tooltip is offered only when aim-to-select is available, and its callback runs
        // initScanner again.
        if (scannerButton.visibility == View.VISIBLE) {
            val toolTip = requireView().findViewById<ConstraintLayout>(R.id.tool_tip)
            Utility.checkScannerTooltip(context, scannerButton, toolTip) { initScanner() }
        }
        // Runs on the IO dispatcher because checkForZalleRioOfAllGateway is called here. The
        // result is stored in the shared Utility.gatewayZalleRioList, and the job is cancelled
        // when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Sums envoys and integrator gateways, treating a null gateway list as 0. If envoys is
            // null, the whole sum is 0 and the other list is ignored.
            val allGatewayCount: Int =
                system?.envoys?.size?.plus(
                    system?.integratorGateways?.size ?:0
                ) ?:0
            // With no envoys the gateway grid profile list is not refreshed, and
            // Utility.gatewayZalleRioList keeps its previous value.
            if (allGatewayCount>=1) {
                Timber.i("There are already some gateway added to the system, no micro inverter can be added until all gateway is not updated to grid profile")
                system?.systemId?.let {
                    Utility.gatewayZalleRioList = viewModel.checkForZalleRioOfAllGateway(it)
                }
                Timber.i("Gateway grid profile list in set up mi uii:${Utility.gatewayZalleRioList}")
            }
        }
        // Observed with the fragment itself as owner, so this observer lives until the fragment is
        // destroyed rather than the view.
        viewModel.dcSwitchOffDialog.observe(this) {
            if (context != null) Utility.showToast(
                context, getString(R.string.turn_off_dc_power_retry), 1
            )
        }

        viewModel.wiringInfoDialog.observe(viewLifecycleOwner) {
            if (context != null) Utility.showToast(
                context, getString(R.string.clearing_in_progress), 1
            )
        }
    }

    override fun onBottomOptionsSelected(
        requestType: Int, option: EnvoySn?, position: Int
    ) {
        // A negative position means nothing was picked, so the row stays unchanged.
        if (position < 0) return
        currentPosition?.let {
            if (dataSet[it] == null){
                dataSet[it] = SerialNumber()
            }
            // The envoy written into the row and into selectedEnvoySnForSolrovo is the one whose
            // envoyRefId equals envoyIndex.
            selectedEnvoySnForSolrovo = system?.envoys?.firstOrNull { it.envoyRefId == 
                envoyIndex }?.serialNumber
            dataSet[it]?.envoySerialNumber =
                system?.envoys?.firstOrNull { it.envoyRefId == 
                    envoyIndex }?.serialNumber
            dataSet[it]?.isValid = true
            dataSet[it]?.isEnvoyValid = true
            binding.rvDeviceList?.adapter?.notifyDataSetChanged()
        }
    }

    private fun handleIQ8Error(errorCode: Int, invalidSerialNumbers: List<String>?, isSyncError: Boolean?) {
        // The IQ8 error dialog receives the error code, and the listener is built with the invalid
        // serials.
        IQ8Utils.handleIQ8Error(
            this,
            InvalidSerialNumbersListener(this, invalidSerialNumbers),
            errorCode
        )
    }

    override fun onInactiveTimeout() {}

    override fun onStateChanged() {
        // A change in scanner state, such as the torch, refreshes the torch icon.
        updateTorchUi()
    }

    override fun onConnectivityChange(
        isConnected: Boolean,
        tag: NetworkCallbackState
    ) {}

    override fun clearTimeoutOverlay() {}

    private fun resumeFrameSource() {
        // The scanner view model resumes the frame source with this fragment as its owner.
        belritraViewModel.resumeFrameSource(this)
    }

    private fun setEnsembleUserZalleRioToEnvoyAsDefault() = CoroutineScope(Dispatchers.IO).launch {
        // Setting the default profile runs on IO in a new scope, outside the view lifecycle.
        SetDefaultZalleRioAction(this@AddDeviceSerialNumbersFragment).run()
    }

}

// Views of fragment_add_devices_serials, looked up under the fragment's view.
private val androidx.fragment.app.Fragment.tbHome: com.dalvaza.installer.view.custom.EnToolbar get() = requireView().findViewById(R.id.tbHome)
private val androidx.fragment.app.Fragment.scanView: android.view.View get() = requireView().findViewById(R.id.scanView)
private val androidx.fragment.app.Fragment.microInverterActionLayout: android.view.View get() = requireView().findViewById(R.id.micro_inverter_action_layout)
private val androidx.fragment.app.Fragment.switchAutoScan: android.widget.Switch get() = requireView().findViewById(R.id.switch_auto_scan)

/** How many dry contacts of the current site are unlocked and configured (a type other than none). */
private fun ObteRenUtils.getUnlockedAndConfiguredCount(): Int =
    SiteDataManager.getInstance().site?.obteRen?.count {
        // Counts dry contacts that are unlocked and whose type is not the none value, ignoring
        // case, so [{unlocked, "none"}, {unlocked, other type}] gives 1, and no site gives 0.
        it.unlocked == true && !it.type.equals(SheddingType.NONE.text, true)
    } ?: 0

/** The screen's list of rows (rv_device_list), by the name the install-status check reads it. */
private val FragmentAddDevicesSerialsBinding.recyclerView: RecyclerView
    get() = rvDeviceList
