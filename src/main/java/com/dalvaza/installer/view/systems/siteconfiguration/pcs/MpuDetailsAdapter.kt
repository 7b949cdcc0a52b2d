/*
 * Lists label and value text pairs in a RecyclerView, one row per pair, each inflated from
 * item_view_mpu_details. A null list counts as zero rows, and a null pair leaves its row's text as
 * it was.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R

class MpuDetailsAdapter(private val items: ArrayList<Pair<String, String>>?) :
    RecyclerView.Adapter<MpuDetailsAdapter.MpuDetailsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MpuDetailsViewHolder {
        // Inflate your item layout from XML
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_mpu_details, parent, false)
        return MpuDetailsViewHolder(view)
    }

    override fun onBindViewHolder(holder: MpuDetailsViewHolder, position: Int) {
        holder.bind(items?.get(position))
    }

    /**
     * With a null list the count is 0, so onBindViewHolder is never called and items?.get is never
     * reached.
     */
    override fun getItemCount(): Int = items?.size ?: 0
    class MpuDetailsViewHolder(itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Pair<String, String>?) {
            item?.let {
                itemView.findViewById<AppCompatTextView>(R.id.tvItemHeading).text = it.first
                // The value gets a " : " prefix; Pair("Mode", "On") shows "Mode" as the heading
                // and " : On" as the value.
                itemView.findViewById<AppCompatTextView>(R.id.tvItemValue).text = " : ${it.second}"
            }
        }
    }
}
