/*
 * Holds a Gson-parsed list of systems, each pairing a numeric stage with a system id.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * {
 * "systems": [
 * {
 * "stage": 1,
 * "system_id": 12345
 * }
 * ]
 * }
 */
data class SystemStatusResponse(@SerializedName("systems") var systems: List<System>?) {

    data class System(@SerializedName("stage") var stage: Int?,
                      @SerializedName("system_id") var systemId: Long?)
}
