/*
 * Shows the firmware update state of a site's Envoy, Solrovo and Encharge devices and lets the
 * installer either update all of them or continue to the next step. The view model's LiveData
 * drives the screen. Each device map sent to onDeviceListChanged rebuilds updateStateList, which
 * the RecyclerView adapter holds by reference, and then schedules another update-state fetch five
 * seconds later. A separate handler polls pairing status every ten seconds while an update runs or
 * a device is outdated, and a banner reports devices that are upgrading but have lost
 * communication. The action button's label comes from the site sync status in SiteDataManager, the
 * system's validation state and an upgrade type worked out from firmware versions.
 */
package com.dalvaza.installer.view.systems.essupdate

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.databinding.FragmentEnsembleUpgradeBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.utils.formatBytesPerSec
import com.dalvaza.installer.utils.gone
import com.dalvaza.installer.utils.visible
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import timber.log.Timber

class EnsembleUpdateFragment : EnvoyBaseFragment() {

    private lateinit var binding: FragmentEnsembleUpgradeBinding
    /**
     * Created in setUpViewModel, so until onViewCreated runs, every call made through it with ?.
     * does nothing.
     */
    var viewModel: EnsembleSoftwareUpdateViewModel? = null
    /**
     * Runs the update-state poll on the main thread; every scheduling removes the pending runnable
     * first, so at most one poll is queued.
     */
    private var ensembleUpdateHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Set only through newInstance; when it is null, getUpdateButtonText returns an empty string.
     */
    private var system: EnSystem? = null
    /**
     * Kept so that a later reconnect can dismiss the disconnection dialog; replaced each time
     * showErrorDialog runs.
     */
    private var errorDialog: ErrorDialogFragment? = null

    /**
     * Shared by reference with the EnsembleUpdateAdapter built in onViewCreated, so updateData
     * clears and refills it in place rather than reassigning it. Rows run Envoy, Solrovos, an
     * optional Encharge header, then Encharges.
     */
    private var updateStateList = ArrayList<EnsembleUpdateStateData.Update>()
    /**
     * Called by popFragment with the guided workflow flag; it is a no-op unless newInstance
     * supplied a callback.
     */
    private var onESSComplete: (Boolean) -> Unit = {}

    /**
     * Set to null once every device is up to date or the view is destroyed; after that, every post
     * or removal through it does nothing.
     */
    private var pairingStatusHandler: Handler? = Handler(Looper.getMainLooper())
    private val pairingStatusRunnable = Runnable { viewModel?.fetchEnsemblePairingStatus() }
    /**
     * Lets the one-off delayed pairing fetch in onPairingStatusChanged's completed branch be
     * queued only once per fragment instance.
     */
    private var isFetchEnsembleRefreshCalled: Boolean = false

    /**
     * Returned through onESSComplete; the Continue button sets it true and back navigation sets it
     * false, in both cases before popping.
     */
    private var isGuidedWorkFlowEnabled: Boolean = false
    /**
     * Recomputed by updatecurrentUpgradeType on each device list and copied to the adapter; only
     * SOLROVO_ONLY changes behaviour in isSolrovoOnlyUpdating and updateData.
     */
    private var currentESSUpgradeType = EssUpgradeType.NORMAL

    /**
     * Drops any pending pairing poll before fetching immediately, so a resume or button tap does
     * not leave an extra delayed fetch queued next to the one the result schedules.
     */
    private fun fetchEnsemblePairingStatus() {
        try {
            pairingStatusHandler?.removeCallbacks(pairingStatusRunnable)
        } catch (ex: Exception) {
            Timber.e(ex.localizedMessage)
        }
        viewModel?.fetchEnsemblePairingStatus()
    }

    enum class EssUpgradeType {
        SOLROVO_ONLY, NOENSEMBLE, NORMAL
    }

    /**
     * Posted by onDeviceListChanged five seconds after each device list, which forms the
     * update-state poll loop.
     */
    private val ensembleFirmwareStateRunnable = Runnable {
        onFirmwareStatePoll()
    }

