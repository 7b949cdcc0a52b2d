/*
 * Shows one row per Inverter with its serial number, power, relative last-update time, signal
 * strength, grid-profile status and a health icon. Where the inverter's apModeData holds a value,
 * that value is shown, and otherwise the cloud field is used. The apMode flag decides which check
 * sets the grid-profile text and the health state. setApMode swaps the flag and rebinds every row.
 * Each row's view carries its Inverter as its tag and shares the single click listener given at
 * construction, so the listener can tell rows apart by reading the tag.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Inverter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import org.ocpsoft.prettytime.PrettyTime
import android.widget.ImageView
import android.widget.TextView
import com.dalvaza.installer.view.custom.StateIndicatorView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.ivStatusIcon: ImageView get() = findViewById(R.id.ivStatusIcon)
private val View.stateIndicatorView: StateIndicatorView get() = findViewById(R.id.stateIndicatorView)
private val View.tvLastUpdate: TextView get() = findViewById(R.id.tvLastUpdate)
private val View.tvPowerValue: TextView get() = findViewById(R.id.tvPowerValue)
private val View.tvSerialNumber: TextView get() = findViewById(R.id.tvSerialNumber)
private val View.tvZalleRioSet: TextView get() = findViewById(R.id.tvZalleRioSet)

open class MicroInverterListAdapter(
    var data: List<Inverter>?,
    private val onClickListener: View.OnClickListener?,
    private var apMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = data?.size ?: 0

    /** Redraws the rows for the gateway's AP mode (local readings) or the cloud's. */
    fun setApMode(apMode: Boolean) {
        this.apMode = apMode
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        InverterViewHolder(
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_micro_inverters,
                parent,
                false
            ),
            listener = onClickListener
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Rows with any other holder type are left unbound.
        if (holder !is InverterViewHolder)
            return

        val inv = data?.elementAt(position)
        onBindValues(holder, apMode, inv)
    }

    private fun onBindValues(
        holder: RecyclerView.ViewHolder,
        apMode: Boolean,
        inv: Inverter?,
    ) {
        // The AP-mode reading comes first, then powerProduced cut to an Int, then 0. With no AP
        // reading and powerProduced at 245.7, the row shows "245W".
        val lastReportedWatts = inv?.let {
            inv.apModeData?.lastReportedWatts?.let { it } ?: inv.powerProduced?.toInt()
        } ?: 0
        inv?.let { item ->
            holder.itemView.tag = item
            holder.itemView.tvSerialNumber.text = item.serialNumber
            holder.itemView.tvPowerValue.text = "${lastReportedWatts}W"
            // The text falls back in order: the AP-mode report date shown by PrettyTime as a
            // relative time, then lastReportDate shown the same way, then the not-available
            // string. A caught exception while formatting drops to the next step.
            holder.itemView.tvLastUpdate.text = holder.itemView.context.getString(
                R.string.last_updated,
                inv.apModeData.lastReportedDate?.let {
                    try {
                        PrettyTime().format(it)
                    } catch (ex: ParseException) {
                        ex.printStackTrace()
                        null
                    }
                } ?: try {
                    // The report date arrives already parsed; a null value yields null.
                    inv.lastReportDate?.let { PrettyTime().format(it) }
                } catch (ex: ParseException) {
                    ex.printStackTrace()
                    null
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                } ?: holder.itemView.context.getString(R.string.na)

            )

            // An AP-mode communication value wins. Otherwise the cloud signal strength shows only
            // while the inverter reports more than 0 W and passes isNormal, and in every other
            // case the strength is 0. For example, a reading of 0 W always gives strength 0.
            holder.itemView.stateIndicatorView.strength = (
                inv.apModeData.communication ?: if (
                    lastReportedWatts > 0 && inv.isNormal(apMode)
                ) inv.signalStrength ?: 0 else 0
            )

            // In AP mode only isEnvoyGlobalOk == true counts as set, so a null value reads as not
            // set. In cloud mode profileStatus must equal "set" exactly.
            if (if (apMode) inv.apModeData.isEnvoyGlobalOk == true else inv.profileStatus == "set")
                holder.itemView.tvZalleRioSet.text =
                    holder.itemView.context?.getText(R.string.grid_profile_is_set)
            else
                holder.itemView.tvZalleRioSet.text =
                    holder.itemView.context?.getText(R.string.grid_profile_is_not_set)

            val isDeviceOK = item.isNormal(apMode)
            holder.itemView.ivStatusIcon.setImageResource(
                if (isDeviceOK)
                    R.drawable.shape_round_green
                else
                    R.drawable.ic_error_o
            )
        }
    }

    class InverterViewHolder(view: View, listener: View.OnClickListener?) :
        RecyclerView.ViewHolder(view) {

        /**
         * The listener is attached once per holder when it is created, and rebinding changes only
         * the tag the listener reads.
         */
        init {
            view.setOnClickListener(listener)
        }
    }
}
