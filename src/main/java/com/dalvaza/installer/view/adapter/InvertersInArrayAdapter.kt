/*
 * Shows a list of inverters as rows, each row showing only the inverter's serial number in one
 * text view. The list may be null, in which case the adapter reports zero rows and never binds
 * anything.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Inverter

import timber.log.Timber
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.tvInverter: TextView get() = findViewById(R.id.tvInverter)

class InvertersInArrayAdapter(
    private var data: List<Inverter>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_inverter_in_array,
            parent,
            false
        )
        return InvertersInArrayViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as InvertersInArrayViewHolder).apply {
            data?.let { list ->
                list[position]?.let {
                    holder.itemView.tvInverter.text = it.serialNumber
                }
            }
        }
    }

    override fun getItemCount(): Int {
        Timber.i(" inverter size - ${data?.size}")
        // A null list counts as zero rows, so RecyclerView never calls onBindViewHolder for it.
        data?.let {
            return it.size
        } ?: run {
            return 0
        }
    }

    class InvertersInArrayViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
