/*
 * Lists serial-number strings one per row for display only, with no selection or click handling. A
 * null list produces an empty list view.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R

class PvSheddingDetailMicroInverterAdapter(
    private val data: List<String>?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class PvSheddingMicroInverterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun getItemCount(): Int {
        /**
         * A null list reports zero rows, so bind is never called with it.
         */
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is PvSheddingMicroInverterHolder -> {
                // The index comes from RecyclerView within getItemCount. A null entry leaves the
                // text empty.
                val inverterData = data?.get(position)
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvMicroinverterSN).text = inverterData

            }
        }
    }

    /**
     * The item_view_micro_inverter layout is inflated unattached, and viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PvSheddingMicroInverterHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_micro_inverter, parent, false
            )
        )
    }
}
