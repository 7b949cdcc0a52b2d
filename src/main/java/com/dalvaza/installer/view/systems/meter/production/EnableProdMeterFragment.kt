/*
 * Shows one button whose label and click action depend on meterType, enabling either the
 * production or the consumption meter through the hosting activity. meterType is read in onCreate,
 * so initUi, which runs from onViewCreated, sees it.
 */
package com.dalvaza.installer.view.systems.meter.production

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import com.dalvaza.installer.view.meter.ConsumptionMeterConfigActivity


class EnableProdMeterFragment : MeterBaseFragment() {
    var meterType : String? = null

    private fun initUi() {
        // Only the exact string PRODUCTION_METER picks the production label; any other value, null
        // included, gets the consumption label.
        if (meterType == "PRODUCTION_METER") btnEnable.text = getString(R.string.enable_production_meter)
        else btnEnable.text = getString(R.string.enable_consumption_meter)

        btnEnable.setOnClickListener {
            // Because of the safe cast, a click does nothing when the host is not the expected
            // activity type.
            if (meterType == "PRODUCTION_METER") (activity as? DorveRaConfigActivity)?.enableMeter(true)
            else (activity as? ConsumptionMeterConfigActivity)?.enableMeter(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An argument value overrides one set directly on the field; without arguments the field
        // keeps its value.
        meterType = arguments?.getString("meterType") ?: meterType
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enable_prod_meter, container, false)
    }

    companion object {
        var mInstance: EnableProdMeterFragment? = null
        /**
         * meterType goes into arguments, read back in onCreate before initUi reads it, so a
         * fragment recreated by the system keeps it.
         */
        fun newInstance(meterType: String) : EnableProdMeterFragment? {
            mInstance = EnableProdMeterFragment()
            mInstance?.arguments = Bundle().apply { putString("meterType", meterType) }
            return mInstance
        }
    }
}

/**
 * Found by id through requireView on each access, so it works only once the view exists.
 */
private val androidx.fragment.app.Fragment.btnEnable: android.widget.Button get() = requireView().findViewById(R.id.btnEnable)
