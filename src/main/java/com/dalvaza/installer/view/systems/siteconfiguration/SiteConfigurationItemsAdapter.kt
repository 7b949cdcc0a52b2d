/*
 * Shows a list of site configuration screens, one row per SiteConfigurationScreen, and reports row
 * taps to a SiteConfigurationClickListener. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder passes the item at that position to SiteConfigurationViewHolder.bind. bind
 * fills the heading, status, help icon and trailing arrow, and installs the click handlers. Row
 * views are reached through the private View extension properties at the bottom of the file. A
 * null items list shows zero rows.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SiteConfigurationScreen
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.service.AbGatingManager

class SiteConfigurationItemsAdapter(private val items: ArrayList<SiteConfigurationScreen>?, private val clickListener: SiteConfigurationClickListener) :
    RecyclerView.Adapter<SiteConfigurationItemsAdapter.SiteConfigurationViewHolder>() {

    class SiteConfigurationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A null item returns without touching the row, so the views and listeners from any
         * earlier binding of this recycled row stay in place.
         */
        fun bind(item: SiteConfigurationScreen?, clickListener: SiteConfigurationClickListener) {
            item?.let {
                itemView.tvItemHeading.text = it.heading
                itemView.help.visibility = if (it.helpIconVisibility) View.VISIBLE else View.GONE
                itemView.tvItemSubHeading.text = it.status
                // Only enabled == true gives the darker heading colour; false and null both use
                // warm_grey.
                val colorResId = if (it.enabled == true) R.color.greyish_brown else R.color.warm_grey
                itemView.tvItemHeading.setTextColor(ContextCompat.getColor(itemView.context, colorResId))

                if (it.helpIconVisibility) {
                    itemView.help.setOnClickListener {
                        DialogUtils.showMainPanelUpgradeAvoidanceDialog(itemView.context)
                    }
                }

                // The row shows a padlock only when unLocked is true, the status text differs from
                // the localized configured string, and the gate check for "ITK_LC_Paywall" returns
                // true. Setting enabled to false writes into the shared item, so the click handler
                // below and any later bind treat the row as disabled.
                if (it.unLocked == true && it.status != itemView.context.getString(R.string.configured) && AbGatingManager.isAbGatedFor(itemView.context, "ITK_LC_Paywall")) {
                    it.enabled = false
                    itemView.ivArrow.setImageResource(R.drawable.ic_padlock)
                } else {
                    itemView.ivArrow.setImageResource(R.drawable.ic_chevron_right)
                }

                // A tap forwards the heading and the enabled flag; when enabled is null, the tap
                // is dropped.
                itemView.setOnClickListener { _ ->
                    it.enabled?.let { isEnabled -> clickListener.onClick(it.heading, isEnabled) }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: SiteConfigurationViewHolder, position: Int) {
        holder.bind(items?.get(position), clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SiteConfigurationViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_view_site_configuration, parent, false)
        return SiteConfigurationViewHolder(view)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    interface SiteConfigurationClickListener {
        fun onClick(item: String, isScreenEnabled: Boolean)
    }
}

/**
 * Each access runs findViewById on the row, so bind repeats the lookup every time it uses one of
 * these properties.
 */
private val android.view.View.tvItemHeading: android.widget.TextView get() = findViewById(R.id.tvItemHeading)
private val android.view.View.help: android.widget.ImageView get() = findViewById(R.id.help)
private val android.view.View.tvItemSubHeading: android.widget.TextView get() = findViewById(R.id.tvItemSubHeading)
private val android.view.View.ivArrow: android.widget.ImageView get() = findViewById(R.id.ivArrow)
