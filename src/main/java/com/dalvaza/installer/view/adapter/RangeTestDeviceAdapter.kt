/*
 * Shows RangeTestDevice entries as rows with a name, a serial number, a state icon, a signal meter
 * and a settings icon. The adapter's deviceType is the same for every row: it picks the state icon
 * and is handed back, with the row's position, to RangeTestDeviceClickListener on each tap.
 * Whether the meter and the settings icon show is fixed when a holder is created. updateAdapter
 * swaps the list contents and lets DiffUtil, which matches rows by name and serial number, send
 * the row changes to the RecyclerView.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceConnection
import timber.log.Timber
import android.widget.ImageView
import android.widget.TextView
import com.dalvaza.installer.view.custom.NetworkSignalView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.ivDeviceSettings: View get() = findViewById(R.id.ivDeviceSettings)
private val View.ivDeviceSignal: NetworkSignalView get() = findViewById(R.id.ivDeviceSignal)
private val View.ivDeviceState: ImageView get() = findViewById(R.id.ivDeviceState)
private val View.tvDeviceName: TextView get() = findViewById(R.id.tvDeviceName)
private val View.tvDeviceSerial: TextView get() = findViewById(R.id.tvDeviceSerial)

/**
 * data is the caller's list itself, and updateAdapter empties and refills it in place.
 * isShowSignal and isShowSettings are read only in onCreateViewHolder.
 */
class RangeTestDeviceAdapter(
    private val data: ArrayList<RangeTestDevice?>,
    private val onClickListener: RangeTestDeviceClickListener,
    private val deviceType: RangeTestDeviceConnection,
    private var isShowSignal: Boolean = true,
    private var isShowSettings: Boolean = true
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RangeTestDeviceViewHolder).run {
            val device = data[position]
            // A null entry sets nothing, so its row keeps whatever its views last showed.
            device?.let { connectedDevice ->
                holder.itemView.tvDeviceName.text = connectedDevice.deviceName
                holder.itemView.tvDeviceSerial.text = connectedDevice.serialNumber
                //There are 5 levels in the signal meter. But we are getting signal in percentage.
                val signalInLevel = (connectedDevice.rssiInPercentange + 20) / 25
                holder.itemView.ivDeviceSignal.signalLevel = signalInLevel
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_range_test_device, parent, false)
        return RangeTestDeviceViewHolder(
            view,
            onClickListener,
            deviceType,
            isShowSignal,
            isShowSettings
        )
    }

    class RangeTestDeviceViewHolder(
        itemView: View,
        onClickListener: RangeTestDeviceClickListener,
        deviceType: RangeTestDeviceConnection,
        isSignalVisible: Boolean,
        isShowSettings: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each listener reads adapterPosition when the tap happens, so a row that has moved
         * reports its current place. RecyclerView gives NO_POSITION (-1) for a holder that is not
         * bound.
         */
        init {
            itemView.tvDeviceName.setOnClickListener {
                onClickListener.onViewClicked(deviceType, adapterPosition)
            }
            itemView.tvDeviceSerial.setOnClickListener {
                onClickListener.onViewClicked(deviceType, adapterPosition)
            }
            itemView.ivDeviceState.setOnClickListener {
                onClickListener.onViewClicked(deviceType, adapterPosition)
            }
            itemView.ivDeviceSettings.setOnClickListener {
                onClickListener.onSettingsClicked(deviceType, adapterPosition)
            }
            // deviceType is fixed for the adapter, so the icon is set once per holder and not on
            // each bind.
            if (deviceType == RangeTestDeviceConnection.CONNECTED) {
                itemView.ivDeviceState.setImageResource(R.drawable.ic_radio_selected_o_m)
            } else {
                itemView.ivDeviceState.setImageResource(R.drawable.ic_pen_drive_1_copy_3)
            }
            itemView.ivDeviceSignal.visibility =
                if (isSignalVisible) View.VISIBLE else View.GONE
            itemView.ivDeviceSettings.visibility =
                if (isShowSettings) View.VISIBLE else View.GONE
        }
    }

    // The diff is computed against the old contents before data is cleared and refilled, and
    // updates are dispatched only afterwards, so rebinds read the new list. newList must be a
    // different object from data, because clear() would empty it too.
    fun updateAdapter(newList: ArrayList<RangeTestDevice?>){
        val diffCallback = RangeTestDeviceDiffCallback(data, newList)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        Timber.i("Old List:")
        data.forEach {
            Timber.i("Old Device Name: %s", it?.deviceName)
        }
        Timber.i("New List:")
        newList.forEach {
            Timber.i("New Device Name: %s", it?.deviceName)
        }
        data.clear()
        data.addAll(newList)
        Timber.i("Difference is %s", diffResult.toString())
        diffResult.dispatchUpdatesTo(this)
    }

    // type is always the adapter's deviceType, and position is the holder's adapterPosition at the
    // time of the tap.
    interface RangeTestDeviceClickListener {
        fun onViewClicked(type: RangeTestDeviceConnection, position: Int)
        fun onSettingsClicked(type: RangeTestDeviceConnection, position: Int)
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
         * Rows count as the same item when both name and serial number match. Two null entries
         * also match, as do a null entry and a device whose name and serial are both null.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItemDeviceName = oldList[oldItemPosition]?.deviceName
            val newItemDeviceName = newList[newItemPosition]?.deviceName

            val oldItemDeviceSerialNumber = oldList[oldItemPosition]?.serialNumber
            val newItemDeviceSerialNumber = newList[newItemPosition]?.serialNumber
            return oldItemDeviceName == newItemDeviceName && oldItemDeviceSerialNumber == newItemDeviceSerialNumber
        }

        /**
         * Checks the same two fields as areItemsTheSame, so any matched pair counts as unchanged,
         * and a change in signal strength alone does not rebind its row.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItemDeviceName = oldList[oldItemPosition]?.deviceName
            val newItemDeviceName = newList[newItemPosition]?.deviceName

            val oldItemDeviceSerialNumber = oldList[oldItemPosition]?.serialNumber
            val newItemDeviceSerialNumber = newList[newItemPosition]?.serialNumber
            return oldItemDeviceName == newItemDeviceName && oldItemDeviceSerialNumber == newItemDeviceSerialNumber
        }

        /**
         * Returns the default payload of null, so a changed row is rebound in full.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return super.getChangePayload(oldItemPosition, newItemPosition)
        }
    }
}
