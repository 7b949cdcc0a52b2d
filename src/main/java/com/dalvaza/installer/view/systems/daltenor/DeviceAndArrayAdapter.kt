/*
 * Binds a fixed list of DeviceInfo to a RecyclerView, using each item's device type both as its
 * view type and as the value reported on click. The three auto-scan types get a scan-control
 * layout, and every other type gets a device row. A device row's status area is rebuilt on each
 * bind from the item's status list. Clicks go through two paths: view tags carry the DeviceType to
 * onClickListener, and a change-gateway link calls onChangeGatewayClickListener. The tags are set
 * during binding and read when a click happens, so a recycled view always reports the item it
 * currently shows.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceInfo
import com.dalvaza.installer.model.data.DeviceStatus
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.utils.capFirstChar

import timber.log.Timber

class DeviceAndArrayAdapter(
    private val data: List<DeviceInfo>,
    private val shouldArrowBeShown: Boolean = true,
    private val onClickListener: (DeviceType) -> Unit,
    private val onChangeGatewayClickListener: () -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Device rows also receive their position, which setData compares with the list size to
        // decide whether to show the divider.
        if (holder is DeviceViewHolder) {
            holder.setData(data[position], position, shouldArrowBeShown)
        }
        if (holder is AutoScanViewHolder) {
            // The device type is stored on each clickable view so the click handler can report it
            holder.itemView.findViewById<AppCompatButton>(R.id.btScanDevices)?.tag =
                data[position].deviceType
            holder.itemView.findViewById<AppCompatTextView>(R.id.btScanActive)?.tag =
                data[position].deviceType
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivScanComplete)?.tag =
                data[position].deviceType


            // Only the three auto-scan types change these views; any other type reaching an
            // AutoScanViewHolder keeps whatever state the recycled view already had.
            when (data[position].deviceType) {
                // While a scan is running, the item's deviceName is shown as text and the scanning
                // group replaces the scan button and the completion icon.
                DeviceType.AUTOSCAN_ACTIVE -> {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvAutoScanDevices)?.text =
                        data[position].deviceName
                    holder.itemView.findViewById<Group>(R.id.gpScanActive)?.visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<AppCompatButton>(R.id.btScanDevices)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivScanComplete)?.visibility =
                        View.GONE

                }
                // In the idle state only the scan button is visible.
                DeviceType.AUTOSCAN -> {
                    holder.itemView.findViewById<AppCompatButton>(R.id.btScanDevices)?.visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<Group>(R.id.gpScanActive)?.visibility = View.GONE
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivScanComplete)?.visibility =
                        View.GONE

                    // The idle row shows a fixed prompt string from resources rather than the
                    // item's deviceName.
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvAutoScanDevices)?.text =
                        holder.itemView.context?.getString(R.string.scan_mi_qr_acb)
                }

                DeviceType.AUTOSCAN_COMPLETE -> {
                    // When the scan is complete, the completion icon is shown next to the item's
                    // name.
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvAutoScanDevices)?.text =
                        data[position].deviceName
                    holder.itemView.findViewById<Group>(R.id.gpScanActive)?.visibility = View.GONE
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivScanComplete)?.visibility =
                        View.VISIBLE
                    // Of the three branches, only this one touches the loader, and it hides it.
                    holder.itemView.findViewById<ProgressBar>(R.id.ivLoader)?.visibility=View.GONE

                }

                else -> {}
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The choice matches getItemViewType: for example, an item whose type is AUTOSCAN yields
        // AUTOSCAN.ordinal here and gets the auto-scan layout.
        return if (viewType == DeviceType.AUTOSCAN_ACTIVE.ordinal || viewType == DeviceType.AUTOSCAN.ordinal || viewType == DeviceType.AUTOSCAN_COMPLETE.ordinal) {
            // Auto-scan rows take only the type click listener, because they have no
            // change-gateway link.
            AutoScanViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_view_auto_scan_devices, parent, false),
                onClickListener
            )
        } else {
            // Device rows take both listeners, because each status line they build can carry a
            // change-gateway link.
            DeviceViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_view_device_n_array, parent, false),
                onClickListener,
                onChangeGatewayClickListener
            )
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // The view type is the ordinal of the item's device type
    override fun getItemViewType(position: Int): Int {
        // Because the ordinal is used, any items that share a device type share a view type and
        // can reuse each other's views.
        return data[position].deviceType.ordinal
    }

    /**
     * Listeners are attached once, when the holder is created, and each reads the clicked view's
     * tag at click time; this relies on onBindViewHolder having set that tag, because the cast to
     * DeviceType fails on a missing tag.
     */
    class AutoScanViewHolder(itemView: View, onClickListener: (DeviceType) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<AppCompatButton>(R.id.btScanDevices)
                ?.setOnClickListener { onClickListener(it.tag as DeviceType) }

            itemView.findViewById<AppCompatTextView>(R.id.btScanActive)
                ?.setOnClickListener { onClickListener(it.tag as DeviceType) }

            itemView.findViewById<AppCompatImageView>(R.id.ivScanComplete)
                ?.setOnClickListener { onClickListener(it.tag as DeviceType) }
        }
    }

    /**
     * Declared inner so that setData can read the adapter's data list when it decides whether to
     * show the divider.
     */
    inner class DeviceViewHolder(
        itemView: View,
        onClickListener: (DeviceType) -> Unit,
        onChangeGatewayClickListener: () -> Unit
    ) :
        RecyclerView.ViewHolder(itemView) {
        init {

            // The whole row is clickable, and it reports the device type that setData stored in
            // the row's tag.
            itemView.setOnClickListener { onClickListener(itemView.tag as DeviceType) }

        }

        /**
         * Inflates one status line for a single DeviceStatus, fills its icon, text, sub-status and
         * warnings, and appends it to parent.
         */
        private fun addStatus(
            parent: ViewGroup,
            device: DeviceStatus,
            deviceType: DeviceType,
            canChangeGateway: Boolean
        ) {
            val inflater = LayoutInflater.from(itemView.context)
            // Inflated without a parent, so the layout's root layout parameters are not applied;
            // the addView call at the end gives the view the parent's default parameters.
            val v = inflater.inflate(R.layout.item_view_device_status, null)
            val icon = v.findViewById<ImageView>(R.id.statusIcon)
            icon?.visibility = View.VISIBLE
            // A COMPLETE state shows a tick, INCOMPLETE shows an error icon, and every other state
            // hides the icon.
            when (device.state) {
                State.COMPLETE -> icon?.setImageResource(R.drawable.ic_tick_s_dark)
                State.INCOMPLETE -> icon?.setImageResource(R.drawable.ic_error_o)
                else -> icon?.visibility = View.GONE
            }
            v.findViewById<TextView>(R.id.tvStatus).text = device.statusName
            v.findViewById<TextView>(R.id.tvStatusValue)?.let { statusValueView ->
                val statusValue = device.statusValue
                if (statusValue != null) {
                    // For example, a statusValue of 42 displays as ": 42" after the status name.
                    statusValueView.text = ": $statusValue"
                    statusValueView.visibility = View.VISIBLE
                } else {
                    // Keeps its space in the layout when there is no value
                    statusValueView.visibility = View.INVISIBLE
                }
            }

            // The click listener is always attached; whether anyone can reach it depends only on
            // the visibility set just below.
            v.findViewById<TextView>(R.id.tvChangeGateway)
                ?.setOnClickListener { onChangeGatewayClickListener() }
            // The change-gateway link appears only on ENVOY rows whose DeviceInfo allows a gateway
            // change; every other device type hides it.
            if (deviceType == DeviceType.ENVOY) {
                v.findViewById<TextView>(R.id.tvChangeGateway)?.visibility =
                    if (canChangeGateway) View.VISIBLE else View.GONE
            } else v.findViewById<TextView>(R.id.tvChangeGateway)?.visibility = View.GONE

            // Inside run the receiver is the sub-status, so state and statusName below belong to
            // the sub-status and not to the outer DeviceStatus.
            device.subStatus?.run {
                v.findViewById<ImageView>(R.id.subStatusIcon)?.visibility = View.VISIBLE
                // The text color stays gray unless the sub-status is NOT_CONNECTED, which switches
                // it to orange.
                var color = R.color.black_38
                when (state) {
                    State.CONNECTED -> v.findViewById<ImageView>(R.id.subStatusIcon)
                        ?.setImageResource(R.drawable.ic_green_connected)
                    State.NOT_CONNECTED -> {
                        v.findViewById<ImageView>(R.id.subStatusIcon)
                            ?.setImageResource(R.drawable.ic_error_o)
                        color = R.color.dusty_orange
                    }
                    else -> v.findViewById<ImageView>(R.id.subStatusIcon)?.visibility = View.GONE
                }
                // The sub-status text stays visible even in states where the icon above is hidden.
                v.findViewById<TextView>(R.id.tvSubStatus)
                    ?.let {
                        it.text = statusName.capFirstChar()
                        it.visibility= View.VISIBLE
                        it.setTextColor(ContextCompat.getColor(it.context, color))
                    }
            }
            // The provision warning is shown with its text when it is present and hidden when it
            // is null.
            device.provisionWarning?.let {
                v.findViewById<TextView>(R.id.tvProvisionWarning)?.visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.tvProvisionWarning)?.text = it
            } ?: run {
                v.findViewById<TextView>(R.id.tvProvisionWarning)?.visibility = View.GONE

            }

            // The general warning follows the same pattern: it is shown with its text when present
            // and hidden when null.
            device.warning?.let {
                val tvWarning = v.findViewById<TextView>(R.id.tvWarning)
                tvWarning?.visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.tvWarning)?.text = it
            } ?: run {
                v.findViewById<TextView>(R.id.tvWarning)?.visibility = View.GONE
            }

            // Removes the warning's start margin, but only when the view sits in a
            // ConstraintLayout; with any other parameter type the margin stays as it is.
            if (device.shouldShiftWarning) {
                v.findViewById<TextView>(R.id.tvWarning)?.let { warningView ->
                    val params = warningView.layoutParams
                    (params as? ConstraintLayout.LayoutParams)?.setMarginStart(0)
                }
            }

            // With no sub-status, the run block above never executes, so both sub-status views are
            // hidden here explicitly.
            if (device.subStatus == null) {
                v.findViewById<TextView>(R.id.tvSubStatus)?.visibility = View.GONE
                v.findViewById<ImageView>(R.id.subStatusIcon)?.visibility = View.GONE
            }

            // Lines are appended in call order, so they appear in the same order as the device's
            // status list.
            parent.addView(v)
        }

        /**
         * Fills a device row and rebuilds its status lines; every view it sets is set on both
         * branches, so nothing carries over from a recycled row.
         */
        fun setData(deviceInfo: DeviceInfo, position: Int, shouldArrowBeShown: Boolean) {
            // Read by the row click listener set in init.
            itemView.tag = deviceInfo.deviceType
            // Alpha is lowered for disabled rows and reset otherwise, since rows are recycled.
            if (deviceInfo.deviceType != DeviceType.ENVOY && !deviceInfo.isEnabled) {
                // ENVOY rows are never dimmed, whether or not they are enabled.
                itemView.findViewById<ConstraintLayout>(R.id.statusContainer)?.alpha = 0.5f
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.statusContainer)?.alpha = 1f
            }
            itemView.findViewById<ImageView>(R.id.arrow)
                ?.visibility = if (shouldArrowBeShown) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tvConfig)?.text = deviceInfo.deviceName
            // The info view is hidden when there is no special info, so a recycled row does not
            // keep the previous device's text.
            itemView.findViewById<TextView>(R.id.tvInfo)?.let { infoView ->
                if (null != deviceInfo.deviceSpecialInfo) {
                    infoView.visibility = View.VISIBLE
                    infoView.text = deviceInfo.deviceSpecialInfo
                } else {
                    infoView.visibility = View.GONE
                }
            }

            // The comparison uses the full list size, auto-scan items included; for example, with
            // 3 items only the item at position 2 hides its divider.
            if (position == data.size - 1) {
                itemView.findViewById<View>(R.id.divider)?.visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.divider)?.visibility = View.VISIBLE
            }
            // Status lines are cleared before they are re-added, because a recycled row would
            // otherwise keep the lines from its earlier binds and add new ones after them.
            itemView.findViewById<LinearLayout>(R.id.llDeviceStateView)?.removeAllViews()
            val deviceStatus = deviceInfo.deviceStatus
            Timber.i("device status is $deviceStatus")

            // One status line is added for each entry; an empty status list leaves the container
            // empty.
            deviceStatus.forEach {
                addStatus(
                    itemView.findViewById<LinearLayout>(R.id.llDeviceStateView)!!, it,
                    deviceInfo.deviceType,
                    deviceInfo.canChangeGateway
                )
            }
        }
    }
}
