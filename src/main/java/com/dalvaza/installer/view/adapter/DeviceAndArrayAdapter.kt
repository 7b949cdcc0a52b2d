/*
 * Shows a list of DeviceInfo entries in a RecyclerView with two kinds of row: device rows and an
 * auto-scan row. getItemViewType returns the enum ordinal of each entry's deviceType.
 * onCreateViewHolder turns that ordinal into an AutoScanViewHolder for the three AUTOSCAN types
 * and a DeviceViewHolder for every other type. onBindViewHolder then fills the row according to
 * which holder it got. Every click goes to the one listener passed in, and the clicked view's tag
 * holds the row's DeviceType so that listener can tell the rows apart.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceInfo
import com.dalvaza.installer.model.data.DeviceType
import android.widget.LinearLayout

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.btScanActive: View get() = findViewById(R.id.btScanActive)
/**
 * Each of these properties calls findViewById again every time it is read, so a lookup is not
 * cached between calls.
 */
private val View.btScanDevices: View get() = findViewById(R.id.btScanDevices)
private val View.deviceStateView: LinearLayout get() = findViewById(R.id.deviceStateView)
private val View.gpScanActive: View get() = findViewById(R.id.gpScanActive)
private val View.ivLoader: View get() = findViewById(R.id.ivLoader)
private val View.ivScanComplete: View get() = findViewById(R.id.ivScanComplete)
private val View.tvAutoScanDevices: TextView get() = findViewById(R.id.tvAutoScanDevices)
private val View.tvConfig: TextView get() = findViewById(R.id.tvConfig)
private val View.tvInfo: TextView get() = findViewById(R.id.tvInfo)
/**
 * Rows are read from data by position on every call, so getItemCount and binding see the list
 * exactly as it is when they run.
 */
