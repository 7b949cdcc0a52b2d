/*
 * Shows SelreRo items as RecyclerView rows, each with the item's name and a status line chosen
 * from its pre-commissioning state. Tapping a row hands that item to the clickListener given at
 * construction. updateData swaps the list the rows are bound from.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewDeviceNArrayBinding
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoPreCommissioningState

class SelreRoAdapter(
    private var dataList: List<SelreRo>,
    private val clickListener: (SelreRo) -> Unit
) : RecyclerView.Adapter<SelreRoAdapter.SelreRoViewHolder>() {

    fun updateData(selreRoList: List<SelreRo>) {
        // Keeps the caller's list reference, then notifyDataSetChanged rebinds every row with no
        // per-item diffing.
        dataList = selreRoList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SelreRoViewHolder, position: Int) {
        holder.bind(data = dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelreRoViewHolder {
        val itemBinding = ItemViewDeviceNArrayBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SelreRoViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class SelreRoViewHolder(private val itemBinding: ItemViewDeviceNArrayBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(data: SelreRo) {
            itemBinding.tvConfig.text = data.name
            itemBinding.tvInfo.visibility = View.VISIBLE
            // This when has no else branch, so as an expression these three cases cover every
            // state.
            itemBinding.tvInfo.text = when (data.preCommissioningState) {
                SelreRoPreCommissioningState.NOT_PAIRED -> itemBinding.root.context.getString(R.string.not_provisioned)
                SelreRoPreCommissioningState.PAIRING_INCOMPLETE -> itemBinding.root.context.getString(
                    R.string.provisioning_incomplete
                )

                // A paired charger without a serial number shows the na string instead.
                SelreRoPreCommissioningState.PAIRED -> data.serialNo?.toString()
                    ?: itemBinding.root.context.getString(R.string.na)
            }
            // Set on each bind, so a recycled holder reports the item it now shows.
            itemBinding.root.setOnClickListener {
                clickListener(data)
            }
        }
    }
}
