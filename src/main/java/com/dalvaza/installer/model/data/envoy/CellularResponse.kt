/*
 * Gson model of a cellular report, nested as cellular, then config, modem and status objects that
 * mirror the JSON keys. Every field is nullable and mutable, so a reply that lacks any object or
 * key still parses, and callers must check for nulls at each level.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class CellularResponse(
        @SerializedName("cellular")
        var cellular: Cellular?
) {

        /**
         * Groups the three sections, and any of them may be null when the reply leaves it out.
         */
        data class Cellular (
                @SerializedName("config")
                var config: Config?,

                @SerializedName("modem")
                var modem: Modem?,

                @SerializedName("status")
                var status: Status?
        ){
                /**
                 * Carrier and APN values, with the current APN and the default APN kept as two
                 * separate fields.
                 */
                data class Config (
                        @SerializedName("apn")
                        var apn: String?,

                        @SerializedName("carrier")
                        var carrier: String?,

                        @SerializedName("default_apn")
                        var defaultApn: String?
                )

                data class Modem (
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
                 * Signal figures kept as raw integers, strings and a flag, with no range checks or
                 * conversion here.
                 */
                data class Status (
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
