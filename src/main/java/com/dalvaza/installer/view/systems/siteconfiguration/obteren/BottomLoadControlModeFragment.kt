/*
 * Shows a dialog anchored to the bottom of the screen for editing a load control mode. Opened in
 * ESSENTIAL mode, it edits a start and end schedule. In any other mode it offers a battery or
 * generator choice with a battery state-of-charge range. When the view is created, soc, the
 * selected mode and time are copied out of ObteRenViewModel into local fields. Pickers, checkboxes
 * and the seek bar change only those copies and refresh the description texts. Apply writes the
 * relevant values and the mode back to the view model and dismisses, while Cancel just dismisses.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.app.Dialog
import android.app.TimePickerDialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.DialogBottomSmartControlModeBinding
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.showHideViews
import com.dalvaza.installer.utils.system.ObteRenUtils
import java.util.Calendar

/**
 * Bottom sheet for any load control modes selection
 */

class BottomLoadControlModeFragment(private val system: EnSystem? = null, private val selectedMode: ObteRenOperationMode = ObteRenOperationMode.FORCE_OFF, private val fragment: ObteRenSheddingConfigurationFragment? = null) : DialogFragment() {

    private lateinit var obteRenViewModel: ObteRenViewModel
    private lateinit var binding: DialogBottomSmartControlModeBinding

    /**
     * These are local working copies, replaced in onViewCreated from the view model before any UI
     * reads them. soc is a (low, high) pair driven by the seek bar. time is a (start, end) pair in
     * seconds since midnight, so 21_600 is 06:00 and 82_800 is 23:00.
     */
    private var soc = Pair(30, 40)
    private var operationMode: ObteRenOperationMode? = ObteRenOperationMode.FORCE_OFF
    private var time = Pair(21_600, 82_800)

