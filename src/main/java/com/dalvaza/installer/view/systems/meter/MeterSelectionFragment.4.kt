package com.dalvaza.installer.view.systems.meter

import android.content.DialogInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGeneratorMeter
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.collectFlow
import com.dalvaza.installer.utils.essupdate.EssPoller
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class MeterSelectionFragment : Hilt_MeterSelectionFragment(), BottomOptionsSheet.BottomOptionsSelected<MeterSelectionFragment.Phase> {

    lateinit var essPoller: EssPoller

    private var hostActivity: MainActivity? = null
    var isStorageCTAvailable = false
    private val system: EnSystem? = null
    private var zalriZoClicked: Boolean = false
    private var showLoaderOnes = false
    private fun onZalriZoSelected() {
        val sensorData = meterSelectionViewModel.meterMap.value?.get(MeterUtils.STORAGE_CT)
        val isEnvoyConnected = meterSelectionViewModel.isPhoneEnvoyConnected().value == true
        if (isEnvoyConnected) {
            if (meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.STORAGE_CT)) {
                addMeterDetailFragment(
                    4,
                    meterSelectionViewModel.zalriZo.value,
                    meterSelectionViewModel.zalriZoReading.value
                )
            } else {
                val essProgressStatus = meterSelectionViewModel.isFirmwareUpdateInProgress().value
                val isSolrovoSWMinVersionMet =  meterSelectionViewModel.isSolrovoSWMinVersionMet()
                Timber.i(
                    "#zalriZo: " + """
                    Is Ess in progress: $essProgressStatus
                    Solrovo Minimum Version Met: $isSolrovoSWMinVersionMet
                """.trimIndent()
                )

                val site = SiteDataManager.getInstance().site
                // The dcSwitchPopUpShown and zalriZoClicked checks make the DC switch popup
                // show at most once per fragment instance; a second tap skips it and falls through
                // to the firmware and version checks below.
                if (site != null && !site.dcSwitchPopUpShown && !zalriZoClicked) {
                    zalriZoClicked = true
                    Timber.i("#zalriZo: DC switch popup check initiated")
                    checkAndshowDCSwitchOnPopUp()
                } else if (meterSelectionViewModel.isFirmwareUpdateInProgress().value != true && !SiteDataManager.getInstance().essInProgressDetails.first) {
                    if (!meterSelectionViewModel.isSolrovoSWMinVersionMet()) {
                        DialogUtils.showBasicDialog(
                            requireContext(),
                            message = getString(R.string.solrovo_software_not_up_to_date_message_for_storage),
                            positiveButtonText = getString(R.string.ok),
                            positiveClickListener = DialogInterface.OnClickListener { _, _ ->
                                setGuidedWorkFlow(false)
                            }
                        )
                    } else {
                        meterNavigationCheck(MeterUtils.STORAGE_CT)
                    }
                } else {
                    // Falls back to the site-wide remaining time when the view model has no
                    // estimate yet.
                    val remainingTime = meterSelectionViewModel.firmwareUpdateEstimatedTime.value ?: SiteDataManager.getInstance().essInProgressDetails.second
                    Timber.i("#zalriZo: Meter Selection Displaying popup saying ESS upgrade in Progress: $remainingTime")
                    val message = StringBuilder()
                    // An empty or "not available" time selects the message variant that does not
                    // mention a duration.
                    if (remainingTime != "" && remainingTime != getString(R.string.na)) {
                        message.append(
                            requireContext().getString(R.string.ess_inprogress_storage_ct_message)
                        )
                    } else {
                        message.append(
                            requireContext().getString(R.string.ess_inprogress_storage_ct_message_without_time)
                        )
                    }
                    DialogUtils.showFirmwareUpdateProgressDialog(
                        requireContext(),
                        message.toString(),
                        remainingTime,
                        DialogInterface.OnClickListener { _, _ ->
                            meterSelectionViewModel.fetchEnsembleInventory()
                        }
                    )
                }
                // Logged on every path where the storage meter is not yet configured, whichever
                // dialog or navigation was taken.
                addToAnalytics("set_up_storage_meter")
            }
        } else {
            // Without an Envoy connection only an already configured meter can be viewed;
            // configuring one requires AP mode.
            if (isConfigured(sensorData?.status)) {
                addMeterDetailFragment(
                    4,
                    meterSelectionViewModel.zalriZo.value,
                    meterSelectionViewModel.zalriZoReading.value
                )
            } else {
                showSelroBexDialog(getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration))
            }
        }
    }

    /**
     * Production verification leads on to consumption verification; consumption ends the flow; any
     * other type only refreshes Envoy data without a dialog.
     */
    fun onVerifyCTComplete(verifiedCTtype: String) {
        val title = if (verifiedCTtype == MeterUtils.PRODUCTION) {
            getString(R.string.prod_ct_verified_success)
        } else if (verifiedCTtype == MeterUtils.CONSUMPTION) {
            getString(R.string.cons_ct_verified_success)
        } else {
            meterSelectionViewModel.fetchEnvoyData()
            return
        }
        val btnText = if (verifiedCTtype == MeterUtils.PRODUCTION) {
            getString(R.string.next)
        } else {
            getString(R.string.done)
        }
        DialogUtils.showErrorDialog(
            null,
            title,
            positiveButtonText = btnText,
            positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    try {
                        val hostActivity: MainActivity? = activity as? MainActivity
                        val fragment = hostActivity?.activeTab?.fragment
                        // Popping happens before navigating, so the next verification screen is
                        // pushed directly on top of meter selection rather than on the finished
                        // one.
                        fragment?.apply {
                            // Pop everything stacked above this meter selection screen
                            while (activeFragment != null && activeFragment !is MeterSelectionFragment) {
                                childFragmentManager.popBackStackImmediate()
                            }
                        }
                    } catch (ex: IllegalStateException) {
                        // popBackStackImmediate throws IllegalStateException when the fragment
                        // manager has already saved its state; the dialog action still completes.
                        Timber.e(ex)
                        Timber.e("Exception : " + ex.localizedMessage)
                    }

                    // Reset so the loader can be shown once again when the data is next refreshed.
                    showLoaderOnes = false
                    if (verifiedCTtype == MeterUtils.PRODUCTION) {
                        navigateToFragment(
                            VerifyCTsFragment
                                .newInstance(MeterUtils.CONSUMPTION)
                                {
                                    onVerifyCTComplete(it)
                                }
                        )
                    }
                }
            },
            icon = R.drawable.ic_success_icon_green,
            titleMode = 1,
            isTitleCenter = true,
            fragmentManager = activity?.supportFragmentManager
        )
    }

    /**
     * Polling runs only when the phone is connected to an Envoy that has ensemble devices and a
     * storage CT or an allowed generator meter is present.
     */
    private fun pollEss() {
        if (meterSelectionViewModel.isPhoneEnvoyConnected().value != true) return
        if (!meterSelectionViewModel.connectEnvoyHasEnsembleDevices()) return

        val hostActivity = activity ?: return

        // Generator metering needs both an Solrovo configuration that allows it and a generator
        // present on the site.
        val isGenAvailable =
            (system?.doesSolrovoConfigurationAllowGeneratorMeter(context) == true)
                    && SiteDataManager.getInstance().site?.isGeneratorPresent(context) == true
        if (!isStorageCTAvailable && !isGenAvailable) {
            return
        }
        Timber.i("#meterSelection: ESS polling started")
        // Collection is tied to the view lifecycle and active only while STARTED, so updates stop
        // when the view is hidden.
        essPoller.essCurrentState.collectFlow(
            viewLifecycleOwner = viewLifecycleOwner,
            minActiveState = Lifecycle.State.STARTED,
            restartWithDelay = true
        ) { essState ->
            onEssStateChanged(essState, isGenAvailable, hostActivity)
        }

        // Started in the view lifecycle scope so the poller launch is cancelled along with the
        // view.
        viewLifecycleOwner.lifecycleScope.launch {
            essPoller.start()
        }
    }

    private fun popFragment() {
        hostActivity?.activeTab?.fragment?.apply {
            if (isAdded) {
                Timber.i("#meterSelection: #guidedworkflow Popping MeterSelectionFragment")
                // The dialog is dismissed before popping so it is not left over the previous
                // screen.
                DialogUtils.showDialog(this@MeterSelectionFragment.hostActivity, false)
                this@MeterSelectionFragment.hostActivity?.activeTab?.fragment?.childFragmentManager?.popBackStack()
            }
        }
    }

    /**
     * Phase selection is not handled here; the sheet callback is a no-op.
     */
    override fun onBottomOptionSelected(selectedItem: Phase?, id: Int) {
    }

    /**
     * The phase string is both the option's unique id and its displayed title, so two phases with
     * equal values are treated as the same option.
     */
    class Phase(val value: String) : Option() {
        override fun getUniqueId(): String? {
            return value
        }

        override fun getTitle(): String? {
            return value
        }
    }
}
