/*
 * Binds a nullable list of site configuration screens into RecyclerView rows. Each row shows a
 * heading, a status line and an optional help icon, and the heading's color reflects the item's
 * enabled state. Row taps are forwarded to the supplied listener with the heading and enabled
 * flag. The help icon opens the export-limiting dialog. A null list is treated as empty.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SiteConfigurationScreen

class SiteConfigurationItemsAdapter(private val items: ArrayList<SiteConfigurationScreen>?, private val clickListener: SiteConfigurationClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class SiteConfigurationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * A null list yields zero rows, so onBindViewHolder is never called for it.
         */
        return if (items != null) items.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this holder type.
        val siteConfigurationViewHolder = holder as SiteConfigurationViewHolder
        val item = items?.get(position)
        val itemClickListener = clickListener

        item?.let { configItem ->
            siteConfigurationViewHolder.itemView.findViewById<TextView>(R.id.tvItemHeading).apply {
                text = configItem.heading
            }
            siteConfigurationViewHolder.itemView.findViewById<ImageView>(R.id.help).apply {
                visibility = if (configItem.helpIconVisibility) View.VISIBLE else View.GONE
            }
            with(siteConfigurationViewHolder) {
                itemView.findViewById<TextView>(R.id.tvItemSubHeading).apply {
                    text = configItem.status
                }
                itemView.findViewById<TextView>(R.id.tvItemHeading).apply {
                    setTextColor(
                            ContextCompat.getColor(
                                    itemView.context,
                                    if (true == configItem.enabled) R.color.greyish_brown else R.color.warm_grey
                            )
                    )
                }
                // The listener is attached only when the icon is shown; otherwise the icon is GONE
                // and cannot be tapped.
                if (configItem.helpIconVisibility) {
                    itemView.findViewById<ImageView>(R.id.help)
                            .setOnClickListener(ExportLimitingHelpListener)
                }
                // A row whose enabled value is null ignores taps. A row marked false still reports
                // the tap, passing false, so the listener must decide what a disabled row does.
                itemView.setOnClickListener {
                    configItem.enabled?.let { enabled ->
                        itemClickListener.onClick(configItem.heading, enabled)
                    }
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_view_site_configuration, parent, false)
        return SiteConfigurationViewHolder(v)
    }

    /**
     * Receives the tapped row's heading and its non-null enabled state.
     */
    interface SiteConfigurationClickListener {

        fun onClick(itemName: String, enabled: Boolean)
    }
}
