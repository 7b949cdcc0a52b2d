/*
 * Shows a selectable list of microinverter serial numbers. Each row pairs a radio button with text
 * whose colour reflects isSelected. A tap flips the button on screen and reports the position and
 * the requested new state to the handler; the adapter never changes isSelected itself. The caller
 * must update the data and rebind so that the colour and later taps follow the new state. A
 * handler must be present by the time any row binds.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.PvSheddingMicroInverterData

class PvSheddingMicroInverterAdapter(
    private val data: List<PvSheddingMicroInverterData>,
    private val onClickListener: MicroInverterSelectionHandler?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class PvSheddingMicroInverterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PvSheddingMicroInverterHolder -> {
                val inverterData = data[position]
                // requireNotNull throws IllegalArgumentException on the first bind, not at
                // construction, if no handler was given.
                val onClickListener = requireNotNull(this@PvSheddingMicroInverterAdapter.onClickListener)
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvMicroinverterSN).text =
                    inverterData.serialNumber

                // Both branches set a colour because recycled views keep whatever colour they last
                // had: dusty_orange when selected, greyish_brown otherwise.
                if (inverterData.isSelected) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvMicroinverterSN)
                        .setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.dusty_orange
                            )
                        )
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvMicroinverterSN)
                        .setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.greyish_brown
                            )
                        )
                }

                // Setting isChecked here does not invoke the click listener, so binding never
                // reports a selection.
                holder.itemView.findViewById<RadioButton>(R.id.rbMicroSelected).isChecked =
                    inverterData.isSelected
                // The listener captures inverterData from this bind, so the reported state only
                // changes once the row is rebound with updated data.
                holder.itemView.findViewById<RadioButton>(R.id.rbMicroSelected)?.setOnClickListener {
                    // A RadioButton click can only check it, so assigning the value explicitly is
                    // what lets a tap uncheck the row.
                    holder.itemView.findViewById<RadioButton>(R.id.rbMicroSelected)?.isChecked =
                        !inverterData.isSelected
                    // adapterPosition gives the row's position at click time, which can be
                    // RecyclerView.NO_POSITION (-1) if the row has been removed.
                    onClickListener.onSelected(
                        holder.adapterPosition,
                        !inverterData.isSelected
                    )
                }
            }
        }
    }

    /**
     * The item_view_dry_contact_microinverter layout is inflated unattached, and there is only one
     * view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PvSheddingMicroInverterHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_dry_contact_microinverter,
                parent,
                false
            )
        )
    }
}
