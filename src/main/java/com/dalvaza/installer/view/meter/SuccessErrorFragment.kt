/*
 * Shows the closing screen after a meter is enabled, with the meter type string deciding the
 * success text, which events are logged and which host activity Done backs out of. newInstance
 * puts the type into arguments, onCreate reads it into meterType, and both onViewCreated and the
 * Done click branch on it. Only the exact strings PRODUCTION_METER and GENERATOR_METER select
 * their own branch; any other value, null included, is handled as a consumption meter.
 */
package com.dalvaza.installer.view.meter

import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.DalvazaEventManager

class SuccessErrorFragment : MeterBaseFragment() {


    companion object {
        /**
         * Holds the most recent instance made by newInstance; each call replaces it.
         */
        var mInstance: SuccessErrorFragment? = null

        fun newInstance(
            meterType: String,
            isSuccess: Boolean
        ): SuccessErrorFragment? {
            mInstance = SuccessErrorFragment()
            // meterType goes into arguments, so a fragment recreated by the system reads it back
            // in onCreate and shows the same meter.
            mInstance?.arguments = Bundle().apply { putString("meterType", meterType) }
            return mInstance

        }
    }

    var meterType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a meterType argument the field keeps its current value, which is null by default
        // and leads to the consumption branch.
        meterType = arguments?.getString("meterType") ?: meterType
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_success_error, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kotlin's == on strings compares content, so the type must match exactly, case included.
        if(meterType=="PRODUCTION_METER") {
            // The 29th DalvazaEventParam argument carries the status; the rest are null.
            // Production logs "ended" for configuration and "enabled" for status.
            DalvazaEventManager.getInstance(context)?.logEvents(
                arrayListOf(
                    "production_meter_configuration" to DalvazaEventParam(
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, "ended"
                    ),
                    "production_meter_status" to DalvazaEventParam(
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, "enabled"
                    )
                )
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvStatusDesc)
                .text = getString(R.string.production_meter_is_enabled_successfully)
        }else if(meterType=="GENERATOR_METER") {
            // The generator branch only sets its text and logs no events.
            requireView().findViewById<AppCompatTextView>(R.id.tvStatusDesc)
                .text = getString(R.string.generator_meter_is_enabled_successfully)
        }else {
            // The consumption branch logs the same ended and enabled pair, under its own event
            // names.
            DalvazaEventManager.getInstance(context)?.logEvents(
                arrayListOf(
                    "consumption_meter_configuration" to DalvazaEventParam(
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, "ended"
                    ),
                    "consumption_meter_status" to DalvazaEventParam(
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, "enabled"
                    )
                )
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvStatusDesc)
                .text = getString(R.string.consumption_meter_is_enabled_successfully)
        }
        // Each branch casts the host to the activity for that meter type. If the host is another
        // class, the cast gives null and the click does nothing.
        val btnDone: Button = requireView().findViewById(R.id.btnDone)
        btnDone.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                if(meterType=="PRODUCTION_METER") {
                    (activity as? DorveRaConfigActivity)?.onBackPressed()
                } else if(meterType=="GENERATOR_METER"){
                    (activity as? GeneratorMeterConfigActivity)?.onBackPressed()
                } else{
                    (activity as? ConsumptionMeterConfigActivity)?.onBackPressed()
                }
            }
        })
    }


}
