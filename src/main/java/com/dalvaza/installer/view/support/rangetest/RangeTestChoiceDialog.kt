/*
 * Asks three questions about the installation and reports the derived device count and node type
 * to a listener when confirmed. Question 1 has two checkboxes, of which at least one stays
 * checked. Question 2 only appears when both are checked, and question 3 only when question 2 is
 * also answered yes. Defaults are set before the change listeners are attached, then visibility is
 * applied once by hand, so the confirm handler only has to read the final state.
 */
package com.dalvaza.installer.view.support.rangetest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.databinding.DialogRangeTestChoiceBinding
import com.dalvaza.installer.model.data.RangeTestDeviceTypeEnum

/**
 * The listener defaults to null, so a dialog built without one still dismisses on confirm but
 * reports nothing.
 */
class RangeTestChoiceDialog(
    private val listener: RangeTestChoiceDialogListener? = null
) : DialogFragment() {
    private lateinit var binding: DialogRangeTestChoiceBinding
    /**
     * These three fields are only filled in by the confirm handler; getCountOfDevices and getNode
     * read them afterwards.
     */
    private var installingBoth = false
    private var areDevicesClose = false
    private var devicesCloser: RangeTestDeviceTypeEnum? = null

    /**
     * The listener is not saved in arguments, so a dialog recreated after a configuration change
     * could not report the choice and is dismissed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogRangeTestChoiceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defaults: Encharge checked, question 2 answered no and question 3 set to both. Listeners
        // are not attached yet, so these calls trigger nothing.
        binding.cbQuestion1Encharge.isChecked = true
        binding.rgQuestion2.check(binding.rbQuestion2No.id)
        binding.rgQuestion3.check(binding.rbQuestion3Both.id)
        setRadioButtonListeners()
        setButtonListener()
        // Needed because the defaults above were set before any listener existed, so the initial
        // visibility and enabled states would otherwise not be applied.
        checkAndEnableSecondQuestion()
    }

    private fun setRadioButtonListeners() {
        with(binding) {
            cbQuestion1Encharge.setOnCheckedChangeListener { _, _ -> checkAndEnableSecondQuestion() }
            cbQuestion1Solrovo.setOnCheckedChangeListener { _, _ -> checkAndEnableSecondQuestion() }
            // This only follows the question 2 answer; when question 2 is hidden,
            // checkAndEnableSecondQuestion hides question 3 through the checkbox listeners.
            rgQuestion2.setOnCheckedChangeListener { _, checkedId ->
                clQuestion3.visibility = if (checkedId == rbQuestion2Yes.id) View.VISIBLE else View.GONE
            }
        }
    }

    private fun checkAndEnableSecondQuestion() {
        binding.clQuestion2.visibility = if (binding.cbQuestion1Encharge.isChecked && binding.cbQuestion1Solrovo.isChecked) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.clQuestion3.visibility = if (binding.cbQuestion1Encharge.isChecked && binding.cbQuestion1Solrovo.isChecked && binding.rgQuestion2.checkedRadioButtonId == binding.rbQuestion2Yes.id) {
            View.VISIBLE
        } else {
            View.GONE
        }
        //Each checkbox can only be changed while the other one is checked, so at least one stays selected
        binding.cbQuestion1Encharge.isEnabled = binding.cbQuestion1Solrovo.isChecked
        binding.cbQuestion1Solrovo.isEnabled = binding.cbQuestion1Encharge.isChecked
    }

    private fun setButtonListener() {
        binding.btConfirm.setOnClickListener {
            installingBoth = binding.cbQuestion1Encharge.isChecked && binding.cbQuestion1Solrovo.isChecked
            areDevicesClose = installingBoth && binding.rgQuestion2.checkedRadioButtonId == binding.rbQuestion2Yes.id
            // devicesCloser is only assigned when the devices are close; otherwise it keeps its
            // previous value, null before the first confirm.
            if (areDevicesClose) {
                devicesCloser = when (binding.rgQuestion3.checkedRadioButtonId) {
                    binding.rbQuestion3Both.id -> {
                        RangeTestDeviceTypeEnum.SolrovoEncharge
                    }

                    binding.rbQuestion3Solrovo.id -> {
                        RangeTestDeviceTypeEnum.Solrovo
                    }

                    binding.rbQuestion3Encharge.id -> {
                        RangeTestDeviceTypeEnum.Encharge
                    }

                    else -> {
                        // Reached when no question 3 option is checked; getNode then falls back to
                        // Encharge.
                        null
                    }
                }
            }
            // The count and node are computed before dismissing, from the fields just set.
            listener?.onConfirmClicked(getCountOfDevices(), getNode())
            dismiss()
        }
    }

    /**
     * Both kinds checked with question 2 answered no gives 3; both kinds with yes, or only one
     * kind checked, gives 2. Before the first confirm both flags are false, so it returns 2.
     */
    fun getCountOfDevices() = if (installingBoth && !areDevicesClose) 3 else 2

    /**
     * With 3 devices the node is always Solrovo. With 2 devices it is the close-together type when
     * the devices are close, or otherwise the single checked kind, trying Encharge first.
     */
    private fun getNode(): RangeTestDeviceTypeEnum = when (getCountOfDevices()) {
        2 -> {
            if (areDevicesClose) {
                // For example both kinds, question 2 yes and question 3 Solrovo gives 2 devices
                // with node Solrovo.
                devicesCloser ?: RangeTestDeviceTypeEnum.Encharge
            } else {
                when {
                    binding.cbQuestion1Encharge.isChecked -> {
                        RangeTestDeviceTypeEnum.Encharge
                    }

                    binding.cbQuestion1Solrovo.isChecked -> {
                        RangeTestDeviceTypeEnum.Solrovo
                    }

                    else -> {
                        // Only reached when neither checkbox is checked.
                        devicesCloser ?: RangeTestDeviceTypeEnum.Encharge
                    }
                }
            }
        }

        3 -> {
            RangeTestDeviceTypeEnum.Solrovo
        }

        else -> {
            RangeTestDeviceTypeEnum.Solrovo
        }
    }

    companion object

    /**
     * totalDevices is the result of getCountOfDevices and node is the result of getNode at confirm
     * time.
     */
    interface RangeTestChoiceDialogListener {
        fun onConfirmClicked(totalDevices: Int, node: RangeTestDeviceTypeEnum)
    }
}
