/*
 * Shows per-phase meter readings in a RecyclerView, with one row for each entry of the supplied
 * list. onCreateViewHolder inflates the same row layout for every position. onBindViewHolder
 * passes the matching list item to InverterViewHolder.setData, which fills in a phase header and
 * the rounded power, current, voltage and power-factor values, each followed by a newline and its
 * unit. A null list gives zero rows.
 */
package com.dalvaza.installer.view.systems.meter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility

class PhaseListAdapter(private var data: List<MeterReadingsResponse>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is InverterViewHolder) {
            // If the list entry is null, setData does nothing and the row's views are not written.
            holder.setData(data?.get(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return InverterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_meter_data,
                parent,
                false
            )
        )
    }

    class InverterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(channel: MeterReadingsResponse?) {
            channel?.let {
                itemView.setTag(channel)
                itemView.findViewById<TextView>(R.id.tvHeader)
                    .setText("L${adapterPosition + 1}(${getPhase(adapterPosition)})")
                itemView.findViewById<TextView>(R.id.tvActivePower)
                    .setText(
                        Utility.getRoundedValue(it.activePower)?.plus("\n")?.plus("W")
                    )
                itemView.findViewById<TextView>(R.id.tvApparentPower)
                    .setText(
                        Utility.getRoundedValue(it.apparentPower)
                            ?.plus("\n")?.plus("VA")
                    )
                itemView.findViewById<TextView>(R.id.tvCurrent)
                    .setText(
                            Utility.getRoundedValueForInverters(it.current)
                            ?.plus("\n")?.plus("A")
                    )
                itemView.findViewById<TextView>(R.id.tvVolatge)
                    .setText(
                        Utility.getRoundedValue(it.voltage)
                            ?.plus("\n")?.plus("Vrms")
                    )
                itemView.findViewById<TextView>(R.id.tvPowerFactor)
                    .setText(
                            Utility.getRoundedValueForInverters(it.pwrFactor)?.plus("\n")
                                ?.plus("PF")
                    )
            }
        }

        private fun getPhase(i: Int): String {
            // The adapter position indexes PHASE directly, so the list must not have more entries
            // than PHASE has.
            return Constants.PhaseType.PHASE[i]
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }
}
