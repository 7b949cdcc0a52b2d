package com.dalvaza.installer.utils.device

import android.content.Context
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.system.SystemUtils
import timber.log.Timber

/**
 * Groups the IQ8 compatibility checks that decide whether IQ8 and non-IQ8 microinverters may share
 * an Envoy or an array.
 */
object IQ8Utils {
    /**
     * Checks if there is an incompatible association between IQ8 devices and other microinverters
     * for an array under an Envoy device in a given system configuration.
     *
     * @param system The Dalvaza system to check.
     * @param envoySN The serial number of the Envoy device.
     * @param selectedArray The selected array (may be null).
     * @param context The context for retrieving resources.
     * @return `true` if there is an incompatible association between IQ8 and other microinverters,
     *         on the specfic Envoy, `false` otherwise.
     */
    fun checkArrayHasIQ8Incompatible(
        system: EnSystem?,
        envoySN: String?,
        selectedArray: EnArray?,
        context: Context,
    ): Boolean {
        // A null envoySN skips the Envoy scan, so both Envoy counts stay zero and the result is
        // false.
        val invertersToEnvoy = envoySN?.let { SystemUtils.getMicrosMappedViaArrayToEnvoy(system, it) }
        var otherInverterSize = 0
        var iq8InverterSize = 0

        invertersToEnvoy?.forEach { inverter ->
            if ((SystemUtils.getValidPartNumber(inverter) == "")) return@forEach
            val shortPartNumber = DeviceUtils.getShortPartNumber(inverter.partNumber ?: "")
            val inverterType = Constants.getMicroinverterTypeFromPartNumber(context, shortPartNumber) ?: "~~UNKNOWN"
            // IQ8D, IQ8H-3P and IQ8P-3P contain "IQ8" but are counted as other micros, as is any
            // type that cannot be resolved.
            if (inverterType.contains("IQ8") && (inverterType != "IQ8D") && (inverterType != "IQ8H-3P") && (inverterType != "IQ8P-3P")) {
                iq8InverterSize++
            } else {
                otherInverterSize++
            }
        }

        var microInverters: ArrayList<Inverter>? = null
        var serialNumbers: ArrayList<String>? = null

        // With no selected array or no modules, serialNumbers stays null and no array micros are
        // counted.
        selectedArray?.modules?.let { para ->
            serialNumbers = ArrayList<String>().apply {
                for (i in para) {
                    i.serialNum?.let { add(it) }
                }
            }
        }

        system?.inverters?.let { para ->
            microInverters = ArrayList<Inverter>().apply {
                for (i in para) {
                    // Only inverters whose serial number matches a module in the selected array
                    // are counted.
                    if (serialNumbers?.contains(i.serialNumber) == true) {
                        add(i)
                    }
                }
            }
        }

        var arrayOtherMicros = 0
        var arrayIQ8Micros = 0

        microInverters?.forEach { inv ->
            val invPN = DeviceUtils.getShortPartNumber(inv.partNumber ?: "")

            // Unlike the Envoy scan, array inverters with no valid part number still count, as
            // other micros.
            val inverterType = Constants.getMicroinverterTypeFromPartNumber(context, invPN) ?: "~~UNKNOWN"
            if (inverterType.contains("IQ8") && (inverterType != "IQ8D") && (inverterType != "IQ8H-3P") && (inverterType != "IQ8P-3P")) {
                arrayIQ8Micros++
            } else {
                arrayOtherMicros++
            }
        }

        // True when the array's type differs from anything on the Envoy; for example, 2 other
        // micros on the Envoy and 1 IQ8 in the array gives true.
        return (otherInverterSize > 0 && arrayIQ8Micros > 0) || (iq8InverterSize > 0 && arrayOtherMicros > 0)
    }

    /**
     * Checks if there is an incompatible association between IQ8 devices and other microinverters
     * across the given arrays. Only checked when the system has a single Envoy; otherwise returns false.
     *
     * @param system The Dalvaza system to check.
     * @param arrays The list of arrays in the system.
     * @param context The context for retrieving resources.
     * @return True if there is an incompatible association between IQ8 and other microinverters, false otherwise.
     */
    fun checkIQ8ArrayAssociationInCompatible(
        system: EnSystem?,
        arrays: ArrayList<EnArray>?,
        context: Context,
    ): Boolean {
        val microsInArray = ArrayList<String>()
        // Systems with more than one Envoy are not checked here and always report false.
        if (!SystemUtils.isSingleEnvoy(system)) {
            return false
        }
        // Module serials from all arrays are pooled, so a mix across two different arrays also
        // counts as incompatible.
        arrays?.forEach { enArray ->
            enArray.modules?.let { para ->
                val modules = ArrayList<String>().apply {
                    for (i in para) {
                        i.serialNum?.let { add(it) }
                    }
                }
                microsInArray.addAll(modules)
            }
        }

        val invertersInArray: ArrayList<Inverter>? = if (system != null) {
            system?.inverters?.let { para ->
                ArrayList<Inverter>().apply {
                    for (i in para) {
                        if (microsInArray.contains(i.serialNumber)) {
                            add(i)
                        }
                    }
                }
            }
        } else {
            null
        }

        var otherMicroCount = 0
        var iq8MicoCount = 0

        invertersInArray?.forEach { inv ->
            val invPN = DeviceUtils.getShortPartNumber(inv.partNumber ?: "")
            val inverterType = Constants.getMicroinverterTypeFromPartNumber(context, invPN) ?: "~~UNKNOWN"
            if (inverterType.contains("IQ8") && (inverterType != "IQ8D") && (inverterType != "IQ8H-3P") && (inverterType != "IQ8P-3P")) {
                iq8MicoCount++
            } else {
                otherMicroCount++
            }
        }

        Timber.i("Other Micros Count is $otherMicroCount")
        Timber.i("IQ8 Micros Count is $iq8MicoCount")

        // Both kinds must be present among the arrayed inverters; all IQ8 or all other gives
        // false.
        return otherMicroCount > 0 && iq8MicoCount > 0
    }

    /**
     * Handles the IQ8 device addition error and shows an incompatible dialog.
     *
     * @param fragmentReference The fragment used for resources and for showing the dialog.
     * @param listener The listener for IQ8 incompatible actions.
     * @param errorCode The error code received from the IQ8 device addition failure.
     */
    fun handleIQ8Error(fragmentReference: Fragment, listener: IQ8InCompatibleListner, errorCode: Int?) {
        Timber.i("Error code while Adding Micro inverter$errorCode")
        val errorCodeValue = Constants.IQ8ErrorCode.ERROR_CODE_39.errorCode
        // Only error code 39 selects the non-IQ8 message; any other code, or null, selects the
        // add-Envoy message.
        var errorMessage: String? = when {
            // Without an attached context, the title and message passed to the dialog are null.
            errorCode != null && errorCode == errorCodeValue -> fragmentReference.context?.getString(R.string.non_iq8_adding_error_message_new)
            else -> fragmentReference.context?.getString(R.string.iq8_microinverter_add_envoy_message_new)
        }
        Timber.i("IQ8 Error Code is $errorCode")
        DialogUtils.showIQ8MicrosIncompatibileDialog(
            fragmentReference,
            fragmentReference.context?.getString(R.string.iq8_microinverter_add_error),
            errorMessage,
            listener
        )
    }
}
