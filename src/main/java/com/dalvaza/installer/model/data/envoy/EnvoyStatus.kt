/*
 * Maps an Envoy status JSON object onto Kotlin properties through Gson field names, and derives
 * from it a tariff label for a Context and a flag for internet connectivity.
 */
package com.dalvaza.installer.model.data.envoy

import android.content.Context
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.util.Locale

data class EnvoyStatus(
    @SerializedName("alerts") var alerts: List<Any>,
    @SerializedName("comm") var comm: Comm,
    @SerializedName("current_date") var currentDate: String,
    @SerializedName("current_time") var currentTime: String,
    @SerializedName("db_percent_full") var dbPercentFull: String,
    @SerializedName("db_size") var dbSize: String,
    @SerializedName("is_nonvoy") var isNonvoy: Boolean,
    @SerializedName("network") var network: Network,
    @SerializedName("software_build_epoch") var softwareBuildEpoch: Int,
    @SerializedName("tariff") var tariff: String,
    @SerializedName("timezone") var timezone: String,
    @SerializedName("update_status") var updateStatus: String
) {
    // Tiered, missing or unknown tariffs fall back to NONE.
    fun getTariff(context: Context): String = try {
        // Although tariff is declared non-null, reflective deserialization can still leave it
        // null, so it is checked here.
        if (tariff != null && tariff != "tiered") {
            // For example, "flat" looks up FLAT; a name with no matching constant throws and is
            // caught below.
            TariffStruct.valueOf(tariff.uppercase(Locale.ROOT))
        } else {
            TariffStruct.NONE
        }
    } catch (ex: Exception) {
        TariffStruct.NONE
    }.getText(context)

    /**
     * Only the exact string "none" means offline; a null primaryInterface counts as connected.
     */
    fun isEnvoyConnectedToInternet(): Boolean = !TextUtils.equals("none", network.primaryInterface)
}
