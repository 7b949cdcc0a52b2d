/*
 * Runs one step of a generator meter setup wizard. It shows a checklist of breaker instructions
 * and keeps Next disabled until every item is checked. On Next it checks the live meter reading
 * before asking the shared view model to validate it. onViewCreated wires the bottom bar and timer
 * through initUi, which builds the checklist in addDefaultViews, then calls resetCounter to match
 * the unchecked count to the item count. The view model is scoped to the hosting activity, so the
 * wizard's other steps share its readings and system data.
 */
package com.dalvaza.installer.view.systems.meter.generator

import com.dalvaza.installer.view.meter.GeneratorMeterConfigActivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.custom.TimerView
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Listens to its own checkboxes, so every item toggle goes through onCheckedChanged.
 */
class GeneratorMeterFiveFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {
    private var generatorMeterConfigViewModel: GeneratorMeterConfigViewModel? = null
    // Number of still unchecked items; Next is enabled once it reaches zero
    private var counter: Int = 0
    /**
     * Number of checklist items built by addDefaultViews; it is both the starting value and the
     * upper bound of counter.
     */
    private var size: Int = 0

    companion object {
        /**
         * Holds the most recently created instance; each newInstance call replaces it.
         */
        var mInstance: GeneratorMeterFiveFragment? = null

        fun newInstance(): GeneratorMeterFiveFragment? {
            mInstance = GeneratorMeterFiveFragment()
            return mInstance
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_generator_meter_five, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUi()
        // Must come after initUi: addDefaultViews resets before it assigns size, so only this call
        // sets counter to the real item count.
        resetCounter()
    }

    private fun initUi() {
        activity?.let {
            // Keyed on the activity, so every fragment of the wizard gets the same view model
            // instance.
            generatorMeterConfigViewModel = ViewModelProvider(it)[GeneratorMeterConfigViewModel::class.java]
            requireView().findViewById<View>(R.id.bottomLayout).findViewById<LinearLayout>(R.id.btnNext).apply { setOnClickListener { v -> btnNext(this, v) } }
            requireView().findViewById<View>(R.id.bottomLayout).findViewById<TextView>(R.id.tvCancelWizard).setOnClickListener { v -> onCancelWizardClick(v) }

            val layoutInfoView = view?.findViewById<View>(R.id.layoutInfo)
            val tvMessageView = layoutInfoView?.findViewById<TextView>(R.id.tvMessage)
            tvMessageView?.text = getString(R.string.generator_meter_has_been_enabled)

            val timerLayoutView = view?.findViewById<View>(R.id.layoutTimer)
            val timerViewView = timerLayoutView?.findViewById<TimerView>(R.id.timerView)
            timerViewView?.setTimerListener(object : TimerView.TimerListener {
            override fun onTimerEnded() {
                isTimerEnded = true
            }
})
        }
        addDefaultViews()
    }

    private var isTimerEnded = false

    private fun addDefaultViews() {
        requireView().findViewById<View>(R.id.bottomLayout).findViewById<ImageView>(R.id.btnImage).visibility = View.GONE
        resetCounter()
        // Clears earlier rows so a rebuild does not duplicate checklist items.
        requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()

        val systemUtils = SystemUtils
        val context = context
        val enSystem = (activity as? GeneratorMeterConfigActivity)?.system
        val connectedEnvoySerialNumber: String? = generatorMeterConfigViewModel?.connectedEnvoySerialNumber?.value
        val meterTimerDuration = systemUtils.getMeterTimerDuration(context, enSystem, connectedEnvoySerialNumber)
        val timerLayoutView = view?.findViewById<View>(R.id.layoutTimer)
        val timerViewView = timerLayoutView?.findViewById<TimerView>(R.id.timerView)

        // With no duration the timer keeps its own default; the duration is given in seconds and
        // converted to milliseconds.
        if(meterTimerDuration != null) {
            timerViewView?.setTimerDuration(TimeUnit.SECONDS.toMillis(meterTimerDuration.duration))
        }

        // Falls back to a five-minute plural string when no duration is known; otherwise the
        // duration is formatted as minutes or seconds for the instruction text.
        val timeInSeconds = if (meterTimerDuration == null) context?.resources?.getQuantityString(R.plurals.n_minutes, 5, 5)
            ?.format() else meterTimerDuration.duration.let { context?.let { it1 -> DateUtils.getTimeInMinutesOrSeconds(it1, it) } }

        // Two checklist items are shown only when the system is not an SOLROVO_R2 with IQ8
        // microinverters and the connected envoy has encharge; otherwise a single item is shown.
        val stepTwoText = if (!isSolroVoR2AndIQ8InstalledInSystem() && isSystemUtility()) {
            listOf(
                getString(R.string.open_the_encharge_beaker),
                getString(R.string.switch_on_the_pv_breakers_in_combiner_box_and_wait_5_minutes_then_tap_next_generator).format(timeInSeconds)
            )
        } else {
            listOf(getString(R.string.switch_on_the_pv_breakers_and_wait_5_minutes_then_tap_next_generator).format(timeInSeconds))
        }

        // Each row starts unchecked and reports to this fragment, so counter can start at size.
        for (item in stepTwoText) {
            val inflater = LayoutInflater.from(requireContext())
            val checkListItem = inflater.inflate(R.layout.item_check_list, requireView().findViewById(R.id.llContainer), false)
            val checkBox = checkListItem.findViewById<AppCompatCheckBox>(R.id.checkBox)
            checkBox.text = item
            checkBox.isChecked = false
            checkBox.setOnCheckedChangeListener(this)
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(checkListItem)
        }
        size = stepTwoText.size
    }

    private fun isSolroVoR2AndIQ8InstalledInSystem(): Boolean {
        val systemUtils = SystemUtils
        // Reads system data through the activity's view model, while isSystemUtility reads it
        // through this fragment's field.
        val enSystem: EnSystem? = (activity as? GeneratorMeterConfigActivity)?.generatorMeterConfigViewModel?.systemData?.value
        val solrovoType = systemUtils.getSolrovoTypeFromSystem(context, enSystem)
        // True only when the system type is SOLROVO_R2 and the utility reports an IQ8
        // microinverter; a null result counts as false.
        return solrovoType == SolrovoType.SOLROVO_R2 && systemUtils.hasMicroInverterOfType(context, "IQ8", enSystem) == true
    }

    private fun isSystemUtility(): Boolean {
        val enSystem: EnSystem? = generatorMeterConfigViewModel?.systemData?.value
        // A null system or envoy serial yields false, which selects the single-item checklist.
        return enSystem?.isConnectedEnvoyHasEncharge(generatorMeterConfigViewModel?.currentEnvoySerialNumber?.value) == true
    }

    private fun resetCounter() {
        // Disables Next because no item is checked yet.
        counter = size
        requireView().findViewById<View>(R.id.bottomLayout).findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Example with size 2: counter goes 2 to 1 to 0 as both boxes are checked, then back to 1
        // when one is unchecked. The other branches keep counter between 0 and size.
        if (isChecked && counter > 0) {
            counter -= 1
        } else if (isChecked) {
            counter = 0
        } else {
            counter = if (counter < size) {
                counter + 1
            } else {
                size
            }
        }
        // Next is enabled only when no item is left unchecked.
        requireView().findViewById<View>(R.id.bottomLayout).findViewById<LinearLayout>(R.id.btnNext).isEnabled = counter == 0
    }
    private fun btnNext(txtNext: LinearLayout,v: View) {
        (activity as? GeneratorMeterConfigActivity)?.nextStepEvent("generator_next_step_initiated")
        Timber.i("#generatorMeter: Generator Meter Current production active_power: " + generatorMeterConfigViewModel?.dorveRaReading?.value?.activePower)
        val meterReading = generatorMeterConfigViewModel?.dorveRaReading?.value
        // A missing reading counts as 0 power, which takes the low-power branch below.
        val active_power = meterReading?.activePower?.let { Math.abs(it) } ?: 0.0f

        // At or above 10 in absolute value, the reading goes straight to validation.
        if(active_power < 10.0f) {
            val profile: Profile? = Profile.createInstance(txtNext.context)
            val userDetails = profile?.userDetails
            // Needs a profile, user details and that user's opt-in. Otherwise low power is
            // validated like any other reading.
            val shouldCheckProdPower: Boolean = profile != null && userDetails != null && userDetails.shouldZeroProductionPowerCheckMade(txtNext.context)

            if (shouldCheckProdPower) {
                val gen5Output: Float? = SiteDataManager.getInstance()?.site?.generators?.namplateRating
                val minGenEfficiency: Int? = SiteDataManager.getInstance()?.site?.generators?.minGenEfficiency
                Timber.i("#generatorMeter: Gen 5 : namplateRating -> $gen5Output, minGenEfficiency -> $minGenEfficiency")
                // Example: rating 5000 and efficiency 20 give 5000 × 20 × 1.15 / 100 = 1150. If
                // both are missing, the result is 1 × 1 × 1.15 / 100 = 0.0115.
                val minProductionPower = ((gen5Output ?: 1.0f) * (minGenEfficiency ?: 1) * 1.15)/100

                // A non-positive minimum, such as a rating or efficiency of zero, shows the
                // message that has no number. In both cases the step does not proceed.
                if (minProductionPower > 0) {
                    Utility.showToast(txtNext.context, txtNext.context.getString(R.string.please_wait_for_pv_to_start_producing_gen_5, minProductionPower.toFloat()))
                } else {
                    Utility.showToast(txtNext.context, getString(R.string.please_wait_for_pv_to_start_producing_gen_5_for_value_zero))
                }
            }else generatorMeterConfigViewModel?.validateMeterReading()
        } else {
            generatorMeterConfigViewModel?.validateMeterReading()
        }
    }

    /**
     * The cast assumes the host is GeneratorMeterConfigActivity. Another host would throw here.
     */
    private fun onCancelWizardClick(v: View) {
        (activity as GeneratorMeterConfigActivity).onCancelWizardClickAction()
    }
}
