/*
 * Room row for table envoy_provision, keyed by serial number, linking a site to its provision
 * data, last update time and overall provisioned flag.
 */
package com.dalvaza.installer.model.data.envoy

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "envoy_provision")
data class EnvoyProvisionDetail(
    @PrimaryKey
    var serialNumber: String = "",
    var siteId: Long = -1,
    var provisionData: String? = "",
    var updated: Date = Date(System.currentTimeMillis()),
    var areAllDevicesProvisioned: Boolean? = null)
