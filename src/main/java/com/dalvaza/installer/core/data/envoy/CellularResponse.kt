/*
 * Gson model for a JSON object whose "cellular" key nests config, modem and status objects. Every
 * property is nullable and mutable, so a missing key or a JSON null leaves that field null instead
 * of failing the parse. Callers must null-check at each level before reading a value.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class CellularResponse(
    @SerializedName("cellular")
    var cellular: Cellular?
) {
    data class Cellular(
        @SerializedName("config")
        var config: Config?,
        @SerializedName("modem")
        var modem: Modem?,
        @SerializedName("status")
        var status: Status?
    ) {
        data class Config(
            @SerializedName("apn")
            var apn: String?,
            @SerializedName("carrier")
            var carrier: String?,
            @SerializedName("default_apn")
            var defaultApn: String?
        )

        /**
         * Identifier fields are Strings; Gson also accepts JSON numbers for them and keeps their
         * literal text.
         */
        data class Modem(
            @SerializedName("firmware")
            var firmware: String?,
            @SerializedName("home_network")
            var homeNetwork: String?,
            @SerializedName("iccid")
            var iccid: String?,
            @SerializedName("imsi")
            var imsi: String?,
            @SerializedName("mei")
            var mei: String?,
            @SerializedName("msisdn")
            var msisdn: String?,
            @SerializedName("part_num")
            var partNum: String?
        )

        /**
         * Numeric fields are Int, so a fractional JSON number such as 1.5 makes Gson throw rather
         * than truncate.
         */
        data class Status(
            @SerializedName("ber")
            var ber: Int?,
            @SerializedName("ber_str")
            var berStr: String?,
            @SerializedName("gen")
            var gen: String?,
            @SerializedName("max_ber")
            var maxBer: Int?,
            @SerializedName("max_rssi")
            var maxRssi: Int?,
            @SerializedName("mode")
            var mode: Int?,
            @SerializedName("network")
            var network: Boolean?,
            @SerializedName("rssi")
            var rssi: Int?
        )
    }
}
