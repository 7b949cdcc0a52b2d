/*
 * Runs a three-step replacement flow inside one screen by swapping child step fragments whenever
 * the view model's current step changes. The step fragments call back through the public setters
 * and submit methods, which forward to the view model. When a submit response arrives, the
 * fragment picks a confirmation dialog. The dialog's buttons store a syncFinishAction and ask the
 * main activity to refresh system status. The receiver registered in onViewCreated waits for the
 * FETCH_SYSTEM_STATUS_FINISHED broadcast, then navigates according to that stored action and
 * clears it. onDestroyView unregisters the receiver. Back navigation is allowed only when the step
 * three child, if it is on top, permits it.
 */
package com.dalvaza.installer.view.support.envoyreplacement

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.LanneLixEnvoyRequest
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.mainActivity
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.HorizontalStepView
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class LanneLixFragment : Hilt_LanneLixFragment() {

    /**
     * Created in onViewCreated and null before that. Every forwarding method below uses ?., so a
     * call made before the view exists is silently dropped.
     */
    var envoyReplacementViewModel: EnvoyReplacementViewModel? = null
        private set

    /**
     * Set by newInstance. If arguments exist, onViewCreated replaces it with the "SYSTEM"
     * parcelable, which is null when that key is absent.
     */
    private var system: EnSystem? = null
    private var fetchStatusCompleteReceiver: BroadcastReceiver? = null
    /**
     * Written by a dialog button just before initiateSync and read once by the status receiver.
     * When it is null, the receiver only dismisses the loading dialog.
     */
    private var syncFinishAction: EnvoyReplacementSyncFinishAction? = null

    /**
     * Only the top-most child is consulted. Step one, step two or an empty container always allow
     * going back.
     */
    private fun canGoBack(): Boolean {
        val activeFragment = childFragmentManager.fragments.lastOrNull()
        return if (activeFragment is EnvoyReplacementStepThreeFragment) {
            activeFragment.canGoBack()
        } else true
    }

    /**
     * The location permission must be granted and GPS must be on before the step three child is
     * told about the change. The forwarded connectivity flag is always true, and only the callback
     * state is passed through.
     */
    private fun checkApMode(networkCallbackState: NetworkCallbackState) {
        PermissionUtility.checkLocationPermissions(this, object : PermissionUtility.PermissionStatusListener {
            override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isPermissionSkipped: Boolean) {
                if (isPermissionGranted && Utility.isGPSEnabled(context)) {
                    // The tag matches because addFragment tags each child with its class simple
                    // name.
                    val fragment = childFragmentManager.findFragmentByTag("EnvoyReplacementStepThreeFragment")
                    if (fragment != null) {
                        (fragment as EnvoyReplacementStepThreeFragment).onConnectivityChange(true, networkCallbackState)
                    }
                } else {
                    // Reached when the permission is denied or skipped, or when GPS is off.
                    Utility.showToast(context, getString(R.string.location_unavailable))
                }
            }
        })
    }

    private fun initDataFromArguments(bundle: Bundle) {
        system = bundle.getParcelable("SYSTEM")
    }

    /**
     * The loading dialog stays up until the status receiver sees FETCH_SYSTEM_STATUS_FINISHED.
     * With no context, nothing happens and syncFinishAction remains set.
     */
    private fun initiateSync() {
        if (null != context) {
            Timber.i("Raising Pull data after Envoy Replacement request completed")
            DialogUtils.showDialog(activity, true, getString(R.string.loading))
            activity?.mainActivity?.refreshSystemStatusForReplacement()
        }
    }

    /**
     * Registered through LocalBroadcastManager, so only in-process broadcasts reach it.
     * onDestroyView undoes this registration, keeping one receiver per view.
     */
    private fun setUpReceivers() {
        val context = context
        if (null != context) {
            fetchStatusCompleteReceiver = object : BroadcastReceiver() {
                override fun onReceive(contxt: Context?, data: Intent?) {
                    if (data?.action == "FETCH_SYSTEM_STATUS_FINISHED") {
                        val mainActivity = activity?.mainActivity
                        // Without the main activity, the loader is not dismissed and
                        // syncFinishAction is not cleared.
                        if (null != mainActivity) {
                            DialogUtils.showDialog(activity, false)

                            when (syncFinishAction) {
                                EnvoyReplacementSyncFinishAction.GOTO_STATUS_SCREEN -> {
                                    // Unwinds the active tab's child back stack until a
                                    // SystemStatusFragment is on top or no fragment remains. An
                                    // IllegalStateException from popping is logged and ends the
                                    // unwinding.
                                    val fragment = mainActivity.getActiveTab().fragment
                                    try {
                                        // Pop back until the system status screen is on top
                                        while (fragment.activeFragment.let { it != null && it !is SystemStatusFragment }) {
                                            fragment.childFragmentManager.popBackStackImmediate()
                                        }
                                    } catch (ex: IllegalStateException) {
                                        Timber.e(ex)
                                        Timber.e("Exception : ${ex.localizedMessage}")
                                    }
                                }

                                // Performs the same unwinding as above. It then pushes the device
                                // and array screen for the current site onto the HOME tab, even if
                                // the unwinding threw.
                                EnvoyReplacementSyncFinishAction.GOTO_STATUS_AND_TO_DEVICE_N_ARRAY -> {
                                    val fragment = mainActivity.getActiveTab().fragment
                                    try {
                                        while (fragment.activeFragment.let { it != null && it !is SystemStatusFragment }) {
                                            fragment.childFragmentManager.popBackStackImmediate()
                                        }
                                    } catch (ex: IllegalStateException) {
                                        Timber.e(ex)
                                        Timber.e("Exception : ${ex.localizedMessage}")
                                    }

                                    mainActivity.addFragment(
                                        DeviceAndArrayFragment.newInstance(SiteDataManager.getInstance().site),
                                        true,
                                        true,
                                        MainActivity.Tab.HOME
                                    )
                                }

                                else -> { }
                            }

                            // Cleared so that a later status refresh only dismisses the loader and
                            // does not navigate again.
                            syncFinishAction = null
                        }
                    }
                }
            }

            // The receiver was assigned just above, so the non-null assertion holds here.
            LocalBroadcastManager.getInstance(context).registerReceiver(fetchStatusCompleteReceiver!!, IntentFilter("FETCH_SYSTEM_STATUS_FINISHED"))
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is its only exit. OK always leads to the status screen
     * after a sync.
     */
    private fun showConfirmationDialog(message: String) {
        context?.run {
            AlertDialog
                .Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ ->
                    syncFinishAction = EnvoyReplacementSyncFinishAction.GOTO_STATUS_SCREEN
                    initiateSync()
                }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * For example, with an R3 device present the message is the base text, then
     * to_complete_replacement, a blank line, the comms kit text, a blank line and the provisioning
     * text. Without any storage or Solrovo device, only the PV-only string is used.
     */
    private fun showDefaultDialog() {
        var message = getString(R.string.iq_gateway_replacement_request_successfully_sent)
        // Any storage or Solrovo device, whether R1/R2 Encharge, Solrovo R1/R2 or any R3 device,
        // switches to the longer message with extra completion steps; otherwise the PV-only
        // message replaces the base text entirely.
        if (SystemUtils.isR1R2EnchargeAvailable(context, system) ||
            SystemUtils.getSolrovoTypeFromSystem(context, system) == SolrovoType.SOLROVO_R1 ||
            SystemUtils.getSolrovoTypeFromSystem(context, system) == SolrovoType.SOLROVO_R2 ||
            system?.hasAnyR3Device(context, null) == true
        ) {
            Timber.i("Either EnCharge or SolroVo added. Adding bullet points to message")
            message += getString(R.string.to_complete_replacement) + "\n\n"
            message += getString(R.string.iq_gateway_replacement_comms_kit_cell_modem_connect) + "\n\n"
            message += getString(R.string.iq_gateway_replacement_iq_sc_iq_battery_provision)
        } else {
            Timber.i("Neither EnCharge nor SolroVo added. PV only message shown")
            message = getString(R.string.envoy_replacement_request_submitted_successfully)
        }
        Timber.i("Post envoy update message: $message")
        showConfirmationDialog(message)
    }

    /**
     * The title follows the error type: ENVOY and ERROR get their own strings, and any other type
     * gets the server error title. Any show mode other than DIALOG or TOAST displays nothing.
     */
    private fun showError(error: Error) {
        when (error.show) {
            ErrorShow.DIALOG -> {
                val errorDialog = ErrorDialogFragment()
                errorDialog.mTitle = getString(
                    when (error.type) {
                        ErrorType.ENVOY -> R.string.envoy_error
                        ErrorType.ERROR -> R.string.error
                        else -> R.string.server_error
                    }
                )
                errorDialog.mDescription = error.message
                errorDialog.mPositiveButton = getString(R.string.ok)
                errorDialog.mPositiveButtonColor = R.color.dusty_orange
                // Launched in this fragment's child manager with an empty tag.
                DialogUtils.launchDialog(errorDialog, childFragmentManager, "")
            }

            ErrorShow.TOAST -> {
                Utility.showToast(context, error.message)
            }

            else -> { }
        }
    }

    /**
     * The positive button goes to the status screen. The negative "add device" button goes to the
     * status screen and then opens the device and array screen. Both buttons run the sync first.
     */
    private fun showNonEnsembleEnvoyReplacedWithEnsembleEnvoyDialog() {
        val nonEnsembleToEnsembleMessage = StringBuilder().apply {
            append(getString(R.string.envoy_replacement_sent_pv_prov_may_take_time)).append('\n').append('\n')
            append(getString(R.string.please_goto_step2_to_provision_storage_devices))
        }.toString()

        DialogUtils.showErrorDialog(
            null,
            nonEnsembleToEnsembleMessage,
            null,
            getString(R.string.ok),
            getString(R.string.add_device),
            object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    syncFinishAction = EnvoyReplacementSyncFinishAction.GOTO_STATUS_SCREEN
                    initiateSync()
                }
            },
            object : ErrorDialogFragment.NegativeClickListener {
                override fun onNegativeButtonClicked() {
                    syncFinishAction = EnvoyReplacementSyncFinishAction.GOTO_STATUS_AND_TO_DEVICE_N_ARRAY
                    initiateSync()
                }
            },
            R.color.dusty_orange,
            R.color.dusty_orange,
            false,
            -1,
            2,
            false,
            false,
            Int.MAX_VALUE,
            activity?.supportFragmentManager
        )
    }

    /**
     * The back icon respects the same step three guard as the system back path.
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        requireView().findViewById<EnToolbar>(R.id.tbReplaceEnvoy).apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                if (canGoBack()) {
                    activity?.onBackPressed()
                }
            }
        }
    }

    private fun updateProgress(step: LanneLixEnvoyRequest.EnvoyReplacementStep) {
        // The step's int value selects the highlighted position in the step view.
        requireView().findViewById<HorizontalStepView>(R.id.hProgressView).currentStep = step.int
    }

    private fun updateCombinedPowerProduction() {}

    /**
     * A null fragment is ignored. Each step is added to the back stack, so back returns to the
     * previous step. executePendingTransactions runs the replace at once, so canGoBack and the tag
     * lookup in checkApMode see the new child immediately.
     */
    fun addFragment(fragment: Fragment?) {
        if (fragment != null) {
            childFragmentManager.run {
                beginTransaction().apply {
                    setCustomAnimations(
                        R.anim.right_to_left, 0,
                        0, R.anim.scale_down
                    )
                    addToBackStack(null)
                    replace(
                        R.id.fragmentContainer,
                        fragment,
                        fragment.javaClass.simpleName
                    ).commit()
                }
                executePendingTransactions()
            }
        }
    }

    fun getOldEnvoy(): Envoy? {
        // Matches the system's envoys against the old serial held by the view model. Returns null
        // if there is no system, no serial or no match.
        return system?.envoys?.firstOrNull { it.serialNumber == envoyReplacementViewModel?.oldEnvoySerialNumber?.value }
    }

    /**
     * A missing part number or config counts as not ensemble.
     */
    fun handleSuccess(newEnvoyPartNumber: String?) {
        val isOldEnvoyEnsembleEnvoy = system?.isConnectedEnvoyEnsembleEnvoy(oldSerialNumber, context)
        val isNewEnvoyEnsembleEnvoy =
            newEnvoyPartNumber?.let {
                ITKAppConfig.createInstance(context)?.replacementEnsembleEnvoys?.ensembleEnvoys?.contains(it)
            } ?: false

        // The dialog is chosen only when the old check is definitely false. For example, old false
        // with the new part number in the config list gives the non-ensemble dialog, while a null
        // old result (no system) gives the default dialog.
        val shouldShowNonEnsembleToEnsembleDialog = isOldEnvoyEnsembleEnvoy == false && isNewEnvoyEnsembleEnvoy
        Timber.i(
            """
                isOldEnvoyEnsembleEnvoy: $isOldEnvoyEnsembleEnvoy
                isNewEnvoyEnsembleEnvoy: $isNewEnvoyEnsembleEnvoy
                shouldShowNonEnsembleToEnsembleDialog: $shouldShowNonEnsembleToEnsembleDialog
            """
        )

        if (shouldShowNonEnsembleToEnsembleDialog) {
            showNonEnsembleEnvoyReplacedWithEnsembleEnvoyDialog()
        } else {
            showDefaultDialog()
        }
    }

    /**
     * Only the callback state is used; isConnected is not passed on.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        checkApMode(tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.activity_replace_envoy, container, false)

    /**
     * Dismisses any loading dialog left by initiateSync and unregisters the receiver. Failures are
     * logged, not thrown. The pending action is cleared so that a new view starts with none.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        try {
            DialogUtils.showDialog(activity, false)

            context?.let {
                if (fetchStatusCompleteReceiver != null) {
                    LocalBroadcastManager.getInstance(it).unregisterReceiver(fetchStatusCompleteReceiver!!)
                }
                fetchStatusCompleteReceiver = null
            }
        } catch (e: Exception) {
            Timber.e("Exception while un-registering broadcastReceiver ${e.localizedMessage}")
        }

        syncFinishAction = null
    }

    /**
     * Arguments are read first so that system is available when the first step fragment is built.
     * The receiver is set up before any submit can trigger a sync.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            initDataFromArguments(it)
        }

        updateNavigationBar(getString(R.string.replace_envoy))
        setUpReceivers()

        // Scoped to this fragment. STEP_ONE is set again on every view creation, so a recreated
        // view restarts the flow at step one.
        envoyReplacementViewModel = ViewModelProvider(this).get(EnvoyReplacementViewModel::class.java)
        envoyReplacementViewModel?.let { viewModel ->
            viewModel.updateEnvoyReplacementStep(LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_ONE)

            // A null status hides the loading dialog, and a non-null status shows it with that
            // text.
            viewModel.loading.observe(viewLifecycleOwner) { status ->
                DialogUtils.showDialog(activity, status != null, status)
            }
            viewModel.error.observe(viewLifecycleOwner) { error ->
                if (error != null) {
                    showError(error)
                }
            }
            // Any change to the new serial number clears the half-step marker.
            viewModel.newEnvoySerialNumber.observe(viewLifecycleOwner) {
                updateIsAtHalfStepView(false)
            }
            viewModel.currentStep.observe(viewLifecycleOwner) { step ->
                if (step != null) {
                    updateProgress(step)
                    // Read once per step change, so the ribbon reflects the connection at that
                    // moment.
                    val isApModeConnected = SiteDataManager.getInstance().isApModeConnected()
                    val nextFragment = when (step) {
                        LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_ONE -> {
                            updateCombinedPowerProduction()

                            requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
                                .updateStatus(isApModeConnected, false)

                            // Each step receives this fragment as its host for the callback
                            // methods.
                            EnvoyReplacementStepOneFragment.newInstance(system, this)
                        }

                        LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_TWO -> {
                            requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
                                .updateStatus(isApModeConnected, false)

                            // The whole-unit flag defaults to false when the view model has no
                            // value.
                            EnvoyReplacementStepTwoFragment.newInstance(system, this, envoyReplacementViewModel?.isWholeSolrovoUnitReplacementForRow?.value ?: false)
                        }

                        LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_THREE -> {
                            requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView).run {
                                updateEnvoySerialNumber(envoyReplacementViewModel?.newEnvoySerialNumber?.value)
                                // At step three, the ribbon also shows the new serial number.
                                updateStatus(isApModeConnected, true, false, true)
                            }

                            EnvoyReplacementStepThreeFragment.newInstance(system, envoyReplacementViewModel?.newEnvoySerialNumber?.value, this, envoyReplacementViewModel?.isWholeSolrovoUnitReplacementForRow?.value ?: false)
                        }
                    }
                    // Every step change replaces the child and pushes a back stack entry,
                    // including a repeated STEP_ONE.
                    addFragment(nextFragment)
                }
            }
            // A null part number in the response leads to the default dialog path in
            // handleSuccess.
            viewModel.submitResponse.observe(viewLifecycleOwner) { response ->
                if (response != null) {
                    handleSuccess(response.newEnvoy?.partNumber)
                }
            }
        }
    }

    /**
     * Shows a plain non-cancellable dialog whose OK button does nothing further.
     */
    fun showAlertDialog(message: String) {
        AlertDialog
            .Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> }
            .setCancelable(false)
            .show()
    }

    /**
     * The analytics event is logged after the submit is handed to the view model.
     */
    fun submitRequest(shouldReplaceSolrovoWholeUnitWithEnvoy: Boolean) {
        envoyReplacementViewModel?.submitEnvoyReplacementRequest(shouldReplaceSolrovoWholeUnitWithEnvoy)
        logEvent("replace_submit_button_clicked", Bundle())
    }

    fun updateEnvoyReplacementStep(step: LanneLixEnvoyRequest.EnvoyReplacementStep, isWholeSolrovoUnitReplacementForRow: Boolean) {
        envoyReplacementViewModel?.updateEnvoyReplacementStep(step, isWholeSolrovoUnitReplacementForRow)
    }

    val newSerialNumber: String?
        get() = envoyReplacementViewModel?.newEnvoySerialNumber?.value

    val oldSerialNumber: String?
        get() = envoyReplacementViewModel?.oldEnvoySerialNumber?.value

    /**
     * super is consulted only when canGoBack returns true.
     */
    override fun onBackPressed(): Boolean {
        return canGoBack() && super.onBackPressed()
    }

    fun setNewSolrovoSerialNumber(serialNumber: String?) {
        envoyReplacementViewModel?.setNewSolrovoSerialNumber(serialNumber)
    }

    fun setNewSerialNumber(sn: String?) {
        envoyReplacementViewModel?.setNewSerialNumber(sn)
    }

    fun setOldSolrovoSerialNumber(serialNumber: String?) {
        envoyReplacementViewModel?.setOldSolrovoSerialNumber(serialNumber)
    }

    fun setOldSerialNumber(sn: String?) {
        envoyReplacementViewModel?.setOldSerialNumber(sn)
    }

    /**
     * Unlike submitRequest, this path logs no analytics event.
     */
    fun submitRequestFromStepTwo(shouldReplaceSolrovoWholeUnitWithEnvoy: Boolean) {
        envoyReplacementViewModel?.submitEnvoyEnvoyReplacementRequestFromStepTwo(shouldReplaceSolrovoWholeUnitWithEnvoy)
    }

    /**
     * Lets a child update the ribbon's connection state with the same flags step three uses.
     */
    fun updateSelroBexStatus(isConnected: Boolean) {
        requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView).run {
            updateStatus(isConnected, true, false, true)
        }
    }

    /**
     * Set back to false whenever the new serial number changes.
     */
    fun updateIsAtHalfStepView(isAtHalf: Boolean) {
        requireView().findViewById<HorizontalStepView>(R.id.hProgressView).isAtHalf = isAtHalf
    }

    companion object {
        /**
         * system is stored only in the field, not in the arguments bundle. A fragment recreated
         * through arguments therefore starts without it.
         */
        fun newInstance(system: EnSystem?): LanneLixFragment {
            val fragment = LanneLixFragment()
            fragment.system = system
            return fragment
        }
    }

}
