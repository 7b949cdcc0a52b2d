/*
 * Lets the user pick a battery reserve percentage on a seek bar with a floor of 10, and shows it
 * in the header sentence. The start value comes from the batterySoc field, which newInstance sets
 * and also copies into arguments; the view reads only the field. On save, the seek bar's progress
 * is broadcast locally as REFRESH_BATTERY_SOC with extra battery_soc, and MainActivity switches to
 * the systems tab. Connectivity changes are ignored.
 */
package com.dalvaza.installer.view.rates

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalvaza.installer.R
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.home.MainActivity

import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Battery Reserve Fragment
 */
class BatteryReserveFragment : BaseFragment() {

    /**
     * Read in onViewCreated; a null value shows as 0.
     */
    var batterySoc: Int?=null
    companion object {

        @JvmStatic
        fun newInstance(batterySoc: Int) =
            BatteryReserveFragment().apply {
                arguments = Bundle().apply {
                    putInt("battery_soc", batterySoc)
                }
                // Setting the field as well as the bundle lets onViewCreated use the value
                // directly, without reading arguments.
                this.batterySoc = batterySoc
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_reserve_soc_change, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CustomToolbar>(R.id.tbBatteryReserveStatus)?.let {
            it.addHeaderTitles(getString(R.string.battery_reserv))
            it.setNavigationIcon(R.drawable.ic_back)
            it.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }

        // Both steps run before the change listener is attached below, so a start value under 10
        // is shown as is rather than raised.
        updateBatteryReserve(batterySoc?:0)
        requireView().findViewById<AppCompatSeekBar>(R.id.seekBarSoc)?.progress = batterySoc?:0
        requireView().findViewById<AppCompatButton>(R.id.btnSave)?.setOnClickListener {
            context?.let {context ->
                val intent = Intent("REFRESH_BATTERY_SOC")
                val seekBarBatterySoc = requireView().findViewById<AppCompatSeekBar>(R.id.seekBarSoc)
                intent.putExtra("battery_soc",seekBarBatterySoc.progress)
                val localBroadCastManager = LocalBroadcastManager.getInstance(context)
                localBroadCastManager.sendBroadcast(intent)
            }
            (activity as? MainActivity)?.gotoSystemsTab()
        }
       requireView().findViewById<AppCompatSeekBar>(R.id.seekBarSoc).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
           override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
               // Setting progress here calls onProgressChanged again only if the value changes. At
               // 10 or above nothing changes, so the calls stop. For example, dragging to 4 sets
               // 10, which calls back once with 10 and shows 10%.
               requireView().findViewById<AppCompatSeekBar>(R.id.seekBarSoc)?.progress = Math.max(10,progress)
               updateBatteryReserve(Math.max(10,progress))

           }

           override fun onStartTrackingTouch(seekBar: SeekBar?) {
           }

           override fun onStopTrackingTouch(seekBar: SeekBar?) {
           }

       })
    }

    /**
     * Shows the given reserve percentage in the header text.
     *
     */
     fun updateBatteryReserve(batterySoc:Int){
         // Uses view rather than requireView, so the call does nothing once the view is gone.
         view?.findViewById<TextView>(R.id.tvBatteryReserveHeader)?.text =
             getString(R.string.s_of_the_stored_energy_will_be_reserved_for_backup, "$batterySoc%")
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
       //do nothing
    }
}
