/*
 * Gson model for the response that describes a single EVSE, with top-level error, meta and data
 * objects. Only data can be read from outside; callers take it and call toSelreRo to get the app's
 * SelreRo. All other fields are private and set only by Gson through reflection.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.data

import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import com.google.gson.annotations.SerializedName

/**
 * EVSE API response models
 */
class SelreRoDetailResponse {

    /**
     * Server error details; no accessor in this class exposes them.
     */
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
        @SerializedName("rowCount")
        private var rowCount = 0

        @SerializedName("serverTimeStamp")
        private var serverTimeStamp: Long = 0
    }

    /**
     * Raw EVSE fields under the server's JSON names. createdAt, isRetired, timezone, netConfig and
     * several others are not carried into SelreRo.
     */
    class SelreRoDetail {
        @SerializedName("createdAt")
        private var createdAt: String? = null

        @SerializedName("displayName")
        private var displayName: String? = null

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
         * Stays 0 when the JSON omits it, which toSelreRo maps to PAIRING_INCOMPLETE.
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
         * Exposes the raw status string, which the SelreRo conversion only carries as a mapped
         * state.
         */
        fun getStatus(): String? = status

        /**
         * commissioningStatus 1 gives PAIRED, and every other value gives PAIRING_INCOMPLETE, so
         * NOT_PAIRED never comes from here. A serialNumber such as "12AB", or a missing one,
         * becomes null through toLongOrNull. The model comes from sku, not modelName. Date and
         * state parsing are left to SelreRoUtils. name stays null.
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
     * The private setter leaves Gson as the only writer. The value is null when the response has
     * no data object.
     */
    @SerializedName("data")
    var data: SelreRoDetail? = null
        private set
}
