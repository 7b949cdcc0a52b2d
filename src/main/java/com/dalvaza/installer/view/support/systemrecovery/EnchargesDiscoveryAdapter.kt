/*
 * Lists every battery device of a system and shows whether a BLE scan has found it, with a
 * communicating or not-communicating label in green or grey and either a signal-strength view or a
 * no-signal icon. The device list is fixed at construction, while the scan map keyed by serial
 * number is replaced through updateScannedDataStatus as results arrive. Each bind looks up the
 * row's serial in the current map through isDiscovered and getSignalStrength. A row therefore
 * changes only after that update call refreshes the list.
 */
package com.dalvaza.installer.view.support.systemrecovery

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.BleScanStatus
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.utils.extensions.convertRssiToSignalStrength
import com.dalvaza.installer.view.custom.NetworkSignalView
import java.util.HashMap

class EnchargesDiscoveryAdapter(
    dataset: List<EnsembleDevice>?,
    scannedDataHashMap: HashMap<String, BleScanStatus>?
) : RecyclerView.Adapter<EnchargesDiscoveryAdapter.SystemsViewHolder>() {
    /**
     * Never replaced after construction, so the row count stays the size of this list, or 0 when
     * it is null.
     */
    private var dataset: List<EnsembleDevice>? = dataset
    private var scannedDataHashMap: HashMap<String, BleScanStatus>? = scannedDataHashMap


    /**
     * A null map is ignored and the previous one kept, but every row is still rebound.
     */
    fun updateScannedDataStatus(scannedDataHashMap: HashMap<String, BleScanStatus>?) {
        if (scannedDataHashMap != null) {
            this.scannedDataHashMap = scannedDataHashMap
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemsViewHolder {
        return SystemsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_encharges_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return dataset?.size ?: 0
    }

    /**
     * Each position has its own view type, so a holder is only reused at the position it was made
     * for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: SystemsViewHolder, position: Int) {
        holder.setData()
    }

    inner class SystemsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun setData() {
            val device: EnsembleDevice? = dataset?.get(adapterPosition)
            // The label is the encharge string, a hyphen and the serial, and Kotlin string
            // concatenation writes a null serial as the text null.
            itemView.findViewById<AppCompatTextView>(
                R.id.tvEncharge
            ).text = itemView.context.getString(R.string.encharge) + " - " + device?.serialNumber

            val discovered = isDiscovered(device?.serialNumber)
            itemView.findViewById<AppCompatTextView>(R.id.tvStatus).text =
                itemView.context.getString(
                    if (discovered) R.string.communicating else R.string.not_communicating
                )
            itemView.findViewById<AppCompatTextView>(R.id.tvStatus)
                .setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        if (discovered) R.color.frog_green else R.color.warm_grey
                    )
                )
            // Exactly one of the signal view and the no-signal icon is visible in each row.
            if (discovered) {
                itemView.findViewById<NetworkSignalView>(R.id.networkSignal).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.networkNoSignal).visibility =
                    View.GONE
            }
            else{
                itemView.findViewById<NetworkSignalView>(R.id.networkSignal).visibility =
                    View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.networkNoSignal).visibility =
                    View.VISIBLE
            }
            if (discovered)
                // The level is only set for discovered rows, so a hidden signal view keeps
                // whatever level it last had.
                itemView.findViewById<NetworkSignalView>(R.id.networkSignal).signalLevel = getSignalStrength(device?.serialNumber)
        }

        /**
         * Returns 0 when the serial is null or absent from the map. Otherwise the stored scan
         * result's RSSI, which may itself be null, is passed to the context extension
         * convertRssiToSignalStrength, and its value is returned.
         */
        private fun getSignalStrength(serialNumber: String?): Int {
            if (serialNumber == null)
                return 0
            if (scannedDataHashMap == null || !scannedDataHashMap!!.containsKey(serialNumber))
                return 0
            else return (itemView.context.convertRssiToSignalStrength(
                scannedDataHashMap!![serialNumber]?.scanResult?.rssi
            ))
        }

        /**
         * True only when the serial is non-null, the map exists and holds a non-null entry for
         * that serial, and that entry's discovered flag is set; any missing link gives false.
         */
        private fun isDiscovered(serialNumber: String?): Boolean {
            return serialNumber != null &&
                    scannedDataHashMap != null && scannedDataHashMap!!.containsKey(serialNumber) &&
                    scannedDataHashMap!![serialNumber] != null &&
                    scannedDataHashMap!![serialNumber]!!.discovered
        }
    }
}
