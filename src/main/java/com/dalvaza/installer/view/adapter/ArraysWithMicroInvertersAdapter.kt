/*
 * Shows each array as a titled section with its micro-inverters listed in a nested vertical
 * RecyclerView. Each bind creates a MicroInverterListAdapter with the current apMode and a click
 * listener. That listener reads the tapped view's tag as an Inverter and hands it to the callback.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ArrayAndMicrosInfo
import com.dalvaza.installer.model.data.Inverter

class ArraysWithMicroInvertersAdapter(
    val arrays: List<ArrayAndMicrosInfo>?,
    var apMode: Boolean, val onClickListener: (Inverter) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return arrays?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tempHolder = holder as ArraysWithMicroInvertersViewHolder
        val item: ArrayAndMicrosInfo? = arrays?.get(position)
        // The locals are captured by the nested adapter and its lambda. ap is read at bind time,
        // so a later change to apMode only reaches rows bound after it.
        val ap = apMode
        val onClick = onClickListener

        // A null item or array is labelled as unassigned micros; otherwise the 1-based position
        // fills the placeholder, so position 0 gives 1 with the array's label.
        tempHolder.itemView.findViewById<TextView>(R.id.tvArrayLabel).text =
            if (item?.array == null)
                tempHolder.itemView.resources.getString(R.string.unassigned_micros)
            else
                String.format(
                    tempHolder.itemView.resources.getString(R.string.array_label_placeholder),
                    tempHolder.adapterPosition + 1, item?.array?.label
                )

        tempHolder.itemView.findViewById<RecyclerView>(R.id.rvMicroInverters).setHasFixedSize(true)
        tempHolder.itemView.findViewById<RecyclerView>(R.id.rvMicroInverters)
            .setNestedScrollingEnabled(false)
        tempHolder.itemView.findViewById<RecyclerView>(R.id.rvMicroInverters).layoutManager =
            LinearLayoutManager(tempHolder.itemView.context, RecyclerView.VERTICAL, false)
        // The click lambda casts the clicked view's tag to Inverter, so it throws if the nested
        // rows tag their views with anything else.
        tempHolder.itemView.findViewById<RecyclerView>(R.id.rvMicroInverters).adapter =
                MicroInverterListAdapter(item?.microInverters,
                    View.OnClickListener { onClick(it.tag as Inverter) }, ap)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_arrays_with_micro_inverters, parent, false
        )
        return ArraysWithMicroInvertersViewHolder(v)
    }

    class ArraysWithMicroInvertersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
