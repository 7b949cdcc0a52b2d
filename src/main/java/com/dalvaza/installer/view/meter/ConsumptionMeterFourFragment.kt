/*
 * Builds the fourth consumption meter setup step, where the installer picks whether the
 * consumption CT reading includes solar production. onViewCreated inflates checklist rows into
 * llContainer. On an Ensemble system it shows one row with no radio button and sets the shared
 * view model's loadType to NET_CONSUMPTION; otherwise each string in the checklist array gets a
 * radio button whose tag holds its LoadType. A selection runs through onCheckedChanged, which
 * keeps a single button checked, copies the tag into the view model and enables Next. Next reports
 * a step event to the activity and then asks the view model for meters.
 */
package com.dalvaza.installer.view.meter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.ViewModelProviders

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.viewmodel.ConsumptionMeterConfigViewModel
import com.dalvaza.installer.view.base.NetworkCallbackState

class ConsumptionMeterFourFragment : MeterBaseFragment(),CompoundButton.OnCheckedChangeListener {

    companion object {
        var mInstance: ConsumptionMeterFourFragment? = null
    }

    private var isEnsembleSystem: Boolean = false
    private var consumptionMeterConfigViewModel: ConsumptionMeterConfigViewModel? = null
    private var size = 0
    /**
     * Holds the checkbox of every non-Ensemble row so onCheckedChanged can uncheck the others; it
     * stays empty in Ensemble mode.
     */
    private val radioButtons = ArrayList<AppCompatRadioButton>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_consuption_meter_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the host is not a ConsumptionMeterConfigActivity the comparison with true yields
        // false, so the full radio list is built.
        isEnsembleSystem = (activity as? ConsumptionMeterConfigActivity)?.isEnsembleSystem() == true
        activity?.apply {
            consumptionMeterConfigViewModel =
                ViewModelProviders.of(this).get(ConsumptionMeterConfigViewModel::class.java)
            requireView().findViewById<LinearLayout>(R.id.btnNext).apply {
                setOnClickListener {
                    (activity as? ConsumptionMeterConfigActivity)?.nextStepEvent("consumption_next_step_initiated")
                    consumptionMeterConfigViewModel?.getMeters()
                }
                // Next stays disabled until a load type is known: right away in Ensemble mode, or
                // after the first selection otherwise.
                isEnabled = false
            }
        }

        if(isEnsembleSystem){
            requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = true
            // The Ensemble row reuses getLoadWithSolarView, so its text and icon match the first
            // non-Ensemble row, but its hidden button is never added to radioButtons.
            getCheckListView().let { v ->
                v.findViewById<AppCompatRadioButton>(R.id.checkBox)?.apply {
                    visibility = View.GONE
                }
                v.findViewById<TextView>(R.id.tvTitle)?.apply {
                    text = getString(R.string.load_with_solar)
                }
                getLoadWithSolarView(v)

                requireView().findViewById<LinearLayout>(R.id.llContainer).addView(v)
            }
            // Set directly because no selection callback can fire in this mode.
            consumptionMeterConfigViewModel?.loadType = Constants.LoadType.NET_CONSUMPTION

        }else{
            requireView().findViewById<TextView>(R.id.tvEnableMeter)?.apply {
                visibility = View.GONE
            }
            // Row 0 is tagged NET_CONSUMPTION through getLoadWithSolarView and every later row
            // TOTAL_CONSUMPTION; with two entries, row 0 means load with solar and row 1 load
            // only.
            resources.getStringArray(R.array.consumption_meter_config_checklist_four).apply checklist@{
                radioButtons.clear()
                for (i in this.indices) {
                    getCheckListView().also { v ->
                        v.findViewById<RadioButton>(R.id.checkBox)?.apply {
                            // Unchecked before the listener is attached, so building the list
                            // triggers no selection callback.
                            isChecked = false
                            setOnCheckedChangeListener(this@ConsumptionMeterFourFragment)
                        }
                        v.findViewById<TextView>(R.id.tvTitle)?.apply {
                            text = this@checklist[i]
                        }
                        if (i == 0) {
                            getLoadWithSolarView(v)
                        } else {
                            v.findViewById<RadioButton>(R.id.checkBox)?.apply {
                                tag = Constants.LoadType.TOTAL_CONSUMPTION
                            }
                            v.findViewById<TextView>(R.id.tvDescription)?.apply {
                                text =
                                    resources.getText(R.string.consumption_ct_measurement_does_not_include_solar_production)
                            }
                            v.findViewById<AppCompatImageView>(R.id.ivSolar)?.apply {
                                setImageResource(R.drawable.ic_load_only)
                            }
                        }
                        radioButtons.add(v.findViewById<AppCompatRadioButton>(R.id.checkBox))
                        requireView().findViewById<LinearLayout>(R.id.llContainer).addView(v)
                    }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvEnableMeter).apply {
            // Checks the activity again rather than reading isEnsembleSystem, which gives the same
            // result.
            visibility = if ((activity as? ConsumptionMeterConfigActivity)?.isEnsembleSystem() == true) View.GONE else View.VISIBLE
            // The first tap only installs the listener that shows the alert dialog
            setOnClickListener {
                setOnClickListener {
                    (activity as? ConsumptionMeterConfigActivity)?.showAlertDialog()
                }
            }
        }
        size = resources.getStringArray(R.array.consumption_meter_config_checklist_four).size
    }

    override fun onConnectivityChange(state: Boolean, tag: NetworkCallbackState) {
    }

    fun getCheckListView(): View {
        // Passing llContainer supplies layout params while attachToRoot false leaves adding the
        // row to the caller, as both branches of onViewCreated do.
        return LayoutInflater.from(context)
            .inflate(
                R.layout.item_check_list_consumption_meter_four,
                requireView().findViewById(R.id.llContainer), false
            )
    }

    fun getLoadWithSolarView(view: View){
        // This tag is what onCheckedChanged later copies into the view model.
        view.findViewById<RadioButton>(R.id.checkBox)?.apply {
            tag = Constants.LoadType.NET_CONSUMPTION
        }
        view.findViewById<TextView>(R.id.tvDescription)?.apply {
            text =
                resources.getText(R.string.consumption_ct_measurement_includes_solar_production)
        }
        view.findViewById<AppCompatImageView>(R.id.ivSolar)?.apply {
            setImageResource(R.drawable.ic_load_with_solar)
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        for (radioButton in radioButtons) {
            // Listeners are detached before unchecking so these isChecked changes do not call back
            // into this method.
            radioButton.setOnCheckedChangeListener(null)
            radioButton.isChecked = false
        }
        // Forces the tapped button back on after the loop cleared it, leaving exactly one checked.
        buttonView?.isChecked = true
        consumptionMeterConfigViewModel?.loadType =
            buttonView?.tag as Constants.LoadType
        for (radioButton in radioButtons) {
            // Reattached only after the new state is in place, so the next user tap is handled
            // again.
            radioButton.setOnCheckedChangeListener(this)
        }
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.apply {
            // Enabling here is what first lets a non-Ensemble installer continue.
            isEnabled = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
