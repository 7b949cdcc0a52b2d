/*
 * Room row keyed by serial number that tracks one firmware update request's status, site and
 * response.
 */
package com.dalvaza.installer.model.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "mseries_update_request")
data class MSeriesFirmwareUpdateRequest(
    @PrimaryKey var serialNumber: String = "",
    var requestStatus: String = RequestStatus.PENDING.name,
    var siteId: Long = 0,
    var response: String? = null
)
