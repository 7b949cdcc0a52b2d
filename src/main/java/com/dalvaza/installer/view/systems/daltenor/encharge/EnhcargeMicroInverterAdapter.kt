/*
 * A RecyclerView adapter with one row per PcuDevice, backed by a nullable list. Each row inflates
 * item_view_inverters and shows the serial number, status text, part number and a green or orange
 * status dot. Rows whose pcuState is UNKNOWN take their status text and health from the device's
 * own methods. Other rows use the state's string resource and error flag.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.PCUState
import com.dalvaza.installer.model.data.PcuDevice

class EnhcargeMicroInverterAdapter(private val data: List<PcuDevice>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeviceViewHolder) {
            data?.get(position)?.let { holder.setData(it) }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_view_inverters, parent, false)
        return DeviceViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return data?.size ?: 0
    }

    class DeviceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        // Setting the data to the item_view_inverters layout
        @SuppressLint("SetTextI18n")
        fun setData(inverter: PcuDevice) {
            // The UNKNOWN state routes both the status text and the colour check through the
            // device methods, with isApMode false.
            val isAbnormal = inverter.pcuState == PCUState.UNKNOWN
            itemView.findViewById<TextView>(R.id.tv_serial_number).text = inverter.serialNumber
            itemView.findViewById<TextView>(R.id.tv_status).text =
                if (isAbnormal) inverter.getDeviceStatusString(
                    itemView.context,
                    isApMode = false
                ) else itemView.context.getString(inverter.pcuState.stringResId)

            // A null or empty part number shows the na string after the label. Otherwise only the
            // first letter is capitalized, so "abc-1" becomes "Abc-1".
            itemView.findViewById<TextView>(R.id.tv_part_number).text =
                itemView.context.getString(R.string.part_number) + ": " +
                    if (inverter.partNumber.isNullOrEmpty()) itemView.context.getString(R.string.na)
                    else inverter.partNumber?.capitalize()
            val isDeviceNormal =
                if (isAbnormal) inverter.isNormal(
                    isApMode = false
                ) else !inverter.pcuState.isError
            // A normal device gets a green dot; anything else gets an orange one.
            itemView.findViewById<ImageView>(R.id.iv_status_icon).setImageResource(
                if (isDeviceNormal) R.drawable.shape_round_green else R.drawable.shape_round_orange
            )
        }
    }
}
