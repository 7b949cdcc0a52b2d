/*
 * Shows a meter validation error inside a dialog, for either a production or a consumption meter.
 * Before the dialog is shown, the caller passes in the error type, the meter type, a click
 * listener and several LiveData sources through setters. Once the view exists, initUI uses the
 * error type to choose the message, colours and button label, then asks the listener for a reload.
 * initObservers then redraws the reading and the per-phase tiles each time a source emits. The
 * verify button reports to the listener and closes the dialog, while cancel only closes it.
 */
package com.dalvaza.installer.view.systems.meter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutExpertModeMeterErrorBinding
import com.dalvaza.installer.databinding.LayoutMeterHeaderBinding
import com.dalvaza.installer.model.data.MeterEnumData.MeterValidationErrors
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.toStringWithCommaSeparator
import java.util.Date

class ExpertModeMeterErrorDialog : DialogFragment() {

    lateinit var binding:LayoutExpertModeMeterErrorBinding
    /**
     * The Boolean in the outer pair is not read here. Each inner pair holds a phase's display text
     * and a flag that marks the phase as faulty.
     */
    private var phasePowers: MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>?>? =
        null
    private var prodCurrentMeterReading: MutableLiveData<Pair<Boolean, MeterReadingsResponse?>?>? =
        null
    private var consCurrentMeterReading: MutableLiveData<MeterReadingsResponse>? = null
    private lateinit var tvPhasesArray: Array<TextView>
    private var errorType: MeterValidationErrors = MeterValidationErrors.ERROR_NONE
    /**
     * The first list names the phases with low or no voltage and the second names the phases with
     * high voltage. Phase text is built only from this field's value at the time initUI runs.
     */
    private var hasVoltageError: MutableLiveData<Pair<ArrayList<String>, ArrayList<String>>>? = null
    /**
     * Values other than MeterUtils.CONSUMPTION are handled as production in the title, phase text
     * and reading format.
     */
    private var meterType: String = MeterUtils.PRODUCTION

    private var buttonClickListener:ButtonClickListener? = null

    private fun initObservers() {
        prodCurrentMeterReading?.observe(viewLifecycleOwner) {
            it?.let { updatePowerDetailsView(it.second) }
        }
        consCurrentMeterReading?.observe(viewLifecycleOwner) {
            it?.let { updatePowerDetailsView(it) }
        }
        phasePowers?.observe(viewLifecycleOwner) {
            updatePhaseDetailsView(it)
        }
        // The third phase tile is hidden once at setup, so phase data for sites of this kind is
        // expected to fill only the first two tiles.
        if (SiteDataManager.getInstance().site?.isSystem30AndEnsemble(context) == true) {
            binding.powerDetailsView.tvPhase3.visibility = View.GONE
        }
    }

    private fun initUI() {
        binding.powerDetailsView.tvLiveStatusInner.visibility = View.GONE
        binding.powerDetailsView.divider.visibility = View.GONE
        tvPhasesArray = arrayOf(
            binding.powerDetailsView.tvPhase1,
            binding.powerDetailsView.tvPhase2,
            binding.powerDetailsView.tvPhase3
        )

        // Consumption starts with the exporting title, and updatePowerDetailsView replaces it once
        // a reading shows the direction.
        binding.powerDetailsView.tvTitle.text = when (meterType) {
            MeterUtils.PRODUCTION -> getString(R.string.current_power_production)
            MeterUtils.CONSUMPTION -> getString(R.string.net_power_exporting)
            else -> getString(R.string.current_power_production)
        }
        // New ConstraintLayout params replace the title's params with wrap-content size and zero
        // margins, so none of the constraints declared in the layout carry over.
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 0, 0, 0);
        binding.powerDetailsView.tvTitle.layoutParams = params
        // Everything in this block is skipped when the fragment has no context. The values set
        // before the when are defaults (red report text, visible error icon, verify label), and a
        // branch may override them.
        context?.let {
            binding.btnVerify.text = getString(R.string.verify_using_wizard)
            binding.powerDetailsView.tvReadingReport.setTextColor(
                ContextCompat.getColor(
                    it,
                    R.color.lightish_red
                )
            )
            binding.powerDetailsView.tvReadingReport.visibility = View.VISIBLE
            binding.powerDetailsView.ivErrorIndication.visibility = View.VISIBLE
            // This stays null when the matching voltage list is missing, and it is the argument
            // that String.format inserts into the voltage messages.
            var phases: String? = null
            when (errorType) {
                MeterValidationErrors.PRODUCTION_POLARITY_ISSUE -> {
                    binding.powerDetailsView.tvReadingReport.text =
                        getString(R.string.expert_polarity_issue)
                    binding.powerDetailsView.tvProductionReading.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            R.color.lightish_red
                        )
                    )
                }

