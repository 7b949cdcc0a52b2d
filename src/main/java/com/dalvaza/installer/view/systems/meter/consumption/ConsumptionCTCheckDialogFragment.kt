/*
 * Shows a dialog for checking the consumption CT from live meter readings. The caller must set the
 * view model, listener and gating flag before the view is created, because onViewCreated reads
 * them. Two LiveData streams drive the view: each reading fills the power panel, and each phase
 * list colours the phase boxes. The reload icon asks the view model for fresh meters and arms a
 * flag so that only the next reading is applied. Ticking the checkbox enables the positive button,
 * which passes the latest active power to the listener and then dismisses.
 */
package com.dalvaza.installer.view.systems.meter.consumption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.service.SiteDataManager

import java.util.Date

class ConsumptionCTCheckDialogFragment : DialogFragment() {

    /**
     * Used only by onPositiveClick; if it is null, the positive button just dismisses the dialog.
     */
    var buttonClickListener: ButtonClickListener? = null
    /**
     * Read once in onViewCreated to choose the positive label, so a change after the view exists
     * has no effect.
     */
    var abGatingFlag: Boolean = false
    /**
     * Supplies both observed streams and the active power sent on confirm; if it is null, nothing
     * is observed, reload does nothing and the listener receives null.
     */
    var consumptionMeterConfigViewModel: ConsumptionMeterConfigViewModel? = null
    /**
     * Holds tvPhase1 to tvPhase3 in that order, and phase list indices map onto it, so a phase
     * list may hold at most three entries and must not arrive before onViewCreated.
     */
    private lateinit var tvPhasesArray: Array<TextView>
    /**
     * Starts true so the first reading delivered after the observers attach is shown without a
     * reload.
     */
    private var isReloadButtonClicked = true

    interface ButtonClickListener {
        fun onPositiveButtonClicked(activePower: Float?)
    }

    private fun onPositiveClick(view: View) {
        buttonClickListener?.let {
            // The reading is taken from the LiveData at click time, so it is whatever value was
            // last posted, even if that value was never drawn.
            val activePower = consumptionMeterConfigViewModel?.currentMeterReading?.value?.activePower
            it.onPositiveButtonClicked(activePower)
        }
        dismiss()
    }

    private fun onReloadClick(view: View) {
        // Armed before the request so the reading it produces passes the check in
        // onCurrentMeterReading.
        isReloadButtonClicked = true
        consumptionMeterConfigViewModel?.getMeters(true, false)
    }

    // Power details are refreshed only once after each reload request
    private fun onCurrentMeterReading(currentReadingResponse: MeterReadingsResponse?) {
        // Readings that arrive without a pending reload are dropped, and a null reading leaves the
        // flag armed for the next one.
        if (currentReadingResponse != null && isReloadButtonClicked) {
            updatePowerDetailsView(currentReadingResponse)
            isReloadButtonClicked = false
        }
    }

    private fun onPhasePowers(phasePowers: Pair<Boolean, List<Pair<String, Boolean>>>?) {
        updatePhaseDetailsView(phasePowers)
    }

    private fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Unticking disables the positive button again, so confirmation needs the box to stay
        // ticked.
        requireView().findViewById<AppCompatTextView>(R.id.btnPositive).isEnabled = isChecked
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_power_change_switch_pv_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        val window = this.dialog?.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView()
            .findViewById<View?>(R.id.layoutPowerDetailsNonEMEA)
            .findViewById<AppCompatTextView>(R.id.tvLiveStatusInner).visibility = View.GONE

        val allPhaseViewArray = arrayOf<TextView>(
            requireView()
                .findViewById<View?>(R.id.layoutPowerDetailsNonEMEA)
                .findViewById(R.id.tvPhase1),
            requireView()
                .findViewById<View?>(R.id.layoutPowerDetailsNonEMEA)
                .findViewById(R.id.tvPhase2),
            requireView()
                .findViewById<View?>(R.id.layoutPowerDetailsNonEMEA)
                .findViewById(R.id.tvPhase3)
        )

        tvPhasesArray = allPhaseViewArray

        requireView().findViewById<AppCompatTextView>(R.id.btnPositive).apply {
            // For example, when abGatingFlag is true the button reads retry but still runs the
            // same positive action.
            text = getString(if (abGatingFlag) R.string.retry else R.string.done)
            setOnClickListener { onPositiveClick(it) }
        }

        requireView()
            .findViewById<View?>(R.id.layoutPowerDetailsNonEMEA)
            .findViewById<ImageView>(R.id.ivReload)
            .setOnClickListener { onReloadClick(it) }

