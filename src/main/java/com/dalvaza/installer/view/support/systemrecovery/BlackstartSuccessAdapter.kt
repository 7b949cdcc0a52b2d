/*
 * Shows the result of a blackstart as a list: a bold header row, then one row per battery device
 * with its serial number and a green Success or red Failure result. The device list and a map from
 * serial number to result are held together and replaced only through updateList, which redraws
 * every row. Each bind reads both from the adapter at that moment, so the map must already hold a
 * serial's result when the list is refreshed.
 */
package com.dalvaza.installer.view.support.systemrecovery

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnsembleDevice
import java.util.HashMap

class BlackstartSuccessAdapter(dataset: List<EnsembleDevice>?, statusHashMap: HashMap<String, Boolean>) :
    RecyclerView.Adapter<BlackstartSuccessAdapter.StatusViewHolder>() {

    var dataset: List<EnsembleDevice>? = dataset
        private set
    var statusHashMap: HashMap<String, Boolean> = statusHashMap
        private set
    /**
     * Replaces both references together and calls notifyDataSetChanged, so every row, the header
     * included, is rebound against the new list and map.
     */
    fun updateList(dataset: List<EnsembleDevice>?, statusHashMap: HashMap<String, Boolean>) {
        this.dataset = dataset
        this.statusHashMap = statusHashMap
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        return StatusViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_blackstart_success,
                parent,
                false
            )
        )
    }

    // One extra row for the header when there is data
    override fun getItemCount(): Int {
        // The header row is always counted, so a null or empty list gives 1 (a header alone) and
        // three devices give 4.
        var count = 1
        if (dataset == null || dataset?.size == 0) return count
        count += dataset?.size!!
        return count
    }

    /**
     * Each position gets its own view type, so a holder is only reused at the position it was
     * first created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: StatusViewHolder, position: Int) {
        holder.setData()
    }

    inner class StatusViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun setData() {
            // Row 0 is the header, and row n shows the device at index n - 1 of the list.
            if (adapterPosition == 0) {
                itemView.findViewById<AppCompatTextView>(R.id.tvIqBattery).text =
                    itemView.context.getString(R.string.encharges_multi)
                itemView.findViewById<AppCompatTextView>(R.id.tvResult).text =
                    itemView.context.getString(R.string.result)
                itemView.findViewById<AppCompatTextView>(R.id.tvIqBattery).typeface= Typeface.DEFAULT_BOLD
                itemView.findViewById<AppCompatTextView>(R.id.tvResult).typeface= Typeface.DEFAULT_BOLD
            } else {
                val envoy: EnsembleDevice? = dataset?.get(adapterPosition - 1)
                val serialNumber = envoy?.serialNumber
                itemView.findViewById<AppCompatTextView>(R.id.tvIqBattery).text = serialNumber
                // A serial that is null, missing from the map or mapped to false counts as
                // Failure, and only an explicit true gives Success.
                val success = statusHashMap.containsKey(serialNumber) && statusHashMap[serialNumber] == true
                itemView.findViewById<AppCompatTextView>(R.id.tvResult).text = if (success)
                    "Success" else "Failure"
                itemView.findViewById<AppCompatTextView>(R.id.tvResult)
                    .setTextColor(
                        ContextCompat.getColor(
                            view.context,
                            if (success) R.color.frog_green else R.color.red_warning
                        )
                    )
                // Both branches set a typeface, so header rows are always bold and device rows
                // regular, whatever the view held before.
                itemView.findViewById<AppCompatTextView>(R.id.tvIqBattery).typeface= Typeface.DEFAULT
                itemView.findViewById<AppCompatTextView>(R.id.tvResult).typeface= Typeface.DEFAULT
            }
        }
    }
}
