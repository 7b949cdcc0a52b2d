/*
 * Shows a single enable button whose label and click action depend on meterType, a public property
 * that the creator must set before the view is created, since no arguments are read.
 * "PRODUCTION_METER" labels the button for production and routes the click to
 * DorveRaConfigActivity.enableMeter(true). Any other value, including null, labels it for
 * consumption and routes to ConsumptionMeterConfigActivity.
 */
package com.dalvaza.installer.view.meter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.dalvaza.installer.R

class EnableProdMeterFragment : MeterBaseFragment() {
    /**
     * Null by default, which selects the consumption label and action.
     */
    var meterType : String? = null

    companion object {
        /**
         * Exposed to Java as a plain static field; nothing in this class assigns it.
         */
        @kotlin.jvm.JvmField
        var mInstance : EnableProdMeterFragment? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enable_prod_meter, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (meterType == "PRODUCTION_METER") {
            requireView().findViewById<Button>(R.id.btnEnable).text =
                getString(R.string.enable_production_meter)
        } else {
            requireView().findViewById<Button>(R.id.btnEnable).text =
                getString(R.string.enable_consumption_meter)
        }
        requireView().findViewById<Button>(R.id.btnEnable).setOnClickListener(
            object : View.OnClickListener {
                // meterType is read again at click time, so a change after view creation alters
                // the action but not the label already set.
                override fun onClick(view: View?) {
                    if (meterType == "PRODUCTION_METER") {
                        (activity as? DorveRaConfigActivity)?.enableMeter(true)
                    } else {
                        (activity as? ConsumptionMeterConfigActivity)?.enableMeter(true)
                    }
                }
            }
        )

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
