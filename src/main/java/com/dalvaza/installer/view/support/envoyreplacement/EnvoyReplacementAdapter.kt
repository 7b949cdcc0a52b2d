/*
 * Shows a numbered vertical list of step titles from headerSet, one row per entry.
 * onCreateViewHolder inflates a row binding, and onBindViewHolder passes the whole header array
 * with the position to the holder. bind then uses the position alone to decide which connector
 * pieces to hide, and writes the one-based number and the title.
 */
package com.dalvaza.installer.view.support.envoyreplacement

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.databinding.ItemViewProvisioningHelperBinding

class EnvoyReplacementAdapter(
    private val headerSet: Array<String>?, private val dataSet: Array<String>?
) : RecyclerView.Adapter<EnvoyReplacementAdapter.EnvoyReplacementHelperViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnvoyReplacementHelperViewHolder {
        val binding = ItemViewProvisioningHelperBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return EnvoyReplacementHelperViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EnvoyReplacementHelperViewHolder, position: Int) {
        holder.bind(headerSet, position)
    }

    /**
     * A null headerSet gives zero rows, so bind is never reached through this adapter with a null
     * array.
     */
    override fun getItemCount() = headerSet?.size ?: 0

    class EnvoyReplacementHelperViewHolder(private val binding: ItemViewProvisioningHelperBinding) :
        RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind(headerSet: Array<String>?, position: Int) {
            val firstItem = position == 0
            // With a null array the fallback size of 1 makes only position 0 the last item; for a
            // size of 3, position 2 is last.
            val lastItem = position == (headerSet?.size ?: 1) - 1

            binding.rlTop.visibility = if (firstItem) View.GONE else View.VISIBLE
            binding.dashTop.visibility = if (firstItem) View.GONE else View.VISIBLE
            binding.ivArrow.visibility = if (lastItem) View.GONE else View.VISIBLE
            binding.dashBottom.visibility = if (lastItem) View.GONE else View.VISIBLE
            binding.tvSerial.text = (position + 1).toString()
            binding.tvTitle.text = headerSet?.getOrNull(position)
            // INVISIBLE keeps the description's space in the layout, so rows keep the same height
            // while the text is never shown.
            binding.tvDesc.visibility = View.INVISIBLE
        }
    }
}
