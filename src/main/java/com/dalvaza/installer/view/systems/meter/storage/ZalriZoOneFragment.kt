/*
 * Runs the first step of a storage meter setup wizard: it shows a checklist that the installer
 * must tick, then asks the shared view model to fetch meters. On setup it starts a charging test
 * through a view model scoped to the host activity and watches that model's phase error. A null
 * error keeps the checklist and the Next mode, and a non-null error swaps in a list of tips and
 * turns the button into Try Again. A count of unchecked items, shared by the checkbox listener,
 * the error handler and the click handler, decides whether Next is enabled.
 */
package com.dalvaza.installer.view.systems.meter.storage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingStatus
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import com.dalvaza.installer.view.systems.meter.MeterNegativeReadingTipsAdapter

class ZalriZoOneFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {
    private var zalriZoConfigViewModel: ZalriZoConfigViewModel? = null
    /**
     * Current button mode; it starts as NEXT, so a first null phase error does not rebuild the
     * checklist but only sets whether the button is enabled.
     */
    private var buttonState : Constants.ButtonState = Constants.ButtonState.NEXT
    /**
     * Number of checklist items built by the last addCheckListViews call; it is the upper bound
     * for counter.
     */
    private var size : Int = 0
    // Number of checklist items still unchecked; Next is enabled only when it reaches zero
    private var  counter : Int= 0


