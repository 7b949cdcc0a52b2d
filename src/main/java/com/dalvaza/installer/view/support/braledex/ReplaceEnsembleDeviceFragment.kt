/*
 * Drives a screen for replacing an ensemble device or one of its boards. The user picks a device
 * type, then the old device's serial, then the new serial returned by SerialNumberActivity, and
 * submit is enabled only when all three inputs in replaceDeviceInputGroup are valid. The lists of
 * old devices are rebuilt from BraleDexViewModel's system data and pairing status. For a BMCC or
 * PCBA, the new serial is also checked through the view model's enlighten validation, whose result
 * arrives in an observer. On submit, board types send a replacement request, while IQ_BATTERY and
 * IQ_SYSTEM_CONTROLLER retire the old device; the view model then answers on uiActionSharedFlow
 * with a loader, a failure or a device to provision.
 */
package com.dalvaza.installer.view.support.braledex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.databinding.FragmentReplaceEnsembleBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ProvisionType
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceIncompatible
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.collectFlow
import com.dalvaza.installer.utils.fp.input.InputValidator
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.fp.input.Input
import com.dalvaza.installer.utils.fp.input.InputGroup
import com.dalvaza.installer.utils.fp.input.InputState
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.BottomOptionsSheet.OptionItem
import com.dalvaza.installer.view.support.braledex.model.ReplaceEnsembleUiAction
import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes
import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes.BMCC
import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes.IQ_BATTERY
import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes.IQ_SYSTEM_CONTROLLER
import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes.PCBA
import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes.POWER_RELAY_BOARD
import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes.START_UP_BOARD
import com.dalvaza.installer.view.support.braledex.presentation.dialogs.RetiringOldDeviceDialog
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper
import java.lang.ref.WeakReference
import timber.log.Timber
import app.braledex.listeners.ReplaceEnsembleDeviceClickListener

/**
 * The three inputs are filled in order: type, old serial, new serial. Each later input is cleared
 * whenever an earlier one changes, so the submit button and the summary are always judged against
 * one consistent selection.
 */
class ReplaceEnsembleDeviceFragment : Hilt_ReplaceEnsembleDeviceFragment() {

    private val braleDexViewModel by viewModels<BraleDexViewModel>()
    private val sharedViewModel by activityViewModels<ZalleRioSharedViewModel>()

    /**
     * These hold serials of the system's batteries and controllers that may be replaced. They are
     * cleared and refilled by updateEncharges and updateEnpowers, and getDevicesOfCurrentType
     * hands out these same list instances.
     */
    private val encharges = ArrayList<String>()
    private val enpowers = ArrayList<String>()
    /**
     * Both inputs start absent and are filled only by newInstance. An EnSystem is pushed to the
     * view model in initUI only when one was given.
     */
    private val systemIdInput = Input(Long::class).apply { absent() }
    private val enSystemInput = Input(EnSystem::class).apply { absent() }
    /**
     * These are bottom-sheet options. deviceTypes is rebuilt once in initUI; oldEnsembleDevices is
     * rebuilt each time a type is chosen.
     */
    private val deviceTypes = ArrayList<OptionItem>()
    private val oldEnsembleDevices = ArrayList<OptionItem>()

    private val currentDeviceTypeInput = Input(ReplacementDeviceTypes::class).apply { absent() }
    private val oldEnsembleDeviceInput = Input(String::class).apply { absent() }
    private val newEnsembleDeviceInput = Input(SerialNumber::class).apply { absent() }

    /**
     * The group backs the submit button. areAllInputsValid in updateNextButton decides whether
     * btSubmit is enabled.
     */
    private val replaceDeviceInputGroup = InputGroup(
        currentDeviceTypeInput,
        oldEnsembleDeviceInput,
        newEnsembleDeviceInput
    )

    private val retireOldDeviceDialog by lazy { RetiringOldDeviceDialog() }

    private lateinit var binding: FragmentReplaceEnsembleBinding

    /**
     * This is set from the second value of a VALID enlighten validation result.
     * retireOrReplaceEnsembleDevice may overwrite it just before it is sent with a board
     * replacement request.
     */
    private var deviceProductNumber = ""

    companion object {

        fun newInstance(
            systemId: Long,
            system: EnSystem?,
        ): ReplaceEnsembleDeviceFragment {
            // The values are written into this instance's input fields, not into a Bundle, so
            // initUI reads them from the same object.
            return ReplaceEnsembleDeviceFragment().apply {
                systemIdInput.present(systemId)
                system?.let { enSystemInput.present(it) }
            }
        }
    }

    private val launcherSerialNumberActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            // A cancelled result or one without data is ignored, so the current new serial stays
            // as it was.
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                onSerialNumberResult(data.getParcelableExtra("serial_number"))
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentReplaceEnsembleBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The envoy data is refetched on every resume. onConnectivityChange makes the same call.
        braleDexViewModel.fetchEnvoyData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initUI must run first: it hands the system to the view model and installs the validators
        // before any observer can update an input.
        initUI()
        initInputObservers()
        initObservers()
        initFlows()

        val system = braleDexViewModel.systemData.value

        // The ensemble status is fetched only for systems with an R3 device. Its inventory is what
        // getEnsembleSubDeviceSerialNumber reads; without it, the lookup falls back to
        // getEnsembleSubDeviceFromSystem.
        if (system != null && system.hasAnyR3Device(
                context,
                SiteDataManager.getInstance().connectedEnvoySerial
            )
        ) {
            braleDexViewModel.fetchEnsembleStatus()
        }

