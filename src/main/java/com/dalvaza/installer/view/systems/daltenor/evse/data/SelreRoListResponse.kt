/*
 * Gson model for the response that lists EVSEs. It has the same error, meta and detail shapes as
 * the single-EVSE response, but data holds an array. Callers map each element with toSelreRo.
 * These nested classes are separate copies, so a change to one response model does not reach the
 * other.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.data

import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * EVSE API response models
 */
class SelreRoListResponse {
    class Error {
        @SerializedName("displayMessage")
        private var displayMessage: String? = null

        @SerializedName("additionalInfo")
        private var additionalInfo: Any? = null

        @SerializedName("code")
        private var code: String? = null

        @SerializedName("errorRefNo")
        private var errorRefNo: String? = null
    }

    class Meta {
        /**
         * Stays 0 when the JSON omits it; nothing here compares it with the size of data.
         */
        @SerializedName("rowCount")
        private var rowCount = 0

        @SerializedName("serverTimeStamp")
        private var serverTimeStamp: Long = 0
    }

    class SelreRoDetail {
        @SerializedName("createdAt")
        private var createdAt: String? = null

        @SerializedName("displayName")
        private var displayName: String? = null

        /**
         * toSelreRo ignores this flag, so a RETIRED state can only come from the status string.
         */
        @SerializedName("isRetired")
        private var isRetired = false

        @SerializedName("lastReportedAt")
        private var lastReportedAt: String? = null

        @SerializedName("lifeTimeConsumption")
        private var lifeTimeConsumption = 0.0


        @SerializedName("warrantyDueDate")
        private var warrantyDueDate: String? = null

        @SerializedName("status")
        private var status: String? = null
        @SerializedName("serialNumber")
        private var serialNumber: String? = null

        @SerializedName("timezone")
        private var timezone: String? = null

        @SerializedName("partNumber")
        private var partNumber: String? = null

        @SerializedName("ratedCurrent")
        private var ratedCurrent: String? = null

        @SerializedName("firmwareVersion")
        private var firmwareVersion: String? = null

        @SerializedName("modelName")
        private var modelName: String? = null

        @SerializedName("netConfig")
        private var netConfig: String? = null

        @SerializedName("operatingVoltage")
        private var operatingVoltage: String? = null

        /**
         * Stays 0 when absent, and toSelreRo then treats the entry as PAIRING_INCOMPLETE.
         */
        @SerializedName("commissioningStatus")
        private var commissioningStatus = 0

        @SerializedName("reportingInterval")
        private var reportingInterval = 0

        @SerializedName("sku")
        private var sku: String? = null

        @SerializedName("wifiSettings")
        private var wifiSettings: String? = null

        /**
         * Maps one list element using the same rules as the detail response. For example,
         * serialNumber "000123" becomes 123, losing its leading zeros, and commissioningStatus 2
         * gives PAIRING_INCOMPLETE.
         */
        fun toSelreRo(): SelreRo = SelreRo(
            displayName = displayName,
            preCommissioningState = if (commissioningStatus == 1)
                SelreRoPreCommissioningState.PAIRED
            else
                SelreRoPreCommissioningState.PAIRING_INCOMPLETE,
            serialNo = serialNumber?.toLongOrNull(),
            model = sku,
            chargingCurrent = ratedCurrent,
            firmwareVersion = firmwareVersion,
            lastReportedAt = SelreRoUtils.getDateFromString(lastReportedAt),
            ixroLiaState = SelreRoUtils.getIxroLiaState(status)
        )
    }

    @SerializedName("error")
    private var error: Error? = null

    @SerializedName("meta")
    private var meta: Meta? = null

    /**
     * The value is null when the response lacks data and an empty list for "data": []. Only Gson
     * writes it.
     */
    @SerializedName("data")
    var data: ArrayList<SelreRoDetail>? = null
        private set
}
