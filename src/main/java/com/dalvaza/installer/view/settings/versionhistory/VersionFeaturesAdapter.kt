package com.dalvaza.installer.view.settings.versionhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R

/**
 * Version Features Adapter
 *
 * Adapter to provide As new in particular version.
 *
 * @property features A lis of features which are newly added in particular version is stored.
 */
class VersionFeaturesAdapter(
    private var features: List<String>?
) : RecyclerView.Adapter<VersionFeaturesAdapter.VersionFeaturesViewHolder>() {

    /**
     * On create view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VersionFeaturesViewHolder =
        VersionFeaturesViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_features,
                parent,
                false
            )
        )

    /**
     * On bind view holder
     */
    override fun onBindViewHolder(holder: VersionFeaturesViewHolder, position: Int) {
        // A null feature list or a null entry leaves that row unbound.
        features?.get(position)?.let { holder.setData(it) }
    }

    /**
     * Get item count
     */
    override fun getItemCount(): Int = features?.size ?: 0

    /**
     * Version features view holder
     */
    inner class VersionFeaturesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Puts the text of a single feature into this row.
         */
        fun setData(feature: String) {
            itemView.findViewById<TextView>(R.id.tvfeature).text = feature
        }
    }
}
