/*
 * Lists DER configuration current values, one row per item, with a status text and a recommended
 * and an existing number. onCreateViewHolder inflates a view binding for each row and wraps it in
 * DerConfigurationCurrentDataHolder. onBindViewHolder hands the item at that position to setData.
 * setData formats both numbers and, for continuous and overload current types, wraps them in the
 * current_in_Amp string.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.der

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewDerConfigurationCurrentDataBinding
import com.dalvaza.installer.model.data.CurrentDataType
import com.dalvaza.installer.model.data.DerConfigurationCurrentData
import java.math.RoundingMode
import java.text.DecimalFormat

class DerConfigurationCurrentListAdapter(private val data: List<DerConfigurationCurrentData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is reassigned on every onCreateViewHolder. Each holder keeps the binding it was created
     * with, so this field refers only to the most recently inflated row.
     */
    private lateinit var binding: ItemViewDerConfigurationCurrentDataBinding

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DerConfigurationCurrentDataHolder -> {
                holder.setData(data[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        binding = ItemViewDerConfigurationCurrentDataBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DerConfigurationCurrentDataHolder(binding)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class DerConfigurationCurrentDataHolder(private val binding: ItemViewDerConfigurationCurrentDataBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val context = binding.root.context

        fun setData(data: DerConfigurationCurrentData) {
            binding.tvStatusText.text = data.statusText

            // This keeps at most three decimals and rounds toward positive infinity. For example,
            // 2.0004 becomes "2.001" and 1.2344 becomes "1.235".
            val df = DecimalFormat("#.###")
            df.roundingMode = RoundingMode.CEILING

            // Whole values skip the formatter and print as an Int. For example, 5.0 % 1.0 is 0.0,
            // so the text is "5" rather than "5.0".
            binding.tvRecommendedValue.text = if (data.recommended % 1.0 == 0.0) {
                data.recommended.toInt().toString()
            } else {
                df.format(data.recommended).toString()
            }

            binding.tvExistingValue.text = if (data.existing % 1.0 == 0.0) {
                data.existing.toInt().toString()
            } else {
                df.format(data.existing).toString()
            }

            // The unit string receives the already formatted text, such as "5" or "2.001". Other
            // types keep the bare number.
            if (data.type == CurrentDataType.CONTINUOUS_CURRENT || data.type == CurrentDataType.OVERLOAD_CURRENT) {
                binding.tvRecommendedValue.text = context.getString(R.string.current_in_Amp, binding.tvRecommendedValue.text)
                binding.tvExistingValue.text = context.getString(R.string.current_in_Amp, binding.tvExistingValue.text)
            }
        }
    }
}
