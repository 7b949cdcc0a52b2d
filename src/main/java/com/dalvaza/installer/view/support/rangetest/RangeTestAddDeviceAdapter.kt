/*
 * Lists device rows for a range test setup, each with a serial number field, scan and clear
 * buttons and a device name or type picker. One click listener from the caller serves every row;
 * each clickable view carries its row position in its tag so the listener can tell which row was
 * used. updateAdapter replaces the contents and uses a DiffUtil pass to notify only the rows whose
 * serial number or name changed.
 */
package com.dalvaza.installer.view.support.rangetest

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewRangeTestAddDeviceBinding
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.utils.capitalizeWords
import timber.log.Timber

class RangeTestAddDeviceAdapter(
    private val data: ArrayList<RangeTestDevice>,
    private val onClickListener: View.OnClickListener,
    private val basePosition: Int?
) : RecyclerView.Adapter<RangeTestAddDeviceAdapter.RangeTestAddDeviceViewHolder>() {
    /**
     * Reassigned on each onCreateViewHolder, so it only refers to the most recently inflated row;
     * each holder keeps its own binding for binding data.
     */
    private lateinit var binding: ItemViewRangeTestAddDeviceBinding

    fun updateAdapter(newList: ArrayList<RangeTestDevice>) {
        // The diff must be calculated before data is cleared, because the callback reads the same
        // data list and would otherwise compare against an empty old list.
        val diffResult = DiffUtil.calculateDiff(RangeTestAddDeviceDiffCallback(data, newList))
        data.clear()
        // The adapter keeps the result of deepCopy for each item rather than the caller's
        // instances.
        data.addAll(newList.map { it.deepCopy() })
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RangeTestAddDeviceViewHolder {
        binding = ItemViewRangeTestAddDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RangeTestAddDeviceViewHolder(binding, onClickListener)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RangeTestAddDeviceViewHolder, position: Int) {
        holder.setData(data[position], basePosition)
    }

    class RangeTestAddDeviceDiffCallback(private val oldList: List<RangeTestDevice>, private val newList: List<RangeTestDevice>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        /**
         * Every old row counts as the same item as any new row, so a differing serial number or
         * name is reported as a content change at that position.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = true

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList.getOrNull(oldItemPosition)
            // getOrNull yields null for an out-of-range position, and two nulls compare equal
            // here.
            val newItem = newList.getOrNull(newItemPosition)
            return oldItem?.serialNumber == newItem?.serialNumber
                    && oldItem?.deviceName == newItem?.deviceName
        }
    }

    class RangeTestAddDeviceViewHolder(
        private val binding: ItemViewRangeTestAddDeviceBinding,
        onClickListener: View.OnClickListener
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Runs once per holder: the serial number field takes no keyboard input and cannot gain
         * focus, so a tap reaches the shared listener instead of opening a keyboard.
         */
        init {
            binding.run {
                tvDeviceName.hint = root.context?.getString(R.string.select_device_type)?.capitalizeWords()
                llScanDevice.etSerialNumber.run {
                    keyListener = null
                    isFocusable = false
                    setOnClickListener(onClickListener)
                }
                llScanDevice.ivScanAction.setOnClickListener(onClickListener)
                llScanDevice.ivClear.setOnClickListener(onClickListener)
                llDeviceNameContainer.setOnClickListener(onClickListener)
            }
        }

        fun setData(device: RangeTestDevice?, basePosition: Int?) {
            if (basePosition != null) {
                // The heading counts from basePosition; with basePosition 2 and adapterPosition 0
                // it reads device "3". With a null basePosition the heading text is left
                // unchanged.
                binding.tvDeviceHeading.text = binding.root.context.getString(R.string.device, (adapterPosition + basePosition + 1).toString())
            }
            binding.llScanDevice.etSerialNumber.run {
                // The tags are refreshed on every bind because recycled views move between
                // positions and the shared listener reads the position from them.
                tag = adapterPosition
                setText(device?.serialNumber)
            }
            binding.llScanDevice.ivClear.run {
                tag = adapterPosition
                // TextUtils.isEmpty treats null as empty, so the clear icon is hidden when there
                // is no serial number.
                visibility = if (TextUtils.isEmpty(device?.serialNumber)) View.GONE else View.VISIBLE
                setImageResource(R.drawable.ic_cancel)
            }
            binding.llScanDevice.ivScanAction.tag = adapterPosition
            binding.llDeviceNameContainer.tag = adapterPosition
            // The name heading and text are reset first so a recycled view does not keep the
            // previous row's name.
            binding.tvDeviceNameHeading.visibility = View.GONE
            binding.tvDeviceName.run {
                tag = adapterPosition
                text = null
            }
            Timber.i("Device name is %s, type is %s", device?.deviceName, device?.deviceType?.name)
            device?.deviceName?.let {
                binding.tvDeviceName.run {
                    tag = adapterPosition
                    text = it
                }
                binding.tvDeviceNameHeading.visibility = View.VISIBLE
            }
            // When both name and type are set, the type's string replaces the name as the text,
            // while the heading made visible by the name stays visible.
            device?.deviceType?.let {
                binding.tvDeviceName.run {
                    tag = adapterPosition
                    text = binding.root.context.getString(it.stringRes)
                }
            }
        }
    }
}
