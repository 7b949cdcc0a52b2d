/*
 * Drives the first step of consumption-meter setup: the user must tick a checklist before Next is
 * enabled, and Next asks the activity-scoped ConsumptionMeterConfigViewModel to fetch meters. A
 * count of unticked boxes, kept by onCheckedChanged, decides whether Next is enabled. The view
 * model's phaseError stream switches the step between two modes. NEXT rebuilds the checklist.
 * TRY_AGAIN swaps the checklist for a list of negative-reading tips, marks the activity as errored
 * and lets the button retry at once. The host is expected to be ConsumptionMeterConfigActivity,
 * and addCheckListViews casts to it without a safe check.
 */
package com.dalvaza.installer.view.meter

import android.app.AlertDialog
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.adapter.MeterNegativeReadingTipsAdapter
import com.dalvaza.installer.viewmodel.ConsumptionMeterConfigViewModel
import com.dalvaza.installer.view.base.NetworkCallbackState

class ConsumptionMeterOneFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {

    companion object {
        @JvmField
        var mInstance: ConsumptionMeterOneFragment? = null
    }

    /**
     * Number of checklist boxes still unticked; Next proceeds only when this is 0.
     */
    private var counter: Int = 0
    /**
     * Number of checklist items built by the last addCheckListViews call.
     */
    private var size: Int = 0

