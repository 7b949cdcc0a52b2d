/*
 * Shows discovered Encharge devices in a RecyclerView. Each row shows the device's serial number,
 * its state of charge from a serial-keyed data map, signal bars from the scan RSSI, and a
 * selection toggle. The device list is fixed when the adapter is built. The state-of-charge map
 * can be swapped through updateList, which redraws every row. Selections live in
 * selectedEnchargeDevices, keyed by serial number, so they survive redraws. Every tap on a row's
 * toggle passes that whole map to OnClickEncharge. A device can only be selected while its state
 * of charge is above zero.
 */
package com.dalvaza.installer.view.support.systemrecovery

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DiscoveredDevices
import com.dalvaza.installer.model.data.OnClickEncharge
import com.dalvaza.installer.model.data.ble.EnsembleDeviceData
import com.dalvaza.installer.utils.extensions.convertRssiToSignalStrength
import com.dalvaza.installer.view.custom.NetworkSignalView

@StabilityInferred(parameters = 0)
class StartBlackstartAdapter(
    dataset: List<DiscoveredDevices>?,
    ensembleDeviceDataHashMap: HashMap<String, EnsembleDeviceData>?,
    onClickEncharge: OnClickEncharge
) : RecyclerView.Adapter<StartBlackstartAdapter.SystemsViewHolder>() {

    private var dataset: List<DiscoveredDevices>? = null
    private var ensembleDeviceDataHashMap: HashMap<String, EnsembleDeviceData>? = null
    private val onClickEncharge: OnClickEncharge
    /**
     * Each value is a one-entry map that pairs the row's DiscoveredDevices with its
     * EnsembleDeviceData as it was when selected. updateList never clears this map, so selections
     * outlast state-of-charge refreshes.
     */
    private val selectedEnchargeDevices = HashMap<String, HashMap<DiscoveredDevices, EnsembleDeviceData>>()

    init {
        this.dataset = dataset
        this.ensembleDeviceDataHashMap = ensembleDeviceDataHashMap
        this.onClickEncharge = onClickEncharge
    }

    /**
     * The view holder reads the adapter's state through these getters. The dataset is set only in
     * init and never replaced.
     */
    fun getDataset(): List<DiscoveredDevices>? {
        return dataset
    }

    fun getEnsembleDeviceDataHashMap(): HashMap<String, EnsembleDeviceData>? {
        return ensembleDeviceDataHashMap
    }

    fun getOnClickEncharge(): OnClickEncharge {
        return onClickEncharge
    }

    /**
     * Only the state-of-charge source changes here; the dataset and selections stay as they are.
     * Passing null makes every row show NA, red text and zero signal.
     */
    fun updateList(ensembleDeviceDataHashMap: HashMap<String, EnsembleDeviceData>?) {
        this.ensembleDeviceDataHashMap = ensembleDeviceDataHashMap
        notifyDataSetChanged()
    }

    inner class SystemsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // State of charge reported for the given serial number, or null when unknown
        private fun getSocValue(serialNumber: String): Int? {
            val ensembleDeviceDataHashMap = getEnsembleDeviceDataHashMap()
            var socValue: Int? = null
            // Returns null when the map is null, the serial is missing, or any nested field on the
            // way to soc is null.
            if (ensembleDeviceDataHashMap != null && ensembleDeviceDataHashMap.containsKey(serialNumber)) {
                val ensembleDeviceData = ensembleDeviceDataHashMap[serialNumber]
                socValue = ensembleDeviceData?.enchargePollData?.bmuLiveStatistics?.soc
            }
            return socValue
        }

        @SuppressLint("SetTextI18n")
        fun setData() {
            // The row index comes from adapterPosition at bind time rather than the position
            // passed to onBindViewHolder.
            val devices = getDataset()?.get(adapterPosition)
            // Set Encharge name and SOC value
            run {
                val tvEnchargeName: AppCompatTextView = itemView.findViewById(R.id.tvEncharge)
                tvEnchargeName.text =
                    itemView.context.getString(R.string.encharge) + " - " + devices?.ensembleDevice?.serialNumber
                val socValue = devices?.ensembleDevice?.serialNumber?.let { getSocValue(it) }
                val tvSOC: AppCompatTextView = itemView.findViewById(R.id.tvSoc)
                tvSOC.text = itemView.context.getString(R.string.soc) + " " +
                    (if (socValue != null && socValue > 0) "$socValue%" else "NA")
                // Signal bars follow the scan RSSI only while a state of charge is known.
                // Otherwise they are forced to zero whatever the RSSI is.
                if (socValue != null) {
                    itemView.findViewById<NetworkSignalView>(R.id.ivNetworkStrength).signalLevel =
                        itemView.context.convertRssiToSignalStrength(
                            devices?.scanResult?.rssi,
                        )
                    itemView.findViewById<AppCompatTextView>(R.id.tvSoc).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            if (socValue >= 5) R.color.warm_grey else R.color.red,
                        ),
                    )
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.tvSoc)
                        .setTextColor(ContextCompat.getColor(itemView.context, (R.color.red)))
                    itemView.findViewById<NetworkSignalView>(R.id.ivNetworkStrength).signalLevel = 0
                }

                // Set background resource for system selection status
                val ivSystemSelected: AppCompatImageView = itemView.findViewById(R.id.ivSystemSelected)
                // The marker is rebuilt from the selection map on every bind, so a recycled or
                // redrawn row keeps its selected state.
                ivSystemSelected.setBackgroundResource(
                    if (selectedEnchargeDevices.containsKey(devices?.ensembleDevice?.serialNumber)) {
                        R.drawable.ic_radio_selected_o_m
                    } else {
                        R.drawable.ic_radio_unselected
                    },
                )
                itemView.findViewById<AppCompatImageView>(R.id.ivSystemSelected)
                    .setOnClickListener {
                        // The position is read again at tap time instead of being captured at
                        // bind, so the listener follows the row if it moves.
                        if (selectedEnchargeDevices.containsKey(
                                getDataset()?.get(adapterPosition)?.ensembleDevice?.serialNumber,
                            )
                        ) {
                            // Deselecting removes only this serial. The listener is then called
                            // with the shared map itself, not a copy.
                            selectedEnchargeDevices.remove(getDataset()?.get(adapterPosition)?.ensembleDevice?.serialNumber)
                            itemView.findViewById<AppCompatImageView>(R.id.ivSystemSelected)
                                .setBackgroundResource(R.drawable.ic_radio_unselected)
                        } else {
                            val dataset = getDataset()
                            if (dataset != null) {
                                val socVal =
                                    getSocValue(dataset[adapterPosition].ensembleDevice?.serialNumber.toString())
                                // A device with zero or unknown charge is not selected, yet the
                                // listener is still called with the unchanged map.
                                if (socVal != null && socVal > 0) {
                                    itemView.findViewById<AppCompatImageView>(R.id.ivSystemSelected)
                                        .setBackgroundResource(R.drawable.ic_radio_selected_o_m)

                                    // Create a Map containing information about the selected DiscoveredDevices
                                    val discoveredDevice =
                                        HashMap<DiscoveredDevices, EnsembleDeviceData>()
                                    // For a non-null serial, this lookup finds an entry, because
                                    // getSocValue just read a non-null soc from the same key.
                                    discoveredDevice[dataset[adapterPosition]] =
                                        getEnsembleDeviceDataHashMap()?.get(
                                            dataset[adapterPosition].ensembleDevice?.serialNumber
                                        ) as EnsembleDeviceData

                                    // Add the selected device to the selectedEnchargeDevices map
                                    getDataset()?.get(adapterPosition)?.ensembleDevice?.serialNumber?.let {
                                        selectedEnchargeDevices[it] = discoveredDevice
                                    }
                                }
                            }
                        }

                        // Notify the listener of the selected devices
                        getOnClickEncharge().onClick(selectedEnchargeDevices)
                    }
            }
        }
    }

    // Each position gets its own view type
    override fun getItemViewType(position: Int): Int {
        // Because no two positions share a view type, holders are only reused for the same
        // position.
        return position
    }

    override fun onBindViewHolder(holder: SystemsViewHolder, position: Int) {
        // The position argument is ignored; setData works out its own row from adapterPosition.
        holder.setData()
    }

    /**
     * viewType is ignored, so every position inflates the same row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemsViewHolder {
        return SystemsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_encharges_soc_item,
                parent,
                false,
            ),
        )
    }

    override fun getItemCount(): Int {
        // A null dataset gives an empty list.
        return dataset?.size ?: 0
    }
}
