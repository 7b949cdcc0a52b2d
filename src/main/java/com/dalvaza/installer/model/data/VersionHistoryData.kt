/*
 * One version history entry; every field is nullable, so absent values stay null.
 */
package com.dalvaza.installer.model.data

data class VersionHistoryData(
    val date: String?,
    val description: Description?,
    val link: String?,
    val platform: List<String>?,
    val title: Title?,
    val version: String?,
    val features: VersionFeatures?
)
