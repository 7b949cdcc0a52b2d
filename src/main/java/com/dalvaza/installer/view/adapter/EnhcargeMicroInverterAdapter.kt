/*
 * Binds each PcuDevice to a row showing its serial number, part number, a status text and a green
 * or orange status dot. The list may be null, in which case there are no rows. For each row, the
 * PCU state decides the output. When the state is UNKNOWN, both the text and the colour come from
 * the device's own status methods. Otherwise they come from the state's string resource and its
 * error flag.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.PCUState
import com.dalvaza.installer.model.data.PcuDevice
import android.widget.ImageView
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.ivStatusIcon: ImageView get() = findViewById(R.id.iv_status_icon)
private val View.tvPartNumber: TextView get() = findViewById(R.id.tv_part_number)
private val View.tvSerialNumber: TextView get() = findViewById(R.id.tv_serial_number)
private val View.tvStatus: TextView get() = findViewById(R.id.tv_status)

class EnhcargeMicroInverterAdapter (private val data: List<PcuDevice>?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // A null list counts as zero rows, so onBindViewHolder is never asked for a position in it.
    override fun getItemCount() = data?.size?:0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_view_inverters, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeviceViewHolder){
            data?.get(position)?.let {
                //with an unknown PCU state the device's own status is shown instead
                val pcuStateUnknownFlag = it.pcuState == PCUState.UNKNOWN

                holder.itemView.apply {
                    // A null serial number shows the "na" string instead.
                    tvSerialNumber.text = it.serialNumber?: context.getString(R.string.na)

                    tvStatus.text = if (pcuStateUnknownFlag) it.getDeviceStatusString(context, false, true) else context.getString(it.pcuState.stringResId)
                    // Blank or null part numbers fall back to "na"; otherwise the first letter is
                    // upper-cased, so "abc12" is shown as the part-number label, ": " and "Abc12".
                    tvPartNumber.text = "${context.getString(R.string.part_number)}: ${(it.partNumber?.takeIf { s -> s.isNotEmpty() }?.capitalize() ?: context.getString(R.string.na))}"

                    // The same unknown-state flag drives both the text and the dot, so the colour
                    // always comes from the same source as the status text.
                    val isInverterNormal = if (pcuStateUnknownFlag) {
                        it.isNormal(false, true)
                    } else {
                        !it.pcuState.isError
                    }

                    // Green marks a normal inverter and orange marks anything else.
                    ivStatusIcon.setImageResource(if (isInverterNormal) R.drawable.shape_round_green else R.drawable.shape_round_orange)
                }
            }
        }
    }

    class DeviceViewHolder(view: View ): RecyclerView.ViewHolder(view)
}