    /**
     * Returns the action button label, or an empty string when no button should show. The result
     * is empty when every device is current and functional validation is done, or when the update
     * counts as in progress. Otherwise, when the Solrovo has the minimum version, it returns
     * Update all if a device is outdated and validation is done, and Continue if aux or functional
     * validation is still open. Example: one Encharge outdated, functional validation incomplete,
     * update idle, minimum version met. The first branch fails, then Continue is returned because
     * validation is open.
     */
    private fun getUpdateButtonText(): String {
        val system = this.system
        if (system != null) {
            val currentStatus = SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync?.currentStatus
            val lastStatus = SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync?.lastStatus
            val areAllDevicesUptoDate = isAllDeviceUpdated()
            val isFunctionalValidationComplete =
                SystemStatusUtils.isFunctionalTestingComplete(context, system)
            // Aux-contact validation counts as complete when its section is not shown for this
            // system or when there is no context.
            val isAuxComplete = if (context?.let {
                    SystemStatusUtils.shouldShowSection(
                        it,
                        system,
                        ScreenTypes.AUXILIARY_CONTACT_VALIDATION
                    )
                } == true
            ) {
                SystemStatusUtils.isObteRenValidationStatusComplete(
                    context,
                    system
                )
            } else true
            val nextStepsToESSNotCompleted =
                !isAuxComplete || !isFunctionalValidationComplete

            // isEssUpdateInProgress treats status 8 as in progress, which hides the button, unless
            // the override below clears this flag.
            var isESSUpdateAborted = currentStatus == 8

            val connectedEnvoySerial =
                SiteDataManager.getInstance().connectedEnvoySerial

            val is30SystemWithOutSolrovo =
                !system.isConnectedEnvoyHasSolrovo(connectedEnvoySerial) && system.hasAnyR3Device(
                    context,
                    connectedEnvoySerial
                )
            // Functional validation counts as not required when the connected Envoy has no Solrovo
            // but the system has an R3 device, or when shouldShowStorageCTForR2 holds; either case
            // cancels the status 8 rule.
            val isFunctionalValidationNotRequired =
                is30SystemWithOutSolrovo || SystemUtils.shouldShowStorageCTForR2(
                    context,
                    system,
                    connectedEnvoySerial
                )

            // Without Enpowers, or when functional validation isn't required, status 8 is not treated as aborted
            if (system.solroVo?.isEmpty() == true || isFunctionalValidationNotRequired) {
                Timber.i("Not checking for current status == 8 as there is no FV or enpowers in the site.so user can proceed")
                isESSUpdateAborted = false
            }

            val isESSUpdateNotInProgress = !isEssUpdateInProgress(
                currentStatus,
                lastStatus,
                isESSUpdateAborted
            )

            Timber.i(
                "newIqscAdded: ${system.newIqscAdded}#getUpdateButtonText areAllDevicesUptoDate: $areAllDevicesUptoDate  " +
                        "isFunctionalValidationComplete: ${isFunctionalValidationComplete}  " +
                        "isAuxComplete: $isAuxComplete  " +
                        "nextStepsToESSNotCompleted: $nextStepsToESSNotCompleted  " +
                        "isFunctionalValidationComplete: $isFunctionalValidationComplete  " +
                        "isESSUpdateNotInProgress: $isESSUpdateNotInProgress  " +
                        "currentStatus: $currentStatus  " +
                        "lastStatus: $lastStatus  " +
                        "isESSUpdateAborted: $isESSUpdateAborted  " +
                        "isFunctionalValidationNotRequired: $isFunctionalValidationNotRequired  " +
                        "is30SystemWithOutSolrovo: $is30SystemWithOutSolrovo"
            )

            if (areAllDevicesUptoDate && isFunctionalValidationComplete) {
                Timber.i("#getUpdateButtonText All Devices are Upto Date & functional test completed.. Dont show update all button..")
                return ""
            } else {
                // When the update is idle but the Solrovo is below the minimum version, the branch
                // falls through to the final return and gives an empty string, so no button shows.
                if (isESSUpdateNotInProgress) {
                    // No action button unless the Solrovo has the minimum version
                    Timber.i("#getUpdateButtonText isESSUpdateNotInProgress")
                    if (SystemStatusUtils.checkWhetherSolrovoHasMinimumVersion(context)) {
                        if (areAllDevicesUptoDate.not() && isFunctionalValidationComplete) {
                            Timber.i("#getUpdateButtonText. All devices not updated. Presenting UpdateAll button")
                            return getString(R.string.update_all)
                        } else if (nextStepsToESSNotCompleted) {
                            Timber.i("#getUpdateButtonText. All devices updated but Aux (or) Func validation not complete. Presenting Continue button")
                            return getString(R.string._continue)
                        } else {
                            Timber.i("#getUpdateButtonText. All devices updated and Aux and Func validation also complete. Not presenting any action button")
                            return ""
                        }
                    }
                } else {
                    Timber.i("#getUpdateButtonText Didn't hit any condition!!.Not presenting any action button")
                    return ""
                }
            }
        } else {
            Timber.i("#getUpdateButtonText. Reached End. Not presenting any action button")
            return ""
        }
        return ""
    }

    /**
     * Logs every row, then counts a device as outdated only when isUptoDate is exactly false. Rows
     * with a null flag do not block the result, and an empty list gives true.
     */
    private fun isAllDeviceUpdated(): Boolean {
        logDeviceData()
        updateStateList.forEach { device ->
            if (device.isUptoDate == false) {
                Timber.i("#getUpdateButtonText isAllDeviceUpdated ->: false!!")
                return false
            }
        }
        Timber.i("#getUpdateButtonText isAllDeviceUpdated ->: true")
        return true
    }

