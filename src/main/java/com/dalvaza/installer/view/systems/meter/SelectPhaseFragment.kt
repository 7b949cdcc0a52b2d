/*
 * Lets the user pick a phase entry from a bottom sheet, then go on or confirm that choice through
 * the hosting DorveRaConfigActivity. onViewCreated gives each clickable view a
 * SelectPhaseClickListener built from this fragment and its own index, and the companion's static
 * handlers act on the fragment they receive. onBottomOptionsSelected saves the chosen option in
 * selectedPhase and its position in phase. onNextClicked and onConfirmPhaseClicked read phase and
 * treat null as 0. An error posted on the activity view model's phaseError switches the screen
 * into an error state.
 */
package com.dalvaza.installer.view.systems.meter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity
import app.listeners.SelectPhaseClickListener

class SelectPhaseFragment : MeterBaseFragment(),
    BottomOptionsSheet.BottomOptionsSelected<SelectPhaseFragment.Phase> {

    /**
     * Rebuilt by getPhases each time the phase sheet is opened.
     */
    private var phases: List<Phase>? = null
    private var selectedPhase: Phase? = null
    /**
     * Position of the chosen entry in the sheet. It is null until the user picks one, and
     * onViewCreated resets it so a new view starts with no position.
     */
    private var phase: Int? = null

    // Offers one more entry than the configured phase mode (defaults to 3 without a view model)
    private fun getPhases(): List<Phase> {
        // Example: if getPhaseModeValue returns 2, subList(0, 3) keeps the first three strings of
        // R.array.phases. Without that activity or view model the count is 4. The array must hold
        // at least that many strings, or subList throws IndexOutOfBoundsException.
        phases = resources.getStringArray(R.array.phases)
            .toList()
            .subList(
                0,
                (activity as? DorveRaConfigActivity)
                    ?.dorveRaConfigViewModel?.getPhaseModeValue()
                    ?.plus(1) ?: 4
            )
            .map { Phase(it) }

        return phases!!
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_phase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = (activity as? DorveRaConfigActivity)

        phase = null

        requireView().findViewById<AppCompatTextView>(R.id.actvPhases)
            .setOnClickListener(SelectPhaseClickListener(this, 0))

        with(requireView().findViewById<LinearLayout>(R.id.btnNext)) {
            this.setOnClickListener(SelectPhaseClickListener(this@SelectPhaseFragment, 1))
        }

        // The wiring helper group and the troubleshooter link start hidden. The link only comes
        // back through updateNextButtonText.
        val groupWiringHelper = requireView().findViewById<Group>(R.id.groupWiringHelper)
        groupWiringHelper.setGroupVisibility(View.GONE)

        val tvTroubleShooter = requireView().findViewById<TextView>(R.id.tvTroubleShooter)
        tvTroubleShooter.setViewVisibility(View.GONE)

        // The observer is bound to viewLifecycleOwner, so it goes away when the view is destroyed.
        // If the host is not a DorveRaConfigActivity, nothing is observed.
        activity?.dorveRaConfigViewModel?.phaseError?.observe(
            viewLifecycleOwner
        ) { onPhaseErrorChanged(this, it) }

        with(requireView().findViewById<TextView>(R.id.tvTroubleShooter)) {
            this.setOnClickListener(SelectPhaseClickListener(this@SelectPhaseFragment, 2))
        }

        requireView().findViewById<TextView>(R.id.tvMessage)?.apply {
            text = getString(R.string.we_recommend_having_a_voltmeter_multimeter)
        }
        requireView().findViewById<TextView>(R.id.tvNavigate)?.apply {
            this.visibility = View.VISIBLE
            setOnClickListener(SelectPhaseClickListener(this@SelectPhaseFragment, 3))
        }

        with(requireView().findViewById<TextView>(R.id.tvEnableMeter)) {
            this.visibility = View.VISIBLE
            this.setOnClickListener(SelectPhaseClickListener(this@SelectPhaseFragment, 4))
        }
    }

    private fun Group.setGroupVisibility(visibility: Int) {
        this.visibility = visibility
        // requestLayout is called after the Group's visibility changes so the layout is run again.
        requestLayout()
    }

    private fun View.setViewVisibility(visibility: Int) {
        this.visibility = visibility
    }

    /**
     * Puts the screen into an error state. It shows the error panel with the production-circuit
     * message, changes the title, sets the button text to "try again", hides the button image and
     * shows the troubleshooter link.
     */
    private fun updateNextButtonText() {
        requireView().findViewById<ConstraintLayout>(R.id.clError).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvErrorText).text =
            getString(R.string.make_sure_the_pv_circuit_is_switched_on_production)
        requireView().findViewById<TextView>(R.id.tvSelectPhase)?.let {
            it.text = getString(R.string.production_error_title_phase_1)
        }

        requireView().findViewById<TextView>(R.id.btnText)?.let {
            it.text = resources.getText(R.string.try_again)
        }
        requireView().findViewById<ImageView>(R.id.btnImage)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility = View.VISIBLE

    }

    /**
     * requestType is not read. Both the option and its position are stored, and the position alone
     * later decides what Next and Confirm do.
     */
    override fun onBottomOptionsSelected(
        requestType: Int,
        option: Phase?,
        position: Int
    ) {
        selectedPhase = option
        requireView().findViewById<AppCompatTextView>(R.id.actvPhases).text = option?.value
        phase = position
    }

    /**
     * Wraps one string from R.array.phases for the bottom sheet. That string is both the title and
     * the uniqueId, so two equal strings get the same id.
     */
    class Phase(val value: String) : Option() {
        override val title: String get() = value
        override val uniqueId: String get() = value
    }

    companion object {
        @JvmStatic fun onPhasesClicked(fragment: SelectPhaseFragment, v:View?)  {
            fragment.activity?.let {
                // The current selection is passed along with a fresh list from getPhases. The
                // request type is 100, which onBottomOptionsSelected ignores.
                DialogUtils.showBottomSheet(
                    it.supportFragmentManager,
                    fragment.getString(R.string.select_phases),
                    fragment.selectedPhase,
                    fragment.getPhases(),
                    100,
                    fragment
                )
            }
        }

        @JvmStatic fun onTroubleShooterClicked(fragment: SelectPhaseFragment, v:View?) {
            // Returns without doing anything when the fragment has no context. Of the two
            // callbacks, the first goes back through the activity and the second does nothing.
            val context = fragment.context ?: return
            DialogUtils.showTroubleShootDialog(
                fragment.getString(R.string.producation_meter_trouble_shooter_phases),
                context,
                {fragment.activity?.onBackPressed()},
                {}
            )
        }

        /**
         * Sends phase to the activity, or 0 if nothing was chosen, and then shows its alert
         * dialog. Unlike onNextClicked, it does not require a selection first.
         */
        @JvmStatic fun onConfirmPhaseClicked(fragment: SelectPhaseFragment, v:View?) {
            (fragment.activity as? DorveRaConfigActivity)?.updateMeterPhase(fragment.phase ?:0)
            (fragment.activity as? DorveRaConfigActivity)?.showAlerDialog()
        }

        @JvmStatic fun onHelpClicked(fragment: SelectPhaseFragment, v: View?) {
            // Shown with childFragmentManager, so this fragment owns the help dialog.
            RiskOfElectricShockHelpFragment()
                .show(fragment.childFragmentManager, "RiskOfElectricShockHelpFragment")

        }

        @JvmStatic fun onNextClicked(fragment: SelectPhaseFragment, v: View?) {
            // Only positions above 0 go ahead. For example, phase 2 sends two analytics events and
            // then calls setMeterPhase(2), while null or 0 (the first entry) shows a toast
            // instead.
            if (fragment.phase ?: 0 > 0) {
                // The events and setMeterPhase only run when the host is a DorveRaConfigActivity.
                // With any other host, a valid selection does nothing.
                if (fragment.activity is DorveRaConfigActivity) {
                    (fragment.activity as? DorveRaConfigActivity)?.setUpEvent(
                        "set_up_consumption_meter_initiated",
                        "disabled"
                    )
                    (fragment.activity as? DorveRaConfigActivity)?.nextStepEvent("production_next_step_initiated")
                    (fragment.activity as? DorveRaConfigActivity)?.setMeterPhase(fragment.phase ?: 0)
                }
            } else {
                Utility.showToast(fragment.context, fragment.getString(R.string.please_select_the_phase), 0)
            }

        }

        private fun onPhaseErrorChanged(fragment: SelectPhaseFragment, error: String?) {
            // A null error is ignored, so clearing phaseError does not undo the error layout.
            if (error != null) {
                fragment.updateNextButtonText()
            }
        }


    }
}
