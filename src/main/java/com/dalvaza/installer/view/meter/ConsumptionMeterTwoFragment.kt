/*
 * Runs a wizard screen for consumption meter setup: a checklist of confirmation checkboxes that
 * must all be ticked before the Next button works, plus a troubleshooting panel shown when the
 * host ConsumptionMeterConfigActivity's view model reports a phase error. onViewCreated builds the
 * checklist, wires the buttons and observes phaseError. onCheckedChanged keeps counter, the number
 * of unticked boxes, and enables Next and calls validatePhasePower once counter reaches zero. A
 * non-null phaseError leads to showNegativeReadingTips, which rebuilds llContainer with a tips
 * list above the checklist and sets buttonState to TRY_AGAIN, so Next re-runs getMeters instead of
 * opening the home load dialog. ActionClickListener handles the video and wiring links in that
 * tips list.
 */
package com.dalvaza.installer.view.meter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.adapter.MeterNegativeReadingTipsAdapter
import com.dalvaza.installer.view.custom.OfflineVideoPlayerActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.systems.meter.MeterWiringDiagramDialog

class ConsumptionMeterTwoFragment : MeterBaseFragment(),
    CompoundButton.OnCheckedChangeListener {
    companion object{
        var mInstance: ConsumptionMeterTwoFragment?=null
    }
    /**
     * Last checked value received by onCheckedChanged. showNegativeReadingTips uses it as the
     * starting state of every rebuilt checkbox, so a rebuilt list is either all ticked or all
     * unticked.
     */
    var checkBoxState: Boolean = false
    /**
     * Number of checklist entries, set at the end of onViewCreated from the checklist_two string
     * array; it is the upper bound for counter.
     */
    var size: Int = 0
    /**
     * Count of boxes still unticked, kept within 0..size. Next is enabled, and its click goes
     * ahead, only when this is 0.
     */
    var counter: Int = 0
    /**
     * Chooses what Next does: TRY_AGAIN re-fetches meters, and any other value opens the total
     * home load dialog.
     */
    var buttonState: Constants.ButtonState=Constants.ButtonState.NEXT
    /**
     * Counts ticks down. With size 3, counter starts at 3, and ticking three boxes gives 2, 1, 0,
     * which enables Next; unticking one then gives 1 and disables it again. The clamps keep
     * counter within 0..size when more events arrive than there are boxes, as can happen after a
     * rebuild.
     */
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (isChecked) {
            true -> {
                //decrement the check count
                if (counter.compareTo(0) > 0) {
                    counter -= 1
                } else {
                    counter = 0
                }
            }
            false -> {
                //increment the check count
                if (counter.compareTo(size) < 0) {
                    counter += 1
                } else {
                    counter = size
                }
            }
        }
        checkBoxState = isChecked
        val btnNext = requireView().findViewById<LinearLayout>(R.id.btnNext)
        if (counter.compareTo(0) == 0) {
            btnNext.isEnabled = true
            // Validation runs only when a tick brought counter to zero. The unchecked cast
            // requires the host activity to be ConsumptionMeterConfigActivity.
            if (checkBoxState && counter.compareTo(0) == 0) {
                activity?.let {
                    (this.activity as ConsumptionMeterConfigActivity).consumptionMeterConfigViewModel?.consumptionMeterConfigRepo?.validatePhasePower(
                        it,true
                    )
                }
            }

        } else {
            btnNext.isEnabled = false
        }
    }



    /**
     * The lookups below expect this layout to contain btnNext, btnText, llContainer,
     * tvTroubleShooter and tvEnableMeter.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(R.layout.fragment_consuption_meter_one, container, false)


    /**
     * Switches the panel into troubleshooting mode. The TRY_AGAIN guard turns repeat calls into
     * no-ops, so the phaseError observer resets buttonState to NEXT before calling this to force a
     * rebuild.
     */
    fun showNegativeReadingTips() {
        if(buttonState != Constants.ButtonState.TRY_AGAIN) {
            buttonState = Constants.ButtonState.TRY_AGAIN
            requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnText)?.let {
                it.text = resources.getText(R.string.try_again)
            }
            // A tips list already on screen means the panel is built. Returning here still leaves
            // the button in TRY_AGAIN.
            if (requireView().findViewById<LinearLayout>(R.id.llContainer)?.findViewById<ViewGroup>(R.id.rvNegativeReadingTips)?.visibility == View.VISIBLE) {
                return
            }
            val consumptionMeterConfigViewModel =
                (activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel
            val llCheckBoxContainer = requireView().findViewById<LinearLayout>(R.id.llContainer)
            // Clearing also drops the old checkboxes; they are re-added after the tips list so
            // that the list sits on top.
            llCheckBoxContainer.removeAllViews()
            val itemView = LayoutInflater.from(requireContext()).inflate(
                R.layout.layout_recycler_view,
                requireView().findViewById(R.id.llContainer), false
            )
            val errorList = mutableListOf<String>()
            val adapter: MeterNegativeReadingTipsAdapter
            // Tips come from errorTitleDesc when it holds a list, and otherwise from the fixed
            // negative reading tips array when phaseError is set. An empty errorTitleDesc list or
            // a null phaseError leaves the tips list empty and reverts the button to NEXT, while
            // tvTroubleShooter stays visible.
            if (consumptionMeterConfigViewModel?.errorTitleDesc?.value != null) {
                consumptionMeterConfigViewModel?.errorTitleDesc?.value?.let {
                    errorList.addAll(it)
                }
                if (errorList.isNotEmpty()) {
                    itemView.findViewById<AppCompatImageView>(R.id.playImage).visibility=View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvVideoLinkMeterCT).visibility=View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvViewWiring).visibility=View.VISIBLE
                    val tvVideoLinkMeterCT = itemView.findViewById<TextView>(R.id.tvVideoLinkMeterCT)
                    val tvViewWiring = itemView.findViewById<TextView>(R.id.tvViewWiring)
                    tvVideoLinkMeterCT.text = getText(R.string.learn_consumption_reading_video)
                    tvViewWiring.text = getText(R.string.view_wiring_consumption_CT)
                    tvVideoLinkMeterCT.setOnClickListener(ActionClickListener(this@ConsumptionMeterTwoFragment))
                    tvViewWiring.setOnClickListener(ActionClickListener(this@ConsumptionMeterTwoFragment))
                } else {
                    buttonState =Constants.ButtonState.NEXT
                    requireView().findViewById<TextView>(R.id.btnText)?.let {
                        it.text = resources.getText(R.string.next)
                    }
                }
            } else {
                if (consumptionMeterConfigViewModel?.phaseError?.value != null) {
                    errorList.addAll(resources.getStringArray(R.array.current_power_negative_reading_tips_array).toList())
                    itemView.findViewById<AppCompatImageView>(R.id.playImage).visibility=View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvVideoLinkMeterCT).visibility=View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvViewWiring).visibility=View.VISIBLE
                    val tvVideoLinkMeterCT = itemView.findViewById<TextView>(R.id.tvVideoLinkMeterCT)
                    val tvViewWiring = itemView.findViewById<TextView>(R.id.tvViewWiring)
                    tvVideoLinkMeterCT.text = getText(R.string.learn_consumption_reading_video)
                    tvViewWiring.text = getText(R.string.view_wiring_consumption_CT)
                    tvVideoLinkMeterCT.setOnClickListener(ActionClickListener(this@ConsumptionMeterTwoFragment))
                    tvViewWiring.setOnClickListener(ActionClickListener(this@ConsumptionMeterTwoFragment))
                } else {
                    buttonState = Constants.ButtonState.NEXT
                    requireView().findViewById<TextView>(R.id.btnText)?.let {
                        it.text = resources.getText(R.string.next)
                    }
                }
            }
            adapter =
                MeterNegativeReadingTipsAdapter(errorList)
            itemView.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.let {
                itemView.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)
                    .setAdapter(adapter)
            }

            requireView().findViewById<LinearLayout>(R.id.llContainer)
                .addView(itemView)
            // Each rebuilt box receives checkBoxState before the listener is attached, so setting
            // it fires no onCheckedChanged and counter keeps its previous value.
            for (phaseMessage in resources.getStringArray(R.array.consumption_meter_config_checklist_two)) {
                val itemCheckBox: View = LayoutInflater.from(requireContext()).inflate(
                    R.layout.item_check_list, requireView().findViewById(
                        R.id.llContainer
                    ),
                    false
                )
                val checkBox: AppCompatCheckBox = itemCheckBox.findViewById(R.id.check_box)
                checkBox.text = phaseMessage
                checkBox.isChecked = checkBoxState
                checkBox.setOnCheckedChangeListener(this@ConsumptionMeterTwoFragment)
                requireView().findViewById<LinearLayout>(R.id.llContainer)
                    .addView(itemCheckBox)
            }

        }
    }
    /**
     * Builds the checklist and wires the controls. size and counter are set last, so counter
     * starts equal to the number of boxes, with all of them unticked.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            val linearLayout = requireView().findViewById<LinearLayout>(R.id.btnNext)
            linearLayout.setOnClickListener {
                // Next acts only when every box is ticked. Otherwise it shows a please-select-all
                // toast, and any failure while showing that toast is only printed.
                if (counter.compareTo(0) == 0) {
                    (activity as? ConsumptionMeterConfigActivity)?.nextStepEvent("consumption_next_step_initiated")
                    when(buttonState){
                        Constants.ButtonState.TRY_AGAIN->(activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel?.getMeters(true, true)
                        else->(activity as? ConsumptionMeterConfigActivity)?.showTotalHomeLoadDialog()

                    }

                }
                else {
                val context: Context? = it.context
                val strError: String = it.context.getString(R.string.please_select_them_all)
                if (context != null) {
                    try {
                        if (!TextUtils.isEmpty(strError)) {
                            Toast.makeText(context, strError, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
            // Next starts disabled until onCheckedChanged counts every box as ticked.
            linearLayout.isEnabled = false
    }

    for (phaseMessage in resources.getStringArray(R.array.consumption_meter_config_checklist_two)
    ) {
        val itemView: View = LayoutInflater.from(requireContext()).inflate(
            R.layout.item_check_list, requireView().findViewById(
                R.id.llContainer
            ),
            false
        )
        val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.check_box)
        checkBox.text = phaseMessage
        // Unticked before the listener is attached, so no callback changes counter during setup.
        checkBox.setChecked(false)
        checkBox.setOnCheckedChangeListener(this)
        requireView().findViewById<LinearLayout>(R.id.llContainer)
            .addView(itemView)
    }

    // Exit wizard leaves through the host's back handling, and Try again only closes the dialog.
    requireView().findViewById<TextView>(R.id.tvTroubleShooter).setOnClickListener {
        AlertDialog.Builder(context)
            .setMessage(getString(R.string.consumption_meter_trouble_shooter))
            .setPositiveButton(R.string.exit_wizard) { _: DialogInterface?, _: Int ->
                this@ConsumptionMeterTwoFragment.activity?.onBackPressed()
            }.setNegativeButton(R.string.try_again, null).show()

    }

    val tvEnableCMSystem = requireView().findViewById<TextView>(R.id.tvEnableMeter)
    // Hidden when the host reports an Ensemble system.
    tvEnableCMSystem.visibility = if((activity as? ConsumptionMeterConfigActivity)?.isEnsembleSystem()==true)View.GONE else View.VISIBLE
    // A click shows the alert dialog
    tvEnableCMSystem.setOnClickListener {
        (activity as? ConsumptionMeterConfigActivity)?.showAlertDialog()
    }

    (activity as ConsumptionMeterConfigActivity).consumptionMeterConfigViewModel?.phaseError?.observe(
        viewLifecycleOwner
    ) {
        // Forcing buttonState to NEXT and hiding the current tips list gets past both early exits
        // in showNegativeReadingTips, so each new phase error rebuilds the panel. A cleared error
        // only restores the Next label.
        if (it != null) {
            buttonState = Constants.ButtonState.NEXT
            val ll = requireView().findViewById<LinearLayout>(R.id.llContainer)
            ll?.findViewById<ViewGroup>(R.id.rvNegativeReadingTips)?.visibility=View.GONE
            showNegativeReadingTips()
        } else {
            buttonState = Constants.ButtonState.NEXT
            requireView().findViewById<TextView>(R.id.btnText)?.let {
                it.text = resources.getText(R.string.next)
            }

        }
    }
    size = resources.getStringArray(R.array.consumption_meter_config_checklist_two).size
    counter = size


}

override fun onConnectivityChange(isNetworkAvailable: Boolean, tag: NetworkCallbackState) {
    // no ops

}

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Shared click handler for the two tips-list links, chosen by view id. target is cast to
     * ConsumptionMeterTwoFragment, so it must be one.
     */
    class ActionClickListener(private val target: Any) : View.OnClickListener {


        override fun onClick(view: View) {
            when(view.id){
                R.id.tvVideoLinkMeterCT-> {
                    // Plays the Ensemble video when the host system's category is ENSEMBLE, and
                    // the other raw video otherwise. The video goes to OfflineVideoPlayerActivity
                    // as an android.resource URI built from the package name and raw resource id.
                    // With no activity attached the category is null, so the non-Ensemble branch
                    // runs.
                    val cmSystem = (target as ConsumptionMeterTwoFragment).activity?.let {
                        (target.activity as? ConsumptionMeterConfigActivity)?.system?.getSystemCategory(
                            target.context
                        )
                    }
                    if (cmSystem == SystemCategory.ENSEMBLE) {
                        val context = target.context
                        val videoIntent = Intent(context, OfflineVideoPlayerActivity::class.java)
                        videoIntent.putExtra(
                            "video_file_path",
                            "android.resource://" + (context?.packageName) + "/" + R.raw.consumption_ct_ensemble_video
                        )
                        target.activity?.startActivity(videoIntent)

                    } else {
                        val context = target.context
                        val videoIntent = Intent(context, OfflineVideoPlayerActivity::class.java)
                        videoIntent.putExtra(
                            "video_file_path",
                            "android.resource://" + (context?.packageName) + "/" + R.raw.consumption_ct_video
                        )
                        target.activity?.startActivity(videoIntent)
                    }
                }
                // Opens the wiring diagram dialog with the consumption CT image and subtitle as
                // its image_res and title arguments, shown through the fragment's child fragment
                // manager. Nothing happens once the fragment has lost its context.
                R.id.tvViewWiring->{
                    val activity = target as? ConsumptionMeterTwoFragment
                    val meterTypeSubtitle = activity?.getString(R.string.wiring_consumption_CT)
                    activity?.context?.let {
                        val diagramDialog = MeterWiringDiagramDialog()
                        val bundle = Bundle()
                        bundle.putInt("image_res", R.drawable.consumption_ct_image)
                        bundle.putString("title", meterTypeSubtitle)
                        diagramDialog.arguments = bundle
                        diagramDialog.show(activity.childFragmentManager, "meter_dialog")
                    }
                    }
                }
            }
        }

    }
