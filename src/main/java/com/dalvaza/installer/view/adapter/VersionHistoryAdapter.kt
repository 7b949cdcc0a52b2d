/*
 * Binds a list of version-history entries into RecyclerView rows: each row shows the entry's date,
 * its formatted version, and a title, description and feature list chosen by the device's default
 * language. A label on the row marks the entry as the current version or as a newer one. It gets
 * this by comparing the entry's version with this build's version name, after trimming that name
 * by flavor. Features are shown in a nested RecyclerView that updateVersionHistoryUi sets up. A
 * click on the detail button reads the entry at the holder's current position and passes its link,
 * if there is one, to the callback given to the adapter.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.BuildConfig
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.VersionHistoryData
import java.util.Locale

/**
 * data is public and mutable; replacing it changes what getItemCount and the click handler read,
 * but rows show the new list only after the adapter is notified.
 */
class VersionHistoryAdapter(var data: List<VersionHistoryData>?, private val onShowDetailsClick: (link: String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null list gives zero rows, so nothing is bound.
     */
    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates VersionHistoryViewHolder
        // instances.
        val holderView = holder as VersionHistoryViewHolder
        data?.get(position)?.let { currentDataItem ->
            holderView.itemView.findViewById<TextView>(R.id.tvDate).text = currentDataItem.date
            holderView.itemView.findViewById<TextView>(R.id.tvITKVersion).text =
                String.format(
                    holderView.itemView.context.resources.getString(R.string.itk_version),
                    currentDataItem.version
                )
            // Only the language code is used, so en_US and en_GB both select the en texts; a code
            // outside the six branches below leaves title, description and features as they
            // already are in the view.
            val language = Locale.getDefault().language
            when (language) {
                "en" -> {
                    holderView.updateVersionHistoryUi(
                        currentDataItem.title?.en,
                        currentDataItem.description?.en,
                        currentDataItem.features?.en
                    )
                }
                "fr" -> {
                    holderView.updateVersionHistoryUi(
                        currentDataItem.title?.fr,
                        currentDataItem.description?.fr,
                        currentDataItem.features?.fr
                    )
                }
                "de" -> {
                    holderView.updateVersionHistoryUi(
                        currentDataItem.title?.de,
                        currentDataItem.description?.de,
                        currentDataItem.features?.de
                    )
                }
                "es" -> {
                    holderView.updateVersionHistoryUi(
                        currentDataItem.title?.es,
                        currentDataItem.description?.es,
                        currentDataItem.features?.es
                    )
                }
                "it" -> {
                    holderView.updateVersionHistoryUi(
                        currentDataItem.title?.it,
                        currentDataItem.description?.it,
                        currentDataItem.features?.it
                    )
                }
                "nl" -> {
                    holderView.updateVersionHistoryUi(
                        currentDataItem.title?.nl,
                        currentDataItem.description?.nl,
                        currentDataItem.features?.nl
                    )
                }
            }

            // Outside production builds the version name carries a build suffix that is stripped here
            val mountsVersion = when {
                // For example, a qa name of 2.3(45) becomes 2.3, a 2.3-dev name in another
                // non-production flavor also becomes 2.3, and production uses the name unchanged.
                BuildConfig.FLAVOR == "qa" ->
                    BuildConfig.VERSION_NAME.removeRange(
                        BuildConfig.VERSION_NAME.indexOf('('),
                        BuildConfig.VERSION_NAME.length
                    )
                BuildConfig.FLAVOR != "qa" && BuildConfig.FLAVOR != "production" ->
                    BuildConfig.VERSION_NAME.removeRange(
                        BuildConfig.VERSION_NAME.indexOf('-'),
                        BuildConfig.VERSION_NAME.length
                    )
                else -> BuildConfig.VERSION_NAME
            }
            // An entry without a version gets no label update.
            if (currentDataItem.version != null) {
                when {
                    currentDataItem.version == mountsVersion -> {
                        holderView.itemView.findViewById<TextView>(R.id.tvNewVersionLabel).text =
                            holderView.itemView.context.resources.getString(R.string.current_version_label)
                    }
                    // Versions are compared as strings: an entry of 2.4 against a build of 2.3
                    // gives a positive result and the new label, and anything lower clears the
                    // label.
                    currentDataItem.version!!.compareTo(mountsVersion) > 0 -> {
                        holderView.itemView.findViewById<TextView>(R.id.tvNewVersionLabel).text =
                            holderView.itemView.context.resources.getString(R.string.new_label)
                    }
                    else -> {
                        holderView.itemView.findViewById<TextView>(R.id.tvNewVersionLabel).text = ""
                    }
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        val inflate = LayoutInflater.from(parent.context).inflate(
            R.layout.item_view_version_history,
            parent,
            false
        )
        // The click callback goes to each holder once, when the holder is created, not again on
        // every bind.
        return VersionHistoryViewHolder(inflate, onShowDetailsClick)
    }

    inner class VersionHistoryViewHolder(itemView: View, onShowDetailsClick: (link: String) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.btnShowDetail).setOnClickListener {
                // The item is looked up at click time from the holder's current position, so it
                // follows rebinding and list changes; getOrNull returns null for an unknown
                // position such as -1, and then no callback fires.
                val versionHistoryData = this@VersionHistoryAdapter.data?.getOrNull(adapterPosition)
                versionHistoryData?.link?.let {
                    onShowDetailsClick(it)
                }
            }
        }

        /**
         * A null argument clears the title or hides that view. Description and features only become visible
         * when a value is present.
         */
        fun updateVersionHistoryUi(title: String?, description: String?, features: List<String>?) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = title
            itemView.findViewById<TextView>(R.id.tvDescription).visibility = if (description != null) View.VISIBLE else View.GONE
            itemView.findViewById<RecyclerView>(R.id.rvFeatures).visibility = if (features != null) View.VISIBLE else View.GONE
            description?.let {
                itemView.findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvDescription).text = it
            }
            // Every bind that has features attaches a new layout manager and
            // VersionFeaturesAdapter; when features is null, the previous adapter stays attached
            // but the list is hidden.
            features?.let {
                itemView.findViewById<RecyclerView>(R.id.rvFeatures).visibility = View.VISIBLE
                itemView.findViewById<RecyclerView>(R.id.rvFeatures).layoutManager =
                    LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
                itemView.findViewById<RecyclerView>(R.id.rvFeatures).adapter = VersionFeaturesAdapter(it)
            }
        }
    }
}
