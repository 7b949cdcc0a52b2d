/*
 * Lists envoys, each with its arrays of microinverters shown in a nested vertical list. On every
 * bind, the row gets its serial-number text and inverter count. It also gets a new
 * LinearLayoutManager and a new ArraysWithMicroInvertersAdapter built from the entry's arrays and
 * apMode. Inverter clicks from the inner adapter are forwarded unchanged to the onClickListener
 * supplied to the constructor. A null data list yields zero rows.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnvoyWithArrayAndMicrosInfo
import com.dalvaza.installer.model.data.Inverter

class EnvoyWithArrayAdapter(private var data: MutableList<EnvoyWithArrayAndMicrosInfo>?,
                            private var apMode: Boolean,
                            private val onClickListener: (inverter: Inverter) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val viewPool = RecyclerView.RecycledViewPool()

    override fun getItemCount() = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_envoy_with_array, parent, false)
        return EnvoyWithArrayViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as EnvoyWithArrayViewHolder
        val item = data?.get(position)

        // A null item or a null envoy shows the unassigned label instead of a serial number.
        if (item?.envoy == null) {
            holder.itemView.findViewById<TextView>(R.id.tvEnvoySerialNumber).text =
                holder.itemView.context.resources.getString(R.string.unassigned_label)

        } else {
            // Both branches format the same template with the serial number. Ensemble envoys also
            // get the ensemble label appended after a space.
            holder.itemView.findViewById<TextView>(R.id.tvEnvoySerialNumber).text =
                if (item.isEnsemble)
                    String.format(
                        holder.itemView.context.resources.getString(R.string.envoy_with_serialnumber),
                        item.envoy!!.serialNumber
                    ) + " ${holder.itemView.context.resources.getString(R.string.ensemble_envoy_label)}"
                else
                    holder.itemView.context.resources.getString(R.string.envoy_with_serialnumber)
                        .format(
                            item.envoy!!.serialNumber
                        )

        }
        // The inverter count is set for both assigned and unassigned rows, with microCount filling
        // the inverters_count template.
        holder.itemView.findViewById<TextView>(R.id.tvNoOfInverters).text =
            String.format(
                holder.itemView.context.resources.getString(R.string.inverters_count),
                item?.microCount
            )

        // A new layout manager is built on each bind and attached to this row's inner list.
        val layoutManager = LinearLayoutManager(
            holder.itemView.context, RecyclerView.VERTICAL, false
        )
        holder.itemView.findViewById<RecyclerView>(R.id.rvArrays).apply {
            setHasFixedSize(true)
        }

        // Nested scrolling is disabled so the inner list moves with the outer list instead of
        // taking scroll gestures itself.
        holder.itemView.findViewById<RecyclerView>(R.id.rvArrays).isNestedScrollingEnabled =
            false

        holder.itemView.findViewById<RecyclerView>(R.id.rvArrays).layoutManager = layoutManager
        // Replacing the inner adapter on every bind makes a recycled row show the current entry's
        // arrays rather than the ones from its previous row.
        holder.itemView.findViewById<RecyclerView>(R.id.rvArrays).adapter =
            ArraysWithMicroInvertersAdapter(item?.arrays, apMode) {
                onClickListener.invoke(it)
            }
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks up every view by id.
     */
    class EnvoyWithArrayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
