/*
 * Compares, converts, filters and checks lists of non-Dalvaza PV inverter records, and turns an
 * image file into a base64 data URI. The two converters copy fields between NonDalvazaLanveDex and
 * NonDalvazaLanveDexEnvoy, mapping the Envoy model's *Enabled flags to the *Enable properties and
 * back, and a null list gives an empty list. The filters drop records whose deletedOfflineFrom is
 * positive. The state check compares the stored count with the expected count. Every helper is a
 * companion function that keeps no state, so calls need no order.
 */
package com.dalvaza.installer.utils

import android.graphics.BitmapFactory

import androidx.annotation.StringRes

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoy
import com.google.gson.Gson

import java.io.File

import timber.log.Timber

class NonDalvazaLanveDexUtils {
    companion object {

        /**
         * Returns true only when both lists have the same size and each position matches, so the
         * same inverters in a different order give false; envoySerialNumber, serialNumberImage and
         * deletedOfflineFrom are not compared.
         */
        fun compareNonDalvazaPvs(pvInverters: List<NonDalvazaLanveDex>, systemPvInverters: List<NonDalvazaLanveDex>): Boolean {
            // Checking the size first keeps pvInverters[index] in range inside the loop.
            if (pvInverters.size != systemPvInverters.size) return false
                // Both lists are logged as JSON only after the sizes match.
                Timber.i("pvInverters: ${Gson().toJson(pvInverters)}")
                Timber.i("systemLanveDex: ${Gson().toJson(systemPvInverters)}")
            // Each system inverter is compared pairwise by index with the inverter at the same
            // position in the other list.
            systemPvInverters.forEachIndexed { index, inverter ->
                pvInverters[index].let { lanveDex ->
                    if (inverter.manufacturerName != lanveDex.manufacturerName) return false
                    if (inverter.modelName != lanveDex.modelName) return false
                    if (inverter.sku != lanveDex.sku) return false
                    if (inverter.serialNumber != lanveDex.serialNumber) return false
                    // zalleRioId and zalleRio are compared only when the system-side value is
                    // non-null, so a null there matches any value in the other list.
                    if (inverter.zalleRioId != null && inverter.zalleRioId != lanveDex.zalleRioId) return false
                    if (inverter.zalleRio != null && inverter.zalleRio != lanveDex.zalleRio) return false
                    if (inverter.acCapacity != lanveDex.acCapacity) return false
                    if (inverter.dcCapacity != lanveDex.dcCapacity) return false
                    if (inverter.freqWattEnable != lanveDex.freqWattEnable) return false
                    if (inverter.vVarEnable != lanveDex.vVarEnable) return false
                    if (inverter.vwEnable != lanveDex.vwEnable) return false
                    if (inverter.acDisconnectContractorEnable != lanveDex.acDisconnectContractorEnable) return false
                }
            }
            return true
        }

        /**
         * A null input returns an empty list, not null; deletedOfflineFrom is not passed to the
         * constructor.
         */
        fun convertEnvoyPvsToNonDalvazaPvInverters(envoyPvs: List<NonDalvazaLanveDexEnvoy>?): List<NonDalvazaLanveDex> {
            return envoyPvs?.map { inverter ->
                NonDalvazaLanveDex(
                    manufacturerName = inverter.manufacturerName,
                    modelName = inverter.modelName,
                    sku = inverter.sku,
                    serialNumber = inverter.serialNumber,
                    envoySerialNumber = inverter.envoySerialNumber,
                    zalleRio = inverter.zalleRio,
                    zalleRioId = inverter.zalleRioId,
                    acCapacity = inverter.acCapacity,
                    dcCapacity = inverter.dcCapacity,
                    freqWattEnable = inverter.freqWattEnabled,
                    vVarEnable = inverter.vVarEnabled,
                    vwEnable = inverter.vwEnabled,
                    acDisconnectContractorEnable =  inverter.acDisconnectContractorEnabled,
                    serialNumberImage = inverter.serialNumberImage
                )
            } ?: listOf()
        }

        /**
         * Mirror of convertEnvoyPvsToNonDalvazaPvInverters: each *Enable flag goes into the
         * matching *Enabled field, and a null input gives an empty list.
         */
        fun convertNonDalvazaPvInvertersToEnvoyPvs(pvInverters: List<NonDalvazaLanveDex>?): List<NonDalvazaLanveDexEnvoy> {
            return pvInverters?.map { inverter ->
                NonDalvazaLanveDexEnvoy(
                    manufacturerName = inverter.manufacturerName,
                    modelName = inverter.modelName,
                    sku = inverter.sku,
                    serialNumber = inverter.serialNumber,
                    envoySerialNumber = inverter.envoySerialNumber,
                    serialNumberImage = inverter.serialNumberImage,
                    zalleRioId = inverter.zalleRioId,
                    zalleRio = inverter.zalleRio,
                    acCapacity = inverter.acCapacity,
                    dcCapacity = inverter.dcCapacity,
                    freqWattEnabled = inverter.freqWattEnable,
                    vVarEnabled = inverter.vVarEnable,
                    vwEnabled = inverter.vwEnable,
                    acDisconnectContractorEnabled =  inverter.acDisconnectContractorEnable
                )
            } ?: listOf()
        }

        // Keeps only the PVs that were not deleted while offline
        fun filterDeletedPvs(system: EnSystem?): List<NonDalvazaLanveDex>? {
            // A null deletedOfflineFrom counts as 0, so the record is kept, while any positive
            // value, such as 1, drops it; a null system or list returns null.
            return system?.nonDalvazaPvs?.filterNot { (it.deletedOfflineFrom ?: 0L) > 0 }
        }

        fun getDeviceStateForNonDalvazaPvInverters(
            system: EnSystem
        ): State {

            // The count includes records deleted offline, and a null list counts as 0: with 2
            // expected and 1 stored the result is INCOMPLETE, and with 0 expected and no list it
            // is COMPLETE.
            return if ((system.nonDalvazaPvs?.size ?: 0) >= system.expNonDalvazaPvCount)
                State.COMPLETE
            else
                State.INCOMPLETE
        }

        /**
         * Returns a string resource id to show as the error when the name is blank after trimming
         * (for example "   "), or null when the name is acceptable.
         */
        @StringRes
        fun isManufacturerNameValid(manufacturerName: String): Int? {
            when {
                manufacturerName.trim().isEmpty() -> return R.string.please_enter_mandatory_fields
                else -> return null
            }
        }

        /**
         * Returns null for a null or missing file; otherwise returns a data URI holding the
         * decoded image re-encoded by FileUtils.imageToBase64.
         */
        fun toBase64(file: File?): String? {
            if (file == null || !file.exists() || file.absolutePath == null) return null
            var cameraBase64String: String? = null
            // When FileUtils.validateFileSize(file, 3) returns false, the image is decoded at full
            // size; when it returns true, the else branch decodes it at reduced size.
            if (FileUtils.validateFileSize(file, 3).not()) {
                val captureBitmap = BitmapFactory.decodeFile(file.absolutePath)
                cameraBase64String = FileUtils.imageToBase64(captureBitmap)
            } else {
                // Decode a downsampled bitmap when the size check flags the file
                val captureOptions = BitmapFactory.Options()
                // The decoder keeps one pixel out of every 4 in each direction, so a 4000x3000
                // image decodes to 1000x750, a sixteenth of the pixels.
                captureOptions.inSampleSize = 4
                val captureBitmap = BitmapFactory.decodeFile(file.absolutePath, captureOptions)
                cameraBase64String = FileUtils.imageToBase64(captureBitmap)
            }
            // Builds a data URI whose image subtype is the file name after its last
            // ".".
            return "data:image/" + FileUtils.getFileName(file.absolutePath).substringAfterLast(".") +";base64,"+ cameraBase64String
        }

        // Keeps only the PVs that were not deleted while offline
        fun filterDeletedPvs(nonDalvazaPvs: List<NonDalvazaLanveDex>?): List<NonDalvazaLanveDex>? {
            // Same rule as the EnSystem overload, applied directly to a list; a null list returns
            // null.
            return nonDalvazaPvs?.filterNot { (it.deletedOfflineFrom ?: 0L) > 0 }
        }
    }

}