    /**
     * The system, mode and owning fragment are not saved in arguments, so a dialog recreated after a
     * configuration change has nowhere to apply its values and is dismissed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background, bottom gravity and the custom animation make the dialog
        // appear as a sheet at the bottom of the screen.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.BOTTOM
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogBottomSmartControlModeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The width is reset to the full display width on every resume, because a dialog window
        // otherwise wraps its content; the height still wraps.
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the owning fragment makes this dialog read and write the same
        // ObteRenViewModel instance that fragment uses. With no fragment, the view model is scoped
        // to this dialog alone.
        obteRenViewModel = ViewModelProvider(fragment ?: this)[ObteRenViewModel::class.java]
        soc = obteRenViewModel.soc.value
        operationMode = obteRenViewModel.selectedMode.value
        time = obteRenViewModel.time.value
        // Back presses and outside taps cannot close the dialog, so it ends only through Apply or
        // Cancel.
        isCancelable = false
        initBottomUI(binding)
    }

    private fun initBottomUI(binding: DialogBottomSmartControlModeBinding) {
        // Both layouts are hidden first so that exactly one is shown. ESSENTIAL opens the schedule
        // editor, and every other mode, including the FORCE_OFF default, opens the
        // battery/generator editor.
        showHideViews(arrayListOf(binding.llScheduleLayout, binding.llAdvancedLayout), false)
        when (selectedMode) {
            ObteRenOperationMode.ESSENTIAL -> {
                binding.tvTitle.text = context?.getString(R.string.scheduled)
                binding.llScheduleLayout.visibility = View.VISIBLE
                initScheduledModeUI(binding)
            }

            else -> {
                binding.tvTitle.text =
                    context?.getString(R.string.load_control_advanced)
                binding.llAdvancedLayout.visibility = View.VISIBLE
                initAdvancedModeUI(binding)
            }
        }

        binding.btApply.setOnClickListener { view ->
            onApplyClick(this, binding, view)
        }
        binding.btCancel.setOnClickListener { view ->
            onCancelClick(this, view)
        }
    }

    private fun initScheduledModeUI(binding: DialogBottomSmartControlModeBinding) {
        setTextForMode(binding, ObteRenOperationMode.ESSENTIAL)
        setTextForTimePicker(binding)
        setTimePicker(binding, true)
        setTimePicker(binding, false)
        showHideWarningError(binding)
    }

    private fun initAdvancedModeUI(binding: DialogBottomSmartControlModeBinding) {
        // enabledModes counts the visible checkboxes and is captured by the listener below to
        // decide whether unchecking is allowed. A system without Encharge shows only the generator
        // option, whether or not a generator is present.
        var enabledModes = 0
        showHideViews(arrayListOf(binding.llBatteryLayout, binding.llGeneratorMode), false)
        when {
            system?.isSystemHasEncharge() == true && system.isGeneratorPresent(context) -> {
                binding.llBatteryLayout.visibility = View.VISIBLE
                binding.llGeneratorMode.visibility = View.VISIBLE
                enabledModes = 2
            }

            system?.isSystemHasEncharge() == true -> {
                binding.llBatteryLayout.visibility = View.VISIBLE
                enabledModes = 1
            }

            else -> {
                binding.llGeneratorMode.visibility = View.VISIBLE
                enabledModes = 1
            }
        }
        setTextForMode(binding, ObteRenOperationMode.BATTERY)
        setTextForMode(binding, ObteRenOperationMode.GENERATOR)
        val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                // With a single available mode it cannot be unchecked
                if (!isChecked && enabledModes == 1) {
                    buttonView.isChecked = true
                    return@OnCheckedChangeListener
                }
                // The tags set below tell the shared listener which box fired. Changing the other
                // box re-enters this listener only when its state actually changes. So checking
                // one box unchecks the other, and unchecking one of two boxes checks the other,
                // which keeps exactly one checked. The detail panels are set after those nested
                // calls, so the outer call's visibility wins.
                val mode = buttonView.tag as? ObteRenOperationMode
                binding.cbBattery.isChecked =
                    isChecked && mode == ObteRenOperationMode.BATTERY || (!isChecked && mode == ObteRenOperationMode.GENERATOR)
                binding.cbGenerator.isChecked =
                    isChecked && mode == ObteRenOperationMode.GENERATOR || (!isChecked && mode == ObteRenOperationMode.BATTERY)
                binding.clBatteryLayoutDetails.visibility =
                    if (isChecked && mode == ObteRenOperationMode.BATTERY) View.VISIBLE else View.GONE
                binding.clGeneratorModeDetails.root.visibility =
                    if (isChecked && mode == ObteRenOperationMode.GENERATOR) View.VISIBLE else View.GONE
            }
        binding.cbBattery.tag = ObteRenOperationMode.BATTERY
        binding.cbGenerator.tag = ObteRenOperationMode.GENERATOR
        binding.cbBattery.setOnCheckedChangeListener(onCheckedChangeListener)
        binding.cbGenerator.setOnCheckedChangeListener(onCheckedChangeListener)

        // These run after the listener is attached, so a checked box shows its details panel. The
        // seek bar progress is set before its own listener exists, so that initial value does not
        // update soc.
        binding.cbBattery.isChecked = selectedMode == ObteRenOperationMode.BATTERY
        binding.cbGenerator.isChecked = selectedMode == ObteRenOperationMode.GENERATOR
        binding.sbBatterySoc.progress = soc.first

        binding.sbBatterySoc.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // The low value follows the handle while the gap to the high value stays fixed,
                // with the low floored at 10 and the high capped at 100. With soc (30, 40),
                // dragging to 95 would give a high of 105, so progress is set back to 90; that
                // re-enters here and stores (90, 100). Dragging to 5 resets progress to 10 and
                // stores (10, 20).
                if (progress < 10) {
                    binding.sbBatterySoc.progress = 10
                } else {
                    if (progress + soc.second - soc.first > 100) {
                        binding.sbBatterySoc.progress = 100 - soc.second + soc.first
                    } else {
                        soc = Pair(progress, progress + soc.second - soc.first)
                        setTextForMode(binding, ObteRenOperationMode.BATTERY)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                //ignored
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                //ignored
            }
        })
    }

    //helper methods
    fun setTextForMode(binding: DialogBottomSmartControlModeBinding, mode: ObteRenOperationMode) {

        // Renders the on-grid and off-grid descriptions for one mode from the current time or soc
        // fields, so it must be called after those fields change. The battery footer also shows
        // the high soc value. Any other mode leaves the texts unchanged.
        when (mode) {
            ObteRenOperationMode.ESSENTIAL -> {
                binding.clScheduledModeDetails.tvModeDetailsOnGrid.text = ObteRenUtils.getOnGridText(mode, context, resources)
                binding.clScheduledModeDetails.tvModeDetailsOffGrid.text = ObteRenUtils.getOffGridText(mode, context, time, null, resources, false)
            }
            ObteRenOperationMode.BATTERY -> {
                binding.clBatteryModeDetails.tvModeDetailsOnGrid.text = ObteRenUtils.getOnGridText(mode, context, resources)
                binding.clBatteryModeDetails.tvModeDetailsOffGrid.text = ObteRenUtils.getOffGridText(mode, context, null, soc, resources, true)
                binding.tvBatteryModeFooter.text = context?.getString(R.string.once_disconnected_from_power_source_load_will_message, soc.second.toString())
            }
            ObteRenOperationMode.GENERATOR -> {
                binding.clGeneratorModeDetails.tvModeDetailsOnGrid.text = ObteRenUtils.getOnGridText( mode, context, resources)
                binding.clGeneratorModeDetails.tvModeDetailsOffGrid.text = ObteRenUtils.getOffGridText(mode, context, null, null, resources)
            }
            else -> {}
        }
    }

    private fun setTextForTimePicker(binding: DialogBottomSmartControlModeBinding) {
        binding.etStartTime.setText(ObteRenUtils.getTimeFromSeconds(time.first))
        binding.etEndTime.setText(ObteRenUtils.getTimeFromSeconds(time.second))
    }

    private fun setTimePicker(binding: DialogBottomSmartControlModeBinding, isStartTime: Boolean) {
        val onTimeSetListener: TimePickerDialog.OnTimeSetListener =
            TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                val timeInSeconds = minute * 60 + hour * 60 * 60
                time = if (isStartTime) Pair(timeInSeconds, time.second)
                else Pair(time.first, timeInSeconds)
                setTextForMode(binding, ObteRenOperationMode.ESSENTIAL)
                setTextForTimePicker(binding)
                showHideWarningError(binding)
            }

        // Each field gets its own listener bound to isStartTime, which is why setTimePicker is
        // called once per field.
        val onClickListener = View.OnClickListener { view ->
            onTimeFieldClick(isStartTime, this, onTimeSetListener, view)
        }
        (if (isStartTime) binding.etStartTime else binding.etEndTime).setOnClickListener(
            onClickListener
        )
    }

    private fun showHideWarningError(binding: DialogBottomSmartControlModeBinding) {

        var message: String? = null
        val shouldDisable: Boolean

        // The checks run in order and the first match decides. An end at or before the start, or
        // too short an interval, disables Apply. Without Encharge, the interval must also lie
        // within 07:00 (25_200) to 20:00 (72_000). If it starts before 09:00 (32_400) or ends
        // after 16:00 (57_600), Apply stays enabled and only a warning is shown, so 08:00–17:00
        // warns but can still be applied.
        if (time.second <= time.first) {
            message = context?.getString(R.string.load_control_scheduled_mode_invalid_end_time)
            shouldDisable = true
        } else if (time.second - time.first < 900) {
            // the interval must be at least 15 minutes
            message = context?.getString(R.string.load_control_scheduled_mode_atleast_15_mins)
            shouldDisable = true
        } else if (system?.isSystemHasEncharge() != true) {
            if (time.first < 25_200 || time.second > 72_000) {
                message = context?.getString(R.string.load_control_scheduled_mode_invalid_interval)
                shouldDisable = true
            } else {
                if (time.first < 32_400 || time.second > 57_600) {
                    message = context?.getString(R.string.load_control_scheduled_mode_grid_collapse)
                }
                shouldDisable = false
            }
        } else {
            shouldDisable = false
        }

        binding.btApply.isEnabled = shouldDisable.not()
        // The warning line is hidden whenever no message was chosen, which includes a null context
        // even when Apply is disabled.
        binding.tvScheduledModeWarning.visibility = if (message == null) View.GONE else View.VISIBLE
        binding.tvScheduledModeWarning.text = message
    }

    //onClicks
    fun onCancelClick(fragment: BottomLoadControlModeFragment, view: View) {
        // Nothing has reached the view model before Apply, so dismissing here drops every local
        // edit; view is not used.
        fragment.dismiss()
    }

    fun onApplyClick(fragment: BottomLoadControlModeFragment, binding: DialogBottomSmartControlModeBinding, view: View) {
        // Only the values that match the chosen mode are written: the schedule for ESSENTIAL, the
        // soc pair when battery is checked, and nothing extra for generator.
        val mode = when {
            (fragment.selectedMode == ObteRenOperationMode.ESSENTIAL) -> {
                fragment.obteRenViewModel.setTime(fragment.time.first, fragment.time.second)
                ObteRenOperationMode.ESSENTIAL
            }

            else -> {
                when {
                    binding.cbBattery.isChecked -> {
                        fragment.obteRenViewModel.setSoc(fragment.soc.first, fragment.soc.second)
                        ObteRenOperationMode.BATTERY
                    }

                    binding.cbGenerator.isChecked -> {
                        ObteRenOperationMode.GENERATOR
                    }

                    else -> {
                        ObteRenOperationMode.BATTERY
                    }
                }
            }
        }

        fragment.obteRenViewModel.setOperationMode(mode)
        fragment.dismiss()
    }

    fun onTimeFieldClick(isStartTime: Boolean, fragment: BottomLoadControlModeFragment, listener: TimePickerDialog.OnTimeSetListener, view: View) {
        // The picker opens at the currently stored start or end, converted from seconds back into
        // hour and minute; false selects a 12-hour clock.
        val calendar: Calendar = ObteRenUtils.getCalendarFromSeconds(if (isStartTime) fragment.time.first else fragment.time.second)
        val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
        val minutes: Int = calendar.get(Calendar.MINUTE)
        TimePickerDialog(fragment.context, listener, hour, minutes, false).show()
    }

}
