/*
 * Lists microinverters as selectable rows, where each row shows a serial number and a radio
 * button. The radio button state and the text color both follow the item's isSelected flag. A tap
 * does not change the item itself. It flips the radio button and reports the row position and the
 * opposite of the current flag to the MicroInverterSelectionHandler, which holds the selection
 * state. That handler must update the data and rebind the row before the new text color shows.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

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
    private val onClickListener: MicroInverterSelectionHandler
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PvSheddingMicroInverterHolder)
            // The handler is passed on every bind, so a recycled holder gets a fresh click
            // listener tied to its new item.
            holder.setData(data[position], onClickListener)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        PvSheddingMicroInverterHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_dry_contact_microinverter,
                parent,
                false
            )
        )

    override fun getItemCount(): Int =
        data.size


    class PvSheddingMicroInverterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(
            data: PvSheddingMicroInverterData,
            onClickListener: MicroInverterSelectionHandler
        ) {
            itemView.findViewById<AppCompatTextView>(R.id.tvMicroinverterSN).text =
                data.serialNumber
            //Change the text color based on the selection
            if (data.isSelected)
                itemView.findViewById<AppCompatTextView>(R.id.tvMicroinverterSN).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.dusty_orange
                    )
                )
            else
                itemView.findViewById<AppCompatTextView>(R.id.tvMicroinverterSN).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.greyish_brown
                    )
                )

            itemView.findViewById<RadioButton>(R.id.rbMicroSelected).isChecked = data.isSelected

            itemView.findViewById<RadioButton>(R.id.rbMicroSelected)?.setOnClickListener {
                itemView.findViewById<RadioButton>(R.id.rbMicroSelected)?.isChecked =
                    !data.isSelected
                // adapterPosition is read at click time, so it gives the row's current place. The
                // value sent is the negation of isSelected as it was when the row was bound.
                onClickListener.onSelected(adapterPosition, !data.isSelected)
            }
        }

    }

}
