/*
 * Shows one card per meter reading, each with a phase heading and five measured quantities, every
 * value rounded to two decimals with its unit on a second line. The readings list is nullable and
 * can be reassigned, and a null list simply yields no rows. There is only one view type, so the
 * holder created by onCreateViewHolder is always the one that onBindViewHolder fills.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.utils.Constants

class PhaseListAdapter(
    private var data: List<MeterReadingsResponse>?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class InverterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * A null list counts as zero items, so RecyclerView never asks to bind a row.
         */
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is InverterViewHolder -> {
                // The local shadows the field, so if the list is null the bind returns and the row
                // keeps its old contents.
                val data = data?.get(position) ?: return
                // Attaches the bound reading to the row view as its tag.
                holder.itemView.tag = data

                // The heading comes from the position: position 0 gives "L1(" plus PHASE[0] plus
                // ")". List order must therefore match the order of the PHASE entries.
                holder.itemView.findViewById<TextView>(R.id.tvHeader).text =
                    "L${holder.adapterPosition + 1}(${Constants.PhaseType.PHASE[holder.adapterPosition]})"

                // Each field goes through Float and String.format in the default locale, so 1234.5
                // becomes "1234.50\nW" (the separator can be a comma in some locales). A null
                // value leaves the text null, which clears the field.
                holder.itemView.findViewById<TextView>(R.id.tvActivePower).text = data.activePower?.toFloat()?.let { String.format("%.2f", it) }?.plus("\n")?.plus("W")
                holder.itemView.findViewById<TextView>(R.id.tvApparentPower).text = data.apparentPower?.toFloat()?.let { String.format("%.2f", it) }?.plus("\n")?.plus("VA")
                holder.itemView.findViewById<TextView>(R.id.tvCurrent).text = data.current?.toFloat()?.let { String.format("%.2f", it) }?.plus("\n")?.plus("A")
                holder.itemView.findViewById<TextView>(R.id.tvVolatge).text = data.voltage?.toFloat()?.let { String.format("%.2f", it) }?.plus("\n")?.plus("Vrms")
                holder.itemView.findViewById<TextView>(R.id.tvPowerFactor).text = data.pwrFactor?.toFloat()?.let { String.format("%.2f", it) }?.plus("\n")?.plus("PF")

            }
        }
    }

    /**
     * The view is inflated without attaching it to the parent, and viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return InverterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_meter_data, parent, false
            )
        )
    }
}