    /**
     * An Encharge list that is present but empty returns false at once; a missing Encharge key
     * does not. Example: one UPGRADING Solrovo in SOLROVO_ONLY mode with two Encharges, neither
     * UPGRADING, gives true. If either Encharge is UPGRADING, the result is false.
     */
    private fun isSolrovoOnlyUpdating(deviceList: HashMap<String, ArrayList<EnsembleUpdateStateData.Update>>): Boolean {
        if (deviceList[DeviceType.ENCHARGE.toNewName()]?.size == 0) {
            return false
        }
        //an Solrovo is upgrading while only Enpowers need the update
        var enPoweronlyInUpdation = false
        deviceList[DeviceType.SOLROVO.toNewName()]?.forEach { solrovo ->
            if (solrovo.deviceStatus == EnsembleUpdateStateData.EnsembleStatus.UPGRADING
                && currentESSUpgradeType == EssUpgradeType.SOLROVO_ONLY
            ) {
                enPoweronlyInUpdation = true
            }
        }
        //enCharges are in upgrading status
        var isEnChargeInUpdation = false
        deviceList[DeviceType.ENCHARGE.toNewName()]?.forEach { encharge ->
            if (encharge.deviceStatus == EnsembleUpdateStateData.EnsembleStatus.UPGRADING) {
                isEnChargeInUpdation = true
            }
        }
        Timber.i("isSolrovoOnlyUpdating %s", enPoweronlyInUpdation && isEnChargeInUpdation.not())
        // True only when an Solrovo is UPGRADING in SOLROVO_ONLY mode and no Encharge is
        // UPGRADING.
        return if (enPoweronlyInUpdation == false || isEnChargeInUpdation) false else true
    }

    /**
     * Example: currentStatus 6 with lastStatus 2 gives false, and with lastStatus 0 gives true. A
     * null currentStatus gives false unless the abort flag is set.
     */
    private fun isEssUpdateInProgress(
        currentStatus: Int?,
        lastStatus: Int?,
        isESSUpdateAborted: Boolean
    ): Boolean {
        Timber.i("currentStatus : $currentStatus  lastStatus : $lastStatus isESSUpdateAborted : $isESSUpdateAborted")
        return currentStatus != null && currentStatus == 0 || currentStatus != null && currentStatus == 6 && lastStatus != null && lastStatus == 0 || isESSUpdateAborted
    }


    /**
     * True when any row has a progress value other than 0 and 100. A row at 45 makes it true; rows
     * at 0, 100 or null do not. An empty list gives false.
     */
    private fun isUpdateInProgress(): Boolean {
        if (updateStateList.isEmpty()) return false
        updateStateList.forEach { item ->
            if (item.progress != null && item.progress?.toFloat() != 100F && item.progress != null && item.progress?.toFloat() != 0F) return true
        }
        return false
    }

    /**
     * Matches on serial number against the latest rows, so a device reaches the comms banner only
     * while its row is UPGRADING.
     */
    private fun isUpdateProgressForDevice(deviceSerialNumber: String): Boolean {
        updateStateList.forEach { item ->
            if (item.serialNumber == deviceSerialNumber
                && item.deviceStatus == EnsembleUpdateStateData.EnsembleStatus.UPGRADING
            ) {
                return true
            }
        }
        return false
    }

    private fun logDeviceData() {
        updateStateList.forEach { item ->
            Timber.i(
                "Device Data:  deviceTypeStr:  ${item.deviceTypeStr}  serialNumber:  ${item.serialNumber}" +
                        "  version:  ${item.version}  progress:  ${item.progress}" +
                        "  isUptoDate:  ${item.isUptoDate}" +
                        "  deviceStatus: ${item.deviceStatus}" +
                        "   isDeviceUptoDate: ${DeviceUtils.isDeviceUptoDate(item.progress)}"
            )
        }
    }

    /**
     * Pops the child back stack of the active tab's fragment, not this fragment's own manager,
     * then reports the guided flag. Callers set that flag first, so the callback sees the new
     * value.
     */
    private fun popFragment() {
        (activity as? MainActivity)?.activeTab?.fragment?.childFragmentManager?.popBackStack()
        onESSComplete(isGuidedWorkFlowEnabled)
    }

    /**
     * Used both by the poll runnable and by the Retry button of the disconnection dialog.
     */
    private fun onFirmwareStatePoll() {
        viewModel?.fetchEnsembleUpdateState()
    }

    /**
     * Each type assignment also recomputes the button, so it can override the btnUpdateAll
     * visibility that updateData chose earlier in the same pass.
     */
    private fun setCurrentESSUpgradeType(value: EssUpgradeType) {
        currentESSUpgradeType = value
        updateButtonText(currentESSUpgradeType)
    }

    /**
     * Only the log line depends on whether the value changed; the assignment happens in both
     * cases.
     */
    private fun setGuidedWorkFlow(enableGuidedWorkFlow: Boolean) {
        val newStatus = if (enableGuidedWorkFlow) "ON!!" else "OFF!!"
        if (isGuidedWorkFlowEnabled != enableGuidedWorkFlow) {
            Timber.i("#statechange #enableGuidedWorkFlow turned: $newStatus")
        } else {
            Timber.i("#enableGuidedWorkFlow No change in state. It is currently : $newStatus")
        }
        isGuidedWorkFlowEnabled = enableGuidedWorkFlow
    }

