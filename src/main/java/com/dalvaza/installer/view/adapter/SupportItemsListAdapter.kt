/*
 * Lists support option strings in RecyclerView rows and passes the tapped row's string to the
 * given lambda. A null list shows no rows.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R

class SupportItemsListAdapter(private val items: ArrayList<String>?, private val clickListener: (String?) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class SupportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return if (items != null) items.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val supportViewHolder = holder as SupportViewHolder
        val item = items?.get(position)

        with(supportViewHolder) {

            (itemView.findViewById<View>(R.id.tvSupport) as TextView).apply {
                text = item
            }

            // The lambda captures this position's string at bind time, so a recycled row gets the
            // new item's text and click target together.
            itemView.setOnClickListener {
                clickListener(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_support, parent, false)
        return SupportViewHolder(v)
    }
}
