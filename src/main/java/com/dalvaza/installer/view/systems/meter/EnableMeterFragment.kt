/*
 * Shows a prompt asking whether to enable a production, consumption or storage meter, shaped by
 * the "METER_MODE" argument and by whichever host activity holds the fragment. initUi sets the
 * texts and controls, stores meterType and fills the phase list from the host view model's latest
 * reading; channelData rebuilds that list when a new reading arrives. The enable button either
 * enables the meter at once or, in expert mode for production and consumption, runs the view
 * model's phase validation first and opens ExpertModeMeterErrorDialog on failure. Calls into a
 * host activity go through safe casts, so under a mismatched host those actions do nothing.
 */
package com.dalvaza.installer.view.systems.meter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.view.meter.ConsumptionMeterConfigActivity
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigActivity
import timber.log.Timber

/**
 * Works under three host activities; meterType picks which one each branch casts to.
 */
class EnableMeterFragment : MeterBaseFragment() {

    /**
     * Channels shown in the phase list; null until a matching host view model supplies a reading.
     */
    private var channels: List<MeterReadingsResponse>? = null
    /**
     * Stays PRODUCTION until initUi copies the "METER_MODE" argument; readable from outside but
     * only set here.
     */
    var meterType = MeterUtils.PRODUCTION
        private set

    /**
     * Keeps the first N channels of the host's current reading, where N is the selected phase
     * value, or 1 when no phase is selected. For example, a phase value of 2 with three channels
     * shows the first two; with fewer channels than N, take returns all of them. If the host cast
     * fails, channels keeps its earlier value.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun addMeterInfoView(meterType: String) {
        // Channels are only replaced when the matching activity and view model are available
        if (meterType == MeterUtils.PRODUCTION) {
            (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.let { viewModel ->
                channels = viewModel.currentMeterReading.value?.second?.channels?.take(
                    viewModel.selectedPhase.value?.value
                        ?: 1
                )
            }
        } else if (meterType == MeterUtils.CONSUMPTION) {
            (activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel?.let { viewModel ->
                channels = viewModel.currentMeterReading.value?.channels?.take(
                    viewModel.selectedPhase.value?.value
                        ?: 1
                )
            }
        } else if (meterType == MeterUtils.STORAGE_CT) {
            (activity as? ZalriZoConfigActivity)?.zalriZoConfigViewModel?.let { viewModel ->
                channels = viewModel.currentMeterReading.value?.channels?.take(
                    viewModel.selectedPhase.value?.value
                        ?: 1
                )
            }
        }

        // A new layout manager and adapter are built on every call; if the fragment has no view
        // yet, or it is gone, nothing is touched.
        view?.findViewById<RecyclerView>(R.id.rvPhaseList)?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.rvPhaseList)?.adapter =
            PhaseListAdapter(channels)
        view?.findViewById<RecyclerView>(R.id.rvPhaseList)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Missing host activities and meter types other than production or consumption count as
     * ERROR_NONE, so validation never blocks in those cases.
     */
    private fun checkForErrorAndProceed() {
        val errorType = if (meterType == MeterUtils.PRODUCTION) {
            val activity = activity as? DorveRaConfigActivity
            val prodConfigViewModel = activity?.dorveRaConfigViewModel
            prodConfigViewModel?.validatePhaseForExpertMode(meterType) ?: MeterEnumData.MeterValidationErrors.ERROR_NONE
        } else if (meterType == MeterUtils.CONSUMPTION) {
            val activity = activity as? ConsumptionMeterConfigActivity
            val consConfigViewModel = activity?.consumptionMeterConfigViewModel
            consConfigViewModel?.validatePhaseForExpertMode(meterType) ?: MeterEnumData.MeterValidationErrors.ERROR_NONE
        } else {
            MeterEnumData.MeterValidationErrors.ERROR_NONE
        }

        Timber.i("#$meterType: errorType = ${errorType.name}")
        // With no error, only production and consumption get enabled; any other meter type does
        // nothing here.
        if (errorType == MeterEnumData.MeterValidationErrors.ERROR_NONE) {
            if (meterType == MeterUtils.PRODUCTION) {
                enabledDorveRa()
            }else if (meterType == MeterUtils.CONSUMPTION) {
                enabledConsumptionMeter()
            }
        } else {
            showExpertMeterErrorDialog(errorType)
        }
    }

