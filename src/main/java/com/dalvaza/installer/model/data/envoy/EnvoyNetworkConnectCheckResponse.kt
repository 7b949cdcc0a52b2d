/*
 * Carries the outcome of a network connectivity check decoded by Gson: the primary interface,
 * connectivity, DNS lookup and ping results, one String per check.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Every result stays as raw text. The class parses and compares nothing, so callers must interpret
 * each check's string themselves.
 */
data class EnvoyNetworkConnectCheckResponse(
	@SerializedName("primary_interface") val primaryInterface: String,
	@SerializedName("connectivity_enlighten") val connectivityEnlighten: String,
	@SerializedName("connectivity_dalvaza") val connectivityDalvaza: String,
	@SerializedName("enlighten_dns_lookup") val enlightenDNSLookup: String,
	@SerializedName("dalvaza_dns_lookup") val dalvazaDNSLookup: String,
	@SerializedName("google_dns_lookup") val googleDNSLookup: String,
	@SerializedName("gateway_ping") val gatewayPing: String,
	@SerializedName("primary_dns_ping") val primaryDNSPing: String,
	@SerializedName("secondary_dns_ping") val secondaryDNSPing: String,
	@SerializedName("google_ping") val googlePing: String
)
