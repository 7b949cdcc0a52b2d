/*
 * Runs one step of the consumption-meter setup wizard: the installer ticks a confirmation
 * checkbox, then Next asks the activity-scoped ConsumptionMeterConfigViewModel to fetch meters. On
 * view creation it saves the current active-power reading as the step's starting reading and wires
 * up the checkbox, the timer, the list of reading tips and the troubleshooter dialog. Once a Next
 * tap sets showError, a phaseError value swaps the timer for the tips list, relabels the button
 * Try Again and stops the TimerView's handler. Because the view model belongs to the activity, its
 * state is shared with the other wizard steps.
 */
package com.dalvaza.installer.view.meter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.adapter.MeterNegativeReadingTipsAdapter
import com.dalvaza.installer.view.custom.TimerView
import com.dalvaza.installer.viewmodel.ConsumptionMeterConfigViewModel
import com.dalvaza.installer.view.base.NetworkCallbackState

class ConsumptionMeterThreeFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Set when the TimerView reports its end. enableNextButton does not read it, so the button's
     * state comes from the checkbox alone.
     */
    var isTimerEnded = false

    /**
     * Stays false until Next is tapped with the checkbox ticked. This keeps the phaseError
     * observer from showing the error state for a value the LiveData already holds when
     * observation begins.
     */
    var showError = false

    private lateinit var btnNextState: Constants.ButtonState

    init {
        btnNextState = Constants.ButtonState.NEXT
    }

    companion object {
        var mInstance: ConsumptionMeterThreeFragment? = null
    }

    /**
     * Enables Next only when the checkbox exists and is ticked. requireView throws if the fragment
     * has no view, and that exception is caught and printed here instead of propagating.
     */
    fun enableNextButton() {
        try {
            val btnNext = requireView().findViewById<LinearLayout>(R.id.btnNext)
            val layoutCheckBox = requireView().findViewById<View>(R.id.layoutCheckBox)
            val checkBox = layoutCheckBox?.findViewById<AppCompatCheckBox>(R.id.checkBox)
            btnNext.isEnabled = checkBox != null && checkBox.isChecked
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_consuption_meter_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            val viewModel =
                ViewModelProviders.of(it).get(ConsumptionMeterConfigViewModel::class.java)
            // The also block passes activePower on unchanged, so null reaches
            // saveStepInitialReadings when no reading is held.
            viewModel.currentMeterReading.value?.activePower.also {
                viewModel.consumptionMeterConfigRepo.saveStepInitialReadings(it)
            }
            // Tied to viewLifecycleOwner, so updates stop arriving after onDestroyView. A null
            // value or showError == false leaves the screen unchanged.
            viewModel.phaseError.observe(viewLifecycleOwner, Observer {
                if (it == null || showError == false)
                    return@Observer
                (requireView().findViewById<LinearLayout>(R.id.timerContainer))?.visibility =
                    View.GONE
                (requireView().findViewById<RecyclerView>(R.id.rlError))?.visibility = View.VISIBLE
                btnNextState = Constants.ButtonState.TRY_AGAIN
                (requireView().findViewById<TextView>(R.id.btnText))?.text =
                    resources.getText(R.string.try_again)
                (requireView().findViewById<ImageView>(R.id.btnImage))?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility =
                    View.VISIBLE
                (requireView().findViewById<LinearLayout>(R.id.btnNext)).isEnabled = true
                //timer stop condition
                (requireView().findViewById<View>(R.id.layoutTimer))?.findViewById<TimerView>(R.id.timerView)
                    ?.let { timerView ->
                        timerView.timerHandler.removeCallbacksAndMessages(null)
                        timerView.timerHandler.removeCallbacks(timerView.timerRunnable)
                        timerView.timerRunning = false
                    }
            })

            val btnNext = requireView().findViewById<LinearLayout>(R.id.btnNext)
            btnNext.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val layoutCheckBox = requireView().findViewById<View>(R.id.layoutCheckBox)
                    val checkBox = layoutCheckBox?.findViewById<AppCompatCheckBox>(R.id.checkBox)
                    // showError is set before getMeters, so the phaseError update caused by this
                    // request is the one shown.
                    if (checkBox != null && checkBox.isChecked) {
                        (activity as? ConsumptionMeterConfigActivity)?.nextStepEvent("consumption_next_step_initiated")
                        showError = true
                        viewModel.getMeters()
                    } else {
                        // The toast appears only when a context exists and the message text is
                        // non-empty, and any failure while showing it is caught.
                        val context: Context? = btnNext.getContext()
                        val text: CharSequence? = btnNext.getContext()
                            .getString(R.string.please_select_them_all)
                        val duration: Int = Toast.LENGTH_LONG
                        try {
                            if (context != null) {
                                if (!TextUtils.isEmpty(text))
                                    Toast.makeText(context, text, duration).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            })
            // Next starts disabled and is re-enabled only through enableNextButton or the error
            // observer.
            btnNext.isEnabled = false

            val tvEnableMeter = requireView().findViewById<TextView>(R.id.tvEnableMeter)
            val activity = (activity as? ConsumptionMeterConfigActivity)
            // Hidden when the activity reports an ensemble system, and also shown when the host is
            // not a ConsumptionMeterConfigActivity.
            tvEnableMeter.visibility =
                if (activity?.isEnsembleSystem() == true) View.GONE else View.VISIBLE
            tvEnableMeter.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    (this@ConsumptionMeterThreeFragment.activity as? ConsumptionMeterConfigActivity)?.showAlertDialog()
                }
            })
        }
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.timerContainer)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layoutCheckBox)
            ?.findViewById<AppCompatCheckBox>(R.id.checkBox)?.let { it ->
                it.text = getString(R.string.switch_on_the_pv_breakers_and_wait_5_minutes_then_tap_next)
                // Unticked before the listener is attached, so this reset does not trigger
                // enableNextButton.
                it.isChecked = false
                // The fragment itself is the listener, and every toggle re-runs enableNextButton.
                it.setOnCheckedChangeListener(this)
            }
        requireView().findViewById<View>(R.id.layoutInfo)
            ?.findViewById<TextView>(R.id.tvMessage)?.let { it ->
                it.text = getString(R.string.consumption_metere_step_3_info)
            }
        (requireView().findViewById<View>(R.id.layoutTimer))?.findViewById<TimerView>(R.id.timerView)
            ?.let { timerView ->
                timerView.setTimerListener(object : TimerView.TimerListener {
                    // Ending the timer re-checks the checkbox, so Next is enabled here only if it
                    // is already ticked.
                    override fun onTimerEnded() {
                        isTimerEnded = true;
                        enableNextButton()
                    }
                })
            }

        requireView().findViewById<RecyclerView>(R.id.rlError).let { rlError ->
            rlError.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val errorList = ArrayList<String>()
            // The string-array resource is copied into a mutable ArrayList that the adapter takes
            // as its data.
            errorList.addAll(resources.getStringArray(R.array.current_power_negative_reading_tips_array).toList())
            rlError.adapter = MeterNegativeReadingTipsAdapter(errorList)
        }

        requireView().findViewById<TextView>(R.id.tvTroubleShooter)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The positive button leaves the wizard through the activity's back handling.
                    // The negative button has a null listener, so it only dismisses the dialog.
                    with(AlertDialog.Builder(context)) {
                        setMessage(getString(R.string.trouble_shooter_total_consumption_not_increase))
                        setPositiveButton(
                            R.string.exit_wizard,
                            DialogInterface.OnClickListener { dialog, which ->
                                activity?.onBackPressed();
                            })
                        setNegativeButton(R.string.try_again, null)
                        show()
                    }
                }
            })
        // Disabled again at the end of setup, after all listeners are attached.
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
    }

    /**
     * Checkbox changes and timer end both lead to the same enable check.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        enableNextButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Connectivity changes have no effect on this step.
     */
    override fun onConnectivityChange(connected: Boolean, tag: NetworkCallbackState) {
    }
}
