/*
 * Shows a read-only list of serial-number strings, one per row: onCreateViewHolder inflates the
 * row layout, and onBindViewHolder hands the string at each position to the holder, which writes
 * it into the row's text view.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R

class PvSheddingDetailMicroInverterAdapter(
    private val data: List<String>?,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PvSheddingMicroInverterHolder)
            holder.setData(data?.get(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        PvSheddingMicroInverterHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_micro_inverter,
                parent,
                false
            )
        )

    override fun getItemCount(): Int =
        data.let { it?.size } ?: 0

    class PvSheddingMicroInverterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: String?) {
            itemView.findViewById<AppCompatTextView>(R.id.tvMicroinverterSN).text = data
        }

    }

}
