/*
 * Shows one step of the consumption meter setup wizard and offers either a plain next button or a
 * wired-helper yes/no question. initUi reads the ConsumptionMeterConfigViewModel shared with the
 * host activity and flags from ConsumptionMeterConfigActivity. It chooses a branch once, when the
 * view is created. Both forward paths report "consumption_next_step_initiated" to the activity and
 * then call viewModel.getMeters(). The negative paths send the wizard back to step one or press
 * back.
 */
package com.dalvaza.installer.view.systems.meter.consumption

import com.dalvaza.installer.view.meter.ConsumptionMeterConfigActivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment

class ConsumptionMeterFiveFragment : MeterBaseFragment() {
    companion object{

        /**
         * Each call replaces mInstance with a new fragment, so mInstance refers only to the most
         * recently created one.
         */
        fun newInstance(): ConsumptionMeterFiveFragment? {
            mInstance = ConsumptionMeterFiveFragment()
            return mInstance
        }

        var mInstance: ConsumptionMeterFiveFragment? = null

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The view is inflated without attaching it, because the fragment framework adds it to
        // container itself.
        return inflater.inflate(R.layout.fragment_consuption_meter_five, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initUi runs here rather than in onCreateView because requireView throws until
        // onCreateView has returned a view.
        initUi()
    }

    /**
     * Initializes UI
     */
    private fun initUi() {
        // When the fragment is detached, activity is null and all setup is skipped, so the layout
        // keeps its default visibilities and no listeners are set.
        activity?.let { activity ->

            val viewModel =
                ViewModelProvider(activity).get(ConsumptionMeterConfigViewModel::class.java)

            // If the host is not a ConsumptionMeterConfigActivity, the safe cast yields null and
            // == true turns it into false.
            val isEnsemble = (this.activity as? ConsumptionMeterConfigActivity)?.isEnsembleSystem() == true
            val isBackUpTypeFull = (this.activity as? ConsumptionMeterConfigActivity)?.isRowSystem() == true
            // null when the system has no first Solrovo device
            val hasBackUpTypeBatteries = viewModel.systemData.value?.solroVo?.getOrNull(0)?.let {
                it.backupType == EnsembleDeviceRequest.BatteryBackupType.FULL.ordinal
            }
            val hasSolroVo = viewModel.isConnectedEnvoyHasSolrovo()

            // Only when the first Solrovo device exists and its backup type is not FULL; a null
            // backupType flag (no first device) falls through to the wired-helper branch.
            if (isEnsemble && hasSolroVo && hasBackUpTypeBatteries == false && !isBackUpTypeFull) {
                requireView().findViewById<LinearLayout>(R.id.btnNext).apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        (this@ConsumptionMeterFiveFragment.activity as? ConsumptionMeterConfigActivity)
                            ?.nextStepEvent("consumption_next_step_initiated")
                        viewModel.getMeters()
                    }

                }
                requireView().findViewById<ConstraintLayout>(R.id.layoutWiredHelper).visibility =
                    View.GONE

            } else {
                requireView().findViewById<LinearLayout>(R.id.btnNext).apply {
                    // INVISIBLE keeps the button's space in the layout, unlike GONE.
                    visibility = View.INVISIBLE
                }
                requireView().findViewById<ConstraintLayout>(R.id.layoutWiredHelper).visibility =
                    View.VISIBLE


                requireView().findViewById<Button>(R.id.btnYes).setOnClickListener {
                    (this.activity as? ConsumptionMeterConfigActivity)
                        ?.nextStepEvent("consumption_next_step_initiated")
                    viewModel.getMeters()
                }



                requireView().findViewById<Button>(R.id.btnNo).apply {
                    setOnClickListener {
                        // The message is rebuilt from the string resource on each tap.
                        val htmlSpan =
                            Utility.getHtmlSpan(getString(R.string.please_make_sure_meter_is_located_to_measure))
                        context?.let {
                            // The dialog's only button sends the wizard back to step one.
                            // Dismissing it another way, such as the back key, leaves the step
                            // unchanged.
                            AlertDialog.Builder(it)
                                .setMessage(htmlSpan)
                                .setNegativeButton(R.string.ok_got_it) { _, _ ->
                                    viewModel.decreaseCurrentStepGoToStepOne()
                                }
                                .show()
                        }
                    }
                }
                requireView().findViewById<TextView>(R.id.tvWiredHelper)?.apply {
                    text =
                        getString(R.string.does_the_homes_utility_meter_approximately_match_this_reading)
                }

                // hasSolroVo was captured during setup, so the message and the reset rule do not
                // follow later changes to the system data.
                requireView().findViewById<TextView>(R.id.tvTroubleShooter).setOnClickListener {
                    context?.let { context ->
                        val message = getString(
                            if (hasSolroVo) R.string.utility_meter_trouble_shooter
                            else R.string.utility_meter_trouble_shooter_step_five
                        )
                        // The first action leaves this step through the activity's back handling.
                        DialogUtils.showTroubleShootDialog(
                            message,
                            context,
                            { this@ConsumptionMeterFiveFragment.activity?.onBackPressed() },
                            {
                                // Only systems without an Solrovo restart at step one; with an
                                // Solrovo this action leaves the step unchanged.
                                if (!hasSolroVo) {
                                    viewModel.decreaseCurrentStepGoToStepOne()
                                }
                            }
                        )
                    }
                }
            }

            val tvEnableMeter = requireView().findViewById<TextView>(R.id.tvEnableMeter).apply {
                // Falls back to GONE when the host is not a ConsumptionMeterConfigActivity, so the
                // skip link only appears when that activity allows it.
                visibility = (this@ConsumptionMeterFiveFragment.activity as? ConsumptionMeterConfigActivity)?.getSkipWizardOptionVisibility(context) ?: View.GONE
            }
            // This listener is set in both branches, so the skip option works whichever layout was
            // chosen.
            tvEnableMeter.setOnClickListener {
                (this.activity as? ConsumptionMeterConfigActivity)?.showAlertDialog()
            }

        }
    }
}
