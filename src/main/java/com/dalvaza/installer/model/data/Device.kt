/*
 * Decides whether an installer device counts as normal, and what status text to show for it, from
 * two sources. One is the subclass's reported status, serial and last-report date; the other is
 * the ApModeData gathered during access-point setup. getStatusValue maps the raw status string to
 * Status, and isNormal chooses between AP-mode checks and reported-status checks by its flag.
 * isApModeNormal and isDiscovered test the AP-mode flags per device type, and
 * getDeviceStatusString combines all of these into a localized label. Equality and hashing use
 * only the device id.
 */
package com.dalvaza.installer.model.data

import android.content.Context

import androidx.room.Ignore

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.getMicroInverterStatus
import com.dalvaza.installer.model.data.envoy.DeviceType

import java.util.Date
import java.util.Locale

abstract class Device
{
    // Ignored by Room, so it is not persisted; each instance starts with every field null.
    @Ignore
    var apModeData = ApModeData()

    abstract fun getCurrentDeviceType(): DeviceType?
    abstract fun getDeviceId(): String?
    abstract fun getPN(): String?
    abstract fun getDeviceStatus(): String?
    abstract fun getEnvoySerial(): String?
    abstract fun getLastReportedDetails(): Date?
    open fun isMicroNormal(checkProvisioned: Boolean = false): Boolean
    {
        // Elvis binds tighter than &&, so this is checkProvisioned && (isProvisioned ?: false);
        // with the default argument it returns false.
        return checkProvisioned && apModeData.isProvisioned ?: false
    }

    fun getStatusValue(): Status
    {
        return getDeviceStatus()?.let { deviceStatus ->
            try
            {
                // Matches the enum by upper-cased name, so "normal" gives NORMAL; a null status,
                // or a name with no match (the throw is caught), gives UNKNOWN.
                Status.valueOf(deviceStatus.uppercase(Locale.getDefault()))
            }
            catch (e: Exception)
            {
                Status.UNKNOWN
            }
        } ?: Status.UNKNOWN
    }

    open fun isNormal(apModeSetup: Boolean, ignoreDetails: Boolean = false): Boolean
    {
        // In AP-mode setup only apModeData matters: microinverters need the full isApModeNormal
        // check, batteries and Q relays need only be provisioned, and other types need only be
        // detected.
        return if (apModeSetup)
        {
            if (getCurrentDeviceType() == DeviceType.MICROINVERTER)
            {
                isApModeNormal()
            }
            else if (getCurrentDeviceType() == DeviceType.BATTERY ||
                    getCurrentDeviceType() == DeviceType.Q_RELAY)
            {
                apModeData.isProvisioned == true
            }
            else
                apModeData.isDetected()
        }
        else if (getStatusValue() != Status.NORMAL ||
                (!ignoreDetails && (getEnvoySerial().isNullOrEmpty() ||
                        getLastReportedDetails() == null)))
        {
            false;
        }
        else
        {
            true
        }
    }
    open fun isApModeNormal(entrez: Boolean = false): Boolean
    {
        // The flags are Boolean?, so == true treats null as failure; entrez waives only the
        // part-number requirement.
        return (entrez || apModeData.partNumber != null)
                && apModeData.isCommunicating == true
                && apModeData.isProducing == true
                && apModeData.isProvisioned == true
                && apModeData.isEnvoyGlobalOk == true
                && isDiscovered()
    }

    fun isDiscovered(): Boolean
    {
        return when (getCurrentDeviceType())
        {
            DeviceType.MICROINVERTER ->
            {
                // A provisioned microinverter counts as discovered only if every status ends in
                // ".ok"; a null list yields true, and so does an empty one, since all() on an
                // empty list is true.
                if (apModeData.isProvisioned == true)
                    return apModeData.deviceStatus?.all { it.endsWith(".ok") } ?: true
                false
            }
            // Batteries and Q relays need only provisioning; any other type counts once a
            // detection field is set.
            DeviceType.BATTERY,
            DeviceType.Q_RELAY       -> apModeData.isProvisioned == true
            else                     -> apModeData.isDetected()
        }
    }

    override fun hashCode(): Int
    {
        // Hashes the device id to match equals; a null id or an exception from getDeviceId falls
        // back to the identity hash.
        return try
        {

            getDeviceId()?.hashCode()
        }
        catch (e: Exception)
        {
            super.hashCode()
        } ?: super.hashCode()
    }

    override fun equals(other: Any?): Boolean
    {
        if (other !is Device)
            return false

        // Devices are equal when their ids match, whatever their subclass or other fields.
        return other.getDeviceId() == getDeviceId()
    }

