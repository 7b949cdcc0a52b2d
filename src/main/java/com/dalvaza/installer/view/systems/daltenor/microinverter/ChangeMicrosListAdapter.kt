/*
 * Lists devices as checkable options and keeps the checked ones as adapter positions in a set, so
 * several rows can be checked at once. onBindViewHolder first restores the checked state and text
 * colour for the position with no listener attached. It then calls the holder's setData, which
 * installs a listener that updates the set and reports each user change to onMicroSelected. A row
 * tap flips the radio button, so it goes through the same listener.
 */
package com.dalvaza.installer.view.systems.daltenor.microinverter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewMicrosOptionsBinding
import com.dalvaza.installer.model.data.ChangeMicroData
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.system.SystemUtils

class ChangeMicrosListAdapter(
    private val data: List<ChangeMicroData>,
    private val deviceType: DeviceType,
    private val onMicroSelected: (Int, Boolean) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Overwritten by each onCreateViewHolder; holders keep their own binding, and onBindViewHolder
     * binds again from the holder's itemView rather than using this field.
     */
    private lateinit var binding: ItemViewMicrosOptionsBinding
    /**
     * Keyed by position, which stays valid because the data list is fixed when the adapter is
     * built.
     */
    private val selectedPositions = mutableSetOf<Int>()
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ChangeMicrosDataHolder)?.let {
            val isSelected = position in selectedPositions
            ItemViewMicrosOptionsBinding.bind(it.itemView).apply {
                // Without this, setting isChecked would fire the listener from an earlier bind and
                // add or remove the position being bound as if the user had changed it.
                rbOptionSelected.setOnCheckedChangeListener(null)
                rbOptionSelected.isChecked = isSelected
                tvOptionText.setTextColor(
                    ContextCompat.getColor(
                        root.context, if (isSelected) R.color.dusty_orange
                        else R.color.greyish_brown
                    )
                )
            }
            // The set is updated before the callback, so the adapter's own record already matches
            // when onMicroSelected runs.
            it.setData(data[position], { pos, checked ->
                if (checked) selectedPositions.add(pos) else selectedPositions.remove(pos)
                onMicroSelected(pos, checked)
            }, deviceType)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        binding = ItemViewMicrosOptionsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChangeMicrosDataHolder(binding)
    }

    override fun getItemCount(): Int = data.size


    class ChangeMicrosDataHolder(private val binding: ItemViewMicrosOptionsBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * A null part number is shortened as an empty string, and when no type is found the
         * literal fallback is formatted instead.
         */
        private fun getMicroType(data: ChangeMicroData): String {
            return SystemUtils.formatMicrosForDisplay(
                Constants.getMicroinverterTypeFromPartNumber(
                    itemView.context,
                    DeviceUtils.getShortPartNumber(
                        data.partnumber ?: ""
                    )
                )?:"~~UNKNOWN"
            )
        }

        fun setData(
            data: ChangeMicroData,
            onEnvoySelected: (Int, Boolean) -> Unit,
            deviceType: DeviceType
        ) {
            // For MICRO_INVERTERS a serial of 12345 shows as "12345 (type)"; for any other device
            // type only the serial is shown.
            binding.tvOptionText.text =
                "${data.serialNumber}${
                    if (deviceType == DeviceType.MICRO_INVERTERS)
                    " ("+ getMicroType(data) +")"
                    else ""}"

            // The listener is replaced on each bind, after onBindViewHolder has set the checked
            // state with no listener attached, so only the user's changes fire it.
            binding.rbOptionSelected.setOnCheckedChangeListener { compoundButton, isChecked ->
                binding.tvOptionText.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context, if (isChecked) R.color.dusty_orange
                        else R.color.greyish_brown
                    )
                )
                // adapterPosition is read when the change happens rather than captured at bind
                // time, so it follows the holder if it moves.
                onEnvoySelected(adapterPosition, isChecked)

            }

            // Tapping the row toggles the radio button
            binding.root.setOnClickListener {
                // Setting isChecked fires the listener above, so a row tap updates the colour, the
                // set and the callback just as a direct tap on the button does.
                binding.rbOptionSelected.isChecked = !binding.rbOptionSelected.isChecked
            }
        }
    }
}
