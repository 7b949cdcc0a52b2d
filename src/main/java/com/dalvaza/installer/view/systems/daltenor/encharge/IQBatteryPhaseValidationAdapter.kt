/*
 * A RecyclerView adapter that lists IQBatteryPhaseValidationStatus rows. Each row is bound through
 * a generated view binding to show the serial number, selected and detected phase labels, a tick
 * or error icon, and a pink or white background. setData replaces the backing list.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewEnchargeValidationBinding
import com.dalvaza.installer.model.data.MeterEnumData

class IQBatteryPhaseValidationAdapter (private var data: List<IQBatteryPhaseValidationStatus>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reassigned on every onCreateViewHolder call and passed to the new holder, which keeps its
     * own reference.
     */
    private lateinit var binding : ItemViewEnchargeValidationBinding

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if (holder is EnchargeValidationDataHolder){
           data[position].let { holder.setData(it) }
       }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        binding = ItemViewEnchargeValidationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EnchargeValidationDataHolder(binding)
    }

    /**
     * Swaps the backing list only; no notify call is made here, so rows redraw only when the
     * adapter is told to refresh.
     */
    fun setData(data: List<IQBatteryPhaseValidationStatus>) {
        this.data = data
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class EnchargeValidationDataHolder (
        private val binding : ItemViewEnchargeValidationBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            private val context = binding.root.context
        fun setData(data : IQBatteryPhaseValidationStatus){

            binding.apply {
                tvSerialNumber.text = data.serialNumber
                // A null phase shows "-". Otherwise the integer code is turned into a label by
                // PhaseTypeStringDevice.
                tvPhaseSelected.text = data.phaseSelected?.let { MeterEnumData.PhaseTypeStringDevice.getLabel(it) } ?: "-"
                tvPhaseDetected.text = data.phaseDetected?.let { MeterEnumData.PhaseTypeStringDevice.getLabel(it) } ?: "-"
                // Only COMPLETED shows the tick; any other status, including null, shows the error
                // icon.
                val pictureId = if (data.status == StatusType.COMPLETED){
                    R.drawable.ic_tick_s_dark
                } else R.drawable.ic_error_red_12dp

                statusIcon.setImageResource(pictureId)
            }

            // The background is set on both branches so a recycled row never keeps the pink of an
            // earlier invalid item.
            if (! data.isValid){
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.light_pink_50))
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            }

        }
    }
}