        // Bound to viewLifecycleOwner so the observers stop when the view is destroyed; LiveData
        // also hands over any value it already holds at once.
        consumptionMeterConfigViewModel?.apply {
            currentMeterReading.observe(viewLifecycleOwner) {
                onCurrentMeterReading(it)
            }
            phasePowers.observe(viewLifecycleOwner) {
                onPhasePowers(it)
            }

        }

        val side = consumptionMeterConfigViewModel?.systemData?.value
        // For a system where isSystem30AndEnsemble is true, only two phase boxes stay visible.
        if (side != null && side.isSystem30AndEnsemble(context))
            requireView()
                .findViewById<View?>(R.id.layoutPowerDetailsNonEMEA)
                .findViewById<TextView>(R.id.tvPhase3).visibility = View.GONE

        requireView().findViewById<View>(R.id.layoutCheckBox)
            .findViewById<AppCompatCheckBox>(R.id.checkBox)
            .apply {
                text = getString(R.string.consumption_ct_check_confirm_message)
                setOnCheckedChangeListener { buttonView, isChecked ->
                    onCheckedChanged(buttonView, isChecked)
                }
            }
    }

    fun updatePhaseDetailsView(phasePowers: Pair<Boolean, List<Pair<String, Boolean>>>?) {
        val phaseViewLayout =
            requireView()
                .findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
                .findViewById<LinearLayout>(R.id.llPhaseView)
        // The phase row is made visible even when phasePowers is null and no box is filled.
        phaseViewLayout?.visibility = View.VISIBLE
        // Only the list is read; each entry pairs the shown power text with a flag that selects
        // the invalid background.
        phasePowers?.second?.forEachIndexed { index, pair ->
            tvPhasesArray[index].apply {
                var isInValid = pair.second
                var phasePower = pair.first
                val activePowerTitle =
                    requireView()
                        .findViewById<View?>(R.id.powerDetailsView)
                        .findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
                        .findViewById<AppCompatTextView>(R.id.tvTitle)
                // Depends on the title that updatePowerDetailsView last set; when exporting, every
                // phase is drawn as valid with minus signs removed, so -120 becomes 120.
                if (activePowerTitle.text == getString(R.string.net_power_exporting)) {
                    isInValid = false
                    phasePower = phasePower.replace("-", "")
                }
                background = ContextCompat.getDrawable(
                    context,
                    if (isInValid) R.drawable.shape_phase_power_invalid
                    else R.drawable.shape_phase_power_valid
                )
                text = phasePower
            }
        }
    }

    fun updatePowerDetailsView(currentReading: MeterReadingsResponse) {
        val powerDetailsView = requireView().findViewById<View?>(R.id.powerDetailsView)
        powerDetailsView?.apply {
            findViewById<View>(R.id.layoutPowerDetailsNonEMEA).apply {
                findViewById<AppCompatTextView>(R.id.tvTitle).text =
                    if (currentReading.activePower >= 0)
                        getString(R.string.net_power_importing)
                    else
                        getString(R.string.net_power_exporting)

                // The timestamp is the device clock at the time of the update, not a time carried
                // by the reading.
                findViewById<AppCompatTextView>(R.id.tvTimeStamp).text =
                    DateUtils.DateFormat["dd MMM yyyy, hh:mm:ss a"].format(
                        Date()
                    )

                // If the fragment has no context, the reading text keeps its previous value.
                context?.let {
                    findViewById<AppCompatTextView>(R.id.tvConsumptionReading).text =
                        MeterUtils.getReadings(it, currentReading, true)
                }
            }

            // The error icon and the red report text are shown each time a reading is applied,
            // whatever its value.
            findViewById<AppCompatImageView>(R.id.ivErrorIndication).visibility = View.VISIBLE

            findViewById<AppCompatTextView>(R.id.tvReadingReport).apply {
                visibility = View.VISIBLE
                text =
                    getString(R.string.consumption_ct_step_four_check_error)

                setTextColor(
                    ContextCompat.getColor(context, R.color.lightish_red)
                )
            }

            // The diagram is chosen from the site held by the SiteDataManager singleton, not from
            // the reading.
            requireView().findViewById<AppCompatImageView>(R.id.imageDiagram).apply {
                setImageResource(
                    MeterUtils.getImageForIqSystemControllerType(
                        context,
                        SiteDataManager.getInstance().site
                    )
                )
            }
        }
    }
}
