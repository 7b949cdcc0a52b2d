/*
 * Runs a storage-meter wizard step that checks the batteries are discharging, using a view model
 * shared through the host activity. Setup asks the view model to start a discharging test, and the
 * Next button asks it to fetch meters. Each phaseError emission then picks the button state: null
 * keeps Next, any error switches to Try again, swaps the validation area for a list of tips and
 * shows the troubleshooter link. The buttonState field holds the last state applied, so the layout
 * is only redrawn when that state changes.
 */
package com.dalvaza.installer.view.systems.meter.storage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingStatus
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import com.dalvaza.installer.view.systems.meter.MeterNegativeReadingTipsAdapter

class ZalriZoTwoFragment : MeterBaseFragment() {

    /**
     * Set only when the fragment has an activity, so every use goes through a null-safe call.
     */
    private var zalriZoConfigViewModel: ZalriZoConfigViewModel? = null
    /**
     * Starts at NEXT, so a first null phaseError leaves the text, image and tips untouched.
     */
    private var buttonState: Constants.ButtonState = Constants.ButtonState.NEXT

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_storage_meter_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        // Scoping to the activity gives every fragment of that activity the same view model
        // instance.
        activity?.let { hostActivity ->
            zalriZoConfigViewModel = ViewModelProvider(hostActivity).get(ZalriZoConfigViewModel::class.java)

            requireView().findViewById<TextView>(R.id.tvMessage).text =
                requireView().findViewById<View>(R.id.layoutValidate).context
                    .getString(R.string.validating_iq_batteries_are_discharging)

            requireView().findViewById<LinearLayout>(R.id.btnNext).apply {
                setOnClickListener {

                    // Disabled on tap so the meter fetch cannot be sent twice; the phaseError
                    // observer enables it again on its next emission.
                    this.isEnabled = false
                    ((activity as? ZalriZoConfigActivity)?.nextStepEvent(
                        "set_up_storage_meter_initiated", "disabled"))

                    zalriZoConfigViewModel?.getMeters()

                }
                isEnabled = true
            }

            zalriZoConfigViewModel?.phaseError?.observe(viewLifecycleOwner, Observer {
                // Despite its name, this local holds a ButtonState, not a boolean: for example, a
                // null error gives NEXT and any non-null error gives TRY_AGAIN.
                val isEnabled = if (it == null) {
                    Constants.ButtonState.NEXT
                } else {
                    Constants.ButtonState.TRY_AGAIN
                }
                // Enabled on every emission, even when the state is unchanged.
                requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
                if (isEnabled != buttonState) {
                    showNegativeReadingTips(isEnabled == Constants.ButtonState.TRY_AGAIN)
                    updateNextButtonText(isEnabled)
                }
            })

            // Runs on each onViewCreated, so recreating the view starts the test again.
            zalriZoConfigViewModel?.startChargingDischargingTest(EnchargeChargingDischargingStatus.DISCHARGING.state)
        }

        requireView().findViewById<TextView>(R.id.tvTroubleShooter).setOnClickListener {
            context?.let { context ->
                val message = getString(R.string.storage_meter_trouble_message)
                // The first callback goes back a step through onBackPressed; the second does
                // nothing.
                DialogUtils.showTroubleShootDialog(message, context, { activity?.onBackPressed() }, {})
            }
        }

        requireView().findViewById<TextView>(R.id.tvEnableMeter).apply {
            // Hidden when the wizard is mandated by the gate or the system is an ensemble system
            val comparisonResult = AbGatingManager.isAbGatedFor(context, "ITK_Mandate_Meter_Wizard") ||
                (activity as? ZalriZoConfigActivity)?.isEnsembleSystem() == true
            // Hidden when the meter wizard is gated as mandatory or the activity reports an
            // ensemble system.
            if (comparisonResult) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            setOnClickListener {
                (activity as? ZalriZoConfigActivity)?.showAlertDialog()
            }
        }
    }

    /**
     * A false argument does nothing, so tips already shown stay on screen after the state returns
     * to NEXT.
     */
    private fun showNegativeReadingTips(showNegativeReadingTips: Boolean) {
        if (showNegativeReadingTips) {
            val viewContainer = view?.findViewById<LinearLayout>(R.id.llContainer)
            // The tips list is already on screen
            val isAdded = viewContainer?.findViewById<RecyclerView>(R.id.tips)?.visibility == View.VISIBLE
            // Checking whether the tips list is visible stops repeated TRY_AGAIN states from
            // rebuilding it.
            if (!isAdded) {
                viewContainer?.removeAllViews()

                // Falls back to true when the activity, its view model or the system data is
                // missing.
                val isEnsembleRegion =
                    (activity as? ZalriZoConfigActivity)?.zalriZoConfigViewModel?.systemData?.value?.isEnsembleRegion(
                        context
                    ) ?: true
                val llBatteryInfoView = LayoutInflater.from(
                    requireContext()
                ).inflate(
                    R.layout.layout_recycler_view,
                    viewContainer,
                    false
                )
                val dynamicContent: ArrayList<String> = arrayListOf()
                zalriZoConfigViewModel?.getStepOneBulletPoints(context)?.let {
                    dynamicContent.addAll(
                        it
                    )
                }
                // With no bullet points the whole container is hidden instead of showing an empty
                // list.
                if (dynamicContent.isEmpty()) {
                    viewContainer?.visibility = View.GONE
                } else {
                    val adapter = MeterNegativeReadingTipsAdapter(dynamicContent, this, isEnsembleRegion)
                    llBatteryInfoView.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.adapter = adapter
                    viewContainer?.addView(llBatteryInfoView)
                    (activity as? ZalriZoConfigActivity)?.changeHeaderColor(R.color.lightish_red)
                }
            }
            // The validation layout is hidden whether or not tips were added.
            requireView().findViewById<View>(R.id.layoutValidate).visibility = View.GONE
        }
    }

    private fun updateNextButtonText(buttonState: Constants.ButtonState) {
        val btnText = view?.findViewById<TextView?>(R.id.btnText)
        val btnImage = view?.findViewById<ImageView?>(R.id.btnImage)
        // Stored before the when, so even the ignored states below become the remembered state.
        this.buttonState = buttonState
        // Only NEXT and TRY_AGAIN change the view; any other state leaves text, image and
        // troubleshooter link as they were.
        when (buttonState) {
            Constants.ButtonState.NEXT -> {
                btnText?.text = resources.getText(R.string.next)
                btnImage?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility = View.GONE
            }
            Constants.ButtonState.TRY_AGAIN -> {
                btnText?.text = resources.getText(R.string.try_again)
                btnImage?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility = View.VISIBLE
            }
            else -> { }
        }
    }

    companion object {

        fun newInstance(): ZalriZoTwoFragment {
            return ZalriZoTwoFragment()
        }
    }
}
