package com.dalvaza.installer.view.systems.daltenor.scan

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.CustomEditText
import com.google.android.material.textfield.TextInputLayout
import timber.log.Timber

class AddSerialNumberAdapter(
    private val data: List<SerialNumber?>,
    private val type: DeviceType,
    private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 marks no row as scanning, since no adapter position matches it.
     */
    private var scanningPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SerialNumberViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_serial_number_scan_new,
                parent,
                false
            ),
            onClickListener
        )

    override fun getItemCount(): Int = data.size

    /**
     * Every visual property is reset before binding because holders are recycled; a reused
     * scanning row would otherwise keep its loader, highlight and hidden icon.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SerialNumberViewHolder) {
            holder.itemView.findViewById<TextInputLayout>(R.id.til_serial_number)
                .setBackgroundResource(R.drawable.shap_scan_device)
            holder.itemView.findViewById<ImageView>(R.id.iv_scan_action).visibility = View.VISIBLE
            holder.itemView.findViewById<TextInputLayout>(R.id.til_serial_number).setHint(holder.itemView.context?.getString(R.string.scan_device))
            holder.itemView.findViewById<ProgressBar>(R.id.pb_scan_action_loader).visibility = View.GONE
            holder.itemView.findViewById<CustomEditText>(R.id.et_serial_number)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                                holder.itemView.context,
                                R.drawable.ic_scan
                        ), null, null, null
                )
            holder.setData(data[position], type, onClickListener)

            // The scanning look applies only to the row being scanned while it is still empty;
            // once a serial arrives the row falls back to the normal look.
            if (position == scanningPosition && data[position] == null) {
                holder.itemView.findViewById<TextInputLayout>(R.id.til_serial_number)
                    .setBackgroundResource(R.drawable.shap_scan_device_selected)
                holder.itemView.findViewById<ProgressBar>(R.id.pb_scan_action_loader).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextInputLayout>(R.id.til_serial_number)
                    .setHint(holder.itemView.context?.getString(R.string.scanning))
                holder.itemView.findViewById<CustomEditText>(R.id.et_serial_number)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            holder.itemView.context,
                            R.drawable.ic_scan_invisible
                        ), null, null, null
                    )
            } else if (!TextUtils.isEmpty(data[position]?.serialNumber))
                    holder.itemView.findViewById<TextInputLayout>(R.id.til_serial_number)
                        .setHint(holder.itemView.context?.getString(R.string.serial_number))
        }
    }

    class SerialNumberViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<TextInputLayout>(R.id.til_serial_number)
                .isHintAnimationEnabled = false
            itemView.findViewById<CustomEditText>(R.id.et_serial_number).apply {
                // The serial and phase fields are read-only taps: with no key listener and no
                // focus, a click goes to the shared listener instead of opening the keyboard.
                keyListener = null
                isFocusable = false
                setOnClickListener(onClickListener)
            }
            itemView.findViewById<TextInputLayout>(R.id.til_select_phase).apply {
                itemView.findViewById<CustomEditText>(R.id.et_phase_select).apply {
                    keyListener = null
                    isFocusable = false
                    setOnClickListener(onClickListener)
                }
            }
            // One listener serves every clickable view, so each view carries its row position in
            // its tag for the listener to find the entry.
            itemView.findViewById<ImageView>(R.id.iv_scan_action).setOnClickListener(onClickListener)
            itemView.findViewById<ImageView>(R.id.iv_clear).setOnClickListener(onClickListener)
        }

        // Phase selection is shown for AC batteries outside ensemble regions, and for
        // Encharge on Encharge-only sites or gated ROW sites.
        private fun shouldShowPhase(deviceType: DeviceType): Boolean {
            val site = SiteDataManager.getInstance().site
            val isEnsemble = site?.isEnsembleRegion(itemView.context) == true
            return deviceType == DeviceType.AC_BATTERIES
                    && !isEnsemble
                    || (deviceType == DeviceType.ENCHARGE &&
                    ((site?.getSystemCategory(itemView.context))?.equals(
                        SystemCategory.ENCHARGE_ONLY
                    ) == true ||
                            (site?.getSystemCategory(itemView.context)?.equals(SystemCategory.ROW) == true &&
                                    AbGatingManager.isAbGatedFor(itemView.context, "ITK_ROW_Phase_Validation"))))
        }

        @SuppressLint("SetTextI18n")
        fun setData(
            validSerialNumber: SerialNumber?,
            deviceType: DeviceType,
            onClickListener: View.OnClickListener
        ) {
            itemView.findViewById<TextInputLayout>(R.id.til_select_phase).apply {
                visibility = if (shouldShowPhase(deviceType)) {
                    val phase =
                        MeterEnumData.PhaseTypeString.getPhaseType(validSerialNumber?.phaseNum ?: 0)
                            ?.let {
                                if (it == MeterEnumData.PhaseTypeString.PHASE_NONE) {
                                    itemView.context.getString(R.string.not_selected)
                                } else {
                                    it.label
                                }
                            }
                    itemView.findViewById<CustomEditText>(R.id.et_phase_select).apply {
                        // The tag is refreshed on each bind because a recycled holder may now sit
                        // at a different position.
                        tag = adapterPosition
                        setText(phase)
                    }
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            itemView.findViewById<CustomEditText>(R.id.et_serial_number).apply {
                tag = adapterPosition
                Timber.i("setting serial number for device $deviceType: ${validSerialNumber?.serialNumber}|")
                setText(validSerialNumber?.serialNumber)
                Utility.hideKeyboard(this)
            }
            itemView.findViewById<ImageView>(R.id.iv_clear).apply {
                tag = adapterPosition
                visibility =
                    if (!TextUtils.isEmpty(validSerialNumber?.serialNumber)) View.VISIBLE else View.GONE
                setImageResource(
                    if (validSerialNumber != null && validSerialNumber.isValid.not()) {
                        R.drawable.ic_error_info
                    } else {
                        R.drawable.ic_cancel
                    }
                )
            }
            itemView.findViewById<ImageView>(R.id.iv_scan_action).apply {
                tag = adapterPosition
            }
        }
    }

    /**
     * This only stores the position. The caller must rebind the affected rows for the change to
     * show, and -1 leaves no row marked as scanning.
     */
    fun setScanningPosition(scanningPosition: Int) {
        this.scanningPosition = scanningPosition
    }
}
