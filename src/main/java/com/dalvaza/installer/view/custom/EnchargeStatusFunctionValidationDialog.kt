/*
 * Runs a two-step battery health check inside a dialog: a discharging test, which can be skipped,
 * followed by a charging test. Each step asks LiveStatusViewModel to set a charge/discharge mode,
 * waits 45 seconds, fetches battery power status and uses Utility.getFaultyEnchargeSerialNumbers
 * to decide pass or fail. Three LiveData observers drive the step sequence, and the continue and
 * retry buttons re-enter it. The shared currentStep counter selects the mode, labels and log
 * names. onDestroy cancels any pending fetch and restores the default mode.
 */
package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingObject
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingStatus
import com.dalvaza.installer.core.data.envoy.EnchargePowerStatus
import com.dalvaza.installer.databinding.DialogEnchargeStatusFunctionalValidationBinding
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.systems.livestatus.EnchargeStatusFunctionValidationAdapter
import com.dalvaza.installer.view.systems.livestatus.LiveStatusViewModel
import timber.log.Timber

class EnchargeStatusFunctionValidationDialog : DialogFragment() {
    private lateinit var binding: DialogEnchargeStatusFunctionalValidationBinding
    /**
     * Created in onViewCreated, so every call made before that point goes through a null view
     * model and does nothing.
     */
    private var viewModel: LiveStatusViewModel? = null
    /**
     * Holds the latest fetched statuses. The adapter is given this same list, so clearing and
     * refilling it in the observer changes what the rows show.
     */
    private val enchargeList = ArrayList<EnchargePowerStatus>()
    /**
     * Localized label of the active step, either discharging or charging. It is recomputed from
     * currentStep before each faulty-battery check and adapter update.
     */
    private var currentMode: String? = null
    /**
     * Step 1 is discharging and step 2 is charging; any value above 2 means the check is finished.
     */
    private var currentStep = 1
    private val enchargeStatusHandler = Handler(Looper.getMainLooper())
    /**
     * Posted with a 45-second delay once a mode is set. Because it is a single instance,
     * removeCallbacks in onDestroy can cancel it.
     */
    private val enchargeStatusRunnable = Runnable {
        fetchEnchargeRawData()
    }

