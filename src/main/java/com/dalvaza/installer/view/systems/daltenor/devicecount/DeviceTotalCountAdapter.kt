/*
 * Shows a RecyclerView list of device totals, one row per TotalDeviceCount, each reading as a
 * localized "total" label, a device name and a count. Rows use a single binding-backed view holder
 * type and are bound by position from the data list, which can be replaced.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewTotalCountBinding
import com.dalvaza.installer.model.data.DeviceType

/**
 * data is a var so the list can be swapped, but the adapter never calls a notify method itself, so
 * whoever replaces it must.
 */
class DeviceTotalCountAdapter(var data: List<TotalDeviceCount>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemBinding = ItemViewTotalCountBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return DeviceTotalCountViewHolder(itemBinding)
    }

    inner class DeviceTotalCountViewHolder(private val itemBinding: ItemViewTotalCountBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        fun setData(deviceCountInfo: TotalDeviceCount) {
            // Load control kits get a fixed localized name instead of deviceName; every other type
            // shows its own deviceName.
            if (deviceCountInfo.deviceType == DeviceType.LOAD_CONTROL_KIT) {
                itemBinding.tvDeviceType.text =
                    itemBinding.root.context.getString(R.string.total) +
                    " " +
                    itemBinding.root.context.getString(R.string.load_control_kits)
            } else {
                itemBinding.tvDeviceType.text = itemBinding.root.context.getString(R.string.total) + " " + deviceCountInfo.deviceName
            }
            // The count gets a colon prefix, so a count of 3 shows as ": 3".
            itemBinding.tvCount.text = ": ${deviceCountInfo.count}"
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only one holder type is ever created, so this check only guards the cast.
        if (holder is DeviceTotalCountViewHolder) {
            holder.setData(data[position])
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
