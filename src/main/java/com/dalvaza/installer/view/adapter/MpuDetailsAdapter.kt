/*
 * Lists pairs of strings one row each, with the first string shown as the heading and the second
 * as its value. A null list gives no rows, and a null entry leaves its row's views as they were.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R

class MpuDetailsAdapter(private val items: ArrayList<Pair<String, String>>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = items?.size ?: 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MpuDetailsViewHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_mpu_details, parent, false)
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items?.get(position)
        (holder as MpuDetailsViewHolder).itemView.let { itemView ->
            item?.let {
                itemView.findViewById<AppCompatTextView>(R.id.tvItemHeading).text = item.first
                // The value gets a " : " prefix, so a pair ("Model", "X1") reads as "Model" beside
                // " : X1".
                itemView.findViewById<AppCompatTextView>(R.id.tvItemValue).text = " : ${item.second}"
            }
        }
    }

    class MpuDetailsViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