    /**
     * Shared listener for every checklist box: ticking lowers counter and unticking raises it,
     * clamped to 0..size. With one item, counter starts at 1; ticking gives 0 and enables Next,
     * and unticking gives 1 and disables it again.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            if (counter > 0) counter-- else counter = 0
        } else {
            if (counter < size) counter++ else counter = size//have to check
        }
        requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = counter == 0
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_consuption_meter_one, container, false)
    }

    /**
     * Last applied button mode. The phaseError observer redraws only when the mode it derives
     * differs from this, so a first null emission changes nothing.
     */
    private var buttonState: Constants.ButtonState = Constants.ButtonState.NEXT
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parentActivity = activity
        if (parentActivity != null) {
            // Obtained from the activity, so this instance and its phaseError state are shared
            // with the host activity rather than tied to this fragment.
            val multiEntryViewModel =
                ViewModelProviders.of(parentActivity).get(ConsumptionMeterConfigViewModel::class.java)
            val btnNext = requireView().findViewById<LinearLayout>(R.id.btnNext)
            btnNext.setOnClickListener {

                // counter is 0 either when every box is ticked or after TRY_AGAIN forced it to 0.
                // This branch therefore both starts and retries the meter fetch, logging two
                // events on the activity first.
                if (counter == 0) {
                    (activity as? ConsumptionMeterConfigActivity)?.setUpEvent("set_up_consumption_meter_initiated", "disabled")
                    (activity as? ConsumptionMeterConfigActivity)?.nextStepEvent("consumption_next_step_initiated")
                    multiEntryViewModel.getMeters()
                } else {
                    val error = it.context.getString(R.string.please_select_them_all)
                    try {
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(it.context, error, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            // Starts disabled until the checklist is fully ticked.
            btnNext.isEnabled = false

            // A non-null phaseError selects TRY_AGAIN and null selects NEXT. Observing with
            // viewLifecycleOwner stops updates once the fragment's view is destroyed.
            multiEntryViewModel.phaseError.observe(viewLifecycleOwner, Observer {
                val tempButtonState =
                    if (it == null) Constants.ButtonState.NEXT else Constants.ButtonState.TRY_AGAIN
                if (tempButtonState != buttonState) {
                    if (Constants.ButtonState.TRY_AGAIN == tempButtonState) {
                        val llRegisteredConsumptionMeter = requireView().findViewById<LinearLayout>(R.id.llContainer)
                        val parentLayout =
                            llRegisteredConsumptionMeter?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)
                        // Tips are inflated only if the tips list is not already showing in the
                        // container, so repeated errors do not rebuild it.
                        if (llRegisteredConsumptionMeter == null || parentLayout == null || parentLayout.visibility != View.VISIBLE) {
                            requireView().findViewById<LinearLayout>(R.id.llContainer)
                                .removeAllViews()
                            val layout = LayoutInflater.from(requireContext()).inflate(
                                R.layout.layout_recycler_view,
                                requireView().findViewById<LinearLayout>(R.id.llContainer),
                                false
                            )
                            // Tip texts come from a string array resource, copied into a mutable
                            // list for the adapter.
                            val tempList = arrayListOf<String>()
                            tempList.addAll(requireContext().resources.getStringArray(R.array.consumption_one_negative_reading_tips_array).toList())
                            val adapter = MeterNegativeReadingTipsAdapter(tempList)
                            val rvTitlesList = layout.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)
                            rvTitlesList?.adapter = adapter
                            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(layout)
                            val parentAct = activity as? ConsumptionMeterConfigActivity
                            // Flags the activity that step 1 failed and colours its reading label
                            // red.
                            parentAct?.isErrorAtStep1 = true
                            parentAct?.findViewById<AppCompatTextView>(R.id.tvConsumptionReading)
                                ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightish_red))
                        }
                    } else {
                        // Returning to NEXT rebuilds the checklist, which resets counter and
                        // disables the button until the boxes are ticked again.
                        addCheckListViews()
                    }

                    buttonState = tempButtonState
                    when (buttonState) {
                        Constants.ButtonState.NEXT -> {
                            requireView().findViewById<TextView>(R.id.btnText)?.text =
                                resources.getText(R.string.next)
                            requireView().findViewById<ImageView>(R.id.btnImage)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility =
                                View.GONE
                            // Right after the rebuild counter is nonzero, so this normally leaves
                            // the button disabled.
                            requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled =
                                counter == 0
                        }
                        Constants.ButtonState.TRY_AGAIN -> {
                            requireView().findViewById<TextView>(R.id.btnText)?.text =
                                resources.getText(R.string.try_again)
                            requireView().findViewById<ImageView>(R.id.btnImage)?.visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
                            // Zeroing counter makes the next click take the fetch branch instead
                            // of the toast.
                            counter = 0
                        }
                        else -> {}
                    }
                }
            })
        }
        requireView().findViewById<TextView>(R.id.tvTroubleShooter).setOnClickListener {
            // The positive choice leaves the wizard through the activity's back handling; the
            // negative choice only closes the dialog.
            AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.consumption_meter_trouble_shooter))
                .setPositiveButton(R.string.exit_wizard) { _, _ ->
                    activity?.onBackPressed()
                }.setNegativeButton(R.string.try_again, null).show()
        }

        val tvEnableMeter = requireView().findViewById<TextView>(R.id.tvEnableMeter)
        // The enable-meter link is hidden for ensemble systems and shown otherwise, including when
        // the host is not ConsumptionMeterConfigActivity.
        tvEnableMeter.visibility =
            when ((activity as? ConsumptionMeterConfigActivity)?.isEnsembleSystem()) {
                true -> {
                    View.GONE
                }
                else -> {
                    View.VISIBLE
                }
            }

        tvEnableMeter.setOnClickListener {
            (activity as? ConsumptionMeterConfigActivity)?.showAlertDialog()
        }

        addCheckListViews()
        // Set after addCheckListViews so that counter matches the item count just built.
        counter = size
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
    }

    /**
     * Replaces the container's contents with one checkbox row per checklist text, each wired to
     * this fragment's onCheckedChanged. The list always holds exactly one text, chosen by whether
     * the activity reports an ensemble system.
     */
    fun addCheckListViews() {
        // Resets counter to the item count recorded by the previous build; onViewCreated assigns
        // counter again after this call.
        counter = size
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()
        val checkList = arrayListOf(
            if ((activity as ConsumptionMeterConfigActivity).isEnsembleSystem()) {
                getString(R.string.switch_off_the_pv_breakers_in_combiner)
            } else {
                getString(R.string.switch_off_the_pv_breakers)
            }
        )

        val inflater = LayoutInflater.from(requireContext())

        for (check in checkList) {
            val listItem = inflater.inflate(
                R.layout.item_check_list, requireView().findViewById(R.id.llContainer), false
            )
            val checkBox = listItem.findViewById<AppCompatCheckBox>(R.id.check_box)
            checkBox.text = check
            // Set before the listener is attached, so this initial state does not change counter.
            checkBox.isChecked = false
            checkBox.setOnCheckedChangeListener(this)
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(listItem)
        }
        // Recorded last, so it reflects this build's item count.
        size = checkList.size
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
