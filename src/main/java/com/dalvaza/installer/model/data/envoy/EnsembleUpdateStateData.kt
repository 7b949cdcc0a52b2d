/*
 * Models the JSON that Gson maps into an ensemble update state: a site-wide SiteSync block plus
 * one Update per device, each with its firmware images. Integer status codes become
 * EnsembleStatus, and type strings become DeviceType, through fromValue lookups. Those lookups
 * fall back to INVALID_STATUS or UNKNOWN when nothing matches. An Update's deviceStatus is worked
 * out on every read: first from its own firmware images, then from its inventory data, and last
 * from the site-wide firmware info held by SiteDataManager. SiteSync and the outer class answer
 * whether a software update or an inventory collection is still running.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.google.gson.annotations.SerializedName
import timber.log.Timber

data class EnsembleUpdateStateData(
    @SerializedName("SiteSync")
    var siteSync: SiteSync?,
    @SerializedName("updates")
    var updates: List<Update>?
) {

    data class SiteSync(
        @SerializedName("Current essimg version")
        var currentEssimgVersion: String?,
        @SerializedName("Current_Status")
        var currentStatus: Int?,
        @SerializedName("Current_Status_str")
        var currentStatusStr: String?,
        @SerializedName("Estimated Time Left")
        var estimatedTimeLeft: String?,
        @SerializedName("Last_Status")
        var lastStatus: Int?,
        @SerializedName("Last_Status_str")
        var lastStatusStr: String?,
        @SerializedName("Progress")
        var progress: String?,
        @SerializedName("Total Duration")
        var totalDuration: String?,
        @SerializedName("Type")
        var type: Int?,
        @SerializedName("Type_str")
        var typeStr: String?,
        @SerializedName("SiteSync_ver")
        var SiteSyncVer: Int?,
        @SerializedName("All_connected")
        var allConnected: String?,
        @SerializedName("Latest BPS")
        var latestBytesPerSec: String?
    ) {
        /**
         * Fills strings with "" and codes with -1, so a default SiteSync reports neither a
         * software update nor an inventory collection in progress.
         */
        constructor() : this("", -1, "", "", -1, "", "", "", -1, "", -1, "", "")

        fun isInventoryCollectionInProgress(): Boolean {
            // A current status of 6 counts only with a last status of 0 or 6; for example, current
            // 6 with last 2 gives false, and a null status never matches.
            return currentStatus == 6 && (lastStatus == 0 || lastStatus == 6)
        }

        fun isSoftwareUpdateInProgress(): Boolean {
            // Only a current status of 0 counts, so a null or -1 status gives false.
            return currentStatus == 0
        }

        fun isOverallEssUpdateInProgress(): Boolean =
            isSoftwareUpdateInProgress() || isInventoryCollectionInProgress()
    }

    data class Update(
        @SerializedName("device_sn")
        var deviceSn: String? = null,
        @SerializedName("device_type")
        var deviceType: Int? = null,
        @SerializedName("device_type_str")
        var deviceTypeStr: String? = null,
        @SerializedName("firmware_images")
        var firmwareImages: List<FirmwareImage>? = null,
        @SerializedName("progress")
        var progress: String? = null,
        @SerializedName("failure_reason")
        var failureReason: String? = null,
        @SerializedName("overall_state")
        var overallState: String? = null,
        var serialNumber: String? = null,
        var isUptoDate: Boolean?=null,
        var headerText: String?=null,
        var version: String?=null,
        var counter: Int? = null,
        var timeStamp: Long? = null,
        var inventoryData: EnsembleInventory.Device? = null,
        var isUpdateSuccessful: Boolean? = null,
        var isFirmwareVersionUptodate: Boolean?=null,
        var typeInt: Int? = null,
        var typeStr: String? = null


    ) {


        private var statusValue: EnsembleStatus =
            EnsembleStatus.INVALID_STATUS
        /**
         * Each read recomputes the status through getStatus, so every read queries SiteDataManager
         * and writes a log line.
         */
        var deviceStatus: EnsembleStatus
            get() =
                    getStatus(firmwareImages,isUptoDate)
            set(value) {
                statusValue = value

            }

        private var typeValue : DeviceType = DeviceType.UNKNOWN

        /**
         * Derived from deviceTypeStr on each read by an exact, case-sensitive match, so "encharge"
         * gives UNKNOWN.
         */
        var type: DeviceType
            get() =
                DeviceType.fromValue(deviceTypeStr)
            set(value) {
                typeValue = value
            }

        
        // FAILURE if any firmware image failed; INVENTORY_DATA if inventory data is set, or if it is missing while
        // the ESS site sync reports Current_Status 6 and Last_Status 0 and no update is in progress
        private fun getStatus(firmwareImageList: List<FirmwareImage>?, uptoDate:Boolean?): EnsembleStatus {
            var status = EnsembleStatus.FINISHED_OK
            // Null entries in the list are passed over, because a null firmwareStatus equals none
            // of the three codes. An image with status 3, 4 or 8 makes the device FAILURE before
            // inventory data is looked at.
            if (firmwareImageList != null && firmwareImageList.any{
                    it?.firmwareStatus == EnsembleStatus.FINISHED_ABORTED
                            || it?.firmwareStatus == EnsembleStatus.ABORTED_DUE_TO_LOW_SOC
                            || it?.firmwareStatus == EnsembleStatus.FAILURE
                }) {
                return EnsembleStatus.FAILURE
            }

            // From here the result also depends on the site-wide firmware info shared through the
            // SiteDataManager singleton, not only on this Update.
            val ensembleFwInfo = SiteDataManager.getInstance().ensembleFirmwareInfo
            if(inventoryData == null) {
                // All four checks must hold. A missing info or SiteSync, an empty updates list, or
                // any entry that DeviceUtils reports as still updating sends the device to the
                // type and progress check instead.
                if (ensembleFwInfo?.siteSync?.currentStatus == 6 && (ensembleFwInfo.siteSync?.lastStatus == 0) && !ensembleFwInfo.updates.isNullOrEmpty() && ensembleFwInfo.updates?.none {
                        DeviceUtils.isUpdateInProgress(
                            it?.progress
                        )
                    } == true) {
                    Timber.i("Firmware status : INVENTORY DATA...")
                    return EnsembleStatus.INVENTORY_DATA
                } else {
                    //Check Encharge and Solrovo version and progress
                    if (type == DeviceType.ENCHARGE || type == DeviceType.SOLROVO) {
                        // Only Encharge and Solrovo devices are judged by their progress. Every
                        // other type keeps the FINISHED_OK default.
                        status =
                            if (DeviceUtils.isDeviceUptoDate(progress)) EnsembleStatus.FINISHED_OK
                            else EnsembleStatus.UPGRADING
                    }
                    Timber.i("Firmware status : $status Type :$type  Progress : $progress isUpToDate : ${isUptoDate}")
                    return status
                }
            } else {
                Timber.i("Firmware status : INVENTORY DATA...")
                return EnsembleStatus.INVENTORY_DATA
            }
        }

        data class FirmwareImage(
            @SerializedName("fw_image")
            var fwImage: String?,
            @SerializedName("latest_speed_bps")
            var latestSpeedBps: Int?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("progress")
            var progress: String?, //0-100
            @SerializedName("status")
            var status: Int?,
            @SerializedName("status_str")
            var statusStr: String?,
            @SerializedName("type")
            var type: String?
        ) {
            /**
             * Derived from status on each read; for example, 3 gives FINISHED_ABORTED, while 42 or
             * null gives INVALID_STATUS.
             */
            var firmwareStatus: EnsembleStatus
                get() = EnsembleStatus.fromValue(status)
                private set(value) {
                    EnsembleStatus.fromValue(status)
                }

        }

    }



    // An update is in progress when any device reports a progress other than 0 and 100
    fun isUpdateInProgress(): Boolean {
        // A null updates list counts as in progress, and an empty list gives false. A progress of
        // "45" makes it true, while "0", "100" or a null progress do not. A non-numeric progress
        // such as "" makes toFloat throw NumberFormatException.
        return updates == null || updates?.any {
            it?.progress?.toFloat()?.equals(100f) == false && it?.progress?.toFloat()?.equals(0f) == false
        }?:false
    }


    /**
     * Each constant carries the integer status code it is matched against. INVALID_STATUS (-1) is
     * what unknown or null codes map to.
     */
    enum class EnsembleStatus(val value: Int) {
        NOT_YET_STARTED(0),
        UPGRADING(1),
        FINISHED_OK(2),
        FINISHED_ABORTED(3),
        FAILURE(4),
        SKIPPED_LOST_COMMS(5),
        FINISHED_HASH_MATCH(6),
        DELAYING_AND_NEXT_IN_Q(7),
        ABORTED_DUE_TO_LOW_SOC(8),
        INVENTORY_DATA(9),
        UPDATE(111),
        INVALID_STATUS(-1);

        companion object {
            /**
             * Scans the constants in order. A null value never matches and so returns
             * INVALID_STATUS, while 111 returns UPDATE.
             */
            fun fromValue(value: Int?): EnsembleStatus {
                for (ensembleStatus in EnsembleStatus.values()) {
                    if (value != null) {
                        if (value == ensembleStatus.value) {
                            return ensembleStatus
                        }
                    }
                }
                return EnsembleStatus.INVALID_STATUS
            }
        }
    }




    enum class DeviceType(val value: String) {

        ENVOY("Envoy"),
        SOLROVO("Solrovo"),
        ENCHARGE("Encharge"),
        UNKNOWN("Unknown");

        companion object {
            /**
             * Matches the exact display string, so null or any other spelling returns UNKNOWN.
             */
            fun fromValue(value: String?): DeviceType {
                for (deviceType in DeviceType.values()) {
                    if (value == deviceType.value) {
                        return deviceType
                    }
                }
                return DeviceType.UNKNOWN
            }
        }

        /**
         * Maps each constant onto the DeviceType in the model.data package, with UNKNOWN mapping
         * to ENVOY as well.
         */
        fun toNewName(): com.dalvaza.installer.model.data.DeviceType {
            return when(this) {
                ENVOY -> com.dalvaza.installer.model.data.DeviceType.ENVOY
                SOLROVO -> com.dalvaza.installer.model.data.DeviceType.SOLROVO
                ENCHARGE -> com.dalvaza.installer.model.data.DeviceType.ENCHARGE
                UNKNOWN -> com.dalvaza.installer.model.data.DeviceType.ENVOY
            }
        }
    }
}
