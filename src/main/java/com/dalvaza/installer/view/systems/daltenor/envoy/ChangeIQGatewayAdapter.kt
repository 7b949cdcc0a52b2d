/*
 * Shows gateway options as radio-button rows and reports the user's choice through the
 * onEnvoySelected callback with the row position. On bind, each row gets its ChangeGatewayData and
 * the callback. The row text is the item's id, and the radio state comes from isSelected. Checked
 * rows are styled orange and bold, and unchecked rows greyish brown and normal. Other rows are not
 * updated after a selection.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewGatewayOptionsBinding
import com.dalvaza.installer.model.data.ChangeGatewayData

internal class ChangeIQGatewayAdapter(
    private val data: List<ChangeGatewayData>,
    private val onEnvoySelected: ((Int, Boolean) -> Unit)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This field is overwritten on every onCreateViewHolder call. Each holder keeps its own
     * binding, so bound rows never read this field.
     */
    private lateinit var binding: ItemViewGatewayOptionsBinding

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ChangeIQGatewayDataHolder) {
            val data = this.data[position]
            holder.setData(data, onEnvoySelected)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        binding = ItemViewGatewayOptionsBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ChangeIQGatewayDataHolder(binding)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ChangeIQGatewayDataHolder(private val binding: ItemViewGatewayOptionsBinding) :
        ViewHolder(binding.root) {
        fun setData(
            data: ChangeGatewayData,
            onEnvoySelected: (Int, Boolean) -> Unit
        ) {
            binding.tvOptionText.text = data.id
            binding.rbOptionSelected.run {
                // Each bind replaces the previous listener, so a recycled row reports only its
                // current adapterPosition.
                setOnClickListener {
                    // A click never unchecks the option; only a checked option is reported
                    if (isChecked.not()) {
                        isChecked = true
                    } else onEnvoySelected.invoke(adapterPosition, isChecked)
                    // The row is restyled right after the click, so it shows its new state without
                    // waiting for a rebind.
                    binding.tvOptionText.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            if (isChecked) R.color.dusty_orange else R.color.greyish_brown
                        )
                    )
                    // A checked row keeps its current typeface in bold. An unchecked row passes a
                    // null family, which gives the default typeface in normal style.
                    binding.tvOptionText.setTypeface(
                        if (isChecked) binding.tvOptionText.typeface else null,
                        if (isChecked) Typeface.BOLD
                        else Typeface.NORMAL
                    )
                }
                // Setting isChecked here runs after the listener is installed but does not count
                // as a click, so binding never reports a selection.
                isChecked = data.isSelected
            }
            // Styling is set again on every bind because a recycled row may still carry the colour
            // and weight of the item it showed before.
            binding.tvOptionText.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (binding.rbOptionSelected.isChecked) R.color.dusty_orange
                    else R.color.greyish_brown
                )
            )
            binding.tvOptionText.setTypeface(
                if (binding.rbOptionSelected.isChecked) binding.tvOptionText.typeface else null,
                if (binding.rbOptionSelected.isChecked) Typeface.BOLD else Typeface.NORMAL
            )
        }
    }
}