    override fun toString(): String
    {
        // A null id or part number appears as the text "null".
        return getDeviceId() + " " + getPN()
    }

    fun getDeviceStatusString(context: Context?,
                              apModeSetup: Boolean,
                              ignoreApModeData: Boolean = false): String
    {
        // For inverters the AP-mode state is described first: producing, else communicating, else
        // not communicating when both flags are explicitly false. Each status not ending in ".ok"
        // is then added on its own line, using its mapped string resource or else the raw code.
        if (this is Inverter && !ignoreApModeData)
        {

            val strBuilder = StringBuilder()
            if (apModeData.isProducing == true)
            {
                strBuilder.append((context?.getString(R.string.producing) ?: ""))
            }
            else if (apModeData.isCommunicating == true)
            {
                strBuilder.append(context?.getString(R.string.communicating) ?: "")
            }
            else if (apModeData.isCommunicating == false &&
                    apModeData.isProducing == false)
            {
                strBuilder.append((context?.getString(R.string.no_communicating) ?: ""))
            }
            apModeData.deviceStatus?.let { deviceStatus ->
                val inverterStatuses = getMicroInverterStatus()

                deviceStatus.forEach { status ->
                    if (!status.endsWith(".ok"))
                    {
                        strBuilder.append("\n")
                        inverterStatuses[status]?.let { data ->
                            strBuilder.append(context?.getString(data))
                        } ?: run {
                            strBuilder.append(status)
                        }
                    }
                }
            }
            // If nothing was appended, for example all flags null and every status ok, control
            // falls through to the generic status below.
            if (strBuilder.isNotEmpty())
                return strBuilder.toString()
        }
        // ignoreApModeData is passed as isNormal's ignoreDetails, so it also waives the serial and
        // date checks.
        return if (apModeSetup && isNormal(apModeSetup, ignoreApModeData))
        {
            context?.getString(EnDeviceStatus.NORMAL.getStringResId())
                    ?.capitalize() ?: ""
        }
        else if (getStatusValue() == Status.NORMAL &&
                !isNormal(apModeSetup, ignoreApModeData))
        {
            // A reported NORMAL that fails isNormal, for example one with no envoy serial, is
            // shown as unknown rather than normal.
            context?.getString(R.string.unknown) ?: ""
        }
        else
        {
            // Maps the raw status to EnDeviceStatus as getStatusValue does; a null or unmatched
            // status keeps the unknown string.
            var strResId = R.string.unknown
            getDeviceStatus()?.let { deviceStatus ->
                try
                {
                    EnDeviceStatus.valueOf(deviceStatus.uppercase(Locale.getDefault())).let {
                        strResId = it.getStringResId()
                    }
                }
                catch (e: Exception)
                {
                }
            }
            // With a null context each branch yields an empty string.
            context?.getString(strResId)?.capitalize()
                    ?: ""
        }
    }


    // Values reported for a device in AP mode; each field is nullable, and null means not
    // reported.
    class ApModeData
    {
        var status: String? = null
        var lastReportedDate: Date? = null
        var partNumber: String? = null
        var lastReportedWatts: Int? = null
        var communication: Int? = null
        var isEnvoyGlobalOk: Boolean? = null
        var envoySerialNumber: String? = null
        var percentFull: Int? = null
        var pairingState: Int? = null
        var isProducing: Boolean? = null
        var isCommunicating: Boolean? = null
        var isProvisioned: Boolean? = null
        var isOperating: Boolean? = null
        var ledStatus: Int? = null
        var deviceStatus: ArrayList<String>? = null

        // True once any listed field is set; status, communication, percentFull, pairingState,
        // isProducing, ledStatus and deviceStatus are not counted.
        fun isDetected(): Boolean
        {
            return lastReportedDate != null
                    || partNumber != null
                    || lastReportedWatts != null
                    || isEnvoyGlobalOk != null
                    || envoySerialNumber != null
                    || isCommunicating != null
                    || isProvisioned != null
                    || isOperating != null
        }

        // Broader than isDetected: it counts every field except deviceStatus.
        fun isExist(): Boolean
        {
            return lastReportedDate != null
                    || partNumber != null
                    || lastReportedWatts != null
                    || communication != null
                    || isEnvoyGlobalOk != null
                    || envoySerialNumber != null
                    || percentFull != null
                    || status != null
                    || pairingState != null
                    || isProducing != null
                    || isCommunicating != null
                    || isProvisioned != null
                    || isOperating != null
                    || ledStatus != null
        }
    }
}
