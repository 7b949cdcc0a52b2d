/*
 * Lists DER configuration items, one row each, showing the serial number and two radio buttons
 * that choose the Encharge port or the DER port. The adapter passes derForGridTied into every
 * holder it creates. When the flag is set, setData reweights the row's three columns. Changes to
 * either radio button go to onEnchargeSelected together with the row's adapter position.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.der

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.databinding.ItemViewEnchargeOptionsBinding
import com.dalvaza.installer.model.data.DerConfigurationData

class DerEnchargeListAdapter(
    private val data: List<DerConfigurationData>,
    private val derForGridTied: Boolean = false,
    private val onEnchargeSelected: (position: Int, isDerSelected: Boolean) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is overwritten on each onCreateViewHolder; each holder uses the binding it received.
     */
    private lateinit var binding: ItemViewEnchargeOptionsBinding

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DerEnchargeDataHolder -> {
                holder.setData(data[position], onEnchargeSelected)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        binding = ItemViewEnchargeOptionsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DerEnchargeDataHolder(binding, derForGridTied)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class DerEnchargeDataHolder(private val binding: ItemViewEnchargeOptionsBinding, private val derForGridTied: Boolean) :
        RecyclerView.ViewHolder(binding.root) {

        fun setData(data: DerConfigurationData, onEnchargeSelected: (position: Int, isDerSelected: Boolean) -> Unit) {
            binding.tvOptionText.text = data.serialNumber

            if (derForGridTied) {
                // If DER is for grid tied condition, adjust the layout
                val constraintSetTextview = binding.tvOptionText.layoutParams as ConstraintLayout.LayoutParams
                val constraintEnchargeLayout = binding.llEnchargePort.layoutParams as ConstraintLayout.LayoutParams
                val constraintDerLayout = binding.llDerPort.layoutParams as ConstraintLayout.LayoutParams

                // The weights 0.40, 0.30 and 0.30 add up to 1.0 and split the row among text,
                // Encharge port and DER port. Without the flag, the layout's own weights stay. The
                // flag is fixed per adapter, so recycled rows stay consistent.
                constraintSetTextview.horizontalWeight = 0.40f
                constraintEnchargeLayout.horizontalWeight = 0.30f
                constraintDerLayout.horizontalWeight = 0.30f

                binding.tvOptionText.layoutParams = constraintSetTextview
                binding.llEnchargePort.layoutParams = constraintEnchargeLayout
                binding.llDerPort.layoutParams = constraintDerLayout
            }

            binding.rbEnchargePortOptionSelected.apply {
                // The Encharge button reports the inverse of its state, so the Boolean always
                // means "DER port selected". For example, checking the Encharge button gives
                // (position, false), and checking the DER button gives (position, true).
                // adapterPosition is read when the change happens, not at bind time.
                setOnCheckedChangeListener { _, isChecked -> onEnchargeSelected(adapterPosition, !isChecked) }
                // The listeners are attached before isChecked is assigned, so assigning it here
                // can itself call onEnchargeSelected when the button's state changes during
                // binding.
                isChecked = data.enchargePortSelected
            }
            binding.rbDerPortOptionSelected.apply {
                setOnCheckedChangeListener { _, isChecked -> onEnchargeSelected(adapterPosition, isChecked) }
                isChecked = !data.enchargePortSelected
            }
        }
    }
}
