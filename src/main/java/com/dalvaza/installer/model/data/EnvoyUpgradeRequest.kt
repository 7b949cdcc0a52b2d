/*
 * Room row for one envoy upgrade request, keyed by serial number; status holds a RequestStatus
 * name and starts as PENDING.
 */
package com.dalvaza.installer.model.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "envoy_upgrade_request")
data class EnvoyUpgradeRequest(
    @PrimaryKey
    var serialNumber: String = "",
    var requestStatus: String = RequestStatus.PENDING.name,
    var siteId: Long = 0,
    var response: String? = null
)
