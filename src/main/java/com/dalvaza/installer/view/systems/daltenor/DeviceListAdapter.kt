/*
 * Shows a list of devices in a RecyclerView, with every row inflated from one layout and filled in
 * by EnvoyViewHolder. The adapter holds the device list, the device type, the EMEA flag and one
 * shared click listener, and passes each item and the current AP-mode flag to setData when a row
 * is bound. setData first stores the device in the row's tag so the shared listener can tell which
 * device was clicked. It then picks the serial text, status text, icon and colour by device type.
 * Ensemble pairing state, when present, is written last and overrides the status.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.Ordered
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.model.data.devices.Status
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.service.SiteDataManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Item count and positions come straight from data, so the list must not change without the
 * adapter being notified; isEmea only affects NON_DALVAZA_PV rows.
 */
@StabilityInferred(parameters = 0)
class DeviceListAdapter<T: Device>(
    private val data: List<T>,
    private val deviceType: DeviceType,
    private val isEmea: Boolean,
    private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only when a row is bound, so changing it leaves rows already on screen as they were
     * until they are bound again.
     */
    @JvmField var isInApMode = false

    /**
     * onCreateViewHolder only creates EnvoyViewHolder, so every row goes through setData.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EnvoyViewHolder -> holder.setData(data[position], deviceType, isInApMode, isEmea)
        }
    }

    /**
     * viewType is ignored and every row uses the same layout; attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_view_envoy_state, parent, false
        )
        return EnvoyViewHolder(view, onClickListener)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Only assigns the flag and does not notify the adapter, so the caller must refresh the rows
     * for the new mode to show.
     */
    fun setInApMode(isInApMode: Boolean) {
        this.isInApMode = isInApMode
    }

    /**
     * The click listener is attached once per holder in init; it receives itemView, whose tag is
     * the device currently bound.
     */
    @StabilityInferred(parameters = 0)
    class EnvoyViewHolder(
        itemView: View,
        onClickListener: View.OnClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(onClickListener)
        }

        fun <T: Device> setData(device: T, deviceType: DeviceType, isApMode: Boolean, isEmea: Boolean) {
            // Set before the fields are filled so that a click on a recycled row always reports
            // the device now shown in it.
            itemView.tag = device
            itemView.findViewById<AppCompatTextView>(R.id.tvSerialNumber).text = device.deviceId
            // colorHigh is used for healthy states and colorLow for unknown or error states in
            // every branch below.
            val colorHigh = R.color.black_38
            val colorLow = R.color.dusty_orange
            when (deviceType) {
                // ENVOY rows hide the icon and show the last report time, or N/A when the device
                // is not an Envoy or the date formatter returns null.
                DeviceType.ENVOY -> {
                    itemView.findViewById<ImageView>(R.id.statusIcon).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvStatus).text = itemView.context.getString(
                        R.string.last_reported_at,
                        if (device is Envoy)
                            DateUtils.formatDateToSpaceSeparator(device.lastReportAt) ?: itemView.context.getString(R.string.na)
                        else itemView.context.getString(R.string.na)
                    )
                }
                DeviceType.NON_DALVAZA_PV -> {
                    itemView.findViewById<ImageView>(R.id.statusIcon).visibility = View.GONE
                    // On EMEA, the serial-number field is replaced by the manufacturer and the
                    // status shows the model; elsewhere the serial stays and the status shows the
                    // manufacturer.
                    if (isEmea) {
                        itemView.findViewById<TextView>(R.id.tvSerialNumber).text =
                            if (device is NonDalvazaLanveDex) device.manufacturerName else "NA"
                        itemView.findViewById<TextView>(R.id.tvStatus).text =
                            if (device is NonDalvazaLanveDex) device.modelName else itemView.context.getString(R.string.na)
                    } else {
                        itemView.findViewById<TextView>(R.id.tvStatus).text =
                            if (device is NonDalvazaLanveDex) device.manufacturerName else itemView.context.getString(R.string.na)
                    }

                }
                // EXTENDER status comes from the site's AP-mode detection when in AP mode,
                // otherwise from the device's status string.
                DeviceType.EXTENDER -> {
                    // This unknown default is replaced in both branches below.
                    var statusPair = itemView.context.getString(R.string.unknown) to colorLow
                    if (isApMode) {
                        // With no site loaded the extender is shown as disconnected.
                        val site = SiteDataManager.getInstance().site
                        statusPair = if (site != null && site.isExtenderDetectedInApMode(device.deviceId)) {
                            itemView.findViewById<ImageView>(R.id.statusIcon).setImageResource(R.drawable.ic_green_connected)
                            itemView.context.getString(R.string.connected) to colorHigh
                        } else {
                            itemView.findViewById<ImageView>(R.id.statusIcon).setImageResource(R.drawable.ic_error_o)
                            itemView.context.getString(R.string.disconnected) to colorLow
                        }
                    } else {
                        val deviceStatus = device.deviceStatus
                        // The match ignores case, so "Ready" or "READY" both give the green ready
                        // state; any other non-null status, e.g. "offline", falls to the error
                        // branch.
                        statusPair = if (deviceStatus != null && deviceStatus.contains("ready", true)) {
                            itemView.findViewById<ImageView>(R.id.statusIcon).setImageResource(R.drawable.ic_green_connected)
                            itemView.context.getString(R.string.ready) to colorHigh
                        } else {
                            // capitalize only raises the first letter, so "offline" is shown as
                            // "Offline" in colorLow.
                            itemView.findViewById<ImageView>(R.id.statusIcon).setImageResource(R.drawable.ic_error_o)
                            (device.deviceStatus ?: itemView.context.getString(R.string.unknown))
                                .capitalize(Locale.ROOT) to colorLow
                        }
                    }
                    itemView.findViewById<TextView>(R.id.tvStatus).let {
                        it.text = statusPair.first
                        it.setTextColor(ContextCompat.getColor(itemView.context, statusPair.second))
                    }
                }
                // Load control kits are numbered by row, so position 0 is shown as kit 1, and that
                // label is also written into the device's name.
                DeviceType.LOAD_CONTROL_KIT -> {
                    if (device is Scanned) {
                        device.name = "${itemView.context.getString(R.string.load_control_kit)} ${this.adapterPosition + 1}"
                    }
                    if (device is Ordered) {
                        device.name = "${itemView.context.getString(R.string.load_control_kit)} ${this.adapterPosition + 1}"
                    }
                    itemView.findViewById<ImageView>(R.id.statusIcon).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivNext).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvSerialNumber).text =  "${itemView.context?.getString(R.string.load_control_kit)} ${this.adapterPosition + 1}"
                    // Scanned kits use their created date; Ordered kits show N/A for a negative
                    // order_id, and otherwise placed_on is read as seconds and multiplied by 1000
                    // for Date, e.g. 1700000000 becomes 1700000000000 ms; a null placed_on also
                    // gives N/A.
                    val date = if(device is Scanned){ DateUtils.getFormattedStringDate(device.created, "dd MMM yyyy") } else if(device is Ordered) {
                        if((device.order_id?:0) < 0) {
                            itemView.context?.getString(R.string.na)
                        } else {
                            val unixSeconds = device.placed_on?.toLong()
                            val format = SimpleDateFormat("dd MMMM yyyy")
                            val date = unixSeconds?.times(1000)?.let { Date(it) }
                            date?.let { format.format(it).toString() } ?: itemView.context?.getString(R.string.na)
                        }
                    } else {
                        ""
                    }
                    // Only Scanned kits get the "scanned on" text; every other device, including
                    // Ordered, gets "purchased on".
                    itemView.findViewById<TextView>(R.id.tvStatus).text = if(device is Scanned) { itemView.context?.getString(R.string.load_control_kit_scanned_on, date) } else {
                        itemView.context?.getString(R.string.load_control_kit_purchased_on, date)
                    }
                }
                else -> {
                    // Handles every other device type: isNormal decides green or error. Q_RELAY
                    // errors always read "not connected to envoy", an UNKNOWN status reads as
                    // unknown, and other errors use the device's own status string.
                    fun getColorAppropriely(deviceStatus: Status, colorLow: Int, colorHigh: Int, isApMode: Boolean): Pair<String, Int> {
                        return if (device.isNormal(isApMode)) {
                            itemView.findViewById<ImageView>(R.id.statusIcon).setImageResource(R.drawable.ic_green_connected)
                            val normalStatus = when(deviceType) {
                                DeviceType.ENVOY -> R.string.connected_to_enlighten
                                DeviceType.Q_RELAY -> R.string.connected_to_envoy
                                DeviceType.ENCHARGE -> R.string.communicating
                                else -> R.string.normal
                            }
                            itemView.context.getString(normalStatus) to colorHigh
                        } else {
                            itemView.findViewById<ImageView>(R.id.statusIcon).setImageResource(R.drawable.ic_error_o)
                            if (DeviceType.Q_RELAY == deviceType) {
                                itemView.context.getString(R.string.not_connected_to_envoy) to colorLow
                            } else {
                                val abnormalStatus = if (deviceStatus == Status.UNKNOWN) {
                                    val normalStatus = when (deviceType) {
                                        DeviceType.ENVOY -> R.string.not_connected_to_enlighten
                                        else -> R.string.unknown
                                    }
                                    itemView.context.getString(normalStatus)
                                } else {
                                    device.getDeviceStatusString(itemView.context, isApMode)
                                }
                                abnormalStatus to colorLow
                            }
                        }
                    }
                    // The device's statusValue is what decides between the unknown text and the
                    // device's own status string.
                    val (status, statusColor) = getColorAppropriely(device.statusValue, colorLow, colorHigh, isApMode)
                    val textColor = ContextCompat.getColor(itemView.context, statusColor)
                    itemView.findViewById<TextView>(R.id.tvStatus).let {
                        it.text = status
                        it.setTextColor(textColor)
                    }
                }
            }
            // Ensemble devices show their pairing state once it is known.
            if ((deviceType == DeviceType.ENCHARGE || deviceType == DeviceType.SOLROVO) && device is EnsembleDevice) {
                // Runs after the type branch, so a known pairing state replaces the icon, text and
                // colour set above; without a pairing state the earlier status stays.
                device.apModeData?.let {
                    if (it.pairingState != null) {
                        // The result pairs the text to show with a State; only CONNECTED gets the
                        // green icon and colorHigh.
                        val result = EnvoyHelper.getEnsembleDeviceStatusText(itemView.context, it.pairingState, it.status)
                        itemView.findViewById<ImageView>(R.id.statusIcon).setImageResource(
                            if (result.second == State.CONNECTED) R.drawable.ic_green_connected else R.drawable.ic_error_o
                        )
                        val statusColor = ContextCompat.getColor(itemView.context, if (result.second == State.CONNECTED) colorHigh else colorLow)
                        itemView.findViewById<TextView>(R.id.tvStatus).let {
                            it.text = result.first
                            it.setTextColor(statusColor)
                        }
                    }
                }
            }
        }
    }
}
