/*
 * Holds the status fields of an upgrade reply; Gson fills them by reflection despite private
 * setters, and absent keys keep 0 or null.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

class EnvoyUpgradeResponse {
    @SerializedName("status_code")
    var statusCode: Int = 0
        private set

    @SerializedName("reason_code")
    var reasonCode: Int = 0
        private set

    @SerializedName("message_key")
    var messageKey: String? = null
        private set

    @SerializedName("timestamp")
    var timestamp: Int = 0
        private set

    @SerializedName("serial_num")
    var serialNum: Int = 0
        private set
}
