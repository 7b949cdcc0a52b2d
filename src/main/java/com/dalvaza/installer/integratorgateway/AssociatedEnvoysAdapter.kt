/*
 * Binds a list of associated envoys into RecyclerView rows, one row per list element. Each row
 * shows a fixed Envoy label, the serial number, the software version, the grid profile and a
 * connectivity line with a colored dot. The list is set only at construction, because the private
 * field has no other writer in this class. Every row uses the same view holder type, so viewType
 * is ignored when rows are created.
 */
package com.dalvaza.installer.integratorgateway

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewIqGatewayForIntegratorBinding
import com.dalvaza.installer.model.data.IntegratorGatewayInfoFromEnlighten

class AssociatedEnvoysAdapter(private var data: ArrayList<IntegratorGatewayInfoFromEnlighten.AssociatedEnvoy>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AssociatedEnvoysViewHolder) {
            holder.setData(data[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AssociatedEnvoysViewHolder(ItemViewIqGatewayForIntegratorBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class AssociatedEnvoysViewHolder(private val itemBinding: ItemViewIqGatewayForIntegratorBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun setData(associatedEnvoy: IntegratorGatewayInfoFromEnlighten.AssociatedEnvoy, position: Int) {
            itemBinding.tvGatewayName.text = itemBinding.root.context.getString(R.string.envoy)
            // The localized storage label is appended in parentheses only for ensemble envoys,
            // e.g. serial "1234" with isEnsemble true shows "1234 (" + storage text + ")".
            itemBinding.tvSerialNo.text = associatedEnvoy.serialNumber + if (associatedEnvoy.isEnsemble)
                " (" + itemBinding.root.context.getString(R.string.storage) + ")" else ""
            // A null software version shows the localized N/A text after the version label and " :
            // ".
            itemBinding.tvVersion.text = itemBinding.root.context.getString(R.string.version_text) +
                " : " +
                if (associatedEnvoy.swVersion == null) itemBinding.root.context.getString(R.string.na) else associatedEnvoy.swVersion!!
            itemBinding.tvZalleRioName.text = itemBinding.root.context.getString(R.string.grid_profile) +
                    " : " + if (
                        associatedEnvoy.zalleRioName == null)
                            itemBinding.root.context.getString(R.string.na)
                        else
            associatedEnvoy.zalleRioName
            // Connected requires both discovered and a communication value of exactly "active". A
            // discovered envoy with any other or a null communication value shows as not
            // connected, with an orange dot.
            val connected = associatedEnvoy.discovered && associatedEnvoy.communication == "active"
            itemBinding.tvConnectivityStatus.text = if (connected) itemBinding.root.context.getString(R.string.connected_to_integrator_gateway) else itemBinding.root.context.getString(
                R.string.not_connected_to_integrator_gateway)
            itemBinding.imgConnectivityStatus.setImageResource(if (connected) R.drawable.shape_round_green else R.drawable.shape_round_orange)
        }
    }
}
