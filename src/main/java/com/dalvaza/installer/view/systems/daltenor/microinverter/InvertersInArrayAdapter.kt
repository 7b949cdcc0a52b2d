/*
 * Shows one serial number per row for a list of modules, inflating a simple row layout for each. A
 * null list gives zero rows, and the list is fixed when the adapter is built.
 */
package com.dalvaza.installer.view.systems.daltenor.microinverter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.Module
import timber.log.Timber

class InvertersInArrayAdapter(
    private var data: List<Module>?
) :
    RecyclerView.Adapter<InvertersInArrayAdapter.InvertersInArrayViewHolder>() {

    override fun getItemCount(): Int {
        // The RecyclerView asks for the count often, so this line is logged many times per layout.
        Timber.i(" inverter size - ${data?.size}")
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: InvertersInArrayViewHolder, position: Int) {
        data?.let {
            // The null check only matters for the list; a position inside the count always has a
            // module.
            it.get(position)?.let { module -> holder.setData(module) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvertersInArrayViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_inverter_in_array, parent, false)
        return InvertersInArrayViewHolder(view)
    }

    class InvertersInArrayViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun setData(inverter: Module) {
            itemView.findViewById<TextView>(R.id.tvInverter).text = inverter.serialNum
        }
    }
}
