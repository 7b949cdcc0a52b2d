/*
 * Lists EnSystem sites in a RecyclerView, one row each showing name and id, and passes the tapped
 * entry to the click callback given at construction.
 */
package com.dalvaza.installer.view.support.cases

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem

/**
 * A null dataset counts as empty rather than failing.
 */
class CaseSiteNameIdAdapter(
    private var dataset: ArrayList<EnSystem>?,
    private var onClickListener: (EnSystem?) -> Unit,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class CaseSiteDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: EnSystem?, clickListener: (EnSystem?) -> Unit) {
            // The whole row is clickable, and the callback may receive null.
            itemView.setOnClickListener { clickListener(item) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CaseSiteDetailsViewHolder).bind(dataset?.get(position), onClickListener)
        val site = dataset?.get(position)
        site?.let {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvSiteName).text =
                site.systemName
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvSiteId).text =
                site.systemId.toString()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_case_site_list, parent, false)
        return CaseSiteDetailsViewHolder(view)
    }

    override fun getItemCount(): Int {
        // With a null dataset this returns zero, so onBindViewHolder is never reached.
        return dataset?.size ?: 0
    }
}