    /**
     * Records the "enabled" step on the host before asking it to enable the meter.
     */
    private fun enabledConsumptionMeter() {
        (activity as? ConsumptionMeterConfigActivity)?.setUpEvent("set_up_consumption_meter", "enabled")
        (activity as? ConsumptionMeterConfigActivity)?.enableMeter(true)
    }

    /**
     * Unlike the consumption path, also asks the host to jump to its last step.
     */
    private fun enabledDorveRa() {
        (activity as? DorveRaConfigActivity)?.nextStepEvent("set_up_production_meter", "enabled")
        (activity as? DorveRaConfigActivity)?.enableMeter(isEnabled = true, shouldMoveToLastStep = true)
    }

    /**
     * Sends the production flow back to CIRCUIT_SWITCH_ON so the installer can redo wiring after a
     * polarity or voltage error.
     */
    private fun gotoStepOneOfDorveRa() {
        val activity = activity as? DorveRaConfigActivity
        val viewModel = activity?.dorveRaConfigViewModel
        viewModel?.currentStep?.value = MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_ON
    }

    /**
     * The consumption step is stored as an int; the tariff status is refreshed after the step is
     * reset.
     */
    private fun gotoStepOneOfConsumptionMeter() {
        val activity = activity as? ConsumptionMeterConfigActivity
        val viewModel = activity?.consumptionMeterConfigViewModel
        viewModel?.currentStep?.value = MeterEnumData.ConsumptionScreen.CONSUMPTION_STEP_1.int
        activity?.consumptionMeterConfigViewModel?.setEnvoyTariffStatus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_enable_meter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUi relies on requireView, so it must run after the view exists, which is why it is
        // called from here and not from onCreateView.
        initUi()
    }