class DeviceAndArrayAdapter(
    private val data: List<DeviceInfo>,
    private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder compares against these same ordinals, so reordering DeviceType
        // changes which layout each type receives.
        return data[position].deviceType.ordinal
    }

    // Rows are recycled, so every view changed for one row must be set again for the next; tvInfo
    // is hidden again when deviceSpecialInfo is null, and ivLoader is hidden
    // only for AUTOSCAN_COMPLETE.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeviceViewHolder) {
            val deviceInfo = data[position]
            // The shared listener is set on the whole row, so this tag is how it learns which
            // device type was tapped.
            holder.itemView.tag = deviceInfo.deviceType
            holder.itemView.tvConfig.text = deviceInfo.deviceName
            val tvInfo = holder.itemView.tvInfo
            if (deviceInfo.deviceSpecialInfo != null) {
                tvInfo.visibility = View.VISIBLE
                tvInfo.text = deviceInfo.deviceSpecialInfo
            } else {
                tvInfo.visibility = View.GONE
            }

            // Clearing first keeps a recycled row from holding the previous row's status views
            // under the new ones.
            holder.itemView.deviceStateView.removeAllViews()
            //Add device status
            for (status in deviceInfo.deviceStatus) {
                // Each status gets a newly inflated view. Because the root is null, the layout
                // params of the item's root are not applied, and addView gives it the default
                // LinearLayout params.
                holder.itemView.deviceStateView.addView(LayoutInflater.from(holder.itemView.context)
                    .inflate(R.layout.item_view_device_status, null).apply {
                        val statusIcon: ImageView = findViewById(R.id.statusIcon)
                        // The icon starts out visible, and the else branch below hides it for any
                        // state ordinal other than 0 or 1.
                        statusIcon.visibility = View.VISIBLE
                        // States are matched by their position in the state enum
                        when (status.state.ordinal) {
                            0 -> statusIcon.setImageResource(R.drawable.ic_error_o)
                            1 -> statusIcon.setImageResource(R.drawable.ic_tick_s_dark)
                            else -> statusIcon.visibility = View.GONE
                        }
                        findViewById<TextView>(R.id.tvStatus).text = status.statusName
                        findViewById<TextView>(R.id.tvStatusValue).apply {
                            if (status.statusValue != null) {
                                // For example, a statusValue of 42 shows as ": 42" next to the
                                // status name.
                                text = ": ${status.statusValue}"
                                visibility = View.VISIBLE
                            } else visibility = View.GONE
                        }
                        if (status.subStatus != null) {
                            val subStatusIcon: ImageView = findViewById(R.id.subStatusIcon)
                            subStatusIcon.visibility = View.VISIBLE
                            // The when returns the colour resource for the sub-status text.
                            // Ordinal 2 gives ic_green_connected with black_38, 3 gives ic_error_o
                            // with dusty_orange, and any other ordinal hides the icon but keeps
                            // black_38.
                            val color = when (status.subStatus?.state?.ordinal) {
                                2 -> {
                                    findViewById<ImageView>(R.id.subStatusIcon).setImageResource(R.drawable.ic_green_connected)
                                    R.color.black_38
                                }
                                3 -> {
                                    findViewById<ImageView>(R.id.subStatusIcon).setImageResource(R.drawable.ic_error_o)
                                    R.color.dusty_orange
                                }
                                else -> {
                                    findViewById<ImageView>(R.id.subStatusIcon).visibility = View.GONE
                                    R.color.black_38
                                }
                            }
                            findViewById<TextView>(R.id.tvSubStatus).apply {
                                // capitalize upper-cases only the first character. A null
                                // statusName leaves the text null, which shows as empty.
                                text = status.subStatus?.statusName?.capitalize()
                                visibility = View.VISIBLE
                                setTextColor(ContextCompat.getColor(context, color))
                            }
                        }

                        // apply returns the non-null TextView, so the run branch runs only when
                        // warning is null, and the tvWarning text is then hidden.
                        status.warning?.let {
                            findViewById<TextView>(R.id.tvWarning).apply {
                                visibility = View.VISIBLE
                                text = it
                            }
                        } ?: kotlin.run {
                            findViewById<TextView>(R.id.tvWarning).visibility = View.GONE
                        }
                        // When there is no sub-status, both sub-status views are hidden
                        // explicitly, so whatever visibility the layout sets by default is not
                        // shown.
                        if (status.subStatus == null) {
                            findViewById<TextView>(R.id.tvSubStatus).visibility = View.GONE
                            findViewById<ImageView>(R.id.subStatusIcon).visibility = View.GONE
                        }
                    })
            }


        }
        if (holder is AutoScanViewHolder) {
            // AutoScanViewHolder puts the listener on these three views rather than on the row, so
            // each of them needs the row's type as its tag.
            holder.itemView.btScanDevices.tag = data[position].deviceType
            holder.itemView.btScanActive.tag = data[position].deviceType
            holder.itemView.ivScanComplete.tag = data[position].deviceType
            // The AUTOSCAN and AUTOSCAN_ACTIVE branches each set all three of btScanDevices,
            // gpScanActive and ivScanComplete, showing one and hiding the other two.
            // AUTOSCAN_COMPLETE sets gpScanActive and ivScanComplete but leaves btScanDevices as
            // it is. AUTOSCAN takes its text from a string resource, while the other two show
            // deviceName. No other type reaches here, because only the three AUTOSCAN ordinals
            // create this holder.
            when (data[position].deviceType) {
                DeviceType.AUTOSCAN -> {
                    holder.itemView.btScanDevices.visibility = View.VISIBLE
                    holder.itemView.gpScanActive.visibility = View.GONE
                    holder.itemView.ivScanComplete.visibility = View.GONE
                    holder.itemView.tvAutoScanDevices.text = holder.itemView.context?.getString(R.string.scan_mi_qr_acb)
                }
                DeviceType.AUTOSCAN_ACTIVE -> {
                    holder.itemView.tvAutoScanDevices.text = data[position].deviceName
                    holder.itemView.gpScanActive.visibility = View.VISIBLE
                    holder.itemView.btScanDevices.visibility = View.GONE
                    holder.itemView.ivScanComplete.visibility = View.GONE
                }
                DeviceType.AUTOSCAN_COMPLETE -> {
                    holder.itemView.tvAutoScanDevices.text = data[position].deviceName
                    holder.itemView.gpScanActive.visibility = View.GONE
                    holder.itemView.ivScanComplete.visibility = View.VISIBLE
                    holder.itemView.ivLoader.visibility = View.GONE
                }
                else -> Unit
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself. The parent
            // is still passed so that the row's layout params are resolved.
            DeviceType.AUTOSCAN_ACTIVE.ordinal, DeviceType.AUTOSCAN.ordinal, DeviceType.AUTOSCAN_COMPLETE.ordinal ->
                AutoScanViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_view_auto_scan_devices,
                        parent,
                        false
                    ), onClickListener
                )
            else -> DeviceViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_device_n_array,
                    parent,
                    false
                ), onClickListener
            )
        }
    }

    // The listener is attached once, when the holder is created, so rebinding a recycled row does
    // not attach it again.
    inner class DeviceViewHolder(
        itemView: View, onClickListener: View.OnClickListener
    ) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(onClickListener)
        }
    }

    // The row itself gets no click listener here; only the scan button, the active-scan view and
    // the completion icon respond to taps.
    inner class AutoScanViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.btScanDevices.setOnClickListener(onClickListener)
            itemView.btScanActive.setOnClickListener(onClickListener)
            itemView.ivScanComplete.setOnClickListener(onClickListener)
        }
    }

}
