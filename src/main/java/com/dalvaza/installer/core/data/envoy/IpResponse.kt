package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * IP response.
 *
 * @property ip IP.
 * @property netmask Netmask.
 * @property primary_dns Primary DNS.
 * @property secondary_dns Secondary DNS.
 * @property dhcp Toggle DHCP.
 * @property gateway Gateway.
 */
data class IpResponse(
    @SerializedName("ip") var ip: String,
    @SerializedName("netmask") var netmask: String,
    @SerializedName("primary_dns") var primary_dns: String,
    @SerializedName("secondary_dns") var secondary_dns: String,
    @SerializedName("dhcp") var dhcp: Boolean,
    @SerializedName("gateway") var gateway: String
)
