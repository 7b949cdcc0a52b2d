/*
 * Binds version history entries into rows. Each row shows the date, the formatted version, and the
 * title, description and features for the device's language, plus a label comparing the entry's
 * version with the running app's version. Feature lists are shown through a nested
 * VersionFeaturesAdapter inside each row. The show-details button sends the entry's link to the
 * callback given to the constructor, looking the entry up in the adapter's data at click time.
 */
package com.dalvaza.installer.view.settings.versionhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.BuildConfig
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.VersionHistoryData
import com.dalvaza.installer.utils.Constants.ProductFlavors
import java.util.Locale

/**
 * Version history adapter.
 *
 * Adapter to provide version history.
 *
 * @property data A list which is providing and version number and date which is shown on version history screen.
 * @property onShowDetailsClick Called when clicked on show details button.
 */
class VersionHistoryAdapter(
    var data: List<VersionHistoryData>?,
    private val onShowDetailsClick: (String) -> Unit
) : RecyclerView.Adapter<VersionHistoryAdapter.VersionHistoryViewHolder>() {

    /**
     * On create view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VersionHistoryViewHolder =
        VersionHistoryViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_version_history,
                parent,
                false
            ),
            onShowDetailsClick
        )

    /**
     * On bind view holder
     */
    override fun onBindViewHolder(holder: VersionHistoryViewHolder, position: Int) {
        data?.get(position)?.let {
            holder.setData(it)
        }
    }

    /**
     * Get item count
     */
    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * Version history view holder
     */
    inner class VersionHistoryViewHolder(
        itemView: View,
        onShowDetailsClick: (String) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * The listener is set once, when the holder is created, not on every bind. It looks the
         * entry up by the holder's position at click time, so it follows whatever row the holder
         * is bound to now.
         */
        init {
            itemView.findViewById<TextView>(R.id.btnShowDetail)
                .setOnClickListener { view ->
                    onDetailsButtonClick(this@VersionHistoryAdapter, this, onShowDetailsClick, view)
                }
        }

        private fun onDetailsButtonClick(
            adapter: VersionHistoryAdapter, holder: VersionHistoryViewHolder,
            onShowDetailsClick: (String) -> Unit, view: View,
        ) {
            // When the holder is not bound to a position, adapterPosition is
            // RecyclerView.NO_POSITION (-1), getOrNull returns null and the click does nothing; a
            // null link is ignored the same way.
            adapter.data?.getOrNull(holder.adapterPosition)?.link?.let { link ->
                onShowDetailsClick(link)
            }
        }

        /**
         * Chooses the texts by the default locale's language code: German, French, Italian,
         * Spanish, English or Dutch. For any other language no branch matches, and the title,
         * description and feature views are not updated.
         */
        private fun setDataBasedOnLanguage(versionHistory: VersionHistoryData) {
            when (Locale.getDefault().language) {
                Locale.GERMAN.language -> {
                    updateVersionHistoryUi(
                        versionHistory.title?.de,
                        versionHistory.description?.de,
                        versionHistory.features?.de
                    )
                }

                Locale.FRENCH.language -> {
                    updateVersionHistoryUi(
                        versionHistory.title?.fr,
                        versionHistory.description?.fr,
                        versionHistory.features?.fr
                    )
                }

                Locale.ITALIAN.language -> {
                    updateVersionHistoryUi(
                        versionHistory.title?.it,
                        versionHistory.description?.it,
                        versionHistory.features?.it
                    )
                }

                // Spanish and Dutch have no Locale constants, so a Locale is built from the
                // language code and only its language is compared.
                Locale("es").language -> {
                    updateVersionHistoryUi(
                        versionHistory.title?.es,
                        versionHistory.description?.es,
                        versionHistory.features?.es
                    )
                }

                Locale.ENGLISH.language -> {
                    updateVersionHistoryUi(
                        versionHistory.title?.en,
                        versionHistory.description?.en,
                        versionHistory.features?.en
                    )
                }

                Locale("nl").language -> {
                    updateVersionHistoryUi(
                        versionHistory.title?.nl,
                        versionHistory.description?.nl,
                        versionHistory.features?.nl
                    )
                }
            }
        }

        private fun setDescriptionVisibilityAndText(desc: String) {
            itemView.findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvDescription).text = desc
        }

        /**
         * Each call sets a new vertical LinearLayoutManager and a new VersionFeaturesAdapter on
         * the nested list, so the row's previous features are replaced, not merged.
         */
        private fun setFeaturesData(features: List<String>) {
            itemView.findViewById<RecyclerView>(R.id.rvFeatures).visibility = View.VISIBLE
            itemView.findViewById<RecyclerView>(R.id.rvFeatures).layoutManager =
                LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            itemView.findViewById<RecyclerView>(R.id.rvFeatures).adapter =
                VersionFeaturesAdapter(features)
        }

        /**
         * A null title clears the title, and null description or features hide that view, so a
         * recycled row does not keep what it showed before.
         */
        private fun updateVersionHistoryUi(
            title: String?,
            desc: String?,
            features: List<String>?
        ) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = title
            itemView.findViewById<TextView>(R.id.tvDescription).visibility = if (desc != null) View.VISIBLE else View.GONE
            itemView.findViewById<RecyclerView>(R.id.rvFeatures).visibility = if (features != null) View.VISIBLE else View.GONE
            desc?.let { setDescriptionVisibilityAndText(it) }
            features?.let { setFeaturesData(it) }
        }

        /**
         * Missing parts count as zero, so "2.1" against "2.1.0" is equal and gives false. "2.1.1"
         * against "2.1" finds 1 > 0 at the third part and gives true.
         */
        private fun isNewerVersion(version: String, current: String): Boolean {
            val a = version.split(".").map { it.toInt() }
            val b = current.split(".").map { it.toInt() }
            for (i in 0 until maxOf(a.size, b.size)) {
                val x = a.getOrElse(i) { 0 }
                val y = b.getOrElse(i) { 0 }
                // The first part that differs decides the result; equal versions reach the final
                // false.
                if (x != y) return x > y
            }
            return false
        }

        /**
         * Fills the row in a fixed order: date, formatted version, language texts, then the
         * version label. A null entry leaves the row unchanged.
         */
        fun setData(versionHistory: VersionHistoryData?) {
            versionHistory?.let {
                itemView.findViewById<TextView>(R.id.tvDate).text = it.date
                itemView.findViewById<TextView>(R.id.tvITKVersion).text = itemView.context
                    .resources.getString(R.string.itk_version).format(it.version)
                setDataBasedOnLanguage(versionHistory)
                // App version without the build number or the flavor suffix
                val currentVersion =
                    if (ProductFlavors.QA == BuildConfig.FLAVOR || ProductFlavors.PRODUCTION == BuildConfig.FLAVOR) {
                        // QA and production version names end in a part in parentheses; for
                        // example "3.2.1 (45)" gives "3.2.1". A name without '(' is used whole.
                        val openParen: Int = BuildConfig.VERSION_NAME.indexOf('(')
                        if (openParen != -1) {
                            BuildConfig.VERSION_NAME.substring(0, openParen).trim()
                        } else {
                            BuildConfig.VERSION_NAME
                        }
                    } else {
                        // Other flavors cut the name at the first '-'; for example "3.2.1-dev"
                        // gives "3.2.1".
                        BuildConfig.VERSION_NAME.substring(
                            0,
                            BuildConfig.VERSION_NAME.indexOf('-')
                        )
                            .trim()
                    }
                if (versionHistory.version != null) {
                    // Only an exact string match marks the running version. "3.2" against "3.2.0"
                    // does not match here, isNewerVersion then returns false, and the row gets an
                    // empty label.
                    if (versionHistory.version == currentVersion) {
                        itemView.findViewById<TextView>(R.id.tvNewVersionLabel).text =
                            itemView.context.resources.getString(R.string.current_version_label)
                    } else {
                        // Versions are compared part by part as integers, e.g. "2.10.1" is newer
                        // than "2.9.0"; both must be made of digits and dots only.
                        if (isNewerVersion(versionHistory.version, currentVersion)) {
                            itemView.findViewById<TextView>(R.id.tvNewVersionLabel).text =
                                itemView.context.resources.getString(R.string.new_label)
                        } else {
                            // Older versions get an empty label, which clears any label left from
                            // an earlier bind.
                            itemView.findViewById<TextView>(R.id.tvNewVersionLabel).text = ""
                        }
                    }
                }
            }
        }
    }

}
