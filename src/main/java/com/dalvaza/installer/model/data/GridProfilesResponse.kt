/*
 * Maps a grid-profiles JSON reply through Gson into a list of ZalleRio entries. Each entry holds
 * server fields plus local state, such as checked, downloaded and up-to-date flags, that is set
 * after parsing. The local flags sit outside the constructor, so get() is the way to duplicate an
 * entry with them intact. Equality goes by the name-with-version string, while has() matches a
 * stored profile by id.
 */
package com.dalvaza.installer.model.data

import androidx.room.Ignore
import com.dalvaza.installer.core.data.envoy.Version
import com.google.gson.annotations.SerializedName
import java.util.Date

data class GridProfilesResponse(
    @SerializedName("grid_profiles")
    val gridProfiles: List<ZalleRio?>?
) {
    data class ZalleRio(
        @SerializedName("countries")
        val countries: ArrayList<String>?,
        @SerializedName("created")
        val created: String?,
        @SerializedName("description")
        val description: String?,
        @SerializedName("envoy_type")
        val envoyType: String?,
        @SerializedName("id")
        var id: String = "",
        @SerializedName("ensemble_id")
        val ensembleId: String = "",
        @SerializedName("name")
        var name: String?,
        @SerializedName("states")
        val states: ArrayList<String>?,
        @SerializedName("state_names")
        val state_names: ArrayList<String>?,
        @SerializedName("updated")
        val updated: String?,
        @SerializedName("version")
        val version: Version?,
        @SerializedName("ensemble_1_compatible")
        val isEnsemble1Compatible: Boolean = false,
        @SerializedName("provinces")
        @Ignore
        var provinces: HashMap<String, ZalleRio>? = null,
        @SerializedName("common")
        var isCommon: Boolean = false

        ) {
        /**
         * Local state below is declared in the body, so copy() drops it; get() carries it over by
         * hand.
         */
        var isChecked = false
        /** [isChecked] under the name some screens set. */
        var checked: Boolean
            get() = isChecked
            /**
             * Renamed because the setter of isChecked already compiles to setChecked, which this
             * one would clash with.
             */
            @JvmName("setCheckedFlag") set(value) { isChecked = value }
        var lastUpdatedOn: Date? = null
        var isUptoDate = false
        var isDownloaded = false
        /** [isDownloaded] under the name the repositories set. */
        var downloaded: Boolean
            get() = isDownloaded
            @JvmName("setDownloadedFlag") set(value) { isDownloaded = value }
        var shouldDownload = false
        var isEnsembleProfile: Boolean = false
        /**
         * Getter renamed so it does not clash with the explicit getHeaderTitle() below.
         */
        @get:JvmName("headerTitleOf")
        var headerTitle: String? = null

        fun getHeaderTitle(): String? = headerTitle

        /**
         * Builds an empty profile: blank strings, empty lists, a null version and no Ensemble 1
         * compatibility; provinces stays null and isCommon false.
         */
        constructor() : this(
            ArrayList(),
            "",
            "",
            "",
            "",
            "",
            "",
            ArrayList(),
            ArrayList(),
            "",
            null,
            false
        )

        /**
         * New instance with every constructor value but provinces, which is left null, plus the
         * local flags, date and header title.
         */
        fun get() = ZalleRio(
            countries,
            created,
            description,
            envoyType,
            id,
            ensembleId,
            name,
            states,
            state_names,
            updated,
            version,
            isEnsemble1Compatible,
            isCommon = isCommon
        ).apply {
            isChecked = this@ZalleRio.isChecked
            isEnsembleProfile = this@ZalleRio.isEnsembleProfile
            shouldDownload = this@ZalleRio.shouldDownload
            isDownloaded = this@ZalleRio.isDownloaded
            isUptoDate = this@ZalleRio.isUptoDate
            lastUpdatedOn = this@ZalleRio.lastUpdatedOn
            headerTitle = this@ZalleRio.headerTitle
        }

        @get:JvmName("profileNameWithVersionOf")
        val profileNameWithVersion: String?
            get() {
                // For name "A" and a version printing as "2" this yields "A (2)"; a null version
                // yields the name alone.
                return version?.let { "$name ($it)" } ?: name
            }

        fun getProfileNameWithVersion(): String? = profileNameWithVersion

        /**
         * Two profiles count as equal when their name-with-version strings hash alike, whatever
         * their ids or flags.
         */
        override fun equals(other: Any?): Boolean {
            return hashCode() == other.hashCode()
        }

        override fun hashCode(): Int {
            return profileNameWithVersion.hashCode()
        }
    }

    /**
     * Returns true at the first entry whose id equals the stored profile's id; a null or empty
     * list gives false.
     */
    fun has(profile: com.dalvaza.installer.model.local.database.zallerio.ZalleRio): Boolean {
        gridProfiles?.forEach {
            if (it?.id == profile.id) return true
        }
        return false
    }

}