    companion object {
        fun newInstance() = ZalriZoOneFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_storage_meter_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        activity?.let {
            // Scoped to the activity, so the fragment and ZalriZoConfigActivity share one view
            // model and its phaseError and systemData.
            zalriZoConfigViewModel =
                ViewModelProvider(it).get(ZalriZoConfigViewModel::class.java)

            layoutValidate.apply {

                this.findViewById<TextView>(R.id.tvMessage).text =
                    this.context.getString(R.string.validating_iq_batteries_are_charging)

            }

            btnNext.apply {
                this.setOnClickListener { onNextClicked(this, it) }
                this.isEnabled = false
            }

            zalriZoConfigViewModel?.apply {
                phaseError?.observe(viewLifecycleOwner) { onPhaseErrorChanged(it) }
            }

            // Runs on every initUI call, so each time the view is recreated the charging test is
            // started again.
            zalriZoConfigViewModel?.startChargingDischargingTest(EnchargeChargingDischargingStatus.CHARGING.state)

        }

        tvTroubleShooter
            .setOnClickListener { onTroubleShooterClicked(it) }

        tvEnableMeter.apply {
            val isEnsembleSystem = (activity as? ZalriZoConfigActivity)?.isEnsembleSystem() == true
            // The Enable Meter link is hidden when the named AB gate is on or when the activity
            // reports an ensemble system; otherwise tapping it opens the activity's alert dialog.
            visibility =if (AbGatingManager.isAbGatedFor(this.context, "ITK_Mandate_Meter_Wizard") || isEnsembleSystem)
                View.GONE else  View.VISIBLE
        }.setOnClickListener { onEnableMeterClicked(it) }

        addCheckListViews()
    }
    private fun addCheckListViews() {
        // resetCounter runs before size is set below; counter is set to the new item count once
        // size is known.
        resetCounter()
        // Clearing the container also removes any tips RecyclerView, so going back from Try Again
        // always yields fresh, unchecked boxes.
        llContainer.removeAllViews()
        llContainer.visibility = View.VISIBLE
        layoutValidate.visibility = View.VISIBLE

        val textList: ArrayList<String> = arrayListOf(
            getString(R.string.storage_meter_step_one_checkbox_message)
        )

        for (text in textList) {
            val view: View = LayoutInflater.from(context).inflate(
                R.layout.item_check_list,
                llContainer, false
            )
            view.findViewById<AppCompatCheckBox>(R.id.check_box).apply {
                this.text = text
                this.isChecked = false
                this.setOnCheckedChangeListener(this@ZalriZoOneFragment)
            }

            llContainer.addView(view)
        }
        // size is set only after the views are built; counter then starts at the new item count.
        size = textList.size
        counter = size
    }
    /**
     * Stores the new mode and applies it to the label, arrow, troubleshooter link and enabled
     * state; it is called after showNegativeReadingTips, so in NEXT mode counter has already been
     * reset.
     */
    private fun updateNextButtonText(buttonState: Constants.ButtonState) {
        this.buttonState = buttonState
        when (buttonState) {
            Constants.ButtonState.NEXT -> {
                btnText?.text = resources.getText(R.string.next)
                btnImage?.visibility = View.VISIBLE
                tvTroubleShooter.visibility = View.GONE
                btnNext.isEnabled = counter == 0
            }

            Constants.ButtonState.TRY_AGAIN -> {
                btnText?.text = resources.getText(R.string.try_again)
                btnImage?.visibility = View.GONE
                tvTroubleShooter.visibility = View.VISIBLE
                 btnNext.isEnabled = true
                // Setting counter to zero lets onNextClicked take the fetch branch, so Try Again
                // calls getMeters again without any checkbox being ticked.
                counter = 0
            }
            else -> {
                //no-op
            }
        }
    }
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Counter is held within 0 to size. With one item, size 1: ticking takes counter from
            // 1 to 0 and enables Next, and unticking takes it back to 1.
            if (counter > 0) counter-- else counter=0
        } else {
            if (counter < size) counter++ else counter=size
        }
        btnNext.isEnabled = counter == 0
    }

    private fun resetCounter() {
        counter = size
        // Disables Next until every box is ticked again.
        btnNext?.isEnabled = false

    }
    private fun showNegativeReadingTips(showNegativeReadingTips: Boolean) {
        if (!showNegativeReadingTips) {
            addCheckListViews()
        } else {
            val existingLayout = llContainer?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)
            val isVisible: Boolean = existingLayout?.visibility == View.VISIBLE
            // If the tips list is already showing, it is kept as it is and not inflated again.
            if (!isVisible) {
                llContainer.removeAllViews()

                // Falls back to true when the host is not ZalriZoConfigActivity or any value in
                // the chain is null.
                val isEnsemble = (activity as? ZalriZoConfigActivity)?.let {
                    it.zalriZoConfigViewModel?.systemData?.value?.isEnsembleRegion(context)
                } ?: true

                val view: View = LayoutInflater.from(context).inflate(
                    R.layout.layout_recycler_view,
                    llContainer, false
                )
                val list: ArrayList<String> = ArrayList()
                zalriZoConfigViewModel?.getStepOneBulletPoints(context)?.let {
                    list.addAll(
                        it
                    )
                }
                // With no bullet points, the container is hidden and the header colour is left
                // unchanged.
                if (list.isEmpty()) {
                    llContainer.visibility = View.GONE
                } else {
                    val adapter = MeterNegativeReadingTipsAdapter(list, this, isEnsemble)
                    view.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)
                        ?.apply {
                            this.adapter = adapter
                        }
                    llContainer.addView(view)
                    (activity as? ZalriZoConfigActivity)?.changeHeaderColor(R.color.lightish_red)
                }

            }

            // The validating message is hidden whenever tips are requested, even when the existing
            // list was kept.
            layoutValidate.visibility = View.GONE
        }
    }
    private fun onNextClicked( layout: LinearLayout, view: View) {
        if (counter == 0) {
            // Disables the button while the meter fetch runs; the next phase error update enables
            // it again.
            layout.isEnabled = false
            (activity as? ZalriZoConfigActivity)?.nextStepEvent(
                "set_up_storage_meter_initiated" , "disabled")
            zalriZoConfigViewModel?.getMeters()
        } else {
            Utility.showToast(
                layout.context,
                layout.context.getString(R.string.please_select_them_all)
            )
        }
    }
    private fun onEnableMeterClicked ( view: View) {
        (activity as? ZalriZoConfigActivity)?.showAlertDialog()
    }
    /**
     * Turns each phase error update into a button mode and rebuilds the container only when the
     * mode actually changes.
     */
    private fun onPhaseErrorChanged( errorMsg: String?)
    {
        val newButtonText = if (errorMsg == null)
            Constants.ButtonState.NEXT
        else
            Constants.ButtonState.TRY_AGAIN

        // An error enables the button; a null update enables it only when no checklist items are
        // still unchecked.
        btnNext.isEnabled = errorMsg != null || counter == 0
        // Example: with null, then "err", then null, the first update only sets enabled, the
        // second shows tips and Try Again, and the third rebuilds the checklist and disables Next
        // until it is ticked again.
        if (newButtonText != buttonState) {
            showNegativeReadingTips(newButtonText == Constants.ButtonState.TRY_AGAIN)
            updateNextButtonText(newButtonText)
        }
    }
    private fun onTroubleShooterClicked(view: View) {
        context?.let {
            // Of the two callbacks passed, the first calls onBackPressed on the activity and the
            // second does nothing.
            DialogUtils.showTroubleShootDialog(
                getString(R.string.storage_meter_trouble_message),
                it,
                { activity?.onBackPressed() },
                {}
            )
        }
    }

}

/**
 * These view accessors call requireView().findViewById on every access, so they throw if no view
 * exists, for example before onCreateView or after the view is destroyed.
 */
private val androidx.fragment.app.Fragment.layoutValidate: android.view.View get() = requireView().findViewById(R.id.layoutValidate)
private val androidx.fragment.app.Fragment.btnNext: android.widget.LinearLayout get() = requireView().findViewById(R.id.btnNext)
private val androidx.fragment.app.Fragment.tvTroubleShooter: android.widget.TextView get() = requireView().findViewById(R.id.tvTroubleShooter)
private val androidx.fragment.app.Fragment.tvEnableMeter: android.widget.TextView get() = requireView().findViewById(R.id.tvEnableMeter)
private val androidx.fragment.app.Fragment.llContainer: android.widget.LinearLayout get() = requireView().findViewById(R.id.llContainer)
private val androidx.fragment.app.Fragment.tips: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.tips)
private val androidx.fragment.app.Fragment.btnText: android.widget.Button get() = requireView().findViewById(R.id.btnText)
private val androidx.fragment.app.Fragment.btnImage: android.widget.ImageView get() = requireView().findViewById(R.id.btnImage)