    private fun initUi() {
        // Captured by the enable button listener and refreshed from the host on each click; it
        // keeps its last value when the host cast fails.
        var meterEnablingType: MeterEnumData.MeterEnablingMode = MeterEnumData.MeterEnablingMode.NORMAL
        // With no arguments nothing is configured and meterType stays PRODUCTION, but the click
        // listeners below are still installed.
        arguments?.also {
            // The final else handles consumption and also any other value of "METER_MODE".
            if (it.getString("METER_MODE") == MeterUtils.PRODUCTION) {
                (activity as? DorveRaConfigActivity)?.setUpEvent(
                    "set_up_expert_production_meter_initiated"
                )
                Timber.i("EnableMeterFragment", "Screen - Enabling production meter using EXPERT mode")

                (activity as? DorveRaConfigActivity)?.enableScreenNavigationBar(
                    getString(
                        R.string.enable_production_meter
                    )
                )
                // The meter location block is hidden for production and storage; only consumption
                // shows it.
                requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
                    R.id.clMeterLocationContainer
                )?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvEnableMeter)?.text =
                    getString(R.string.do_you_want_to_enable_production_meter)
                requireView().findViewById<TextView>(R.id.btnText)?.text =
                    getString(R.string.enable_production_meter)

            } else if (it.getString("METER_MODE") == MeterUtils.STORAGE_CT) {
                (activity as? ZalriZoConfigActivity)?.nextStepEvent("set_up_expert_storage_meter_initiated")
                Timber.i("EnableMeterFragment", "Screen - Enabling storage meter using EXPERT mode")

                (activity as? ZalriZoConfigActivity)?.enableScreenNavigationBar(
                    getString(
                        R.string.enable_storage_meter
                    )
                )
                requireView().findViewById<ConstraintLayout>(R.id.clMeterLocationContainer)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvEnableMeter)?.text =
                    getString(R.string.do_you_want_to_enable_storage_meter)
                requireView().findViewById<TextView>(R.id.btnText)?.text =
                    getString(R.string.enable_storage_meter)

            } else {

                (activity as? ConsumptionMeterConfigActivity)?.enableScreenNavigationBar(getString(R.string.enable_consumption_meter))
                (activity as? ConsumptionMeterConfigActivity)?.setUpEvent(
                    "set_up_expert_production_meter_initiated"
                )
                // Only a boolean from the host's isIntegratorGateway; false when the host is not a
                // ConsumptionMeterConfigActivity.
                val isIntegratorGatewayError =
                    (activity as? ConsumptionMeterConfigActivity)?.isIntegratorGateway() == true
                Timber.i("EnableMeterFragment", "Screen - Enabling consumption meter using EXPERT mode")
                requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.clMeterLocationContainer)?.visibility =
                    View.VISIBLE

                // Evaluated from the view model even when it is null, since the cast result is
                // passed on as is.
                val isLoadOnly =
                    MeterUtils.shouldHideLoadOnly((activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel)
                val isEnsemble = (activity as? ConsumptionMeterConfigActivity)?.isEnsembleSystem() ?: false

                // The net/total choice is offered only when the system is not ensemble, not
                // load-only and not an integrator gateway.
                if (!isEnsemble && !isLoadOnly && !isIntegratorGatewayError) {
                    requireView().findViewById<TextView>(R.id.tvMeterLocationTitle)?.text =
                        getString(R.string.select_meter_location)
                    requireView().findViewById<TextView>(R.id.tvLoadWithSolar)?.visibility = View.GONE
                    requireView().findViewById<RadioGroup>(R.id.rgLoadType)?.visibility = View.VISIBLE
                    // NET_CONSUMPTION is checked and pushed to the host before the listener is
                    // attached, so this default is set explicitly rather than through the
                    // listener.
                    requireView().findViewById<RadioGroup>(R.id.rgLoadType).check(R.id.rbNetConsumption)
                    (activity as? ConsumptionMeterConfigActivity)?.updateLoadType(Constants.LoadType.NET_CONSUMPTION)
                    // Each later change of the radio selection is forwarded to the host as the
                    // matching load type.
                    requireView().findViewById<RadioGroup>(R.id.rgLoadType).setOnCheckedChangeListener { radioGroup, selectedOption ->
                        when (selectedOption) {
                            R.id.rbTotalConsumption -> {
                                (activity as? ConsumptionMeterConfigActivity)?.updateLoadType(Constants.LoadType.TOTAL_CONSUMPTION)
                            }

                            R.id.rbNetConsumption -> {
                                (activity as? ConsumptionMeterConfigActivity)?.updateLoadType(Constants.LoadType.NET_CONSUMPTION)
                            }
                        }
                    }
                } else {
                    // Without a choice, a fixed label is shown and the load type is forced to
                    // NET_CONSUMPTION.
                    requireView().findViewById<TextView>(R.id.tvMeterLocationTitle)?.text =
                        getString(R.string.meter_location)
                    requireView().findViewById<TextView>(R.id.tvLoadWithSolar)?.visibility = View.VISIBLE
                    requireView().findViewById<RadioGroup>(R.id.rgLoadType)?.visibility = View.GONE
                    (activity as? ConsumptionMeterConfigActivity)?.updateLoadType(Constants.LoadType.NET_CONSUMPTION)
                }

                requireView().findViewById<TextView>(R.id.tvEnableMeter)?.text =
                    getString(R.string.do_you_want_to_enable_consumption_meter)
                requireView().findViewById<TextView>(R.id.btnText)?.text =
                    getString(R.string.enable_consumption_meter)
            }

            // A missing key yields the string "null", which matches none of the meter constants.
            meterType = it.getString("METER_MODE").toString()
            // First fill of the phase list from whatever reading the host already holds.
            addMeterInfoView(meterType)
        }

        // Storage meters skip expert validation and are enabled directly.
        requireView().findViewById<LinearLayout>(R.id.btnEnable).setOnClickListener {

            if (meterType == MeterUtils.PRODUCTION) {
                // Reads the enabling mode from the host at click time, so a mode change after the
                // screen opens is picked up.
                meterEnablingType = (activity as? DorveRaConfigActivity)?.meterEnablingType ?: meterEnablingType
                if (meterEnablingType == MeterEnumData.MeterEnablingMode.EXPERT) {
                    checkForErrorAndProceed()
                }else{
                    enabledDorveRa()
                }
            }else if (meterType == MeterUtils.STORAGE_CT) {
                (activity as? ZalriZoConfigActivity)?.nextStepEvent("set_up_storage_meter", "enabled")
                (activity as? ZalriZoConfigActivity)?.enableMeter(true)
            }
            else {
                // Reached for consumption and for any meter type that is neither production nor
                // storage.
                meterEnablingType = (activity as? ConsumptionMeterConfigActivity)?.meterEnablingType ?: meterEnablingType
                if (meterEnablingType == MeterEnumData.MeterEnablingMode.EXPERT) {
                    checkForErrorAndProceed()
                }else{
                    enabledConsumptionMeter()
                }

            }

        }
        // Not now hands back navigation to whichever host matches meterType; the else branch
        // covers consumption and any other value.
        requireView().findViewById<TextView>(R.id.tvNotNow)?.setOnClickListener { view ->
            when (meterType) {
                MeterUtils.PRODUCTION -> {
                    (activity as? DorveRaConfigActivity)?.onBackPressed()
                }

                MeterUtils.STORAGE_CT -> {
                    (activity as? ZalriZoConfigActivity)?.onBackPressed()
                }

                else -> {
                    (activity as? ConsumptionMeterConfigActivity)?.onBackPressed()
                }
            }
        }
    }

    /**
     * The dialog gets the view model properties themselves rather than their current values, plus
     * meterType and the error to show.
     */
    private fun showExpertMeterErrorDialog(errorType: MeterEnumData.MeterValidationErrors) {
        val dialog = ExpertModeMeterErrorDialog().also {
            it.setErrorType(errorType)
            it.setMeterType(meterType)
            if (meterType == MeterUtils.PRODUCTION) {
                it.setProdCurrentMeterReading((activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.currentMeterReading)
                it.setPhasePowers((activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.phasePowersForPolarity)
                it.setHasVoltageError((activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.hasVoltageError)

            } else if (meterType == MeterUtils.CONSUMPTION) {
                it.setConsCurrentMeterReading((activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel?.currentMeterReading)
                it.setPhasePowers((activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel?.phasePowersForPolarity)
                it.setHasVoltageError((activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel?.hasVoltageError)
            }

            it.setButtonClickListener(object : ExpertModeMeterErrorDialog.ButtonClickListener {
                override fun onPositiveButtonClicked() {
                    // Production polarity and voltage errors restart the production flow, a
                    // near-zero production reading enables anyway, consumption voltage errors
                    // restart the consumption flow, and any other error does nothing here.
                    when (errorType) {
                        MeterEnumData.MeterValidationErrors.PRODUCTION_POLARITY_ISSUE,
                        MeterEnumData.MeterValidationErrors.PRODUCTION_VOLTAGE_HIGH_ISSUE,
                        MeterEnumData.MeterValidationErrors.PRODUCTION_VOLTAGE_LOW_ISSUE -> {
                            gotoStepOneOfDorveRa()
                        }

                        MeterEnumData.MeterValidationErrors.PRODUCTION_CLOSE_TO_ZERO_ISSUE -> {
                            enabledDorveRa()
                        }

                        MeterEnumData.MeterValidationErrors.CONSUMPTION_VOLTAGE_LOW_ISSUE,
                        MeterEnumData.MeterValidationErrors.CONSUMPTION_VOLTAGE_HIGH_ISSUE -> {
                            gotoStepOneOfConsumptionMeter()
                        }

                        else -> {}
                    }
                }

                // Reload asks the host view model to refetch meters with a loader; for storage it
                // does nothing.
                override fun onReloadClicked() {
                    if (meterType == MeterUtils.PRODUCTION) {
                        (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.getMeters(showLoader = true)
                    } else if (meterType == MeterUtils.CONSUMPTION) {
                        (activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel?.getMeters(showLoader = true)
                    }
                }

            })
        }
        // Without an activity the dialog is simply not shown.
        dialog.show(activity?.supportFragmentManager ?: return, "ExpertModeMeterErrorDialog")
    }

    /**
     * The incoming reading is not used; the list is rebuilt from the host view model's current
     * reading instead.
     */
    override fun channelData(reading: MeterReadingsResponse) {
        addMeterInfoView(meterType)
    }
    companion object {
        /**
         * Stores the meter type under "METER_MODE", the key initUi reads, and the phase type under
         * "PHASE".
         */
        fun newInstance(
            meterType: String, phaseCount: MeterEnumData.PhaseType?
        ) = EnableMeterFragment().also { fragment ->
            val bundle = Bundle()
            bundle.putString("METER_MODE", meterType)
            bundle.putSerializable("PHASE", phaseCount)
            fragment.arguments = bundle
        }
    }
}
