/*
 * Binds a list of devices into rows that show the device id and a status line, where the wording,
 * text colour and icon depend on the adapter's device type, the isInApMode flag and the device's
 * own state. onCreateViewHolder builds an EnvoyViewHolder for every row, and each holder sends row
 * clicks to the one listener passed in. onBindViewHolder stores the device in the row's tag so
 * that listener can tell which item was tapped. The status is first picked from three cases
 * (Envoy, normal, not normal), and for Encharge and Solrovo rows it can then be replaced by
 * pairing data read from AP mode.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Device
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.Envoy
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.Status
import com.dalvaza.installer.utils.EnvoyHelper
import java.text.SimpleDateFormat
import java.util.Locale
import android.widget.ImageView
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.statusIcon: ImageView get() = findViewById(R.id.statusIcon)
/**
 * Each access runs findViewById again on the row view; nothing is cached between calls.
 */
private val View.tvSerialNumber: TextView get() = findViewById(R.id.tvSerialNumber)
private val View.tvStatus: TextView get() = findViewById(R.id.tvStatus)

/**
 * Adapter class to inflate and maintain View holder structure to handle Envoy Item
 *
 * */

class DeviceListAdapter<T : Device>(
    private val data: List<T>,
    private val deviceType: DeviceType,
    private val onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Read on every bind and passed to isNormal and getDeviceStatusString; changing it does not
    // redraw rows already bound, so the adapter must be notified for the new value to show.
    var isInApMode = false

    override fun getItemCount() = data.size

    // Only EnvoyViewHolder is handled, and onCreateViewHolder returns nothing else, so every row
    // goes through this branch.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EnvoyViewHolder -> {
                val device = (data[position])
                // The click listener gets only the row View, so the tag is how it finds the device
                // for the tapped position.
                holder.itemView.tag = device
                holder.itemView.tvSerialNumber.text = device.deviceId

                // Envoy rows show the last report time only; other devices get a text and colour pair
                val status = when {
                    // The Envoy case writes the text itself and yields null, so the step that
                    // applies a text and colour pair leaves this row's text and colour alone.
                    deviceType == DeviceType.ENVOY -> {
                        holder.itemView.statusIcon.isVisible = false
                        holder.itemView.tvStatus.text =
                            holder.itemView.context.getString(R.string.last_reported_at,
                                (device as? Envoy)?.lastReportAt?.let {
                                    // The pattern gives day, short month name, year, then 12-hour
                                    // time with seconds and an AM/PM marker; a formatting
                                    // exception gives null, which shows the same "na" string as a
                                    // missing lastReportAt.
                                    try {
                                        SimpleDateFormat(
                                            "dd MMM yyyy, h:mm:ss aaa",
                                            Locale.getDefault()
                                        ).format(it)
                                    } catch (e: Exception) {
                                        null
                                    }
                                } ?: holder.itemView.context.getString(R.string.na)
                            )
                        null
                    }
                    device.isNormal(isInApMode) -> {
                        holder.itemView.statusIcon.setImageResource(R.drawable.ic_green_connected)
                        // The first value is the status text and the second is a colour resource
                        // id, both applied below.
                        Pair(
                            holder.itemView.context.getString(
                                when (deviceType) {
                                    DeviceType.ENLIGHTEN -> R.string.connected_to_enlighten
                                    DeviceType.ENVOY -> R.string.connected_to_envoy
                                    DeviceType.PARTNER_DEVICE -> R.string.communicating
                                    else -> R.string.normal
                                }
                            ), R.color.black_38
                        )
                    }
                    else -> {
                        // In the not-normal case a Q_RELAY row always says not connected to Envoy,
                        // whatever its status; other types with UNKNOWN status get a type-based
                        // string, and the rest use the device's own status text, all in
                        // dusty_orange.
                        holder.itemView.statusIcon.setImageResource(R.drawable.ic_error_o)
                        Pair(if (DeviceType.Q_RELAY == deviceType) {
                            holder.itemView.context.getString(R.string.not_connected_to_envoy)
                        } else {
                            if (device.statusValue == Status.UNKNOWN) {
                                holder.itemView.context.getString(
                                    when (deviceType) {
                                        DeviceType.ENVOY -> R.string.unknown
                                        DeviceType.ENLIGHTEN -> R.string.not_connected_to_enlighten
                                        else -> R.string.unknown
                                    }
                                )
                            } else {
                                device.getDeviceStatusString(
                                    holder.itemView.context,
                                    isInApMode
                                )
                            }
                        }, R.color.dusty_orange)
                    }
                }
                // Null only for the Envoy case, so every other type gets its text and colour here.
                status?.let {
                    holder.itemView.tvStatus.apply {
                        text = it.first
                        setTextColor(
                            ContextCompat.getColor(holder.itemView.context, it.second)
                        )
                    }
                }
                // For Encharge and Solrovo rows, pairing data from AP mode overrides the icon,
                // text and colour set above; without a pairing state the earlier values stay.
                if (deviceType == DeviceType.ENCHARGE || deviceType == DeviceType.SOLROVO) {
                    (device as? EnsembleDevice)?.apModeData?.let {
                        // A device that is not an EnsembleDevice, has no apModeData, or has no
                        // pairing state yields null, so the apply block below is skipped.
                        if (null != it.pairingState) {
                            EnvoyHelper.getEnsembleDeviceStatusText(
                                holder.itemView.context,
                                it.pairingState,
                                it.status
                            )
                        } else null
                    }?.apply {
                        // The second value of the helper's pair chooses both icon and colour:
                        // State.CONNECTED gives the green icon and black_38, any other state gives
                        // the error icon and dusty_orange.
                        holder.itemView.statusIcon.setImageResource(
                            if (second == State.CONNECTED) R.drawable.ic_green_connected else R.drawable.ic_error_o
                        )
                        holder.itemView.tvStatus.apply {
                            text = first
                            setTextColor(
                                ContextCompat.getColor(
                                    holder.itemView.context,
                                    if (second == State.CONNECTED) R.color.black_38
                                    else R.color.dusty_orange
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    // viewType is not used; every row inflates the same layout and holder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EnvoyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_envoy_state, parent, false), onClickListener
        )


    class EnvoyViewHolder(view: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(view) {
        // The listener is attached once when the holder is created, not on each bind, so a
        // recycled row keeps it and the tag set during binding tells the listener which device the
        // row now shows.
        init {
            view.setOnClickListener(onClickListener)
        }
    }

}
