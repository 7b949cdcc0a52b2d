/*
 * Shows a confirmation screen for enabling either a production or a consumption meter, chosen by
 * the "METER_MODE" argument that newInstance packs into the fragment's arguments. onViewCreated
 * sets texts, visibility and, in consumption mode, a load-type choice that it pushes to the
 * hosting ConsumptionMeterConfigActivity. Production mode reports to DorveRaConfigActivity
 * instead. addMeterInfoView reads the host view model's current meter reading, keeps as many
 * channels as the selected phase count and binds them to a RecyclerView. It runs once from
 * onViewCreated and again on every channelData callback. The enable button and the "not now" link
 * both hand control back to the host activity.
 */
package com.dalvaza.installer.view.meter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.adapter.PhaseListAdapter
import timber.log.Timber

class EnableMeterFragment : MeterBaseFragment() {
    /**
     * Stays "production" unless onViewCreated finds arguments. Only "production" and "consumption"
     * match a branch in addMeterInfoView, while enableMeter sends anything other than "production"
     * to the consumption host.
     */
    var meterType = "production"

    /**
     * Holds the channel list last handed to PhaseListAdapter. It is null when the host or its view
     * model has no current reading.
     */
    var channels: List<MeterReadingsResponse>? = null

    companion object {
        @JvmStatic
        fun newInstance(meterMode: String?, phaseType: MeterEnumData.PhaseType?) : EnableMeterFragment {
            val fragment = EnableMeterFragment()
            val bundle = Bundle()
            bundle.putString("METER_MODE", meterMode)
            bundle.putSerializable("PHASE", phaseType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enable_meter, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, none of the mode setup below runs, meterType keeps its default, and
        // addMeterInfoView is not called from here.
        arguments?.let { args ->
            if (args.getString("METER_MODE") == "production") {
                (activity as? DorveRaConfigActivity)?.setUpEvent("set_up_expert_production_meter_initiated")
                Timber.i(
                    EnableMeterFragment::class.java.simpleName,
                    "Screen - Enabling production meter using EXPERT mode"
                )
                (activity as? DorveRaConfigActivity)?.enableScreenNavigationBar(
                    getString(R.string.enable_production_meter)
                )
                view.findViewById<ConstraintLayout>(R.id.clMeterLocationContainer)?.visibility =
                    View.GONE
                view.findViewById<TextView>(R.id.tvEnableMeter)?.text =
                    getString(R.string.do_you_want_to_enable_production_meter)
                view.findViewById<TextView>(R.id.btnText)?.text =
                    getString(R.string.enable_production_meter)
            } else {
                (activity as? ConsumptionMeterConfigActivity)?.enableScreenNavigationBar(
                    getString(R.string.enable_consumption_meter)
                )
                (activity as? ConsumptionMeterConfigActivity)?.setUpEvent("set_up_expert_production_meter_initiated")
                Timber.i(
                    EnableMeterFragment::class.java.simpleName,
                    "Screen - Enabling consumption meter using EXPERT mode"
                )
                view.findViewById<ConstraintLayout>(R.id.clMeterLocationContainer)?.visibility =
                    View.VISIBLE
                // On an Ensemble system, the load type is fixed to NET_CONSUMPTION: the radio
                // group is hidden and the solar label is shown instead.
                if ((activity as? ConsumptionMeterConfigActivity)?.isEnsembleSystem() == true) {
                    view.findViewById<TextView>(R.id.tvMeterLocationTitle)?.text =
                        getString(R.string.meter_location)
                    view.findViewById<TextView>(R.id.tvLoadWithSolar)?.visibility = View.VISIBLE
                    view.findViewById<RadioGroup>(R.id.rgLoadType)?.visibility = View.GONE
                    (activity as? ConsumptionMeterConfigActivity)?.updateLoadType(
                        Constants.LoadType.NET_CONSUMPTION
                    )

                } else {
                    view.findViewById<TextView>(R.id.tvMeterLocationTitle)?.text =
                        getString(R.string.select_meter_location)
                    view.findViewById<TextView>(R.id.tvLoadWithSolar)?.visibility = View.GONE
                    view.findViewById<RadioGroup>(R.id.rgLoadType)?.visibility = View.VISIBLE
                    // The button is checked before the listener is attached, so no change callback
                    // fires here. The default is pushed explicitly by the updateLoadType call
                    // below.
                    view.findViewById<RadioGroup>(R.id.rgLoadType).check(R.id.rbNetConsumption)
                    (activity as? ConsumptionMeterConfigActivity)?.updateLoadType(
                        Constants.LoadType.NET_CONSUMPTION
                    )
                    view.findViewById<RadioGroup>(R.id.rgLoadType)
                        .setOnCheckedChangeListener { _, checkedId ->
                            when (checkedId) {
                                // Any other checked id, including -1 when the selection is
                                // cleared, leaves the load type unchanged.
                                R.id.rbTotalConsumption -> (activity as? ConsumptionMeterConfigActivity)?.updateLoadType(
                                    Constants.LoadType.TOTAL_CONSUMPTION
                                )
                                R.id.rbNetConsumption -> (activity as? ConsumptionMeterConfigActivity)?.updateLoadType(
                                    Constants.LoadType.NET_CONSUMPTION
                                )
                            }
                        }
                }

                view.findViewById<TextView>(R.id.tvEnableMeter)?.text =
                    getString(R.string.do_you_want_to_enable_consumption_meter)
                view.findViewById<TextView>(R.id.btnText)?.text =
                    getString(R.string.enable_consumption_meter)
            }
            // If the argument is missing, toString() on the null string yields "null", which
            // matches neither mode in addMeterInfoView.
            meterType = args.getString("METER_MODE").toString()
            addMeterInfoView(meterType)
        }

        val enableButton = view.findViewById<LinearLayout>(R.id.btnEnable)
        enableButton.setOnClickListener {
            enableMeter()
        }

        val notNow = view.findViewById<TextView>(R.id.tvNotNow)
        // Each flag is set only on the host whose class matches the cast, then the activity is
        // finished.
        notNow?.setOnClickListener {
            (activity as? ConsumptionMeterConfigActivity)?.isNotNow = true
            (activity as? DorveRaConfigActivity)?.isNotNow = true
            activity?.finish()
        }
    }


    /**
     * The response argument is ignored; the channels are re-read from the host view model so the
     * list reflects the latest reading.
     */
    override fun channelData(response: MeterReadingsResponse?) {
        addMeterInfoView(meterType)
    }

    fun addMeterInfoView(meterType: String) {
        // For example, with a selected phase value of 3 and four channels, take(3) keeps the first
        // three. A null phase keeps one. Fewer channels than requested are all kept. The
        // production view model's reading is paired, so its channels come from the second element.
        if (meterType == "production") {
            (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.let { viewModel ->
                channels = viewModel.currentMeterReading?.value?.second?.channels?.take(
                    viewModel.selectedPhase.value?.value ?: 1
                )
            }
        } else if (meterType == "consumption") {
            (activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel?.let { viewModel ->
                channels = viewModel.currentMeterReading?.value?.channels?.take(
                    viewModel.selectedPhase.value?.value ?: 1
                )
            }
        }

        // After the view is destroyed, view is null and binding is skipped, but channels has still
        // been updated above.
        view?.findViewById<RecyclerView>(R.id.rvPhaseList)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.rvPhaseList)?.adapter =
            PhaseListAdapter(channels)
        view?.findViewById<RecyclerView>(R.id.rvPhaseList)?.adapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * ClickListener on the Button
     */
    private fun enableMeter() {
        // The host only receives the call if its class matches the cast for this mode; otherwise
        // the click does nothing.
        if (meterType == "production") {
            (activity as? DorveRaConfigActivity)?.enableMeter(true)
        } else {
            (activity as? ConsumptionMeterConfigActivity)?.enableMeter(true)
        }
    }
}