    /**
     * Observers are tied to viewLifecycleOwner, so this must run after the view exists. The system
     * is handed to the view model before any observer is attached.
     */
    private fun setUpViewModel() {
        viewModel =
            ViewModelProvider(this)[EnsembleSoftwareUpdateViewModel::class.java]
        system?.let {
            viewModel?.updateSystemData(it)
        }

        viewModel?.isPhoneEnvoyConnected?.observe(
            viewLifecycleOwner,
            Observer { onConnectionChanged(it) }
        )

        viewModel?.ensembleDevices?.observe(
            viewLifecycleOwner,
            Observer { onDeviceListChanged(it) }
        )

        viewModel?.loading?.observe(
            viewLifecycleOwner,
            Observer { onMessageChanged(it) }
        )

        viewModel?.envoyTimeStamp?.observe(
            viewLifecycleOwner,
            Observer { onTimeStampChanged(it) }
        )

        viewModel?.error?.observe(
            viewLifecycleOwner,
            Observer { onErrorChanged(it) }
        )

        viewModel?.ensemblePairingData?.observe(
            viewLifecycleOwner,
            Observer { onPairingStatusChanged(it) }
        )
    }

    /**
     * An empty map shows the no-data layout and hides the list, status text and button. Otherwise
     * updateData rebuilds the rows. In both cases the next update-state fetch is rescheduled five
     * seconds out.
     */
    private fun onDeviceListChanged(it: HashMap<String, ArrayList<EnsembleUpdateStateData.Update>>?) {
        if (it?.isEmpty() == true) {
            requireView().findViewById<RecyclerView>(R.id.rvDeviceUpdateStatus)?.visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clDataNotAvailable)?.visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvEnsembleStatus)?.visibility =
                View.INVISIBLE
            requireView().findViewById<AppCompatButton>(R.id.btnUpdateAll).visibility =
                View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvDeviceUpdateStatus)?.visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvEnsembleStatus)?.visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clDataNotAvailable)?.visibility =
                View.GONE
            requireView().findViewById<AppCompatButton>(R.id.btnUpdateAll).visibility =
                View.VISIBLE

            updateData(it!!)
        }
        ensembleUpdateHandler?.removeCallbacks(ensembleFirmwareStateRunnable)
        ensembleUpdateHandler?.postDelayed(ensembleFirmwareStateRunnable, 5000)
    }

    /**
     * Only errors marked TOAST are shown; other display modes are ignored here.
     */
    private fun onErrorChanged(error: com.dalvaza.installer.model.data.Error) {
        if (error.show == ErrorShow.TOAST)
            Utility.showToast(context, error.message)
    }

    /**
     * A non-null message shows the loading dialog with that text, and null hides it.
     */
    private fun onMessageChanged(message: String?) {
        DialogUtils.showDialog(activity, message != null, message)
    }

    /**
     * Only row 0 is touched because updateData always puts the Envoy row first. The type check
     * skips the update until a device list has filled the rows.
     */
    private fun onTimeStampChanged(timeStamp: Long?) {
        timeStamp?.let {
            if (updateStateList.firstOrNull()?.type == EnsembleUpdateStateData.DeviceType.ENVOY) {
                updateStateList.firstOrNull()?.timeStamp = it
                requireView().findViewById<RecyclerView>(R.id.rvDeviceUpdateStatus)?.adapter?.notifyItemChanged(
                    0
                )
            }
        }
    }

    /**
     * On connect, a visible disconnection dialog is dismissed. On disconnect, a non-cancelable
     * dialog offers Retry, which triggers an update-state fetch. The ribbon shows the state in
     * both cases.
     */
    private fun onConnectionChanged(it: Boolean) {
        if (it) {
            errorDialog?.let {
                if (it.isVisible) {
                    it.dismiss()
                }
            }
        } else {
            showErrorDialog(getString(R.string.error),
                getString(R.string.status_message_disconnected_from_envoy),
                getString(R.string.retry),
                null, 2,
                object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        onFirmwareStatePoll()
                    }
                }, null, R.color.dusty_orange
            )
        }

        requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
            .updateStatus(it)
    }

    /**
     * While an update runs or a device is outdated, it collects Solrovo and Encharge serials whose
     * pairing state is COMM_LOST or ZB_DISCONNECT and whose row is UPGRADING. It then updates the
     * banner and schedules the next fetch ten seconds later. Without a context, nothing is shown
     * or scheduled.
     */
    private fun onPairingStatusChanged(pairingStatus: EnsembleDevicesProvisionStatus?) {
        if (isUpdateInProgress() || isAllDeviceUpdated().not()) {
            val solrovoCommIssueList = ArrayList<String>()
            val enchargeCommIssueList = ArrayList<String>()

            context?.apply {
                pairingStatus?.serialNums?.forEach { device ->
                    if (device?.state == EnsemblePairingState.COMM_LOST || device?.state == EnsemblePairingState.ZB_DISCONNECT) {
                        // Devices of any other type are ignored.
                        when (device.deviceType) {

                            com.dalvaza.installer.model.data.envoy.DeviceType.SOLROVO.id -> {
                                device.serialNum?.let {
                                    if (isUpdateProgressForDevice(it))
                                        solrovoCommIssueList.add(it)
                                }
                            }

                            com.dalvaza.installer.model.data.envoy.DeviceType.ENCHARGE.id -> {
                                device.serialNum?.let {
                                    if (isUpdateProgressForDevice((it)))
                                        enchargeCommIssueList.add(it)
                                }
                            }
                        }
                    }
                }
                showCommsErrorUI(solrovoCommIssueList, enchargeCommIssueList)
                // Does nothing once updateData or onDestroyView has set pairingStatusHandler to
                // null.
                pairingStatusHandler?.postDelayed(pairingStatusRunnable, Constants.TimeConstants.SECONDS_10)
            }
        } else { // Device upgrade has been completed
            // Stops the repeating poll and queues a single extra fetch, once per instance, on a
            // separate main-thread Handler.
            Timber.i("Ess update is not in progress..")
            pairingStatusHandler?.removeCallbacks(pairingStatusRunnable)
            if (!isFetchEnsembleRefreshCalled) {
                Handler(Looper.getMainLooper()).postDelayed(pairingStatusRunnable, Constants.TimeConstants.SECONDS_10)
                isFetchEnsembleRefreshCalled = true
            }
        }
    }

    /**
     * Example: no Solrovos and three Encharges give the plural Encharge message with 3; one
     * Encharge gives the singular message with its serial; both types together give the combined
     * message. With a message, the button and the Encharge update note are hidden, the banner is
     * shown and the serials are logged as an activation error event. With no message, only the
     * banner is hidden.
     */
    private fun showCommsErrorUI(
        solrovoCommIssueList: ArrayList<String>,
        encharegCommIssueList: ArrayList<String>
    ) {
        Timber.i("comms Error - Solrovo : ${solrovoCommIssueList.size} Encharges : ${encharegCommIssueList.size}")

        val msg: String = if (solrovoCommIssueList.size > 0 && encharegCommIssueList.size > 0) {
            getString(R.string.ess_ensemble_devices_comm_lost)
        } else if (solrovoCommIssueList.size > 0) {
            getString(R.string.ess_solrovo_comm_lost)
        } else if (encharegCommIssueList.size > 1) {
            getString(R.string.ess_encharges_comm_lost, encharegCommIssueList.size.toString())
        } else if (encharegCommIssueList.size == 1) {
            getString(R.string.ess_encharge_comm_lost, encharegCommIssueList[0])
        } else {
            ""
        }

        if (msg.isNotBlank()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvErrMsgCommsLost).apply {
                text = msg
            }
            requireView().findViewById<AppCompatButton>(R.id.btnUpdateAll).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvMsgEnchargeUpdate).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvErrMsgCommsLost).visibility =
                View.VISIBLE

            // Log the error with a list of affected serial numbers
            val serialNumList = ArrayList<String>().apply {
                addAll(solrovoCommIssueList)
                addAll(encharegCommIssueList)
            }
            ActivationLogUtils.logErrorEvent(
                context,
                "ensemble_devices_lost_communication_with_envoy",
                serialNumList
            )
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvErrMsgCommsLost).visibility =
                View.GONE
        }
    }

    /**
     * Stores the dialog in errorDialog before launching it so that onConnectionChanged can dismiss
     * it. Nothing is shown when fragmentManager is null, and a launch failure is only logged.
     */
    private fun showErrorDialog(
        title: String,
        message: String,
        positiveButtonText: String,
        negativeButtonText: String?,
        type: Int,
        positiveBtnClickListener: ErrorDialogFragment.PositiveClickListener?,
        negativeBtnClickListener: ErrorDialogFragment.NegativeClickListener?,
        mPositiveButtonColor: Int
    ) {
        errorDialog = ErrorDialogFragment()
        errorDialog?.apply {
            mTitle = title
            mDescription = message
            mPositiveButton = positiveButtonText
            mNegativeButton = negativeButtonText
            isCancelable = false
            positiveClickListener = positiveBtnClickListener
            negativeClickListener = negativeBtnClickListener
            this.type = type
            this.mPositiveButtonColor = mPositiveButtonColor
        }
        try {
            fragmentManager?.let { DialogUtils.launchDialog(errorDialog, it, "EnsembleUpdateFragment") }
        } catch (exception: Exception) {
            Timber.i("Launching dialog error %s", exception.message)
        }
    }

    /**
     * The firmware-update container is shown, with the button hidden and a gathering-details
     * message, when inventory collection is in progress. It is also shown when a software update
     * is in progress and no row has partial progress; && binds before ||, so the progress check
     * applies only to the software update case. The button shows only when getUpdateButtonText
     * gives text and the container is hidden. Any exception, including requireView with no view,
     * stops the method and is only logged.
     */
    private fun updateButtonText(currentESSUpgradeType: EssUpgradeType) {
        try {
            val siteSync = SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync
            val currentStatus = siteSync?.currentStatus
            val lastStatus = siteSync?.lastStatus
            Timber.i(
                """
                currentStatus: $currentStatus
                lastStatus: $lastStatus
            """.trimIndent()
            )
            val firmwareUpdateContainer =
                requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)
            firmwareUpdateContainer.visibility =
                if (siteSync?.isInventoryCollectionInProgress() == true ||
                    siteSync?.isSoftwareUpdateInProgress() == true && !isUpdateInProgress()
                ) {
                    requireView().findViewById<AppCompatButton>(R.id.btnUpdateAll).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)
                        .findViewById<TextView>(R.id.tv_upgrade_info).text =
                        getString(R.string.envoy_is_gathering_device_details)
                    View.VISIBLE
                } else {
                    View.GONE
                }
            val updateButtonText = getUpdateButtonText()
            if (updateButtonText.isNotEmpty() &&
                requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout).visibility == View.GONE
            ) {
                requireView().findViewById<AppCompatButton>(R.id.btnUpdateAll).apply {
                    visibility = View.VISIBLE
                    text = updateButtonText
                }
            } else {
                requireView().findViewById<AppCompatButton>(R.id.btnUpdateAll).visibility =
                    View.GONE
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Exception while updating Button text")
        }
    }

    /**
     * Rebuilds updateStateList in display order, then sets the button, status text, estimated time
     * and Encharge note. It also writes an Envoy entry into the passed map and numbers the
     * Encharges in place. Every step that reads isUpdateInProgress or isAllDeviceUpdated must come
     * after the list is filled.
     */
    private fun updateData(deviceList: HashMap<String, ArrayList<EnsembleUpdateStateData.Update>>) {
        updateStateList.clear()
        val enchargeSize = deviceList[DeviceType.ENCHARGE.toNewName()]?.size ?: 0
        requireView().findViewById<RecyclerView>(R.id.rvDeviceUpdateStatus).apply {
            // The cast relies on onViewCreated having installed an EnsembleUpdateAdapter.
            val adapter = adapter as EnsembleUpdateAdapter
            adapter.latestVersion = (viewModel?.latestSoftwareVersion?.value) ?: ""
            adapter.enchargeSize = enchargeSize
        }

        // The Envoy row is always marked up to date, so it never makes isAllDeviceUpdated false.
        deviceList[DeviceType.ENVOY.value] = arrayListOf(
            EnsembleUpdateStateData.Update(
                deviceTypeStr = getString(R.string.envoy),
                serialNumber = viewModel?.currentEnvoySerialNumber?.value,
                timeStamp = viewModel?.envoyTimeStamp?.value,
                isUptoDate = true,
                version = viewModel?.currentEnvoyFirmwareVersion?.value
            )
        )

        deviceList[DeviceType.ENVOY.value]?.let {
            updateStateList.addAll(it)
        }

        deviceList[DeviceType.SOLROVO.toNewName()]?.let {
            updateStateList.addAll(it)
        }

        // The header row is added only when there is at least one Encharge.
        if (enchargeSize > 0) updateStateList.add(EnsembleUpdateStateData.Update(headerText = getString(R.string.encharges)))

        // Example: three Encharges get counters 1, 2 and 3.
        deviceList[DeviceType.ENCHARGE.toNewName()]?.forEachIndexed { index, update ->
            update.counter = index + 1
        }

        deviceList[DeviceType.ENCHARGE.toNewName()]?.let {
            updateStateList.addAll(it)
        }

        // Hide the button while an update runs, when everything is current, or when the Solrovo is
        // below the minimum version.
        requireView().findViewById<AppCompatButton>(R.id.btnUpdateAll).visibility =
            if (isUpdateInProgress() || (isAllDeviceUpdated() && isFirmwareVersionUptodate()) || !SystemStatusUtils.checkWhetherSolrovoHasMinimumVersion(context)) {
                View.GONE
            } else View.VISIBLE

        requireView().findViewById<TextView>(R.id.tvEnsembleStatus).apply {
            // Shows the duration-based status string when SystemUtils returns one, and the
            // power-cycle warning otherwise.
            visibility = if (isUpdateInProgress() && !isAllDeviceUpdated()) {
                text = SystemUtils.getEnsembleStatusString(
                    this@EnsembleUpdateFragment.context,
                    viewModel?.totalDuration?.value
                )
                    ?: getString(R.string.please_do_not_power_cycle_the_devices_when_the_the_upgrade_is_in_progress)
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        Timber.i(
            """
            isUpdateInProgress: ${isUpdateInProgress()}
            isAllDeviceUpdated: ${isAllDeviceUpdated()}
            isFirmwareVersionUptodate: ${isFirmwareVersionUptodate()}
        """
        )
        // The time row shows only while an update runs, a device is outdated and the formatted
        // time differs from the not-available text.
        val estimatedTimeLeft =
            Utility.getFormattedTime(binding.tvEstimatedTime.context, viewModel?.estimatedTimeLeft?.value)
        binding.tvEstimatedTime.visibility =
            if (isUpdateInProgress() && !isAllDeviceUpdated() && estimatedTimeLeft != getString(R.string.na)) View.VISIBLE else View.GONE
        // A non-numeric bytes-per-second value counts as 0, which adds no speed. Example: "2048"
        // adds a formatted speed in parentheses, while "abc" adds nothing.
        val encSpeed =
            viewModel?.siteSync?.value?.latestBytesPerSec?.toIntOrNull() ?: 0
        val speed =
            if (encSpeed > 0 && estimatedTimeLeft != getString(R.string.na)) ("(${encSpeed.formatBytesPerSec(
                binding.tvEstimatedTime.context
            )})") else ""
        binding.tvEstimatedTime.text =
            Utility.getHtmlSpan(
                getString(
                    R.string.estimated_time,
                    "$estimatedTimeLeft $speed"
                ) + "<br><br>" + getString(R.string.leave_ess_screen_msg)
            )

        // The bottom padding view is shown only when the time row is hidden.
        if (binding.tvEstimatedTime.visibility == View.VISIBLE) {
            binding.paddingBottom.gone()
        } else {
            binding.paddingBottom.visible()
        }

        // False when the Envoy firmware version is unknown; then the upgrade type keeps its
        // earlier value and the Encharge note is left unchanged.
        if (updatecurrentUpgradeType(deviceList)) {
            Timber.i("currentESSUpgradeType :$currentESSUpgradeType")
            requireView().findViewById<AppCompatTextView>(R.id.tvMsgEnchargeUpdate).visibility =
                View.GONE
            //Show appropriate error UI based on the edge cases.
            when (currentESSUpgradeType) {

                EssUpgradeType.SOLROVO_ONLY -> {
                    if (isSolrovoOnlyUpdating(deviceList)) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvErrMsgCommsLost).apply {
                            visibility = View.GONE
                        }
                        requireView().findViewById<AppCompatTextView>(R.id.tvMsgEnchargeUpdate)
                            .visibility = View.VISIBLE
                    }
                }

                else -> {}
            }
        }

        // Function testing is passed as complete when the LIVE_STATUS_FT preference for this
        // system reads 0.
        val adapter =
            requireView().findViewById<RecyclerView>(R.id.rvDeviceUpdateStatus)?.adapter as? EnsembleUpdateAdapter
        adapter?.let { updateAdapter ->
            updateAdapter.currentESSUpgradeType = currentESSUpgradeType
            updateAdapter.isFunctionTestingComplete =
                PreferencesManager.getInstance(context)?.getSiteDetailsFromPreferencesInteger(
                    system?.systemId.toString(),
                    "LIVE_STATUS_FT"
                ) == 0L
        }
        requireView().findViewById<RecyclerView>(R.id.rvDeviceUpdateStatus)?.adapter?.notifyDataSetChanged()

        // Once every device is current, pairing polling stops for the rest of this view's life.
        if (isAllDeviceUpdated()) {
            pairingStatusHandler?.removeCallbacks(pairingStatusRunnable)
            pairingStatusHandler = null
        }
    }

    /**
     * Option 3 opens the ESS upgrade video library only when the ITK_GTM_VIDEO gate is on; in AP
     * mode it shows a toast instead. Back navigation clears the guided flag before popping.
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        requireView().findViewById<EnToolbar>(R.id.tbEnsembleStatus)?.apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            if (!AbGatingManager.isAbGatedFor(requireContext(), "ITK_GTM_VIDEO")) {
                setOption_3_Visibility(false)
            } else {
                setOption_3 {
                    if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
                        Utility.showSingleToast(
                            activity,
                            getString(R.string.video_not_available_in_ap_mode)
                        )
                    } else {
                        UIUtils.loadVideoLibraryFragment(
                            activity, DefaultTagMappingEnum.ESS_UPGRADE.id
                        )
                    }
                }
            }
            setNavigationOnClickListener {
                setGuidedWorkFlow(false)
                popFragment()
            }
        }
    }

    /**
     * Only an explicit false on a row counts, so null flags and an empty list give true.
     */
    fun isFirmwareVersionUptodate():Boolean{
        updateStateList.forEach { device ->
            if (device.isFirmwareVersionUptodate==false){
                return  false
            }
        }
        return  true
    }

    /**
     * Clears the guided flag and pops the tab's child stack; it returns false in every case.
     */
    override fun onBackPressed(): Boolean {
        setGuidedWorkFlow(false)
        popFragment()
        return false
    }

    /**
     * Any connectivity change, whether up or down, refetches Envoy info.
     */
    override fun onConnectivityChange(
        isConnected: Boolean,
        tag: NetworkCallbackState
    ) {
        viewModel?.fetchEnvoyInfo()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEnsembleUpgradeBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Pairing polling is stopped and its handler released along with the view; the update-state
     * handler is kept.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        pairingStatusHandler?.removeCallbacks(pairingStatusRunnable)
        pairingStatusHandler = null
    }

    override fun onPause() {
        super.onPause()
        ensembleUpdateHandler?.removeCallbacks(ensembleFirmwareStateRunnable)
        pairingStatusHandler?.removeCallbacks(pairingStatusRunnable)
    }

    /**
     * Envoy info and pairing status are fetched again on each resume. The update-state loop
     * restarts only when the next device list reaches onDeviceListChanged.
     */
    override fun onResume() {
        super.onResume()
        viewModel?.fetchEnvoyInfo()
        fetchEnsemblePairingStatus()
    }

    /**
     * Order matters here. The view model exists before the listeners that call it, and the adapter
     * receives updateStateList itself, so changes made later in place show up after notify calls.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar(getString(R.string.ensemble_system_software_update))
        setUpViewModel()
        requireView().findViewById<AppCompatButton>(R.id.btnUpdateAll)?.apply {
            setOnClickListener {
                requireView().findViewById<AppCompatButton>(R.id.btnUpdateAll).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvEnsembleStatus).visibility =
                    View.VISIBLE
                Timber.i("Ensemble status text 1: " + binding.tvEnsembleStatus.text)
                // The label decides the action. A case-insensitive match with the Continue string
                // sets the guided flag and closes the screen; any other label starts an update of
                // all devices. Both paths first hide the button and show the status text.
                if (binding.btnUpdateAll.text.toString().toLowCase() == getString(R.string._continue).toLowCase()) {
                    setGuidedWorkFlow(true)
                    popFragment()
                } else {
                    Timber.i("Button text: " + binding.btnUpdateAll.text.toString().toLowCase())
                    Timber.i("Ensemble status text 2: " + binding.tvEnsembleStatus.text)
                    viewModel?.updateAllEnsembleDevices()
                }
                // Pairing polling restarts after either action.
                fetchEnsemblePairingStatus()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvDeviceUpdateStatus).apply {
            val adapter = EnsembleUpdateAdapter(
                system?.systemId.toString(), updateStateList
            )
            adapter.currentESSUpgradeType = currentESSUpgradeType
            this.adapter = adapter
            layoutManager = LinearLayoutManager(context)
        }

        // Retry on the no-data layout forces an update-state fetch by passing true.
        requireView().findViewById<Button>(R.id.btnRetry)?.apply {
            setOnClickListener {
                viewModel?.fetchEnsembleUpdateState(true)
            }
        }

        updateEss()
    }

    /**
     * Passes the view model's current Envoy serial, which may still be null just after
     * setUpViewModel.
     */
    fun updateEss() {
        Timber.i("Call updateEssIfRequired from Ess update screen..")
        updateEssIfRequired(
            context,
            false,
            true,
            viewModel?.currentEnvoySerialNumber?.value
        )
    }

    /**
     * Returns false and leaves the type unchanged when the Envoy firmware version is unknown, and
     * true once a type has been set. A missing LIVE_STATUS_FT preference counts as not 0, which
     * gives NORMAL.
     */
    fun updatecurrentUpgradeType(devices: HashMap<String, ArrayList<EnsembleUpdateStateData.Update>>): Boolean {
        var isSolrovoGettingUpdated = false
        viewModel?.currentEnvoyFirmwareVersion?.value?.let {
            val essUpdateEnvoyVersion = DeviceUtils.getEssUpdateEnvoyVersion(context, it)
            // The Solrovo check only applies when the Envoy is at or above the ESS update Envoy
            // version. Below that version the type is always NORMAL.
            if (Version(it) >= Version(essUpdateEnvoyVersion.envoyVersion)) {
                devices[DeviceType.SOLROVO.toNewName()]?.forEach { solrovo ->
                    if (solrovo.version?.let { v -> Version(v) < Version(essUpdateEnvoyVersion.solrovoVersion) } == true) {
                        isSolrovoGettingUpdated = true
                    }
                }
                val isNoEnsemble = PreferencesManager.getInstance(context)
                    ?.getSiteDetailsFromPreferencesInteger(
                        system?.systemId.toString(),
                        "LIVE_STATUS_FT"
                    )?.equals(0L) ?: false
                // SOLROVO_ONLY needs an outdated Solrovo and LIVE_STATUS_FT equal to 0. If
                // LIVE_STATUS_FT is 0 alone the type is NOENSEMBLE, and otherwise it is NORMAL.
                setCurrentESSUpgradeType(if (isSolrovoGettingUpdated && isNoEnsemble) EssUpgradeType.SOLROVO_ONLY else if (isNoEnsemble) EssUpgradeType.NOENSEMBLE else EssUpgradeType.NORMAL)
            } else {
                setCurrentESSUpgradeType(EssUpgradeType.NORMAL)
            }
            return true
        }
        return false
    }

    companion object {
        /**
         * Sets the system, flag and callback directly as fields on the new instance; the callback
         * receives the guided flag when the screen closes.
         */
        fun newInstance(
            system: EnSystem?,
            enableGuidedWorkFlow: Boolean,
            onESSComplete: (Boolean) -> Unit
        ): EnsembleUpdateFragment {
            val ensembleUpdateFragment = EnsembleUpdateFragment()
            ensembleUpdateFragment.system = system
            ensembleUpdateFragment.isGuidedWorkFlowEnabled = enableGuidedWorkFlow
            ensembleUpdateFragment.onESSComplete = onESSComplete
            return ensembleUpdateFragment
        }
    }
}
