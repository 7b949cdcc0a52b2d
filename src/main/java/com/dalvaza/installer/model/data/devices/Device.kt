/*
 * Base model for installer devices that decides whether a device is normal and builds its status
 * text. It draws on two sources: an ApModeData snapshot filled while the app talks to the device
 * directly, and the reporting fields that subclasses supply (deviceStatus, lastReportedDetails,
 * envoySerial). isDiscovered, isApModeNormal and isApModeNormalForProvisioning read only
 * apModeData, and isNormal picks among them by device type in AP mode or checks status, serial and
 * report date otherwise. getDeviceStatusString builds on isNormal and, for an Inverter, on the
 * condition-flag map from getMicroInverterStatus.
 */
package com.dalvaza.installer.model.data.devices

import android.content.Context
import android.text.TextUtils
import androidx.room.Ignore
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.utils.capFirstChar
import com.dalvaza.installer.utils.toUpCase
import java.util.Date
import java.util.Locale

abstract class Device {

    /**
     * Every field starts null, except isPresentInInventory which starts false, so a non-null value
     * means the AP-mode data set it; the two checks below test which fields are present, not what
     * their values are.
     */
    class ApModeData {
        var pairingState: Int? = null

        var partNumber: String? = null

        var deviceStatus: ArrayList<String>? = null

        var status: String? = null

        var lastReportedWatts: Int? = null

        var isEnvoyGlobalOk: Boolean? = null

        var envoySerialNumber: String? = null

        var percentFull: Int? = null

        var adminState: Int? = null

        var lastReportedDate: Date? = null

        var communication: Int? = null

        var isPresentInInventory = false

        var ledStatus: Int? = null

        var isProducing: Boolean? = null

        var isCommunicating: Boolean? = null

        var relay: String? = null

        var isOperating: Boolean? = null

        var isProvisioned: Boolean? = null

        var nonDalvazaPv: NonDalvazaLanveDexEnvoy? = null

        /**
         * True as soon as any listed field is non-null, even if its value is false or zero;
         * adminState, deviceStatus, relay, nonDalvazaPv and isPresentInInventory are not
         * consulted.
         */
        fun isExist(): Boolean {
            return lastReportedDate != null ||
                    partNumber != null ||
                    lastReportedWatts != null ||
                    communication != null ||
                    isEnvoyGlobalOk != null ||
                    envoySerialNumber != null ||
                    percentFull != null ||
                    status != null ||
                    pairingState != null ||
                    isProducing != null ||
                    isCommunicating != null ||
                    isProvisioned != null ||
                    isOperating != null ||
                    ledStatus != null
        }


        /**
         * Narrower than isExist because only eight fields count, so a snapshot with just
         * percentFull or ledStatus set is not detected.
         */
        fun isDetected(): Boolean {
            return lastReportedDate != null ||
                    partNumber != null ||
                    lastReportedWatts != null ||
                    isEnvoyGlobalOk != null ||
                    envoySerialNumber != null ||
                    isCommunicating != null ||
                    isProvisioned != null ||
                    isOperating != null
        }
    }

    @Ignore
    var apModeData = ApModeData()

    /**
     * Upper-cases deviceStatus with toUpCase and looks it up with valueOf; a null status, or a
     * name valueOf rejects, yields UNKNOWN because the exception is swallowed.
     */
    val statusValue: Status
        get() {
            try {
                deviceStatus?.let { return Status.valueOf(it.toUpCase()) }
            } catch (e: Exception) {
                //skip..
            }
            return Status.UNKNOWN
        }

    /**
     * Upper-cases the raw string with Locale.ROOT, so "retired" and "Retired" both count, while a
     * null status does not.
     */
    val isRetired: Boolean
        get() = "RETIRED" == deviceStatus?.uppercase(Locale.ROOT)

    abstract val PN: String?

    override fun equals(other: Any?): Boolean {
        if (other !is Device) {
            return false
        }
        // Only deviceId is compared, so devices of different subclasses with the same id are
        // equal.
        return other.deviceId == this.deviceId
    }

    override fun hashCode(): Int {
        return try {
            // Uses deviceId's hash to match equals, and falls back to Any's hash when the id is
            // null or reading it throws.
            deviceId?.hashCode() ?: super.hashCode()
        } catch (ignored: Exception) {
            super.hashCode()
        }
    }

    /**
     * CALCULATED methods
     */
    fun isCommunicatingInNonApMode(): Boolean {
        // Any last report date counts, however old it is.
        return lastReportedDetails != null
    }

    fun isDiscovered(): Boolean {
        // Microinverters are discovered only when adminState is 1 or 2, and any other value,
        // including null, ends in false. Q relays and batteries need isProvisioned true. Other
        // types, including a null type, need isDetected().
        when (currentDeviceType) {
            DeviceType.MICROINVERTER -> {
                if (apModeData.adminState == 1) {
                    return true
                }

                if (apModeData.adminState == 2) {
                    return true
                }
            }
            DeviceType.Q_RELAY,
            DeviceType.BATTERY,
            -> {
                return apModeData.isProvisioned == true
            }
            else ->
                if (apModeData.isDetected()) {
                    return true
                }
        }
        return false
    }


    /**
     * The caller must confirm the AP connection; with the default false this always returns false.
     */
    open fun isMicroNormal(isConnectedToApMode: Boolean = false): Boolean {
        return isConnectedToApMode &&
                apModeData.isProvisioned == true
    }


