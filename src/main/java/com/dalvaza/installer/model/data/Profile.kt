/*
 * Holds the signed-in user's account profile, which Gson parses from a JSON string kept by
 * ProfilePrefManager. The companion reads and writes that string in a primary or secondary slot,
 * depending on whether PreferencesManager reports a secondary account logged in; forceAsAdmin can
 * force reads onto the primary slot. When persistData gets no context or no profile, it removes
 * the stored profile files instead. Instance members derive a country from the user details for
 * self installers and from the company details otherwise, and pass it to country and feature
 * checks. UserDetails also uses the sunrise and sunset times to decide whether a zero production
 * power check applies.
 */
package com.dalvaza.installer.model.data

import android.content.Context
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.local.preference.ProfilePrefManager
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import timber.log.Timber

/**
 * Gson fills these fields by reflection, so Kotlin's non-null types such as userDetails are not
 * enforced while parsing.
 */
data class Profile(
    @SerializedName(value = "list_of_users_with_access") val listOfUsersWithAccess: List<String>?,
    @SerializedName(value = "user_lists") val otherUsersCertifiedList: OtherUsersCertifiedList?,
    @SerializedName(value = "status") val status: String?,
    @SerializedName(value = "user_details") val userDetails: UserDetails,
    @SerializedName(value = "company_details") val companyDetails: CompanyDetails?,
    @SerializedName(value = "support_contact_details") val supportContactDetails: SupportContactDetails
) {

    companion object {

        /**
         * Each delete is skipped when context is null. Both deletes share one try, so if the first
         * one throws, the second is not attempted and the exception is only logged.
         */
        private fun clearPastData(context: Context?) {
            try {
                context?.let { FileUtils.deleteFile(it, Constants.FilePath.CONFIG, "profile.json") }
                context?.let {
                    FileUtils.deleteFile(
                        it,
                        Constants.FilePath.CONFIG,
                        "profile-secondary.json"
                    )
                }
            } catch (e: Exception) {
                Timber.e(e, "Exception while clearing Profile file data")
            }
        }

        /**
         * A null PreferencesManager counts as no secondary login, because only an exact true
         * selects the secondary slot. With forceAsAdmin set, the primary slot is read even while a
         * secondary account is logged in.
         */
        private fun getProfile(context: Context?, forceAsAdmin: Boolean): String? {
            if (!forceAsAdmin && PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn == true) {
                return ProfilePrefManager.getInstance(context)?.profileSecondary
            }
            return ProfilePrefManager.getInstance(context)?.profilePrimary
        }

        /**
         * This has no forceAsAdmin flag, so the slot that gets written depends only on the current
         * login state.
         */
        private fun updateProfile(context: Context, profile: String) {
            if (PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn == true) {
                ProfilePrefManager.getInstance(context)?.setProfileSecondary(profile)
            } else {
                ProfilePrefManager.getInstance(context)?.setProfilePrimary(profile)
            }
        }

        /**
         * Gson returns null for a null string, so an empty slot gives a null Profile. Malformed
         * JSON throws, is logged at info level, and also gives null.
         */
        fun createInstance(context: Context?, forceAsAdmin: Boolean = false): Profile? {
            var profile: Profile? = null
            try {
                val profileStr = getProfile(context, forceAsAdmin)
                profile = ServerHelper.gson.fromJson(profileStr, Profile::class.java)
            } catch (e: Exception) {
                Timber.i(e)
            }
            return profile
        }

        /**
         * A serialization or storage failure is only logged. The early return means an existing
         * stored profile is never cleared on this path.
         */
        fun persistData(context: Context?, profile: Profile?) {
            if (context != null && profile != null) {
                try {
                    val profileStr = ServerHelper.gson.toJson(profile, Profile::class.java)
                    updateProfile(context, profileStr)
                } catch (e: Exception) {
                    Timber.i(e)
                }
                return
            }

            // Nothing to persist, so the previously stored profile files are removed.
            clearPastData(context)
        }
    }

    /**
     * For example, selfInstaller true with user country "MX" gives "MX" whatever the company says.
     * selfInstaller false or null gives the company country, or null when companyDetails is
     * missing.
     */
    val profileCountry: String?
        get() = if (userDetails.selfInstaller == true) userDetails.country else companyDetails?.country

    /**
     * Self installers never have a state; everyone else gets the company state, or null.
     */
    val profileState: String?
        get() = if (userDetails.selfInstaller == true) null else companyDetails?.state

    /**
     * These comparisons are exact and case-sensitive, so "mx" or a null country gives false.
     */
    val isMexico: Boolean
        get() = "MX" == profileCountry

    val isBrazil: Boolean
        get() = "BR" == profileCountry

    val isItaly: Boolean
        get() = "IT" == profileCountry

    /**
     * This is a plain membership test of the derived country in
     * Constants.DeviceCountry.NORTH_AMERICAN_COUNTRIES.
     */
    val isNASupportedCountry: Boolean
        get() = profileCountry in Constants.DeviceCountry.NORTH_AMERICAN_COUNTRIES

    /**
     * This check and the ones that follow only pass the derived country to DeviceUtils, which
     * makes the decision together with the context.
     */
    fun isRowSupportedCountry(context: Context?): Boolean =
        DeviceUtils.shouldEnableRow(context, profileCountry)

    fun isRowOtherCountry(context: Context?): Boolean =
        DeviceUtils.isRowOtherCountry(context, profileCountry)

    fun isEnsembleSupportedCountry(context: Context?): Boolean =
        DeviceUtils.shouldEnableEnsemble(context, profileCountry)

    fun isEmeaSupportedCountry(context: Context?): Boolean =
        DeviceUtils.shouldEnableEmea(context, profileCountry)

    fun isEnsemble3EmeaSupportedCountry(context: Context?): Boolean =
        DeviceUtils.shouldEnableEnsemble3Emea(context, profileCountry)

    val isGermany: Boolean
        get() = "DE" == profileCountry

    /**
     * A missing self_installer value counts as false.
     */
    val isSelfInstaller: Boolean
        get() {
            return userDetails.selfInstaller ?: false
        }

    /**
     * This reads the company country, not profileCountry, so a self installer without a US company
     * always skips. For a US company, production_meters 1 gives false (the option is shown) and 2
     * gives true.
     */
    fun shouldSkipOptionShownForDorveRa(): Boolean {
        if (companyDetails?.country != "US")
            return true

        val meterCount = userDetails.meters_enable_count.production_meters

        // US installers may add up to two production meters.
        return meterCount >= 2
    }

    /**
     * This follows the same rule as the production check, applied to consumption_meters: for a US
     * company, 0 or 1 shows the option and 2 or more skips it.
     */
    fun shouldSkipOptionShownForConsumptionMeter(): Boolean {
        if (companyDetails?.country != "US")
            return true

        val meterCount = userDetails.meters_enable_count.consumption_meters

        // US installers may add up to two consumption meters.
        return meterCount >= 2
    }

    /**
     * Returns fixed text, so printing a Profile shows none of its fields, unlike the data class
     * default.
     */
    override fun toString(): String = "Profile"

    /**
     * Support hours are lists of day ranges and time ranges; the chat lists may be absent and then
     * stay null.
     */
    inner class SupportContactDetails(
        @SerializedName(value = "country") val country: String,
        @SerializedName(value = "phone") val phone: String,
        @SerializedName(value = "isd_code") val isdCode: String,
        @SerializedName(value = "days") val days: List<Days>,
        @SerializedName(value = "times") val times: List<Times>,
        @SerializedName(value = "chat_days") val chatDays: List<Days>?,
        @SerializedName(value = "chat_times") val chatTimes: List<Times>?,
        @SerializedName(value = "time_zone") val timeZone: String
    )

    /**
     * Each certification has its own list of user strings, and any of these lists may be null when
     * the key is missing.
     */
    inner class OtherUsersCertifiedList(
        @SerializedName(value = "pcs_certified") val pcsCertifiedUsers: List<String>?,
        @SerializedName(value = "generator_certified") val generatorCertifiedUsers: List<String>?,
        @SerializedName(value = "load_control_certified") val loadControlCertifiedUsers: List<String>?,
        @SerializedName(value = "iq8_certified") val iq8CertifiedUsers: List<String>?,
        @SerializedName(value = "ensemble3_na_certified") val ens3NaCertifiedUsers: List<String>?,
        @SerializedName(value = "ensemble3_row_certified") val ens3RowCertifiedUsers: List<String>?,
        @SerializedName(value = "iq_energy_router_certified") val iqErCertifiedUsers: List<String>?
    )

    /**
     * Either end of a day range may be null.
     */
    inner class Days(
        @SerializedName(value = "start_day") val startDay: String?,
        @SerializedName(value = "end_day") val endDay: String?
    )

    inner class Times(
        @SerializedName(value = "start_time") val startTime: String?,
        @SerializedName(value = "end_time") val endTime: String?
    )

    /**
     * Most flags are nullable, so callers have to treat null as unset. meters_enable_count is
     * needed by the US meter checks in Profile.
     */
    data class UserDetails(
        @SerializedName(value = "active") val active: Boolean?,
        @SerializedName(value = "email") val email: String?,
        @SerializedName(value = "ensemble_1_0_certified_installer") val ensembleCertifiedInstaller: Boolean?,
        @SerializedName(value = "pcs_certified_installer") val pcsCertifiedInstaller: Boolean?,
        @SerializedName(value = "generator_certified_installer") val generatorCertifiedInstaller: Boolean?,
        @SerializedName(value = "load_control_certified_installer") val loadControlCertifiedInstaller: Boolean?,
        @SerializedName(value = "iq8_certified_installer") val isIQ8CertifiedInstaller: Boolean?,
        @SerializedName(value = "iq_energy_router_certified_installer") val iqErCertifiedInstaller: Boolean?,
        @SerializedName(value = "first_name") val firstName: String?,
        @SerializedName(value = "last_name") val lastName: String?,
        @SerializedName(value = "phone") val phone: String?,
        @SerializedName(value = "user_id") val userId: Long?,
        @SerializedName(value = "dalvaza_admin") val dalvazaAdmin: Boolean?,
        @SerializedName(value = "meters_enable_count") val meters_enable_count: MeterCount,
        @SerializedName(value = "country") val country: String?,
        @SerializedName(value = "self_installer") val selfInstaller: Boolean?,
        @SerializedName(value = "sunrise") val sunrise: Long?,
        @SerializedName(value = "sunset") val sunset: Long?,
        @SerializedName(value = "ensemble3_na_certified_installer") val isEnsemble3NaCertifiedInstaller: Boolean?,
        @SerializedName(value = "ensemble3_row_certified_installer") val isEnsemble3RowCertifiedInstaller: Boolean?,
        @SerializedName(value = "software_release_config") val softwareReleaseConfig: com.google.gson.JsonElement? = null,
    ) {
        // When both names are set, they are joined with a space. When firstName is set and
        // lastName is null, the result is null, so a first name alone is never returned.
        val name: String?
            get() = if (firstName != null) {
                lastName?.let { "$firstName $it" } ?: lastName
            } else {
                lastName
            }

        // When the AB gate is off, this always returns true. Otherwise it returns true only when
        // the current epoch seconds lie strictly between sunrise and sunset. For example, with
        // sunrise 1000 and sunset 5000, now 3000 gives true, while now 5000 gives false.
        fun shouldZeroProductionPowerCheckMade(context: Context?): Boolean {
            val keyId = "ITK_Allow_production_meter_skip_for_EndofDay"
            val isABGated = AbGatingManager.isAbGatedFor(context, keyId)
            Timber.i("$keyId -> " + isABGated)
            if (!isABGated) return true
            var returnValue = false

            val currentTimeInMilliSeconds = System.currentTimeMillis()
            // Integer division truncates to whole seconds, the unit of sunrise and sunset, which
            // are multiplied by 1000 further down.
            val currentTimeInSeconds: Long = currentTimeInMilliSeconds / 1000
            // The Calendar and Date values only feed the log lines and do not change the result.
            val calendar = Calendar.getInstance()
            val currentTime = calendar.time
            calendar.timeInMillis = (sunrise ?: 0L) * 1000
            val sunriseTime = calendar.time
            calendar.timeInMillis = (sunset ?: 0L) * 1000
            val sunsetTime = calendar.time
            Timber.i("shouldZeroProductionPowerCheckMade : CurrentMilliSeconds = $currentTimeInSeconds, Sunrise = $sunrise, Sunset = $sunset")
            Timber.i("shouldZeroProductionPowerCheckMade : CurrentTime = $currentTime, Sunrise = $sunriseTime, Sunset = $sunsetTime")

            // A null bound is read as 0, so a missing sunset makes this false for any current
            // time.
            if (currentTimeInSeconds > (sunrise ?: 0L) && currentTimeInSeconds < (sunset ?: 0L)) {
                returnValue = true
            }
            Timber.i("shouldZeroProductionPowerCheckMade : returnValue = $returnValue")
            return returnValue
        }
    }

    /**
     * The country here drives profileCountry for installers who are not self installers, and it
     * drives the US meter checks.
     */
    data class CompanyDetails(
        @SerializedName(value = "company_id") val id: Int?,
        @SerializedName(value = "company_name") val name: String?,
        @SerializedName(value = "country") val country: String?,
        @SerializedName(value = "state") val state: String?
    )

    /**
     * Every parameter has a default, so Kotlin generates a no-argument constructor, and a key
     * missing from the JSON stays 0.
     */
    data class MeterCount(
        @SerializedName(value = "production_meters") val production_meters: Int = 0,
        @SerializedName(value = "consumption_meters") val consumption_meters: Int = 0
    )

}
