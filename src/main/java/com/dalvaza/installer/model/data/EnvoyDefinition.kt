/*
 * Plain holder for an envoy's family, region and part number strings.
 */
package com.dalvaza.installer.model.data

class EnvoyDefinition(
    val envoyFamily: String,
    val envoyRegion: String,
    val envoyPartNumber: String
)
