/*
 * Holds the result of a network connectivity check that Gson decodes, mapping each snake_case JSON
 * key to a camelCase property through SerializedName. Every check result, including pings and DNS
 * lookups, stays an unparsed String.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * All properties are vals, so a decoded response is only read. Equality, toString and copy come
 * from the data class.
 */
data class EnvoyNetworkConnectCheckResponse(
    @SerializedName("primary_interface") val primaryInterface: String,

    // --- Connectivity ---
    @SerializedName("connectivity_enlighten") val connectivityEnlighten: String,
    @SerializedName("connectivity_dalvaza") val connectivityDalvaza: String,

    // --- DNS Lookups ---
    @SerializedName("enlighten_dns_lookup") val enlightenDNSLookup: String,
    @SerializedName("dalvaza_dns_lookup") val dalvazaDNSLookup: String,
    @SerializedName("google_dns_lookup") val googleDNSLookup: String,

    // --- Ping ---
    @SerializedName("gateway_ping") val gatewayPing: String,
    @SerializedName("primary_dns_ping") val primaryDNSPing: String,
    @SerializedName("secondary_dns_ping") val secondaryDNSPing: String,
    @SerializedName("google_ping") val googlePing: String
)
