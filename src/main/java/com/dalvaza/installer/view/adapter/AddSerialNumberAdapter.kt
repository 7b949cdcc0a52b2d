/*
 * Binds a list of possibly empty serial-number slots to rows that the user fills by scanning. One
 * shared click listener handles every tappable view in a row. Each bind first resets the row to
 * its idle scan look. It then shows the envoy line and the phase selector only for certain device
 * types, fills the serial field and the clear icon, and switches to a loading look when the row is
 * the one being scanned and is still empty. Callers set scanningPosition and rebind rows to move
 * that loading look; the adapter only reads it.
 */
package com.dalvaza.installer.view.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.SerialNumber
import com.dalvaza.installer.utils.service.SiteDataManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.etPhaseSelect: EditText get() = findViewById(R.id.et_phase_select)
/**
 * Each access runs findViewById again on the row, so nothing is cached between uses.
 */
private val View.etSerialNumber: EditText get() = findViewById(R.id.et_serial_number)
private val View.ivClear: ImageView get() = findViewById(R.id.iv_clear)
private val View.ivScanAction: View get() = findViewById(R.id.iv_scan_action)
private val View.pbScanActionLoader: View get() = findViewById(R.id.pb_scan_action_loader)
private val View.tilSelectPhase: View get() = findViewById(R.id.til_select_phase)
private val View.tilSerialNumber: TextInputLayout get() = findViewById(R.id.til_serial_number)
private val View.tvEnvoySerialNumber: TextView get() = findViewById(R.id.tvEnvoySerialNumber)

class AddSerialNumberAdapter(
    private val data: MutableList<SerialNumber?>,
    private val type: DeviceType,
    private val onClickListener: View.OnClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Index of the row currently being scanned; -1 matches no position, so no row shows the
    // loading look.
    var scanningPosition: Int = -1

    override fun getItemCount(): Int {
        return data.size
    }

    // The listener passed to the constructor must be non-null, or the !! throws when the first row
    // is created.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SerialNumberViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_serial_number_scan_new,
                parent,
                false
            ), onClickListener!!
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SerialNumberViewHolder) {
            with(holder.itemView) {
                // Rows are recycled, so every bind restores the idle background, scan hint, hidden
                // loader and scan icon before any state-specific change below.
                ivScanAction.visibility = View.VISIBLE
                tilSerialNumber.setBackgroundResource(R.drawable.shap_scan_device)
                tilSerialNumber.hint = context?.getString(R.string.scan_device)
                pbScanActionLoader.visibility = View.GONE
                etSerialNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_scan), null, null, null)
            }
            val solroVoData = data.get(position);

            with(holder.itemView.tvEnvoySerialNumber) {
                // Only these five device types show the envoy line; for any other type it is
                // hidden.
                when (type) {
                    DeviceType.ENCHARGE, DeviceType.SOLROVO, DeviceType.AC_BATTERIES,
                    DeviceType.Q_RELAY, DeviceType.GENERATOR -> {
                        visibility = View.VISIBLE
                        tag = holder.adapterPosition
                        // Shows the envoy label, a colon and the slot's envoy serial number, or
                        // the choose-envoy text when the slot or its envoy serial is null.
                        text = context.getString(R.string.envoy)+ ": " +(solroVoData?.envoySerialNumber ?: context.getString(R.string.choose_envoy))
                    }
                    else -> {
                        visibility = View.GONE
                    }
                }
            }

            with(holder.itemView.tilSelectPhase) {

                when(type) {
                    DeviceType.AC_BATTERIES -> {
                        val selectedSite = SiteDataManager.getInstance().site

                        // Phase selection is only offered outside ensemble regions
                        if (selectedSite != null && !selectedSite.isEnsembleRegion(holder.itemView.context)) {
                            // Like the other tappable views, the phase field carries its row index
                            // in the tag, so the view handed to the shared listener identifies its
                            // row.
                            holder.itemView.etPhaseSelect.tag = holder.adapterPosition
                            // A null slot or a null phase falls back to 0 before the label lookup.
                            holder.itemView.etPhaseSelect.setText(MeterEnumData.PhaseTypeString.getLabel(solroVoData?.phase_num?:0))
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }
                    else -> {
                        visibility = View.GONE
                    }
                }
            }

            with(holder.itemView.etSerialNumber) {
                tag = holder.adapterPosition
                setText(data[position]?.serialNumber)
            }
            with(holder.itemView.ivClear) {
                tag = holder.adapterPosition
                val solroVoData = data[position]
                // TextUtils.isEmpty treats a null serial like an empty one, so the clear icon
                // appears only when there is text to clear.
                visibility = if (TextUtils.isEmpty(solroVoData?.serialNumber)) View.GONE else View.VISIBLE
                // An existing slot marked invalid swaps the clear icon for an error icon; a null
                // slot keeps the cancel icon.
                setImageResource(if (solroVoData != null && !solroVoData.isValid) R.drawable.ic_error_info else R.drawable.ic_cancel)
            }
            with(holder.itemView.ivScanAction) {
                tag = holder.adapterPosition
            }
            // The loading look applies only while the scanned row has no slot yet. Once
            // data[position] is filled, the row renders normally even if scanningPosition still
            // points at it.
            if (position == scanningPosition && data[position] == null) {
                with(holder.itemView) {
                    tilSerialNumber.setBackgroundResource(R.drawable.shap_scan_device_selected)
                    pbScanActionLoader.visibility = View.VISIBLE
                    tilSerialNumber.hint = context?.getString(R.string.scanning)
                    etSerialNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_scan_invisible), null, null, null)
                }
            } else {
                val solroVoData = data.get(position)
                // A non-empty serial relabels the field; otherwise the scan hint from the reset
                // above stays.
                if (solroVoData?.serialNumber?.isNotEmpty() == true) {
                    holder.itemView.tilSerialNumber.hint = holder.itemView.context?.getString(R.string.serial_number)
                }
            }
        }
    }

    // Clearing the key listener and focusability stops the two text fields from opening a
    // keyboard. Taps on them then reach the shared listener, the same as taps on the icons and the
    // envoy text.
    class SerialNumberViewHolder(itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.run {
                etSerialNumber.keyListener = null
                etSerialNumber.isFocusable = false
                etSerialNumber.setOnClickListener(onClickListener)

                tilSelectPhase
                etPhaseSelect.keyListener = null
                etPhaseSelect.isFocusable = false
                etPhaseSelect.setOnClickListener(onClickListener)

                ivScanAction.setOnClickListener(onClickListener)
                ivClear.setOnClickListener(onClickListener)
                tvEnvoySerialNumber.setOnClickListener(onClickListener)
            }
        }
    }

}
