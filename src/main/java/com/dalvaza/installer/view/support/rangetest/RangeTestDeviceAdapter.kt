/*
 * A RecyclerView adapter that shows range-test devices as rows with a name, serial, signal bars, a
 * state icon and an optional settings button, and sends row and settings taps to a listener. List
 * changes go through updateAdapter, which diffs the current list against the new one with
 * RangeTestDeviceDiffCallback and then replaces the contents in place. Each view holder fixes its
 * connection type and signal visibility when created and refreshes its content in setData on every
 * bind. On the first row, setData may post a one-off hint tooltip, guarded by the shared
 * RangeTestUtils.isToolTipShown flag.
 */
package com.dalvaza.installer.view.support.rangetest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewRangeTestDeviceBinding
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceConnection
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.support.RangeTestUtils
import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip

class RangeTestDeviceAdapter(private val data: ArrayList<RangeTestDevice?>,
                             private val onClickListener: RangeTestDeviceClickListener,
                             private val deviceType: RangeTestDeviceConnection,
                             private var shouldShowSignal: Boolean = true,
                             var shouldShowSettings: Boolean = true,
                             private var isConfigured: Boolean = false) :
    RecyclerView.Adapter<RangeTestDeviceAdapter.RangeTestDeviceViewHolder>() {
    /**
     * Reassigned on every onCreateViewHolder, so it points at the most recently inflated row; each
     * holder keeps its own binding.
     */
    private lateinit var binding: ItemViewRangeTestDeviceBinding

    /**
     * Both methods have empty default bodies, so an implementer can override only the tap it cares
     * about.
     */
    interface RangeTestDeviceClickListener {
        fun onViewClicked(deviceType: RangeTestDeviceConnection, position: Int) {}
        fun onSettingsClicked(deviceType: RangeTestDeviceConnection, position: Int) {}
    }

    /**
     * The diff must be computed before data is cleared, because the callback holds a reference to
     * this same data list and calculateDiff reads it synchronously.
     */
    fun updateAdapter(newList: ArrayList<RangeTestDevice?>) {
        val diffUtil = RangeTestDeviceDiffCallback(data, newList)
        val diffResult = DiffUtil.calculateDiff(diffUtil)
        data.clear()
        data.addAll(
            newList.map { rtTestDevice -> rtTestDevice?.deepCopy() }
        )
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RangeTestDeviceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        binding = ItemViewRangeTestDeviceBinding.inflate(inflater, parent, false)
        return RangeTestDeviceViewHolder(binding, onClickListener, deviceType, shouldShowSignal)
    }

    override fun onBindViewHolder(holder: RangeTestDeviceViewHolder, position: Int) {
        // shouldShowSettings and isConfigured are read on every bind, so changes to them show up
        // only on rows bound afterwards.
        holder.setData(data[position], isConfigured = isConfigured, shouldShowSettings = shouldShowSettings)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class RangeTestDeviceViewHolder(
        private val binding: ItemViewRangeTestDeviceBinding, onClickListener: RangeTestDeviceClickListener,
        deviceType: RangeTestDeviceConnection, isShowSignal: Boolean
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Fixed for the holder's lifetime; every click reports this type together with the
         * holder's position at the moment of the tap.
         */
        private var deviceType = deviceType

        init {
            binding.clDeviceDetailsContainer.setOnClickListener {
                onClickListener.onViewClicked(
                    deviceType, adapterPosition
                )
            }
            binding.ivDeviceState.setOnClickListener {
                onClickListener.onViewClicked(
                    deviceType, adapterPosition
                )
            }
            binding.tvDeviceNotFound.setOnClickListener {
                onClickListener.onViewClicked(
                    deviceType, adapterPosition
                )
            }
            binding.ivDeviceSettings.setOnClickListener {
                onClickListener.onSettingsClicked(deviceType, adapterPosition)
            }

            // Rows of REQUESTED type never show the state icon, and this is set only once when the
            // holder is created.
            binding.ivDeviceState.visibility =
                if (deviceType == RangeTestDeviceConnection.REQUESTED) View.GONE else View.VISIBLE
            binding.ivDeviceSignal.visibility = if (isShowSignal) View.VISIBLE else View.GONE
            this.deviceType = deviceType
        }


    /**
     * A null device leaves the row's views untouched.
     */
    fun setData(device: RangeTestDevice?, isConfigured: Boolean, shouldShowSettings: Boolean) {
        device?.let { data ->
            binding.apply {
                // In configured mode only connected devices are shown. The return exits setData
                // itself, because let and apply are inline, so a hidden row skips the tooltip
                // check too.
                if (isConfigured) {
                    if (data.isConnected == true){
                        itemView.visibility = View.VISIBLE
                    }
                    else{
                        itemView.visibility = View.GONE
                        return
                    }
                }
                tvDeviceName.text = data.deviceName
                tvDeviceSerial.text = data.serialNumber
                // Maps the RSSI percentage to a bar level, e.g. 80 gives (80 + 20) / 25 = 4 and 30
                // gives 50 / 25 = 2.
                val level = (data.getRssiInPercentage() + 20) / 25
                ivDeviceSignal.signalLevel = level
                ivDeviceSettings.visibility = if (shouldShowSettings) View.VISIBLE else View.GONE
                // An undetected device is dimmed and shows zero bars, whatever its RSSI is.
                if (!data.isDetected) {
                    tvDeviceName.alpha = 0.5f
                    tvDeviceSerial.alpha = 0.5f
                    ivDeviceSignal.signalLevel = 0
                    tvDeviceNotFound.visibility = View.VISIBLE
                } else {
                    tvDeviceName.alpha = 1f
                    tvDeviceSerial.alpha = 1f
                    ivDeviceSignal.signalLevel = level
                    tvDeviceNotFound.visibility = View.GONE
                }
                // The configured icon takes precedence over the connected state.
                val imageResource =
                    if (isConfigured) {
                        R.drawable.ic_pen_drive_1_copy_3 // Configured
                    } else if (data.isConnected == true) {
                        R.drawable.ic_radio_selected_o_m // selected
                    } else {
                        R.drawable.ic_radio_o_m // un-select
                    }
                ivDeviceState.setImageResource(imageResource)
            }
            // Show the hint once, on the first row only
            binding.root.post {
                // Running after layout lets the anchor view be measured first. The position is
                // read when the posted block runs, not when it was posted.
                if (adapterPosition == 0 &&
                    !RangeTestUtils.isToolTipShown &&
                    deviceType != RangeTestDeviceConnection.REQUESTED)
                    showTooltip(binding.root.context)
            }
        }
    }

    private fun showTooltip(context: Context) {
        val toolTip = Tooltip.Builder(context)
            .anchor(
                itemView.findViewById<AppCompatTextView>(
                    R.id.tv_device_name
                ), 50, 0, true
            )
            .overlay(false)
            .styleId(R.style.ToolTipLayoutDefaultStyle)
            .text(context.getString(R.string.range_test_tap_on_device_to_select))
            .arrow(true)
            .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
            .showDuration(Constants.TimeConstants.SECONDS_2).create()
        toolTip.show(itemView.findViewById<AppCompatTextView>(R.id.tv_device_name), Tooltip.Gravity.TOP, true)
        // Setting this shared flag stops any later row from showing the hint again while the flag
        // stays true.
        RangeTestUtils.isToolTipShown = true

    }
}

    class RangeTestDeviceDiffCallback(
        private val oldList: List<RangeTestDevice?>,
        private val newList: List<RangeTestDevice?>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Because isDetected is part of the identity, a change in detection is treated as a
         * removal plus an insertion rather than an in-place change. Two null entries compare as
         * the same item.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldDevice = oldList[oldItemPosition]
            val newDevice = newList[newItemPosition]
            return oldDevice?.deviceName == newDevice?.deviceName &&
                    oldDevice?.serialNumber == newDevice?.serialNumber &&
                    oldDevice?.isDetected == newDevice?.isDetected
        }

        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            val oldDevice = oldList[oldPosition]
            val newDevice = newList[newPosition]
            // Only these three flags and the RSSI percentage are compared; a change in name or
            // serial alone within the same identity will not rebind the row.
            return oldDevice?.isConnected == newDevice?.isConnected &&
                    oldDevice?.isDetected == newDevice?.isDetected &&
                    oldDevice?.isCoordinator == newDevice?.isCoordinator &&
                    oldDevice?.getRssiInPercentage() == newDevice?.getRssiInPercentage()
        }

        /**
         * Returning the default null payload means changed rows are fully rebound through
         * onBindViewHolder.
         */
        override fun getChangePayload(oldPosition: Int, newPosition: Int): Any? {
            return super.getChangePayload(oldPosition, newPosition)
        }
    }
}