    override fun onCreateView(
       inflater: LayoutInflater,
       container: ViewGroup?,
       savedInstanceState: Bundle?,
    ): View {
        binding = DialogEnchargeStatusFunctionalValidationBinding.inflate(
            inflater,
            container,
            false
        )

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending status fetch from firing after the fragment is gone, then asks the view
        // model to return the batteries to the DEFAULT mode.
        enchargeStatusHandler.removeCallbacks(enchargeStatusRunnable)
        viewModel?.setEnchargeChargeDischargeMode(
            EnchargeChargingDischargingObject(
                EnchargeChargingDischargingStatus.DEFAULT.state
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the dialog gets its own view model instance.
        viewModel = ViewModelProvider(this)[LiveStatusViewModel::class.java]
        setUpObservers()
        setUpOnClickListeners()
        setUpRecyclerView()
        // Starts the flow: step 1 loading is shown, and the toSkipDischargeStep observer picks the
        // next action.
        getPcsAndPelData()
    }

    private fun dismissDialog() {
        Timber.i("[Encharge Health Check] dismissing dialog")
        dialog?.dismiss()
    }

    private fun fetchEnchargeRawData() {
        viewModel?.fetchEnchargeStatus()
    }

    private fun getPcsAndPelData() {
        showStepLoading(currentStep)
        viewModel?.getPcsAndPelData()
    }

    /**
     * Step 1 maps to the discharging label; any other step maps to charging.
     */
    private fun getState(step: Int): String {
        return if (step == 1) {
            getString(R.string.discharging)
        } else {
            getString(R.string.charging)
        }
    }

    /**
     * Switches from the loading layout to the results layout, and relabels the main button as
     * continue so a click advances instead of dismissing.
     */
    private fun hideStepLoading() {
        binding.spinnerLoading.visibility = View.GONE
        binding.tvLoadingHeading.visibility = View.GONE
        binding.tvLoadingStep.visibility = View.GONE
        binding.rvEnchargeStatus.visibility = View.VISIBLE
        binding.tvFaultyEncharge.visibility = View.VISIBLE
        binding.btRetry.visibility = View.VISIBLE
        binding.btOk.text = getString(R.string._continue)
    }

    private fun logEnchargeHealthTestActivationLogs(status: String) {
        // The result is recomputed from the current list and mode, so the logged serials match the
        // step being reported.
        val faultyEnchargeSerialNumbers = Utility.getFaultyEnchargeSerialNumbers(enchargeList, currentMode)
        val enchargesSn: String?

        val stepName = if (currentStep == 1) "discharging" else "charging"

        // If no battery is faulty, encharges_sn is sent as null rather than an empty string.
        if (faultyEnchargeSerialNumbers.size > 0) {
            val faultyEnchargeStatus = faultyEnchargeSerialNumbers.joinToString()
            enchargesSn = faultyEnchargeStatus
        } else
            enchargesSn = null

        val dalvazaParam = DalvazaEventParam(
            encharge_health_test_mode =  stepName,
            encharges_sn = enchargesSn,
            encharge_health_test_status =  status
        )

        val dalvazaEventList = arrayListOf<Pair<String, DalvazaEventParam>>()
        dalvazaEventList.add(Pair("encharge_health_test_mode",dalvazaParam))

        DalvazaEventManager.getInstance(context)?.logEvents(dalvazaEventList)
    }

    /**
     * From step 1, advancing sets charging mode; from step 2, advancing reaches 3 and closes the
     * dialog.
     */
    private fun proceedToNextStep() {
        Timber.i("[Encharge Health Check] Proceeding to next step : " + "Current Step : $currentStep")
        currentStep++
        if (currentStep == 2) {
            setMode(EnchargeChargingDischargingStatus.CHARGING.state)
        } else {
            dismissDialog()
        }
    }

    /**
     * Logs "started" and shows the loading view for the current step before requesting the mode.
     * The result arrives through the enchargeChargeDischargeStatus observer.
     */
    private fun setMode(mode: Int) {
        logEnchargeHealthTestActivationLogs("started")
        showStepLoading(currentStep)
        viewModel?.setEnchargeChargeDischargeMode(EnchargeChargingDischargingObject(mode))
    }

    private fun setUpObservers() {
        // Handles each fetched status, whether from the delayed runnable or a retry: it turns
        // retry back on, replaces the list, updates the adapter mode and evaluates the step.
        viewModel?.enchargeStatusData?.observe(viewLifecycleOwner, {
            binding.btRetry.isEnabled = true
            binding.btRetry.isClickable = true
            if (dialog != null && dialog?.context != null)
                binding.btRetry.setTextColor(ContextCompat.getColor(dialog?.context!!, R.color.dusty_orange))
            binding.spinnerRetry.visibility = View.INVISIBLE
            enchargeList.clear()
            // The `!!` means a null emission would throw here.
            enchargeList.addAll(it!!)
            currentMode = getMode()
            (binding.rvEnchargeStatus.adapter as? EnchargeStatusFunctionValidationAdapter)
                ?.updateMode(currentMode)
            updateUi()
        })

        // A failed mode change does not stop the check; it moves straight to the next step. A
        // successful change schedules the status fetch 45 seconds later.
        viewModel?.enchargeChargeDischargeStatus?.observe(viewLifecycleOwner, { isSet ->
            if (!isSet) {
                Timber.i("[Encharge Health Check] Unable to set enchargeChargeDischargeStatus")
                proceedToNextStep()
            } else {
                Timber.i("[Encharge Health Check] Proceed with fetchEnchargeRawData after 45 seconds..")
                enchargeStatusHandler.postDelayed(enchargeStatusRunnable, Constants.TimeConstants.SECONDS_45)
            }
        })

        // True means discharging must be skipped. The step is logged as "skipped" and the flow
        // jumps to step 2 charging without running step 1.
        viewModel?.toSkipDischargeStep?.observe(viewLifecycleOwner, { isPcsOrPelEnabled ->
            Timber.i("[Encharge Health Check] isPcsOrPelEnabled : $isPcsOrPelEnabled")
            if (isPcsOrPelEnabled) {
                logEnchargeHealthTestActivationLogs("skipped")
                Timber.i("[Encharge Health Check] Skipping the Discharge Test")
                proceedToNextStep()
            } else {
                setMode(EnchargeChargingDischargingStatus.DISCHARGING.state)
            }
        })
    }

    private fun setUpOnClickListeners() {
        // This text test works because showStepLoading sets the cancel label and hideStepLoading
        // sets the continue label.
        binding.btOk.setOnClickListener {
            Timber.i("[Encharge Health Check] Continuing")
            // While a step is loading the button reads "Cancel" and closes the dialog
            if (binding.btOk.text.toString()
                    .startsWith(getString(R.string.cancel), ignoreCase = true)
            ) {
                dismissDialog()
            } else
                proceedToNextStep()
        }
        // Disables and greys out retry and shows its spinner until the enchargeStatusData observer
        // re-enables it. The fetch runs immediately, not after 45 seconds.
        binding.btRetry.setOnClickListener {
            Timber.i("[Encharge Health Check] Retrying")
            binding.btRetry.isEnabled = false
            binding.btRetry.isClickable = false
            if (dialog != null && dialog?.context != null)
                binding.btRetry.setTextColor(ContextCompat.getColor(dialog?.context!!, R.color.greyish_brown))
            binding.spinnerRetry.visibility = View.VISIBLE
            viewModel?.fetchEnchargeStatus()
        }
    }

    private fun setUpRecyclerView() {
        with(binding.rvEnchargeStatus) {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            // Taken while currentStep is 1, so the adapter starts in discharging mode.
            currentMode = getMode()
            adapter = EnchargeStatusFunctionValidationAdapter(enchargeList, currentMode)
        }
    }

    /**
     * Chooses singular or plural text by list size and discharging or charging by step. For two
     * serials in step 2, the plural charging string is filled with both joined by ", ".
     */
    private fun showErrorText(faultyEnchargeSN: List<String?>) {
        val isDischargingStep = currentStep == 1
        if (faultyEnchargeSN.size == 1) {
            if (isDischargingStep)
                binding.tvFaultyEncharge.text = String.format(
                    getString(R.string.encharge_is_discharging_less_than_expected),
                    faultyEnchargeSN.joinToString()
                )
            else
                binding.tvFaultyEncharge.text = String.format(
                    getString(R.string.encharge_is_charging_less_than_expected),
                    faultyEnchargeSN.joinToString()
                )
        } else {
            if (isDischargingStep)
                binding.tvFaultyEncharge.text = String.format(
                    getString(R.string.encharges_are_discharging_less_than_expected),
                    faultyEnchargeSN.joinToString()
                )
            else
                binding.tvFaultyEncharge.text = String.format(
                    getString(R.string.encharges_are_charging_less_than_expected),
                    faultyEnchargeSN.joinToString()
                )
        }
    }

    private fun getMode(): String? {
        val id = if(currentStep == 1) R.string.discharging else R.string.charging
        // Returns null when the fragment has no context, and that null is then passed to the
        // adapter and to the faulty-serial check.
        return context?.getString(id)
    }

    /**
     * Shows the spinner and a "step N, state" line; step 1 fills the string with "1" and the
     * discharging label. It hides results and retry, and labels the main button cancel.
     */
    private fun showStepLoading(step: Int) {
        binding.spinnerLoading.visibility = View.VISIBLE
        binding.tvLoadingHeading.visibility = View.VISIBLE
        binding.tvLoadingStep.visibility = View.VISIBLE
        binding.tvLoadingStep.text = String.format(
            getString(R.string.encharge_health_check_step),
            step.toString(),
            getState(step)
        )
        binding.rvEnchargeStatus.visibility = View.GONE
        binding.tvFaultyEncharge.visibility = View.GONE
        binding.btRetry.visibility = View.INVISIBLE
        binding.btOk.text = getString(R.string.cancel)
    }

    /**
     * Any faulty battery stops the flow on the results screen, where the user can retry or
     * continue. If none is faulty, the step is logged as passed and the flow advances
     * automatically.
     */
    fun updateUi() {
        currentMode = getMode()
        Timber.i("[Encharge Health Check] currentMode : $currentMode")
        val faultyEnchargeSerialNumbers = Utility.getFaultyEnchargeSerialNumbers(enchargeList, currentMode)
        if (faultyEnchargeSerialNumbers.size > 0) {
            hideStepLoading()
            logEnchargeHealthTestActivationLogs("failed")
            showErrorText(faultyEnchargeSerialNumbers)
        } else{
            logEnchargeHealthTestActivationLogs("passed")
            proceedToNextStep()
        }
    }
}