    open fun isApModeNormal(isConnectedToApMode: Boolean = false): Boolean {
        // Without the connection flag, a non-null partNumber is taken as a sign the snapshot came
        // from AP mode. All four flags must then be exactly true, with null counting as false, and
        // isDiscovered must hold.
        if (isConnectedToApMode || apModeData.partNumber != null) {
            return apModeData.isCommunicating == true &&
                    apModeData.isProducing == true &&
                    apModeData.isProvisioned == true &&
                    apModeData.isEnvoyGlobalOk == true &&
                    isDiscovered()
        }
        return false
    }


    fun isReportingInNonApMode() =
        statusValue != Status.RETIRED && !TextUtils.isEmpty(envoySerial)


    /**
     * Stricter than isApModeNormal on inventory but looser on activity: producing, communicating
     * and envoy health are not checked.
     */
    open fun isApModeNormalForProvisioning(): Boolean {
        return apModeData.isProvisioned == true
                && apModeData.partNumber != null
                && apModeData.isPresentInInventory
    }


    open fun isNormal(
        isApMode: Boolean,
        checkOnlyForStatus: Boolean = false,
        forProvisioning: Boolean = false,
        checkForReportingButNotCommunicating: Boolean = false
    ): Boolean {
        if (isApMode) {
            // isApModeNormal gets its default false here, so a microinverter passes only if
            // apModeData.partNumber is set.
            return if (currentDeviceType == DeviceType.MICROINVERTER) {
                if (forProvisioning) {
                    isApModeNormalForProvisioning()
                } else {
                    isApModeNormal()
                }
            } else if (currentDeviceType == DeviceType.BATTERY || currentDeviceType == DeviceType.Q_RELAY) {
                apModeData.isProvisioned == true && apModeData.isPresentInInventory
            } else {
                if (apModeData.isDetected()) {
                    true
                } else false
            }
        } else {
            // The flag inverts the reporting test, so with checkForReportingButNotCommunicating
            // true a device with no last report date passes.
            val isReporting = if (checkForReportingButNotCommunicating) {
                lastReportedDetails == null
            } else {
                lastReportedDetails != null
            }

            // && binds tighter than ||, so checkOnlyForStatus together with a non-retired status
            // is enough; otherwise a non-empty serial and the reporting test are both needed.
            // Example: status NORMAL, serial "" and checkOnlyForStatus false give false.
            if (statusValue != Status.RETIRED &&
                (checkOnlyForStatus || !TextUtils.isEmpty(envoySerial) && isReporting)
            ) {
                return true
            }
        }
        return false
    }


    fun getDeviceStatusString(context: Context?, isApMode: Boolean, checkOnlyForStatus: Boolean = false): String {
        // Inverter text starts from the AP-mode flags. Producing wins over communicating, and the
        // no-communication text appears only when both flags are explicitly false, so null flags
        // add nothing.
        if (this is Inverter && !checkOnlyForStatus) {
            val statusBuilder = StringBuilder()

            if (apModeData.isProducing == true) {
                statusBuilder.append(context?.getString(R.string.producing) ?: "")
            } else if (apModeData.isCommunicating == true) {
                statusBuilder.append(context?.getString(R.string.communicating) ?: "")
            } else if (apModeData.isCommunicating == false && apModeData.isProducing == false) {
                statusBuilder.append(context?.getString(R.string.no_communicating) ?: "")
            }

            val list = apModeData.deviceStatus
            // Each flag not ending in ".ok" goes on its own line, translated through
            // getMicroInverterStatus; a flag missing from that map is appended as the raw key.
            if (list != null) {
                val statuses = getMicroInverterStatus()
                var stringStatus: String?
                list.forEach { status ->
                    if (!status.endsWith(".ok")) {
                        statusBuilder.append("\n")
                        statuses[status]?.let {
                            stringStatus = context?.getString(it)
                            statusBuilder.append(stringStatus)
                        } ?: run {
                            statusBuilder.append(status)
                        }
                    }
                }
            }

            // An inverter falls through to the generic status below only when nothing was
            // appended.
            if (statusBuilder.isNotEmpty()) {
                return statusBuilder.toString()
            }
        }

        val normal = isNormal(isApMode, checkOnlyForStatus)
        // In AP mode, a normal device shows the NORMAL label whatever deviceStatus says.
        if (isApMode && normal) {
            return context?.getString(EnDeviceStatus.NORMAL.stringResId)?.capFirstChar() ?: ""
        }
        // A reported NORMAL status that fails the isNormal checks, for example with an empty envoy
        // serial, is shown as unknown.
        if (statusValue == Status.NORMAL && !normal) {
            return context?.getString(R.string.unknown) ?: ""
        }

        // Otherwise deviceStatus is upper-cased with Locale.ROOT and looked up in EnDeviceStatus;
        // a null or unmatched name falls back to the unknown string, and a null context gives "".
        return context?.getString(
            try {
                deviceStatus?.let { EnDeviceStatus.valueOf(it.uppercase(Locale.ROOT)).stringResId }
                    ?: R.string.unknown
            } catch (e: Exception) {
                R.string.unknown
            }
        )?.capitalize() ?: ""
    }


    /**
     * Null values are interpolated as "null".
     */
    override fun toString() = "$deviceId $PN"


    /**
     * Subclasses supply these values, and every check above reads them through these getters.
     */
    abstract val deviceId: String?
    abstract val lastReportedDetails: Date?
    abstract val envoySerial: String?
    abstract val deviceStatus: String?
    abstract val currentDeviceType: DeviceType?
}
