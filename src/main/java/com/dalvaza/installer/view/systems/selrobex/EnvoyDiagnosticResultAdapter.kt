/*
 * Shows a list of diagnostic results in a RecyclerView, one row per result. Each holder inflates
 * the row layout, and bind fills its two text views from the item at that position.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyDiagnosticResult

/**
 * Class to perform operations on Recycler View
 */
class EnvoyDiagnosticResultAdapter(private var data: ArrayList<EnvoyDiagnosticResult>)
    : RecyclerView.Adapter<EnvoyDiagnosticResultAdapter.DiagnosticResultHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiagnosticResultHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_diagnositic_results, parent, false)
        return DiagnosticResultHolder(view)
    }

    override fun onBindViewHolder(holder: DiagnosticResultHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemViewType(position: Int): Int {
        // The position is returned as the view type, so every row gets its own type and holders
        // are not reused between positions; for example, rows 0 and 1 get types 0 and 1.
        return position
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        // The id is the position, so an item's id changes if the list shifts.
        return position.toLong()
    }

    /**
     *
     * Class to bind data to UI
     */
    class DiagnosticResultHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Method to bind data to UI in Recycler View
         *
         * @param item model of diagnostic result
         */
        fun bind(item: EnvoyDiagnosticResult?) {
            itemView.findViewById<TextView>(
                    R.id.tvDiagnosticResult).text = item?.diagnosticName
            // A null item or value is shown as ": null", because the string template prints null.
            itemView.findViewById<TextView>(
                    R.id.tvDiagnosticValue).text = ": ${item?.diagnosticValue}"
        }
    }
}
