/*
 * Holds one network entry that Gson maps from snake_case JSON keys. It shows up as an Option whose
 * title is the ssid and whose unique id is the mac.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.Option
import com.google.gson.annotations.SerializedName

data class Site(
    @SerializedName("bars")
    var bars: Int,
    @SerializedName("channel")
    var channel: String,
    @SerializedName("encryption_type")
    var encryptionType: String,
    @SerializedName("is_current_ssid")
    var isCurrentSsid: Boolean,
    @SerializedName("mac")
    var mac: String,
    @SerializedName("secured")
    var secured: Boolean,
    @SerializedName("security_mode")
    var securityMode: String,
    @SerializedName("ssid")
    var ssid: String,
    @SerializedName("unsupported")
    var unsupported: Boolean,
    @SerializedName("wps")
    var wps: Boolean
) : Option() {
    /**
     * Gives every field a zero, empty or false value.
     */
    constructor() : this(0, "", "", false, "", false, "", "", false, false)
    /**
     * Builds an entry from just an ssid, with bars set to -1 instead of the 0 of the no-arg form.
     */
    constructor(ssid: String) : this(-1, "", "", false, "", false, "", ssid, false, false)

    override val title: String
        get(){
        return ssid
    }

    /**
     * Entries built from only an ssid leave mac empty, so they share the same empty id.
     */
    override val uniqueId: String
        get() = mac

    // Equality and hashing are left to Option rather than the data class fields.
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
