/*
 * Holds one network record that Gson reads from snake_case JSON keys, and presents it as an
 * Option. Its identity comes from the access point BSSID and its display title from the SSID.
 * Equality and hashing both defer to Option, not to the listed fields.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.Option
import com.google.gson.annotations.SerializedName

data class CurrentNetwork(
    @SerializedName("ap_bssid")
    var apBssid: String,
    @SerializedName("bars")
    var bars: Int,
    @SerializedName("channel")
    var channel: String,
    @SerializedName("encryption_type")
    var encryptionType: String,
    @SerializedName("gateway_ip")
    var gatewayIp: String,
    @SerializedName("ip_address")
    var ipAddress: String,
    @SerializedName("security_mode")
    var securityMode: String,
    @SerializedName("ssid")
    var ssid: String,
    @SerializedName("status")
    var status: String
) : Option() {
    /**
     * Two records with the same SSID but different BSSIDs get distinct ids, because the id comes
     * from the access point BSSID.
     */
    override val uniqueId: String
        get() = apBssid
    override val title: String
        get() = ssid

    // Equality is left to Option rather than the data class fields
    override fun equals(other: Any?): Boolean = super.equals(other)

    /**
     * Delegates like equals does, so any two instances Option treats as equal also share a hash
     * code, as hashed collections require.
     */
    override fun hashCode(): Int = super.hashCode()
}
