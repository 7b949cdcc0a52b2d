package com.dalvaza.installer.view.systems.daltenor.encharge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.EnToolbar
import dagger.hilt.android.AndroidEntryPoint

/**
 * IQ Battery phase validation of the validation flow: the gateway runs the phase test, the phase
 * each battery was detected on is compared with the one chosen for it (undetected, mismatch,
 * imbalance in that order), detected phases can be taken over, and the result is stored on the
 * system before the caller is told.
 */
@AndroidEntryPoint
class IQBatteryPhaseValidationFragment : Hilt_IQBatteryPhaseValidationFragment() {

    var system: EnSystem? = null
    var isGuidedWorkFlowEnabled = false
    var onIQBatteryPhaseValidationComplete: ((Boolean) -> Unit)? = null

    private val viewModel: IQBatteryPhaseValidationViewModel by viewModels()
    private val adapter = IQBatteryPhaseValidationAdapter(emptyList())

    companion object {
        fun newInstance(
            system: EnSystem?,
            enableGuidedWorkFlow: Boolean,
            onIQBatteryPhaseValidationComplete: (Boolean) -> Unit
        ) = IQBatteryPhaseValidationFragment().apply {
            this.system = system
            this.isGuidedWorkFlowEnabled = enableGuidedWorkFlow
            this.onIQBatteryPhaseValidationComplete = onIQBatteryPhaseValidationComplete
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_iq_battery_phase_validation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EnToolbar>(R.id.tbPhaseValidation).apply {
            addHeaderTitles(getString(R.string.iq_battery_phase_validation))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        view.findViewById<RecyclerView>(R.id.rvPhaseValidation).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@IQBatteryPhaseValidationFragment.adapter
        }
        view.findViewById<AppCompatButton>(R.id.btnPhaseValidation).setOnClickListener { onActionClick() }

        viewModel.updateSystemData(system)
        viewModel.setUpEnchargeList(system)
        viewModel.checkSolrovoMinimumVersion()
        viewModel.checkSolrovoUpgradeState()

        viewModel.enchargeValidationStatusList.observe(viewLifecycleOwner) { list ->
            adapter.setData(list ?: emptyList())
            adapter.notifyDataSetChanged()
        }
        viewModel.currentStep.observe(viewLifecycleOwner) { updateStep() }
        viewModel.phaseValidationLoading.observe(viewLifecycleOwner) { message ->
            if (message != null) Utility.showProgressBar(activity, message) else Utility.hideProgressBar(activity)
        }
        // The gateway must report the system controller ready before the test is started.
        viewModel.isSolrovoReady.observe(viewLifecycleOwner) { isReady ->
            if (isReady == true) {
                viewModel.sendStartTestToEnvoy()
            } else {
                viewModel.setPhaseValidationLoading()
                showStatus(getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_iq_battery_phase_validation))
            }
        }
        viewModel.validationStatus.observe(viewLifecycleOwner) { status ->
            if (status?.isSuccess == true) {
                viewModel.setPhaseValidationLoading()
                viewModel.checkForPhaseUndetected()
            }
        }
        viewModel.validationError.observe(viewLifecycleOwner) { isError ->
            if (isError == true) {
                viewModel.setPhaseValidationLoading()
                viewModel.checkForPhaseUndetected(true)
                showStatus(getString(R.string.validation_failed))
                setAction(R.string.retry)
            }
        }
        viewModel.validationSuccess.observe(viewLifecycleOwner) { isSuccess ->
            if (isSuccess == true) finishValidation(true)
        }
    }

    private fun isStepFailed(): Boolean =
        viewModel.enchargeValidationStatusList.value?.any { !it.isValid } == true

    /** The status line and the action follow the step the checks stopped at. */
    private fun updateStep() {
        when (viewModel.currentStep.value) {
            ValidationStep.SUCCESS -> {
                showStatus(getString(R.string.completed))
                setAction(R.string.done)
            }
            ValidationStep.PHASE_MISMATCH -> if (isStepFailed()) {
                showStatus(getString(R.string.validation_failed))
                setAction(R.string.next)
            }
            ValidationStep.PHASE_DETECTION, ValidationStep.PHASE_IMBALANCE -> if (isStepFailed()) {
                showStatus(getString(R.string.validation_failed))
                setAction(R.string.retry)
            }
            else -> {
                showStatus(getString(R.string.not_completed))
                setAction(R.string.validate)
            }
        }
    }

    private fun onActionClick() {
        when {
            viewModel.currentStep.value == ValidationStep.SUCCESS -> finishValidation(true)
            // A phase mismatch is resolved by taking over the detected phases.
            viewModel.currentStep.value == ValidationStep.PHASE_MISMATCH && isStepFailed() -> {
                viewModel.changePhasesAndUpdateDB(context, system)
                viewModel.checkForPhaseImbalance(false)
            }
            else -> {
                viewModel.setUpEnchargeList(system)
                viewModel.currentStep.value = ValidationStep.START
                viewModel.fetchEnvoyData()
            }
        }
    }

    private fun finishValidation(isSuccess: Boolean) {
        viewModel.changePhasesAndUpdateDB(context, system)
        viewModel.saveStatusToDatabase(context, system, isSuccess)
        viewModel.logFinishEvent(context)
        onIQBatteryPhaseValidationComplete?.invoke(isGuidedWorkFlowEnabled)
        activity?.onBackPressed()
    }

    private fun showStatus(text: String) {
        view?.findViewById<TextView>(R.id.tvPhaseValidationStatus)?.text = text
    }

    private fun setAction(textRes: Int) {
        view?.findViewById<AppCompatButton>(R.id.btnPhaseValidation)?.setText(textRes)
    }
}
