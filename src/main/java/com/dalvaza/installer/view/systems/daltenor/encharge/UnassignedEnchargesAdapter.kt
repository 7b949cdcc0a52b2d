/*
 * Fills a RecyclerView with one row per unassigned encharge, showing a labelled serial and the
 * envoy serial it is linked to. Tapping the envoy text sends the row's position and that shown
 * serial to selectEnvoyClick.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.devices.Envoy
import util.helpers.ParcelStringUtils

class UnassignedEnchargesAdapter(
    private var encharges: List<EnsembleDevice>?,
    private val envoys: List<Envoy>?,
    val selectEnvoyClick: (position: Int, guid: String) -> Unit,
) :
    RecyclerView.Adapter<UnassignedEnchargesAdapter.UnassignedEnchargesViewHolder>() {

    override fun onBindViewHolder(holder: UnassignedEnchargesViewHolder, position: Int) {
        // When encharges is null nothing is bound, which cannot happen in practice because
        // getItemCount then reports zero rows.
        encharges?.get(position)?.let { holder.setData(it, envoys) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UnassignedEnchargesViewHolder {
        return UnassignedEnchargesViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_unassigned_encharges,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return encharges?.size ?: 0
    }

    inner class UnassignedEnchargesViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is set once per holder, so it reads adapterPosition and the text at tap
            // time, and recycled rows report their current item.
            itemView.findViewById<AppCompatTextView>(R.id.tvSelectedEnvoy).setOnClickListener {
                selectEnvoyClick(
                    adapterPosition,
                    if (itemView.findViewById<AppCompatTextView>(R.id.tvSelectedEnvoy).text.isNullOrEmpty()) "" else itemView.findViewById<AppCompatTextView>(
                        R.id.tvSelectedEnvoy
                    ).text.toString()
                )
            }
        }

        fun setData(encharge: EnsembleDevice, envoys: List<Envoy>?) {
            ParcelStringUtils.setAppCompatTextConcat(
                itemView.context.getString(R.string.encharge),
                " - ",
                encharge.serialNumber,
                itemView.findViewById<AppCompatTextView>(R.id.tvEnchargeSn)
            )
            // This text is the value the click listener later passes back.
            itemView.findViewById<AppCompatTextView>(R.id.tvSelectedEnvoy).text = encharge.envoySerial
        }
    }
}
