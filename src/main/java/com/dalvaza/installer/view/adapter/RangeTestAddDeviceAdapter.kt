/*
 * Binds a list of RangeTestDevice entries, which may be null, to rows with a read-only
 * serial-number field, clear and scan icons and a device-name area. One View.OnClickListener from
 * the constructor is attached to each row's clickable views when the holder is created. Each bind
 * stores the row's adapter position as the tag of those views, so the listener can find the entry
 * that was tapped. When basePosition is set, row headings are numbered on from it.
 */
package com.dalvaza.installer.view.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.RangeTestDevice
import timber.log.Timber
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.etSerialNumber: EditText get() = findViewById(R.id.et_serial_number)
private val View.ivClear: ImageView get() = findViewById(R.id.iv_clear)
private val View.ivScanAction: View get() = findViewById(R.id.iv_scan_action)
private val View.llDeviceNameContainer: View get() = findViewById(R.id.ll_device_name_container)
private val View.llScanDevice: View get() = findViewById(R.id.ll_scan_device)
private val View.tvDeviceHeading: TextView get() = findViewById(R.id.tv_device_heading)
private val View.tvDeviceName: TextView get() = findViewById(R.id.tv_device_name)
private val View.tvDeviceNameHeading: View get() = findViewById(R.id.tv_device_name_heading)
private val View.tvEnvoySerialNumber: View get() = findViewById(R.id.tvEnvoySerialNumber)

class RangeTestAddDeviceAdapter(
    private val data: ArrayList<RangeTestDevice?>,
    private val onClickListener: View.OnClickListener?,
    private val basePosition: Int?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Null entries are counted too, so each one still gets a row.
    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RangeTestAddDeviceViewHolder).apply {
            val device = data[position]
            // The heading number is adapterPosition + basePosition + 1, so with basePosition 2 the
            // first row shows 3. When basePosition is null, the heading text is not set here.
            basePosition?.let {
                val position = holder.adapterPosition + it + 1
                val tvHeading = holder.itemView.tvDeviceHeading
                tvHeading.text = holder.itemView.context.getString(R.string.device, position.toString())
            }
            // The tag carries the row position to the shared click listener. A null device or
            // serial number leaves the field empty.
            holder.itemView.llScanDevice.etSerialNumber.apply {
                tag = holder.adapterPosition
                setText(device?.serialNumber)
            }
            holder.itemView.llScanDevice.ivClear.apply {
                tag = holder.adapterPosition
                // The clear icon shows only when there is a non-empty serial number to clear.
                visibility = if (TextUtils.isEmpty(device?.serialNumber)) View.GONE else View.VISIBLE
                setImageResource(R.drawable.ic_cancel)
            }
            holder.itemView.llScanDevice.ivScanAction.tag = holder.adapterPosition
            holder.itemView.llDeviceNameContainer.apply {
                tag = holder.adapterPosition
            }
            // Holders are reused, so the name heading and text are reset first; without this, a
            // recycled row could keep an earlier device's name.
            holder.itemView.tvDeviceNameHeading.visibility = View.GONE
            holder.itemView.tvDeviceName.apply {
                tag = holder.adapterPosition
                text = null
            }
            Timber.i("Device name is %s, type is %s", device?.deviceName, device?.deviceType?.name)
            device?.deviceName?.let { name ->
                holder.itemView.tvDeviceName.apply {
                    tag = holder.adapterPosition
                    text = name
                }
                holder.itemView.tvDeviceNameHeading.visibility = View.VISIBLE
            }
            // This runs after the name step, so when both are present the text shows the type's
            // name while the name heading stays visible.
            device?.deviceType?.let { type ->
                holder.itemView.tvDeviceName.apply {
                    tag = holder.adapterPosition
                    text = type.name
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_range_test_add_device, parent, false)
        // The listener must be non-null here, because an adapter built with null throws when its
        // first row is created.
        return RangeTestAddDeviceViewHolder(view, onClickListener!!)
    }

    class RangeTestAddDeviceViewHolder(itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        init {
            // With no key listener and no focus, the field cannot be typed into, and a tap goes
            // straight to the click listener.
            itemView.llScanDevice.etSerialNumber.apply {
                keyListener = null
                isFocusable = false
                setOnClickListener(onClickListener)
            }
            itemView.llScanDevice.ivScanAction.apply {
                setOnClickListener(onClickListener)
            }
            itemView.llScanDevice.ivClear.apply {
                setOnClickListener(onClickListener)
            }
            itemView.llScanDevice.tvEnvoySerialNumber.apply {
                setOnClickListener(onClickListener)
            }
            itemView.llDeviceNameContainer.apply {
                setOnClickListener(onClickListener)
            }
        }
    }

}