                // Close-to-zero is shown as a warning rather than an error: orange text, no error
                // icon, a neutral reading colour, and a button that confirms and enables the
                // meter.
                MeterValidationErrors.PRODUCTION_CLOSE_TO_ZERO_ISSUE -> {
                    binding.powerDetailsView.tvReadingReport.text =
                        getString(R.string.expert_close_to_zero_issue)
                    binding.powerDetailsView.tvReadingReport.setTextColor(
                        ContextCompat.getColor(
                            it,
                            R.color.dusty_orange
                        )
                    )
                    binding.powerDetailsView.ivErrorIndication.visibility = View.GONE
                    binding.btnVerify.text = getString(R.string.confirm_and_enable_meter)

                    binding.powerDetailsView.tvProductionReading.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            R.color.greyish_brown
                        )
                    )
                }

                // High-voltage branches read the second list and low-voltage branches read the
                // first. The phase names are joined with a comma separator and the localised "and"
                // word, then put into the format string, and a production or consumption suffix
                // follows.
                MeterValidationErrors.PRODUCTION_VOLTAGE_HIGH_ISSUE -> {
                    hasVoltageError?.value?.second?.let {
                        phases = it.toStringWithCommaSeparator(
                            null, getString(R.string.and)
                        )
                    }
                    binding.powerDetailsView.tvReadingReport.text = String.format(
                        getString(R.string.detected_more_voltage),
                        phases
                    ) + " " + getString(R.string.voltage_error_expert_prod)
                    binding.powerDetailsView.tvProductionReading.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            R.color.lightish_red
                        )
                    )
                }

                MeterValidationErrors.PRODUCTION_VOLTAGE_LOW_ISSUE -> {
                    hasVoltageError?.value?.first?.let {
                        phases = it.toStringWithCommaSeparator(
                            null, getString(R.string.and)
                        )
                    }
                    binding.powerDetailsView.tvReadingReport.text = String.format(
                        getString(R.string.detected_no_voltage),
                        phases
                    ) + " " + getString(R.string.voltage_error_expert_prod)
                    binding.powerDetailsView.tvProductionReading.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            R.color.lightish_red
                        )
                    )
                }

                // The consumption branches also colour tvProductionReading, because that one view
                // holds the reading for both meter types.
                MeterValidationErrors.CONSUMPTION_VOLTAGE_HIGH_ISSUE -> {
                    hasVoltageError?.value?.second?.let {
                        phases = it.toStringWithCommaSeparator(
                            null, getString(R.string.and)
                        )
                    }
                    binding.powerDetailsView.tvReadingReport.text = String.format(
                        getString(R.string.detected_more_voltage),
                        phases
                    ) + " " + getString(R.string.voltage_error_expert_cons)
                    binding.powerDetailsView.tvProductionReading.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            R.color.lightish_red
                        )
                    )
                }

                MeterValidationErrors.CONSUMPTION_VOLTAGE_LOW_ISSUE -> {
                    hasVoltageError?.value?.first?.let {
                        phases = it.toStringWithCommaSeparator(
                            null, getString(R.string.and)
                        )
                    }
                    binding.powerDetailsView.tvReadingReport.text = String.format(
                        getString(R.string.detected_no_voltage),
                        phases
                    ) + " " + getString(R.string.voltage_error_expert_cons)
                    binding.powerDetailsView.tvProductionReading.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            R.color.lightish_red
                        )
                    )
                }

                else -> {}
            }
        }
        // Reload is passed to the listener, which is expected to refresh the LiveData sources that
        // this dialog observes.
        binding.powerDetailsView.ivReload.setOnClickListener {
            buttonClickListener?.onReloadClicked()
        }
        // The listener is called before dismiss, so it runs while the dialog is still attached.
        binding.btnVerify.setOnClickListener {
            buttonClickListener?.onPositiveButtonClicked()
            dismiss()
        }
        binding.tvCancel.setOnClickListener {
            dismiss()
        }
        // An initial reload is requested as soon as the UI is built. The observers are registered
        // just after this, but LiveData still delivers the latest value when they become active.
        buttonClickListener?.onReloadClicked()
    }

    /**
     * Entries map by index onto the three phase views, so the list is expected to hold at most
     * three entries. The phase row is made visible even when the value is null.
     */
    private fun updatePhaseDetailsView(phasePowers: Pair<Boolean, List<Pair<String, Boolean>>>?) {
        binding.powerDetailsView.llPhaseView.visibility = View.VISIBLE
        phasePowers?.let {
            it.second.forEachIndexed { index, pair ->
                with(tvPhasesArray[index]) {
                    // A phase is drawn as invalid only when its own flag is true and the error
                    // type is a polarity or voltage error. Under close-to-zero or no error, every
                    // phase is drawn as valid.
                    val phaseError = when (errorType) {
                        MeterValidationErrors.PRODUCTION_POLARITY_ISSUE,
                        MeterValidationErrors.PRODUCTION_VOLTAGE_HIGH_ISSUE,
                        MeterValidationErrors.PRODUCTION_VOLTAGE_LOW_ISSUE,
                        MeterValidationErrors.CONSUMPTION_VOLTAGE_HIGH_ISSUE,
                        MeterValidationErrors.CONSUMPTION_VOLTAGE_LOW_ISSUE -> true

                        else -> false
                    }
                    background = ContextCompat.getDrawable(
                        context, when {
                            pair.second && (phaseError == true) -> {
                                R.drawable.shape_phase_power_invalid
                            }

                            else -> {
                                R.drawable.shape_phase_power_valid
                            }
                        }
                    )
                    // For consumption, every "-" is removed from the phase text. For example,
                    // "-1.2" becomes "1.2", because the title already states the import or export
                    // direction.
                    text = if (meterType == MeterUtils.PRODUCTION) pair.first else pair.first.replace(
                        "-",
                        ""
                    )
                }
            }
        }
    }

    /**
     * A null reading changes nothing. The timestamp is the device's current time when the value
     * arrives, not a time taken from the reading.
     */
    private fun updatePowerDetailsView(reading: MeterReadingsResponse?) {
        with(binding.powerDetailsView) {
            reading?.let {
                tvTimeStamp.text =
                    DateUtils.DateFormat.get("dd MMM yyyy, hh:mm:ss a").format(Date())
                context?.let { ctx ->
                    tvProductionReading.text = MeterUtils.getReadings(
                        ctx,
                        it,
                        (meterType == MeterUtils.CONSUMPTION)
                    )
                }
                // A reading with activePower of zero or more is shown as importing. For example, 0
                // gives "importing" and -5 gives "exporting".
                if (meterType == MeterUtils.CONSUMPTION) {
                    binding.powerDetailsView.tvTitle.text =
                        if (it.activePower >= 0) getString(R.string.net_power_importing) else getString(
                            R.string.net_power_exporting
                        )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LayoutExpertModeMeterErrorBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Sizing is applied in onStart, after the dialog window exists. This makes the window span the
     * full width while its height follows the content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * initUI has to run before initObservers, because it fills the lateinit tvPhasesArray, and
     * updatePhaseDetailsView indexes that array whenever phase data arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initObservers()
    }

    interface ButtonClickListener {
        fun onReloadClicked()
        fun onPositiveButtonClicked()
    }

    /**
     * The setters only store values. Apart from errorType, which is also read on each phase
     * update, values set after onViewCreated have no effect on the UI or the observers.
     */
    fun setErrorType(errorType: MeterValidationErrors) {
        this.errorType = errorType
    }

    fun setMeterType(meterType: String) {
        this.meterType = meterType
    }

    fun setButtonClickListener(buttonClickListener: ButtonClickListener?) {
        this.buttonClickListener = buttonClickListener
    }

    fun setConsCurrentMeterReading(consCurrentMeterReading: MutableLiveData<MeterReadingsResponse>?) {
        this.consCurrentMeterReading = consCurrentMeterReading
    }

    fun setHasVoltageError(hasVoltageError: MutableLiveData<Pair<ArrayList<String>, ArrayList<String>>>?) {
        this.hasVoltageError = hasVoltageError
    }

    fun setPhasePowers(phasePowers: MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>?>?) {
        this.phasePowers = phasePowers
    }

    fun setProdCurrentMeterReading(prodCurrentMeterReading: MutableLiveData<Pair<Boolean, MeterReadingsResponse?>?>?) {
        this.prodCurrentMeterReading = prodCurrentMeterReading
    }
}
