/*
 * Shows discovered Envoys in a RecyclerView, one row per pair of serial number and status text,
 * and reports Connect taps through OnConnectClick. update swaps the whole list and redraws every
 * row. A bind with a non-empty payload only enables the button and sets the discovered text, while
 * a plain bind fills the row from pairList at the holder's position.
 */
package com.dalvaza.installer.view.systems.selrobex.configurewifissidoverble

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutEnvoyItemBinding
import com.dalvaza.installer.utils.enable

class EnvoyBleRecyclerAdapter(
    private val envoyList: List<Pair<String, String>>,
    val onConnectClick: OnConnectClick
) : RecyclerView.Adapter<EnvoyBleRecyclerAdapter.EnvoyViewHolder>() {

    private var pairList: List<Pair<String, String>> = envoyList

    private val itemPositions: MutableMap<String, Int> = mutableMapOf()

    interface OnConnectClick {
        fun onItemClick(serialNumber: String)
    }

    inner class EnvoyViewHolder(private val itemViewBinding: LayoutEnvoyItemBinding) :
        RecyclerView.ViewHolder(itemViewBinding.root) {

        fun setData() {
            val item = pairList[adapterPosition]

            // Only the last four characters of the serial are shown, so a serial ending 1234 reads
            // as the envoy string followed by " - 1234". A serial shorter than four characters is
            // shown whole.
            itemViewBinding.tvEnvoyName.text =
                itemView.context.getString(R.string.envoy) + " - " + item.first.takeLast(4)

            itemViewBinding.tvDiscoveryStatus.text = item.second

            // The listener captures item.first at bind time, so a tap reports the serial this row
            // was last bound with.
            itemViewBinding.btnConnect.setOnClickListener {
                onConnectClick.onItemClick(item.first)
            }
        }

        fun updateData() {
            itemViewBinding.btnConnect.enable()
            itemViewBinding.tvDiscoveryStatus.text = itemView.context.getString(R.string.discoverd)

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun update(envoyList: List<Pair<String, String>>) {
        this.pairList = envoyList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnvoyViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemViewBinding = LayoutEnvoyItemBinding.inflate(layoutInflater, parent, false)
        return EnvoyViewHolder(itemViewBinding)
    }

    override fun onBindViewHolder(holder: EnvoyViewHolder, position: Int) {
        holder.setData()
    }

    override fun onBindViewHolder(
        holder: EnvoyViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            holder.updateData()
        } else
            onBindViewHolder(holder, position)
    }

    /**
     * Counts pairList, so after update the row count follows the new list.
     */
    override fun getItemCount(): Int = pairList.size

    /**
     * Returning the position gives each row its own view type, so a holder is reused only for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
