/*
 * Pop-up that shows the current power production reading and per-phase powers next to a message,
 * with positive and negative buttons that notify a listener and then close it. Observers attached
 * to the shared DorveRaConfigViewModel in onViewCreated draw the latest reading and phase powers.
 * The reload icon asks that view model for fresh meters. Two flags let each observer draw once per
 * load, so updates that arrive without a reload leave the shown values unchanged.
 */
package com.dalvaza.installer.view.systems.meter.production

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.logging.ActivationLogUtils

import java.util.Date

@StabilityInferred(parameters = 0)
class DorveRaPLCHigherDialog : DialogFragment() {
    /**
     * Every setter must be called before the dialog is shown. None of these values survive
     * recreation, so a restored dialog, its message, view model and listener gone, is dismissed
     * in onCreate.
     */
    private var message: String? = null
    private var buttonClickListener: ButtonClickListener? = null
    @JvmField var dorveRaConfigViewModel: DorveRaConfigViewModel? = null
    /**
     * Holds the three phase labels in order. It is filled in onViewCreated before the observers
     * attach, and updatePhaseDetailsView depends on it.
     */
    private lateinit var tvPhasesArray: Array<TextView>
    /**
     * Both flags start true so the first values delivered after the observers attach are drawn.
     * Each is cleared after drawing and set again only by the reload icon.
     */
    private var isReloadButtonClicked: Boolean = true
    private var isReloadButtonClickedPhase: Boolean = true
    /**
     * Its only effect is painting the reading text red, so set it before a reading is drawn.
     */
    @JvmField var shouldUpdateStep: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.layout_production_meter_plc_higher, container, false
        )
    }

    /**
     * The dialog is stretched to full width, and its height follows the content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
            .findViewById<AppCompatTextView>(R.id.tvLiveStatusInner)
            .visibility = View.GONE

        tvPhasesArray = arrayOf(
            requireView().findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
                .findViewById<TextView>(R.id.tvPhase1),
            requireView().findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
                .findViewById<TextView>(R.id.tvPhase2),
            requireView().findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
                .findViewById<TextView>(R.id.tvPhase3)
        )

        (requireView().findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
            .findViewById<AppCompatTextView>(R.id.tvTitle)).apply {
            text = getString(R.string.current_power_production)

        }
        ActivationLogUtils.logInfoPopupEvent(context, getString(R.string.current_power_production))
        // Fresh wrap-content params drop any constraints and margins the title had in the layout
        // file. The title's parent must be a ConstraintLayout for these params to apply.
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 0, 0, 0)

        requireView().findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
            .findViewById<AppCompatTextView>(R.id.tvTitle).layoutParams = params
        (requireView().findViewById<AppCompatTextView>(R.id.tvReadingReport)).apply {
            text = message
            visibility = View.VISIBLE
        }

        // The listener runs before dismiss; with no listener the button just closes the dialog.
        requireView().findViewById<AppCompatTextView>(R.id.btnPositive).setOnClickListener {
            buttonClickListener?.onPositiveButtonClicked()
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(R.id.btnNegative).setOnClickListener {
            buttonClickListener?.onNegativeButtonClicked()
            dismiss()
        }

        requireView().findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
            .findViewById<ImageView>(R.id.ivReload).setOnClickListener {
                // Setting both flags again lets the next reading and phase-power updates redraw.
                // getMeters keeps its default of fetching the reading.
                isReloadButtonClicked = true
                isReloadButtonClickedPhase = true
                dorveRaConfigViewModel?.getMeters(
                    true,
                    false
                )
            }

        dorveRaConfigViewModel?.let {
            // Only a non-null value is drawn, and only then is the flag cleared. The second
            // element of the pair carries the readings response.
            it.currentMeterReading.observe(viewLifecycleOwner) { meterReadingResponse ->
                if (meterReadingResponse != null && isReloadButtonClicked) {
                    updatePowerDetailsView(meterReadingResponse.second)
                    isReloadButtonClicked = false
                }
            }

            // Unlike the reading observer, this one clears the flag even for a null value, which
            // leaves the phase row visible with its labels unchanged until the next reload.
            it.phasePowers.observe(
                viewLifecycleOwner
            ) { phasePowers -> if (isReloadButtonClickedPhase) {
                    updatePhaseDetailsView(phasePowers)
                    isReloadButtonClickedPhase = false
                }
            }


            // When the system data reports isSystem30AndEnsemble, the third phase label is hidden,
            // though updatePhaseDetailsView can still write to it.
            if (it.systemData.value?.isSystem30AndEnsemble(context) == true) {
                requireView().findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
                    .findViewById<TextView>(R.id.tvPhase3).visibility =
                    View.GONE
            }
        }
    }

    private fun updatePowerDetailsView(meterReadingResponse: MeterReadingsResponse?) {
        // The details layout is looked up under powerDetailsView rather than from the root as in
        // onViewCreated. If that view is absent or the reading is null, nothing changes.
        val powerDetailsView = requireView().findViewById<View>(R.id.powerDetailsView)

        if (powerDetailsView != null && meterReadingResponse != null) {
            // The timestamp is the device clock at the moment of drawing, not a time taken from
            // the reading.
            powerDetailsView.findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
                .findViewById<AppCompatTextView>(R.id.tvTimeStamp).text =
                DateUtils.DateFormat.get("dd MMM yyyy, hh:mm:ss a").format(Date())
            val context = powerDetailsView.context
            context?.let {
                (powerDetailsView.findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
                    .findViewById<AppCompatTextView>(R.id.tvConsumptionReading)).apply {
                    text = MeterUtils.getReadings(
                        context,
                        meterReadingResponse
                    )

                    // The colour is set here but never reset, so once red the text stays red for
                    // this view.
                    if (shouldUpdateStep) {
                        setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.lightish_red
                            )
                        )
                    }
                }
            }

        }
    }

    /**
     * Pairs map by position onto tvPhasesArray, so the list may hold at most three entries, and a
     * true flag marks a phase invalid. For example, [("a", false), ("b", true)] draws label 1
     * valid with text a and label 2 invalid with text b, leaving label 3 as it was.
     */
    private fun updatePhaseDetailsView(phasePowers: Pair<Boolean, List<Pair<String, Boolean>>>?) {
        val llPhasePowerView =
            requireView().findViewById<View>(R.id.layoutPowerDetailsNonEMEA)
                .findViewById<LinearLayout>(R.id.llPhaseView)

        llPhasePowerView?.visibility = View.VISIBLE

        if (phasePowers != null) {
            for ((phasePowerIndex, phasePower) in phasePowers.second.withIndex()) {
                tvPhasesArray[phasePowerIndex].apply {
                    background = ContextCompat.getDrawable(
                        context,
                        if (phasePower.second) R.drawable.shape_phase_power_invalid else R.drawable.shape_phase_power_valid
                    )
                    text = phasePower.first
                }
            }
        }
    }

    fun setButtonClickListener(buttonClickListener: ButtonClickListener?) {
        this.buttonClickListener = buttonClickListener
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setDorveRaConfigViewModel(dorveRaConfigViewModel: DorveRaConfigViewModel?) {
        this.dorveRaConfigViewModel = dorveRaConfigViewModel
    }

    interface ButtonClickListener {
        fun onPositiveButtonClicked()
        fun onNegativeButtonClicked()
    }

    fun setShouldUpdateStep(shouldUpdateStep: Boolean) {
        this.shouldUpdateStep = shouldUpdateStep
    }
}