        ActivationLogUtils.logSimpleStatusEvent(context, "ensemble_replacement_step", "started")
    }

    /**
     * This receives the serial parceled back from SerialNumberActivity. A null serial clears the
     * new device, and the button state is recomputed in both cases.
     */
    private fun onSerialNumberResult(serialNumber: SerialNumber?) {
        val oldDevice = currentDeviceTypeInput.getOrNull()
        Timber.i("#ensembleReplacement: " + "on new ensemble device (" + oldDevice + ") selected: " + serialNumber.toJson())

        if (serialNumber != null) {
            // Presenting the serial fires the onUpdate set in initInputObservers. For a BMCC or
            // PCBA, that starts the enlighten check.
            newEnsembleDeviceInput.present(serialNumber)

            // A toast appears only when the result carries a uiText. The serial stays present
            // either way, and its validator decides whether submit is enabled.
            validateNewEnsembleDevice(serialNumber)?.uiText?.let { errorMessage ->
                context?.let { Utility.showToast(context, errorMessage.string(it)) }
            }

        } else {
            newEnsembleDeviceInput.absent()
        }

        updateNextButton()
    }

    /**
     * An empty serial returns null. The validator installed in initUI treats null as not
     * Compatible, so an empty new serial never enables submit.
     */
    private fun validateNewEnsembleDevice(serialNumber: SerialNumber): EnsembleDeviceIncompatible? {
        if (serialNumber.serialNumber.isEmpty()) return null

        val newDeviceType = currentDeviceTypeInput.getOrNull()?.deviceType
        Timber.i("Device Type : $newDeviceType")


        // Only whole devices (IQ_BATTERY, IQ_SYSTEM_CONTROLLER, or no type) are checked by the
        // view model against the selected type. The four board types are always reported as
        // Compatible here, and the enlighten check covers BMCC and PCBA instead.
        return if (!isEnsembleDevicesSubType()) {
            Timber.i("validating new device: $serialNumber")
            braleDexViewModel.checkForEnsembleMismatch(
                newDeviceType,
                serialNumber
            )
        } else {
            EnsembleDeviceIncompatible.Compatible
        }
    }

    private fun initFlows() {
        // Actions are collected only while the view is at least STARTED. Both the success action
        // and the failure action dismiss the retiring dialog first, so the loader never outlives
        // the request.
        viewLifecycleOwner.collectFlow(
            braleDexViewModel.uiActionSharedFlow,
            Lifecycle.State.STARTED
        ) { action ->
            when (action) {
                ReplaceEnsembleUiAction.ShowRetiringLoader -> {
                    showRetiringOldDeviceLoader()
                }
                is ReplaceEnsembleUiAction.NavigateToProvisionScreen -> {
                    retireOldDeviceDialog.dismiss()
                    gotoProvisioningScreen(action.newDevice)
                }
                ReplaceEnsembleUiAction.ReplacementFailure -> {
                    retireOldDeviceDialog.dismiss()
                }
                else -> {}
            }

        }
    }

    // region proceeding for new device input
    private fun canProceedForNewDeviceInput(): Boolean {
        // Being offline blocks only the types that need enlighten validation, and only after
        // showing the internet alert. Every other type proceeds.
        return when {
            //internet requirement
            isDevicesEnlightenValidationRequired() && !NetworkUtility.isDeviceOnLine(context) -> {
                Timber.d("Internet is not connected.. show alert...")
                displayConnectToInternetAlert()
                false
            }

            else -> true
        }
    }

    /**
     * For BMCC or PCBA with a connection, the serial goes to the view model, and the answer comes
     * back through ensembleValidationResult. Other types only warn when the envoy link is known to
     * be down; a null connection state shows nothing.
     */
    private fun checkAndValidateNewDeviceSN() {
        if (isDevicesEnlightenValidationRequired()) {
            if (canProceedForNewDeviceInput()) {
                newEnsembleDeviceInput.getOrNull()?.serialNumber?.let { serialNumber ->
                    braleDexViewModel.validateReplaceEnsembleDeviceInEnlighten(serialNumber)
                }
            }
        } else if (braleDexViewModel.isPhoneEnvoyConnected.value == false) {
            Timber.d("AP mode is not connected...")
            displayConnectToApModeAlert()
        }
    }

    private fun displayConnectToInternetAlert() {
        activity?.let {
            val message = "${getString(R.string.disconnect_ap_mode_connect_internet)}"
            val proceedButton = getString(R.string.disconnect_envoy)

            DialogUtils.showSwitchToNonAPModeDialog(
                activity = it,
                message = message,
                positiveButtonText = proceedButton
            ) { }
        }
    }

    /**
     * Only BMCC and PCBA need enlighten validation, which requires internet access.
     */
    private fun isDevicesEnlightenValidationRequired() =
        when(currentDeviceTypeInput.getOrNull()){
            BMCC, PCBA -> true
            else -> false
        }

    /**
     * This is true for the four board types: BMCC, PCBA, START_UP_BOARD and POWER_RELAY_BOARD.
     * These are replaced by a sub-device request rather than by retiring a whole device.
     */
    private fun isEnsembleDevicesSubType() = currentDeviceTypeInput.getOrNull() == BMCC || isSolrovoDevicesSubType()

    private fun isSolrovoDevicesSubType() =
        when(currentDeviceTypeInput.getOrNull()){ PCBA, START_UP_BOARD, POWER_RELAY_BOARD -> true
            else -> false
        }

    /**
     * With invalidate set, the rejected new serial is dropped and submit is recomputed, so a
     * serial that enlighten refused cannot be submitted.
     */
    private fun displayErrorAlert(message: String, invalidate: Boolean = false) {
        val proceedButton = getString(R.string.ok)

        DialogUtils.showErrorDialog(
            null, message, null, proceedButton, null, null, null, R.color.dusty_orange, -1, false,
            R.drawable.ic_error, 1, false, false, null, activity?.supportFragmentManager
        )

        if(invalidate) {
            newEnsembleDeviceInput.absent()
            updateNextButton()
        }
    }

    private fun displayConnectToApModeAlert() {

        showSelroBexDialog(
            getString(R.string.ensemble_device_replace_message_non_ap_mode)
        )
    }

    private fun initInputObservers() {
        binding.apply {
            // The titles are rebuilt here because each one depends on the selected type.
            currentDeviceTypeInput.onUpdate {
                etDeviceType.setText(currentDeviceTypeInput.getOrNull()?.getName(context))
                oldDevice.text = getOldDeviceTitle()
                newDevice.text = getNewDeviceTitle()
            }
            oldEnsembleDeviceInput.onUpdate {
                etOldDevice.setText(oldEnsembleDeviceInput.getOrNull())
            }
            newEnsembleDeviceInput.onUpdate {
                // When the input holds no value, the field is set from null.
                newDeviceLayout.etSerialNumber.setText(newEnsembleDeviceInput.getOrNull()?.serialNumber)
                // Validation runs for every new present value, including a serial that was just
                // scanned or re-entered.
                newEnsembleDeviceInput.getOrNull()?.let { checkAndValidateNewDeviceSN() }
            }
        }
    }

    private fun initObservers() {

        // Any open retiring dialog is dismissed first, so the error dialog is not hidden behind
        // the loader.
        braleDexViewModel.error.observe(viewLifecycleOwner) { error ->
            retireOldDeviceDialog.dismiss()
            context?.let { context ->
                DialogUtils.showError(error, context, activity?.supportFragmentManager)
            }
        }

        braleDexViewModel.isPhoneEnvoyConnected
            .observe(viewLifecycleOwner) { isConnected ->
                binding.connectionRibbonView.updateStatus(isConnected == true)
            }

        // A non-null message shows the progress dialog with that text; null hides it.
        braleDexViewModel.loading.observe(viewLifecycleOwner) { message ->
            DialogUtils.showDialog(activity, message != null, message)
        }

        braleDexViewModel.pairingStatus
            .observe(viewLifecycleOwner) { status ->
                if (status != null) {
                    // The lists are rebuilt because the whole-device types filter their serials
                    // through pairing status. Until pairing status is non-null, those lists stay
                    // empty.
                    updateEachDevicesList()
                }
            }

        // The first value of the pair is the result kind, and the second is the product number,
        // which is used only on VALID. The event is logged before any branch, so failures are
        // recorded too.
        braleDexViewModel.ensembleValidationResult
            .observe(viewLifecycleOwner) { pair ->
                val deviceName = currentDeviceTypeInput.getOrNull()?.getName(context)
                val newSerialNumber = newEnsembleDeviceInput.getOrNull()?.serialNumber

                DalvazaEventManager.getInstance(context)?.logEvent(
                    "enlighten_replacement_validation_status",
                    DalvazaEventParam(
                        gatewaySerialNo = newSerialNumber,
                        deviceType = deviceName,
                        status = pair.first.name
                    )
                )

                when (pair.first) {
                    // NONE is reported the same way as not found. Both branches clear the new
                    // serial through displayErrorAlert.
                    Constants.EnsembleReplacementValidationResult.NONE,
                    Constants.EnsembleReplacementValidationResult.DEVICE_NOT_FOUND -> {
                        displayErrorAlert(
                            "$deviceName ${getString(R.string.replacement_device_not_found, newSerialNumber)}",
                            true
                        )
                    }

                    Constants.EnsembleReplacementValidationResult.PART_OF_ACTIVE_DEVICE -> {
                        displayErrorAlert(
                            "$deviceName ${getString(R.string.replacement_device_active_error, newSerialNumber)}",
                            true
                        )
                    }

                    Constants.EnsembleReplacementValidationResult.VALID -> {
                        deviceProductNumber = pair.second
                    }

                    else -> {}
                }
            }
    }

    private fun initUI() {
        // The system is handed to the view model before updateDeviceTypes, which builds the type
        // list from systemData.value.
        val systemState = enSystemInput.state
        if (systemState is InputState.Present) {
            braleDexViewModel.updateSystemData(systemState.value)
        }
        updateDeviceTypes()

        // With no type selected, the device list is null and the old serial is invalid. With an
        // empty list, an empty serial is accepted. For example, choosing BMCC on a system with no
        // batteries auto-selects OptionItem(""), and this check passes it.
        oldEnsembleDeviceInput.validator { serialNumber ->
            getDevicesOfCurrentType()?.let { devices ->
                devices.isEmpty() || serialNumber.isNotEmpty()
            } ?: false
        }

        newEnsembleDeviceInput.validator { serialNumber ->
            validateNewEnsembleDevice(serialNumber) == EnsembleDeviceIncompatible.Compatible
        }

        binding.apply {
            tbReplaceEnsemble.apply {
                addHeaderTitles(context.getString(R.string.replace_ensemble_devices))
                setHeaderAttributes()
                setNavigationIcon(R.drawable.ic_back)
                setNavigationOnClickListener(ReplaceEnsembleDeviceClickListener(this@ReplaceEnsembleDeviceFragment, 0))
            }

            etDeviceType.setOnClickListener(ReplaceEnsembleDeviceClickListener(this@ReplaceEnsembleDeviceFragment, 1))

            oldDevice.text = getOldDeviceTitle()
            etOldDevice.setOnClickListener(ReplaceEnsembleDeviceClickListener(this@ReplaceEnsembleDeviceFragment, 2))

            newDevice.text = getNewDeviceTitle()
            newDeviceLayout.ivScanAction.setOnClickListener(ReplaceEnsembleDeviceClickListener(this@ReplaceEnsembleDeviceFragment, 4))

            newDeviceLayout.etSerialNumber.setOnClickListener(ReplaceEnsembleDeviceClickListener(this@ReplaceEnsembleDeviceFragment, 3))

            newDeviceLayout.ivClear.setOnClickListener(ReplaceEnsembleDeviceClickListener(this@ReplaceEnsembleDeviceFragment, 5))

            btSubmit.setOnSafeClickListener {
                // A new serial equal to the old one stops here with a toast. The envoy connection
                // is checked only after that.
                if (checkIfSerialNumbersAreDifferent()) {
                    if (braleDexViewModel.isPhoneEnvoyConnected.value == true) {
                        retireOrReplaceEnsembleDevice()
                    } else {
                        displayConnectToApModeAlert()
                    }
                }
            }
        }
    }

    private fun checkIfSerialNumbersAreDifferent(): Boolean {
        val oldSerial = oldEnsembleDeviceInput.getOrNull()
        val newSerial = newEnsembleDeviceInput.getOrNull()?.serialNumber

        // The old serial is compared with the new serial for equality. A board type is also
        // compared against the old device's resolved board serial. For example, with PCBA, old
        // controller "A" whose board resolves to "B", entering "B" is refused.
        return when(oldSerial) {
            newSerial -> {
                Utility.showToast(
                    context,
                    getString(
                        R.string.serial_number_already_available,
                        currentDeviceTypeInput.getOrNull()?.getName(context),
                        newEnsembleDeviceInput.getOrNull()?.serialNumber
                    )
                )
                false
            }

            else -> {
                if(isEnsembleDevicesSubType()) {
                    val oldEnsembleSubDeviceSN = oldEnsembleDeviceInput.getOrNull().orEmpty().let {
                        // The inventory lookup is tried first; the system data is the fallback.
                        // The same order is used when the request is built in
                        // retireOrReplaceEnsembleDevice.
                        getEnsembleSubDeviceSerialNumber(it) ?: getEnsembleSubDeviceFromSystem(it)
                    }
                    Timber.d("oldEnsembleSubDeviceSN: $oldEnsembleSubDeviceSN")
                    if (oldEnsembleSubDeviceSN == newEnsembleDeviceInput.getOrNull()?.serialNumber) {
                        Utility.showToast(
                            context,
                            getString(
                                R.string.serial_number_already_available,
                                currentDeviceTypeInput.getOrNull()?.getName(context),
                                newEnsembleDeviceInput.getOrNull()?.serialNumber
                            )
                        )
                        false
                    } else {
                        true
                    }
                } else {
                    true
                }
            }
        }
    }

    /* region update ui */

    private fun updateDeviceTypes() {
        // The list is built once, from whatever system the view model holds at this moment. It
        // stays empty when the system is null or expects no controllers and no batteries.
        val system = braleDexViewModel.systemData.value

        val types = getDeviceTypes(system)
        val options = types.map { type ->
            OptionItem(type.getName(context), subText = getSubText(type))
        }

        deviceTypes.clear()
        deviceTypes.addAll(options)

        Timber.i("#ensembleReplacement: " + "ensemble deviceTypes: " + types.toJson())
    }

    fun onDeviceTypeClick() {
        // An empty list means no type can be chosen, so the sheet is not opened.
        if (deviceTypes.isEmpty()) {
            Utility.showToast(
                context,
                getString(R.string.no_ensemble_devices_provisioned_with_the_envoy)
            )
            return
        }

        // The current choice is passed as an OptionItem with the same display name, so the sheet
        // can mark it.
        val selectedDeviceType = when (val state = currentDeviceTypeInput.state) {
            InputState.Absent -> null
            is InputState.Present -> OptionItem(state.value.getName(context))
        }

        openBottomSheetOptions(
            getString(R.string.select_device_type),
            selectedDeviceType,
            deviceTypes
        ) { onDeviceTypeSelected(it) }
    }

    /**
     * Changing the type clears both serials, because the old-device list and the titles depend on
     * the type. The device lists are rebuilt for the new type before the old-device list is taken
     * from them.
     */
    private fun onDeviceTypeSelected(selectedOption: OptionItem){
        val oldDevice = currentDeviceTypeInput.getOrNull()
        Timber.i("#ensembleReplacement: " + "on device type (" + oldDevice + ") selected: " + selectedOption.option)

        // An option name that maps to no type leaves the previous type in place, but both serials
        // are still cleared below.
        ReplacementDeviceTypes.getType(selectedOption.option, context)?.let { deviceType ->
            currentDeviceTypeInput.present(deviceType)
        }

        oldEnsembleDeviceInput.absent()
        newEnsembleDeviceInput.absent()
        showOrHideInfoText(true)
        updateNextButton()
        updateEachDevicesList()
        updateOldDeviceList()
    }

    private fun resetData() {
        currentDeviceTypeInput.absent()
        oldEnsembleDeviceInput.absent()
        newEnsembleDeviceInput.absent()
        showOrHideInfoText(false)
        deviceProductNumber = ""
    }

    /**
     * Both serials are cleared first, so a stale choice from the previous type never survives.
     */
    private fun updateOldDeviceList() {
        oldEnsembleDeviceInput.absent()
        newEnsembleDeviceInput.absent()

        val options = getOldEnsembleDeviceSerialNumberOptions()

        oldEnsembleDevices.clear()
        oldEnsembleDevices.addAll(options)

        // Exactly one device is selected automatically. No devices selects an empty-string option,
        // which the old-device validator accepts. Several devices leave the choice to the user.
        when {
            oldEnsembleDevices.size == 1 -> oldEnsembleDevices.first()
            oldEnsembleDevices.isEmpty() -> OptionItem("")
            else -> null
        }.let { option ->
            option?.let { onOldEnsembleDeviceSelected(it) }
        }
    }

    private fun getOldEnsembleDeviceSerialNumberOptions(): ArrayList<OptionItem> {
        val options = getDevicesOfCurrentType()?.map { option ->
            OptionItem(option)
        }.orEmpty()

        return options.toArrayList()
    }

    private fun openBottomSheetOptions(
        title: String,
        currentOption: OptionItem?,
        options: ArrayList<OptionItem>,
        onOptionSelected: (OptionItem) -> Unit,
    ) {
        // Nothing opens when the fragment has no activity. A null option from the sheet is
        // ignored, so the current input is kept.
        activity?.supportFragmentManager?.let { fragmentManager ->
            DialogUtils.showBottomSheet(
                fragmentManager,
                title,
                currentOption,
                options,
                2,
                object : BottomOptionsSheet.BottomOptionsSelected<OptionItem> {
                    override fun onBottomOptionsSelected(requestType: Int, option: OptionItem?, position: Int) {
                        option?.let(onOptionSelected)
                    }
                }
            )
        }
    }

    private fun showRetiringOldDeviceLoader(message: String? = null) {
        // The message is replaced only when one is given; otherwise the dialog keeps its previous
        // text.
        message?.let(retireOldDeviceDialog::updateMessage)

        retireOldDeviceDialog.show(
            requireActivity().supportFragmentManager,
            "javaClass"
        )
    }

    private fun updateEachDevicesList() {
        updateEncharges()
        updateEnpowers()
    }

    private fun updateEncharges() {
        // The list is cleared before any early return, so a missing system or battery list leaves
        // it empty rather than stale.
        encharges.clear()

        val system = braleDexViewModel.systemData.value ?: return
        val enCharges = system.encharges ?: return

        val newEncharges = enCharges.map { it.serialNumber }.toCollection(ArrayList())

        val selectedDeviceType = currentDeviceTypeInput.getOrNull()

        // BMCC offers every battery in the system. Other types offer only batteries that pairing
        // status reports with the ENCHARGE device type and that also appear in the system. For
        // example, system [E1, E2] and pairing [E2, E3] give [E2].
        val provisionedEncharges = if (selectedDeviceType?.deviceType == BMCC.deviceType) {
            newEncharges
        } else {
            braleDexViewModel.pairingStatus.value?.serialNums?.filter { pairingStatus ->
                pairingStatus?.deviceType == com.dalvaza.installer.model.data.envoy.DeviceType.ENCHARGE.id &&
                    pairingStatus.serialNum?.let { newEncharges.contains(it) } == true
            }?.mapNotNull { it?.serialNum }
        }

        if (!provisionedEncharges.isNullOrEmpty()) {
            encharges.addAll(provisionedEncharges)
        }

        Timber.i("#ensembleReplacement: " + "ensemble encharges: " + encharges.toJson())
    }

    private fun updateEnpowers() {
        // Cleared first for the same reason as in updateEncharges.
        enpowers.clear()

        val system = braleDexViewModel.systemData.value ?: return
        val enPowers = system.solroVo ?: return

        val newEnpowers = enPowers.map { it.serialNumber }.toCollection(ArrayList())

        val selectedDeviceType = currentDeviceTypeInput.getOrNull()

        // Only PCBA takes every controller from the system. START_UP_BOARD, POWER_RELAY_BOARD and
        // IQ_SYSTEM_CONTROLLER use the pairing-filtered list, which stays empty while pairing
        // status is null.
        val provisionedEnpowers = if (selectedDeviceType?.deviceType == PCBA.deviceType) {
            newEnpowers
        } else {
            braleDexViewModel.pairingStatus.value?.serialNums?.filter { pairingStatus ->
                pairingStatus?.deviceType == com.dalvaza.installer.model.data.envoy.DeviceType.SOLROVO.id &&
                    pairingStatus.serialNum?.let { newEnpowers.contains(it) } == true
            }?.mapNotNull { it?.serialNum }
        }

        if (!provisionedEnpowers.isNullOrEmpty()) {
            enpowers.addAll(provisionedEnpowers)
        }

        Timber.i("#ensembleReplacement: " + "ensemble enpowers: " + enpowers.toJson())
    }

    fun onOldDeviceClick() {
        // The sheet lists oldEnsembleDevices, which were built when the type was chosen.
        if (shouldBlockOldDeviceClick()) return

        val selectedSerialNumber = when (val state = oldEnsembleDeviceInput.state) {
            InputState.Absent -> null
            is InputState.Present -> OptionItem(state.value)
        }
        val options = oldEnsembleDevices

        openBottomSheetOptions(
            getOldDeviceTitle(),
            selectedSerialNumber,
            options
        ) { onOldEnsembleDeviceSelected(it) }
    }

    /**
     * Choosing an old device always drops the new serial, because the new serial was checked
     * against the previous choice.
     */
    private fun onOldEnsembleDeviceSelected(selectedOption: OptionItem) {
        val oldDevice = currentDeviceTypeInput.getOrNull()
        Timber.i("#ensembleReplacement: " + "on old ensemble device (" + oldDevice + ") selected: " + selectedOption.option)

        oldEnsembleDeviceInput.present(selectedOption.option)
        newEnsembleDeviceInput.absent()

        updateNextButton()
    }

    /**
     * Without a type, a toast asks for one. For PCBA, START_UP_BOARD and POWER_RELAY_BOARD, the
     * picker never opens, so their old device comes only from the automatic selection in
     * updateOldDeviceList. Other types are blocked with a toast when their list is empty.
     */
    private fun shouldBlockOldDeviceClick(): Boolean {
        return if (currentDeviceTypeInput.isPresent) {
            if(isSolrovoDevicesSubType()){
                true
            }else{
                val devices = getDevicesOfCurrentType()

                when {
                    devices?.isEmpty() == true -> {
                        val message = getString(R.string.no_device_provisioned)
                        Utility.showToast(context, message)
                        true
                    }
                    else -> false
                }
            }
        } else {
            val message = getString(R.string.please_select_the_device_type)
            Utility.showToast(context, message)
            true
        }
    }

    private fun getOldDeviceTitle(): String {
        val state = currentDeviceTypeInput.state
        if (state is InputState.Present) {
            // Board types name their parent device (controller or battery), because the old serial
            // picked is the parent's.
            return when (state.value) {
                START_UP_BOARD, POWER_RELAY_BOARD, PCBA -> R.string.select_iq_system_controller
                BMCC -> R.string.select_iq_battery
                IQ_BATTERY -> R.string.old_device_encharge
                IQ_SYSTEM_CONTROLLER -> R.string.old_device_solrovo
                else -> R.string.old_device
            }.let { getString(it) }
        }
        return getString(R.string.old_device)
    }

    private fun getNewDeviceTitle(): String {
        val state = currentDeviceTypeInput.state
        if (state is InputState.Present) {
            return when (state.value) {
                START_UP_BOARD -> R.string.serial_number_new_start_up_board
                POWER_RELAY_BOARD -> R.string.serial_number_new_power_relay_board
                PCBA -> R.string.serial_number_new_pcba
                BMCC -> R.string.serial_number_new_bmcc
                IQ_BATTERY -> R.string.new_device_encharge
                IQ_SYSTEM_CONTROLLER -> R.string.new_device_solrovo
                else -> R.string.new_device
            }.let { getString(it) }
        }
        return getString(R.string.new_device)
    }

    /**
     * Showing needs a selected type. When none is present, the text view keeps whatever state it
     * had.
     */
    private fun showOrHideInfoText(show: Boolean) {
        binding.apply {
            if (show) {
                val state = currentDeviceTypeInput.state
                if (state is InputState.Present) {
                    tvInfo.isVisible = true
                    tvInfo.text = getInfoText(state.value)
                }
            } else {
                tvInfo.isGone = true
            }
        }
    }

    /**
     * The default text names the type twice. BMCC and the controller boards replace it with a
     * message naming the parent device.
     */
    private fun getInfoText(deviceType: ReplacementDeviceTypes): String {
        var infoText = getString(
            R.string.this_will_retire_old_ensemble_device_with_new_ensemble_device,
            deviceType.getName(context),
            deviceType.getName(context)
        )

        if (deviceType == BMCC) {
            infoText = getString(
                R.string.replace_device_bms_message,
                deviceType.getName(context),
                getString(R.string.encharge)
            )

        }else if (isSolrovoDevicesSubType()) {
            infoText = getString(
                R.string.replace_device_subtype_message,
                deviceType.getName(context),
                getString(R.string.solrovo)
            )
        }

        return infoText
    }

    /**
     * Board types get a caption naming the device they belong to; whole devices get none.
     */
    private fun getSubText(type: ReplacementDeviceTypes): String? {
        return when (type) {
            START_UP_BOARD,POWER_RELAY_BOARD,PCBA-> {
                getString(R.string.of_iq_system_controller)
            }

            BMCC -> {
                getString(R.string.of_iq_battery)
            }

            else -> null
        }
    }

    private fun shouldBlockNewDeviceClick(): Boolean {
        return when {
            // A missing type blocks silently. A missing old device blocks with a toast.
            currentDeviceTypeInput.isAbsent -> {
                true
            }

            oldEnsembleDeviceInput.isAbsent -> {
                val message = getString(
                    R.string.please_select_old_device,
                    currentDeviceTypeInput.getOrNull()?.getName(context)
                )
                Utility.showToast(context, message)

                true
            }

            else -> false
        }
    }

    fun onNewDeviceClick() {
        if (shouldBlockNewDeviceClick()) return

        // For BMCC and PCBA while offline, this shows the internet alert and stops before the
        // activity opens.
        if (!canProceedForNewDeviceInput()) return

        startSerialNumberActivity(0)
    }

    fun onNewDeviceScanClick() {
        if (shouldBlockNewDeviceClick()) return

        if (!canProceedForNewDeviceInput()) return

        // Unlike onNewDeviceClick, this passes the current serial, which may be empty, to the
        // activity.
        startSerialNumberActivity(
            1,
            newEnsembleDeviceInput.getOrNull()?.serialNumber.orEmpty()
        )
    }

    /**
     * The result comes back through launcherSerialNumberActivity into onSerialNumberResult. The
     * type name goes as device_type and may be null.
     */
    private fun startSerialNumberActivity(inputType: Int, actualNewSerialNo: String = "") {
        val intent = Intent(context, SerialNumberActivity::class.java).apply {
            putExtra("input_type", inputType)
            putExtra("input", actualNewSerialNo)
            putExtra(
                "device_type",
                currentDeviceTypeInput.getOrNull()?.getName(context)
            )
        }
        launcherSerialNumberActivity.launch(intent)

        Timber.i("#ensembleReplacement: " + "Scan init : $inputType")
    }

    fun onClearSerialClick() {
        val message = getString(R.string.sure_to_clear)

        // Only a confirmed clear of a non-empty serial changes anything. Cancelling does nothing.
        DialogUtils.displayConfirmation(
            activity,
            message,
            { _, _ ->
                val serial = newEnsembleDeviceInput.getOrNull()?.serialNumber.orEmpty()

                if (!TextUtils.isEmpty(serial)) {
                    newEnsembleDeviceInput.absent()
                    updateNextButton()
                }
            },
            { _, _ -> }
        )
    }

    private fun updateNextButton() {
        binding.apply {
            // Enabled only when all three inputs are present and valid.
            btSubmit.isEnabled = replaceDeviceInputGroup.areAllInputsValid()

            // The old-to-new summary is shown only for whole-device replacements. Board types keep
            // it hidden even when submit is enabled.
            if (btSubmit.isEnabled && !isEnsembleDevicesSubType()) {
                replaceInfoLayout.isVisible = true
                tvOldSerialNumber.text = oldEnsembleDeviceInput.getOrNull()
                tvNewSerialNumber.text = newEnsembleDeviceInput.getOrNull()?.serialNumber
            } else {
                replaceInfoLayout.isGone = true
            }
        }
    }
    /* endregion */

    /* region retire or replace devices */

    private fun retireOrReplaceEnsembleDevice() {
        // Nothing is sent without a selected type. Board types also need a context and a present
        // new serial.
        val deviceType = currentDeviceTypeInput.getOrNull() ?: return
        if (isEnsembleDevicesSubType()) {
            context?.let { context ->
                newEnsembleDeviceInput.getOrNull()?.serialNumber?.let { newSerialNumber ->

                    val oldDeviceSN =
                        oldEnsembleDeviceInput.getOrNull().orEmpty()

                    // START_UP_BOARD and POWER_RELAY_BOARD send the old serial as the product
                    // number. BMCC and PCBA keep the number from a VALID validation and fall back
                    // to the new serial only when it is blank. For example, PCBA validated with
                    // "P1" sends "P1", and without it sends the new serial.
                    if (!isDevicesEnlightenValidationRequired()) {
                        deviceProductNumber = oldDeviceSN
                    } else if (deviceProductNumber.isBlank()) {
                        deviceProductNumber = newSerialNumber
                    }

                    Timber.i(" OldDeviceSN : $oldDeviceSN isDevicesEnlightenValidationRequired : ${isDevicesEnlightenValidationRequired()} deviceProductNumber : ${deviceProductNumber}")

                    DalvazaEventManager.getInstance(context)
                        ?.logEvent(
                            "ensemble_replacement_status",
                            DalvazaEventParam(
                                gatewaySerialNo = newSerialNumber,
                                deviceType = deviceType.getName(context),
                                status = "started"
                            )
                        )

                    // If neither source knows the old board, getEnsembleSubDeviceFromSystem
                    // returns an empty string, and that is what is sent.
                    val oldEnsembleSubDeviceSerialNumber = getEnsembleSubDeviceSerialNumber(oldDeviceSN)
                        ?: getEnsembleSubDeviceFromSystem(oldDeviceSN)

                    braleDexViewModel.sendEnsembleReplacementRequest(
                        replacementDeviceType =  deviceType,
                        oldEnsembleSubDeviceSN = oldEnsembleSubDeviceSerialNumber,
                        newDeviceSN = newSerialNumber,
                        dynamicTypeProductCode = oldDeviceSN,
                        deviceProductNumber = deviceProductNumber,
                    )
                }
            }
        } else {
            // Replacing a controller asks for confirmation first; a battery is retired at once.
            if (deviceType == IQ_SYSTEM_CONTROLLER) {
                warningBeforeRetiring(deviceType)
            } else {
                retireEnSembleDevice(deviceType)
            }
        }
    }

    private fun getEnsembleSubDeviceSerialNumber(oldDeviceSN: String?): String? {
        // A null or empty serial returns null, so callers fall back to the system data. A null
        // status response or inventory returns null too.
        if(oldDeviceSN.isNullOrEmpty())return null
        return (braleDexViewModel.ensembleStatusResponse.value?.inventory)?.
        getEnsembleSubDeviceSerialNo(oldDeviceSN, currentDeviceTypeInput.getOrNull())
    }

    private fun getEnsembleSubDeviceFromSystem(deviceSN: String?): String {
        Timber.d("deviceSN : $deviceSN")
        if(deviceSN == null)return ""
        val solroVo = (braleDexViewModel.systemData.value)?.solroVo?.find { it.serialNumber == deviceSN }
        Timber.d("solrovo : $solroVo")
        // PCBA reads the controller's e3Board, and the two other controller boards read its
        // startup PCBA serial. BMCC reads the matching battery's bmccNumber. Any missing device or
        // field gives an empty string.
        return when(currentDeviceTypeInput.getOrNull()){
            PCBA ->  solroVo?.e3Board
            START_UP_BOARD, POWER_RELAY_BOARD -> solroVo?.startupPCBA?.serialNumber
            BMCC -> braleDexViewModel.systemData.value?.enCharge?.find { it.serialNumber == deviceSN }?.bmccNumber
            else -> ""
        }.orEmpty().also {
            Timber.d("EnsembleSubDeviceFromSystem : $it")
        }
    }

    private fun retireEnSembleDevice(deviceType: ReplacementDeviceTypes?) {
        Timber.i("#ensembleReplacement: " + "ensemble replacement: retiring $deviceType")

        // Only whole devices are retired here. Any other type is logged and ignored, so no request
        // is sent.
        when (deviceType) {
            IQ_BATTERY, IQ_SYSTEM_CONTROLLER -> {

                val oldDeviceType = currentDeviceTypeInput.getOrNull()?.deviceType

                // The device to delete is looked up by the old serial in the system data and is
                // null when not found.
                braleDexViewModel.replaceEnsembleDevice(
                    deviceType = oldDeviceType,
                    oldDevice = getEnchargeOrSolrovoToBeDeleted(),
                    newDeviceSN = newEnsembleDeviceInput.getOrNull()?.serialNumber
                )
            }

           else -> {
               Timber.i("#ensembleReplacement: " + "not a valid device: $deviceType")
            }
        }
    }

    private fun warningBeforeRetiring(deviceType: ReplacementDeviceTypes) {
        // Continue runs the retirement, while cancel and dismissal do nothing.
        DialogUtils.displayConfirmation(
            activity,
            getString(R.string.replacing_solrovo_warning),
            { _, _ -> retireEnSembleDevice(deviceType) },
            { _, _ -> },
            positiveText = getString(R.string._continue),
            negativeText = getString(R.string.cancel),
            cancelable = true,
        )
    }

    private fun gotoProvisioningScreen(newDevice: EnsembleDevice) {
        Timber.i("#ensembleReplacement: " + "going to provision screen with device: " + newDevice.toJson())

        // Nothing starts when the fragment has no context. The firmware version is wrapped in
        // Version only when the view model has one.
        context?.let { context ->
            val firmwareVersion = braleDexViewModel.currentEnvoyFirmwareVersion.value
            // The replacement records the selected type's deviceType, together with the new device
            // sent by the view model's NavigateToProvisionScreen action.
            val provisionType = ProvisionType.Replace(
                currentDeviceTypeInput.getOrNull()?.deviceType,
                newDevice
            )

            PreProvisionValidationFlowHelper(
                WeakReference(this),
                context.applicationContext,
                braleDexViewModel,
                sharedViewModel,
                true,
                true,
                firmwareVersion?.let { Version(it) },
                false,
                provisionType,
                null
            ).start()
        }
    }

    private fun getEnchargeOrSolrovoToBeDeleted(): EnsembleDevice? {
        val system = braleDexViewModel.systemData.value

        // Matches the old serial against the battery or controller list for the selected type. It
        // returns null for board types or when no serial matches.
        return when (currentDeviceTypeInput.getOrNull()) {
            IQ_BATTERY -> {
                system?.encharges?.find { it.serialNumber == oldEnsembleDeviceInput.getOrNull() }
            }

            IQ_SYSTEM_CONTROLLER -> {
                system?.solroVo?.find { it.serialNumber == oldEnsembleDeviceInput.getOrNull() }
            }

            else -> null
        }
    }
    /* endregion */

    private fun getDevicesOfCurrentType(): ArrayList<String>? {
        // Board types share the list of their parent: controllers for the three controller boards,
        // batteries for BMCC.
        return when (currentDeviceTypeInput.getOrNull()) {
            START_UP_BOARD,POWER_RELAY_BOARD,PCBA -> enpowers
            BMCC, IQ_BATTERY -> encharges
            IQ_SYSTEM_CONTROLLER-> enpowers
            else -> null
        }
    }

    private fun getDeviceTypes(system: EnSystem?): List<ReplacementDeviceTypes> {
        val deviceTypes = ArrayList<ReplacementDeviceTypes>()

        // With no system, no types are offered. Controller entries always come before battery
        // entries. For example, one expected controller, two expected batteries, sub-devices
        // allowed and a RoW system give IQ_SYSTEM_CONTROLLER, PCBA, POWER_RELAY_BOARD, IQ_BATTERY,
        // BMCC.
        system?.let { enSystem ->
            val canShowEnsembleSubType = braleDexViewModel.canShowEnsembleSubDevices(enSystem)

            Timber.d("canDisplayEnsembleSubDevices : ${canShowEnsembleSubType}")
            // A controller's sub-boards are listed only when the system expects at least one
            // solrovo and sub-devices are allowed. Power relay board is for RoW systems, start-up
            // board for NA Ensemble 3 systems, and a system that is neither gets no third board.
            if (enSystem.expSolrovoCount > 0) {
                deviceTypes.add(IQ_SYSTEM_CONTROLLER)
                if(canShowEnsembleSubType) {
                    deviceTypes.add(PCBA)
                    if (enSystem.isRoWSystem(context)) {
                        deviceTypes.add(POWER_RELAY_BOARD)
                    } else if (enSystem.isEnsemble3NaByCountry) {
                        deviceTypes.add(START_UP_BOARD)
                    }
                }
            }

            // BMCC is offered only next to IQ_BATTERY, and only when sub-devices may be shown.
            if (enSystem.expEnchargeCount > 0) {
                deviceTypes.add(IQ_BATTERY)

                if(canShowEnsembleSubType) {
                    deviceTypes.add(BMCC)
                }
            }


        }

        return deviceTypes
    }

    /* region enlighten validation */
    // refetch the envoy data whenever the connectivity changes
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        Timber.d("onConnectivityChange - isConnected : $isConnected")
        // The fetch runs for both loss and return of connectivity; isConnected and tag are only
        // logged or ignored.
        braleDexViewModel.fetchEnvoyData()
    }
    /* endregion */
}

/** The validator in lambda form, as this screen writes it. */
private fun <T : Any> Input<T>.validator(block: (T) -> Boolean) =
    validator(object : InputValidator<T> {
        // Each call wraps the block in a new InputValidator whose check is just the block's
        // result.
        override fun isValid(value: T): Boolean = block(value)
    })
