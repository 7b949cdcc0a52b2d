/*
 * Gson-serialized event record with site, user, activity type, optional payload and local
 * timestamp.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class EventLog(
    @SerializedName("site_id") val siteId: Long,
    @SerializedName("activity_type_id") val activityTypeId: String?,
    @SerializedName("data") val data: DalvazaEventParam?,
    @SerializedName("local_timestamp") val localTimestamp: String?,
    @SerializedName("user_id") val userId: Long
) {
    /**
     * Sent as "source" with every event; equality ignores it because it is outside the
     * constructor.
     */
    @SerializedName("source")
    private val source: String = "ITK"
}
