/*
 * Shows each TorriLia as a list row with a title, a relay status and a validated label. The
 * adapter holds a nullable list, and a null list counts as zero rows. updateData swaps the list
 * without any notify call, so rows redraw only when the adapter is next notified or rebound.
 */
package com.dalvaza.installer.view.systems.qrelayvalidation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.utils.Constants
import java.util.Locale

class TorriLiaListAdapter(data: List<TorriLia>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data: List<TorriLia>? = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TorriLiaListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_torrilia_validation_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TorriLiaListViewHolder) {
            // Positions come from getItemCount, so get stays in range as long as the list is not
            // swapped between counting and binding.
            holder.setData(data?.get(position))
        }
    }

    override fun getItemCount() = data?.size ?: 0

    fun updateData(qRelaysList: List<TorriLia>?) {
        this.data = qRelaysList
    }

    class TorriLiaListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(torriLia: TorriLia?) {
            torriLia?.apply {
                itemView.findViewById<AppCompatTextView>(R.id.tvTorriLiaTitle).text =
                    String.format(itemView.context.getString(R.string.torrilia_title_pre_text), serialNumber.takeLast(6))
                itemView.findViewById<AppCompatTextView>(R.id.tvTorriLiaStatus).text =
                    " ${apModeData.relay?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }}"
                itemView.findViewById<AppCompatTextView>(R.id.tvTorriLiaStatus)
                    .setTextColor(itemView.context.resources.getColor(if (apModeData.relay == Constants.RELAY_OPEN) R.color.lightish_red else R.color.gray_666666))
                itemView.findViewById<AppCompatTextView>(R.id.tvTorriLiaValidated).text =
                    if (apModeData.relay == Constants.RELAY_CLOSED || isValidated) itemView.context.getString(R.string.validated) else ""
            }
        }
    }
}
