package com.dalvaza.installer.view.systems.meter

import android.app.Activity
import android.view.View
import androidx.activity.result.ActivityResult
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.ScanInfo
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGeneratorMeter
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

/**
 * Hosts meter configuration: each meter screen returns here, and in guided mode the next meter is
 * launched in the order production, consumption, then storage CT or generator.
 */
@AndroidEntryPoint
class MeterSelectionFragment(
	private val system: EnSystem?,
	private val onMeterConfigEndCallBack: (Boolean) -> (Unit),
	private val dataList: ArrayList<Envoy>
) : BaseFragment(), BottomOptionsSheet.BottomOptionsSelected<MeterSelectionFragment.Phase> {

	private var hostActivity: MainActivity? = null
	private lateinit var envoyType: ScanInfo.Mapping

	private var isGuidedWorkFlowEnabled = false
	private var isConsumptionMeterEnabledFromGuidedFlow = false
	private var forceCheckGuidedWorkFlow = false
	private var showLoaderOnes = false

	internal var isStorageCTAvailable = false

	class Phase(val value: String) : Option() {
		override val uniqueId: String
			get() = value
		override val title: String
			get() = value
	}

	/**
	 * Only a RESULT_OK result with METER_ENABLED true, a non-null METER_TYPE and guided mode on
	 * advances the flow; any other result leaves the screen as it is.
	 */
	fun processActivityResult(activityResult: ActivityResult?) {
		if (activityResult != null && activityResult.resultCode == Activity.RESULT_OK) {
			val data = activityResult.data
			// The guided flag is overwritten by every OK result, so a result without
			// ENABLE_GUIDED_WORKFLOW turns guided mode off.
			setGuidedWorkFlow(data?.getBooleanExtra("ENABLE_GUIDED_WORKFLOW", false) == true)
			val meterType = data?.getStringExtra("METER_TYPE")
			val meterEnabled = data?.getBooleanExtra("METER_ENABLED", false) == true
			// The phase defaults to 1 when the extra is absent, and the production branch falls
			// back to 1 again if data is null.
			val phase = data?.getIntExtra("PHASE", 1)
			if (isGuidedWorkFlowEnabled && meterEnabled && meterType != null) {
				// The meter is marked ENABLED in the map before branching, so the isMeterEnabled
				// checks below see the updated status.
				meterSelectionViewModel.meterMap.value?.get(meterType)?.status = EnStatus.ENABLED
				Timber.i("#meterSelection: #guidedworkflow $meterType Meter Configuration returned back")
				Timber.i("#meterSelection: #guidedworkflow ${meterSelectionViewModel.meterMap.value?.toJson()}")
				Timber.i("#meterSelection: #guidedworkflow $phase")
				when (meterType) {
					MeterUtils.PRODUCTION -> {
						(meterSelectionViewModel.dorveRa.value as MeterResponse?)?.phaseCount = phase ?: 1
						// If the DC switch popup check returns false, the chain stops here and the
						// next meter is not launched from this result.
						if (!checkAndDisplayDCSwitchOnPopup(activityResult)) return
						// The consumption screen opens only when isMeterEnabled returns non-null;
						// otherwise the flow waits on this screen.
						isMeterEnabled(MeterUtils.CONSUMPTION)?.let {
							Timber.i("#meterSelection: #guidedworkflow Production Meter successfully enabled. Launching Consumption meter.")
							onConsumptionMeterSelected()
						}
					}

					MeterUtils.CONSUMPTION -> {
						// Recorded before the DC switch check, so it stays set even when that
						// check ends the chain early.
						isConsumptionMeterEnabledFromGuidedFlow = true
						if (!checkAndDisplayDCSwitchOnPopup(activityResult)) return
						// With storage CT available the next step is the storage meter, and the
						// generator is reached from the STORAGE_CT branch instead.
						if (isStorageCTAvailable) {
							Timber.i("#meterSelection: #enableguidedworkflow Encharge R3 present in the system.")
							isMeterEnabled(MeterUtils.STORAGE_CT)?.let {
								Timber.i("#meterSelection: #guidedworkflow Consumption Meter successfully enabled. Launching Storage meter.")
								onZalriZoSelected()
							}
						} else {
							// The generator step needs both the configuration to allow a generator
							// meter and the site to report a generator present.
							if (system?.doesSolrovoConfigurationAllowGeneratorMeter(context) == true &&
								SiteDataManager.getInstance().site?.isGeneratorPresent(context) == true
							) {
								Timber.i("#meterSelection: #enableguidedworkflow AbGating flag for Generator is enabled and a generator is present in the system.")
								isMeterEnabled(MeterUtils.GENERATOR)?.let {
									Timber.i("#meterSelection: #guidedworkflow Consumption Meter successfully enabled. Launching Generator meter.")
									val generatorMeterLaunched = onGeneratorMeterSelected()
									Timber.i("#meterSelection: #guidedworkflow Generator meter configuration ${if (generatorMeterLaunched) "is" else "is not"} launched!!!")
									// If the generator screen could not be launched, guided mode
									// is switched off and the fragment stays open instead of being
									// popped.
									if (!generatorMeterLaunched) {
										setGuidedWorkFlow(false)
										return
									}
								}
								// Returns even when isMeterEnabled was null, so the fragment is
								// never popped while a generator step is pending.
								return
							}
							Timber.i("#meterSelection: #guidedworkflow isGeneratorPresent: ${SiteDataManager.getInstance().site?.isGeneratorPresent(context)}")
							// Pop before the callback so the caller receives the guided state
							// after this screen is gone.
							popFragment()
							onMeterConfigEndCallBack(isGuidedWorkFlowEnabled)
						}
					}

					MeterUtils.STORAGE_CT -> {
						if (system?.doesSolrovoConfigurationAllowGeneratorMeter(context) == true &&
							SiteDataManager.getInstance().site?.isGeneratorPresent(context) == true
						) {
							Timber.i("#meterSelection: #enableguidedworkflow AbGating flag for Generator is enabled and a generator is present in the system.")
							isMeterEnabled(MeterUtils.GENERATOR)?.let {
								Timber.i("#meterSelection: #guidedworkflow Storage Meter successfully enabled. Launching Generator meter.")
								onGeneratorMeterSelected()
							}
							return
						}
						Timber.i("#meterSelection: #guidedworkflow isGeneratorPresent: ${SiteDataManager.getInstance().site?.isGeneratorPresent(context)}")
						popFragment()
						onMeterConfigEndCallBack(isGuidedWorkFlowEnabled)
					}

					MeterUtils.GENERATOR -> {
						Timber.i("#meterSelection: #guidedworkflow Generator Meter successfully enabled. Popping MeterSelectionFragment.")
						popFragment()
						onMeterConfigEndCallBack(isGuidedWorkFlowEnabled)
					}
				}
			}
		}
	}

	private fun setConsumptionMeterListener() {
		requireView().findViewById<View>(R.id.btnConsumptionMeter).setOnClickListener {
			Timber.i("#meterSelection: #guidedworkflow Click detected on ConsumptionMeter")
			if (canConsiderMeterClick()) {
				onConsumptionMeterSelected()
			}
		}
	}

	private fun setGeneratorMeterListener() {
		requireView().findViewById<View>(R.id.btnGeneratorMeter).setOnClickListener {
			Timber.i("#meterSelection: #guidedworkflow Click detected on GeneratorMeter")
			if (canConsiderMeterClick()) {
				onGeneratorMeterSelected()
			}
		}
	}

	/**
	 * Logs whether the guided state actually changed, then assigns it in both cases.
	 */
	private fun setGuidedWorkFlow(enableGuidedWorkFlow: Boolean) {
		val state = if (enableGuidedWorkFlow) "ON!!" else "OFF!!"
		if (isGuidedWorkFlowEnabled != enableGuidedWorkFlow) {
			Timber.i("#meterSelection: #statechange #guidedworkflow turned: $state")
		} else {
			Timber.i("#meterSelection: #guidedworkflow No change in state. It is currently : $state")
		}
		isGuidedWorkFlowEnabled = enableGuidedWorkFlow
	}

	private fun shouldCheckGuidedWorkFlow() {
		Timber.i("#meterSelection: #guidedworkflow ShouldCheckGuidedWorkFlow value coming from view model is: $forceCheckGuidedWorkFlow")
		// A forced guided check skips this fetch; otherwise envoy info is fetched with the current
		// guided state behind a hidden dialog.
		if (forceCheckGuidedWorkFlow.not()) {
			DialogUtils.showDialog(hostActivity, false)
			fetchEnvoyInfo(isGuidedWorkFlowEnabled)
		}

	}

	private fun setObservers() {
		meterSelectionViewModel.apply {
			shouldShowDCSwitchPopup.observe(viewLifecycleOwner) { shouldShowDCSwitch ->
				shouldShowDCSwitch?.run {
					if (activity == null) return@observe
					Timber.i("#meterSelection: Should show DC switch Popup: $shouldShowDCSwitch")
					if (shouldShowDCSwitch) {
						checkAndshowDCSwitchOnPopUp()
					} else {
						// With no DC switch popup needed, the guided flow continues only when the
						// check passes.
						if (checkAndDisplayDCSwitchOnPopup()) {
							checkGuidedWorkFlow()
						}
					}
				}
			}

			isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
				updatePullToRefresh(requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh))
				requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
					.updateStatus(isConnected == true)
				// ESS polling runs only while the phone is connected to the envoy, and stops on
				// disconnect or a null value.
				if (isConnected == true) pollEss() else stopPollEss()
			}
			this@MeterSelectionFragment.system?.let { updateSystemData(it) }
			loading.observe(viewLifecycleOwner) { loading ->
				val pullToRefresh = requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
				// Without pull to refresh and outside the guided flow, the refresh indicator shows the loading state
				if (pullToRefresh.isDisabled.not() &&
					forceCheckGuidedWorkFlow.not() &&
					showLoaderOnes.not()
				) {
					// Inside this branch the condition is always true, because the enclosing if
					// already requires forceCheckGuidedWorkFlow to be false.
					if (forceCheckGuidedWorkFlow.not()) {
						DialogUtils.showDialog(hostActivity, false)
					}

					requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).refreshing =
						loading.isNullOrEmpty().not()
					return@observe
				}
				// A null loading value hides the dialog; any other value shows it with that value
				// as its text.
				DialogUtils.showDialog(hostActivity, loading != null, loading)

				if (loading == null) showLoaderOnes = false
			}

			updatedMeter.observe(viewLifecycleOwner) { meter ->
				if (meter == MeterUtils.PRODUCTION && !envoyType.canChangePhase) {
					if (meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.CONSUMPTION)) {
						(meterSelectionViewModel.consumptionMeter.value as MeterResponse?)?.run {
							(meterSelectionViewModel.dorveRa.value as MeterResponse?)?.let {
								phaseCount = it.phaseCount
							} ?: run {
								phaseCount = 1
							}
							updateMeter(MeterUtils.CONSUMPTION)
						}
					} else fetchEnvoyInfo(forceCheckGuidedWorkFlow)
				} else fetchEnvoyInfo(forceCheckGuidedWorkFlow)
			}
			meterMap.observe(viewLifecycleOwner) { _ ->
				updateInstallationStatus()
			}
			systemRefresh.observe(viewLifecycleOwner) { system ->
				if (envoyRefresh) {
					updateSystem(system)
					updateEsTypeNumber()
				}
			}

			this@MeterSelectionFragment.system?.let {
				updateSystemData(it)
				setEnvoyData(dataList)
			}

			dorveRa.observe(viewLifecycleOwner) { meter ->
				setVisibility(
					requireView(),
					R.id.btnDorveRa,
					(if (meter != null && meter.rawResponse != null) View.VISIBLE else View.GONE)
				)
				meter?.enabled?.let { isEnabled ->
					if (isEnabled) {
						meterMap.value?.get(MeterUtils.PRODUCTION)?.run {
							status = EnStatus.ENABLED
						}
						updateInstallationStatus(MeterUtils.PRODUCTION)
					}
				}
			}

			consumptionMeter.observe(viewLifecycleOwner) { meter ->
			}

			zalriZo.observe(viewLifecycleOwner) { meter ->
			}

			shouldCheckGuidedFlow.observe(viewLifecycleOwner) { shouldCheckGuidedFlow ->
				shouldCheckGuidedFlow?.let {
					shouldCheckGuidedWorkFlow()
				}
			}
		}
	}
}
