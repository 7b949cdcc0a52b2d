/*
 * Shows EnSystem entries as rows with a system name and id, and passes the tapped entry to
 * onClickListener. There is one view type: onCreateViewHolder always inflates the site row, and
 * onBindViewHolder casts the holder to CaseSiteDetailsViewHolder before filling it.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.tvSiteId: TextView get() = findViewById(R.id.tvSiteId)
private val View.tvSiteName: TextView get() = findViewById(R.id.tvSiteName)
class CaseSiteNameIdAdapter(
    var dataset: ArrayList<EnSystem>?,
    var onClickListener: (enSystem: EnSystem?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        // A null dataset yields zero rows, so onBindViewHolder is never asked for an item.
        return dataset?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CaseSiteDetailsViewHolder
        val system: EnSystem? = dataset?.get(position)
        // Captures this bind's entry, so a recycled row reports the system it now shows.
        holder.itemView.setOnClickListener {
            onClickListener(system)
        }
        dataset?.get(position)?.let {
            holder.itemView.apply {
                tvSiteName.text = it.systemName
                // The id is shown as its toString() text.
                tvSiteId.text = it.systemId.toString()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_case_site_list, parent, false)
        return CaseSiteDetailsViewHolder(view)
    }

    class CaseSiteDetailsViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
