/*
 * Shows IQGatewayConnectivityMode entries as RecyclerView rows inflated from
 * ConnectivityModeItemBinding. Callers replace the whole list through updateData, which copies the
 * entries into the adapter's own list and redraws every row. Each view holder then fills its icon,
 * title and info text from the entry at its position.
 */
package com.dalvaza.installer.view.systems.gatewayconnectivity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.databinding.ConnectivityModeItemBinding

class IQGatewayConnectivityModeAdapter :
    RecyclerView.Adapter<IQGatewayConnectivityModeAdapter.IQGatewayConnectivityModeViewHolder>() {
    /**
     * The adapter keeps its own list, so later changes to the caller's list don't show until
     * updateData runs again.
     */
    private val modesList = mutableListOf<IQGatewayConnectivityMode>()

    fun updateData(data: List<IQGatewayConnectivityMode>) {
        modesList.clear()
        modesList.addAll(data)
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: IQGatewayConnectivityModeViewHolder,
        position: Int
    ) {
        holder.setData(modesList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): IQGatewayConnectivityModeViewHolder {
        val itemBinding = ConnectivityModeItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return IQGatewayConnectivityModeViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return modesList.size
    }

    class IQGatewayConnectivityModeViewHolder
    internal constructor(private val itemBinding: ConnectivityModeItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        fun setData(connectivityMode: IQGatewayConnectivityMode) {
            with(itemBinding) {
                connectivityModeIcon.setImageResource(connectivityMode.icon)
                connectivityModeTitle.setText(connectivityMode.title)
                // connectionData is a String, so it is shown as given, while title above is looked
                // up as a resource id.
                connectivityModeInfo.setText(connectivityMode.connectionData)
            }
        }
    }
}
