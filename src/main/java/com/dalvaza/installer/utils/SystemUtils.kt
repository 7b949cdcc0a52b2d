/*
 * Helper functions that work on an EnSystem and on its permit details, devices and settings. A
 * shared regex trims each device part number to a leading prefix, and that prefix is looked up in
 * Constants tables to classify inverters and envoys, sum inverter power or gate features. Arrays
 * and microinverters are matched by module serial and then grouped per envoy, with the ensemble
 * envoy first and a final group for anything unassigned. The object holds no state of its own. The
 * alert helpers show Android dialogs, and the M-series one passes the user's choice through
 * DialogButtonListener to a callback.
 */
package com.dalvaza.installer.utils

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.ArrayAndMicrosInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SolrovoType
import com.dalvaza.installer.model.data.EnvoyWithArrayAndMicrosInfo
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.PermitDetails
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import java.util.regex.Pattern
import kotlin.math.ceil

object SystemUtils {

    /**
     * Returns true when permitDetails is null, or when it holds no date and no non-empty
     * permitAHJ. It also changes the object passed in: any date stored as 0L is set to null, so
     * callers see the normalized values afterwards.
     */
    fun checkIfInstallationDetailsEmpty(permitDetails: PermitDetails.PermitDetailsConfig?): Boolean {
        if (permitDetails?.contractSignedDate == 0L) {
            permitDetails?.contractSignedDate = null
        }
        if (permitDetails?.permitSubmissionDate == 0L) {
            permitDetails?.permitSubmissionDate = null
        }
        if (permitDetails?.permitCompleteDate == 0L) {
            permitDetails?.permitCompleteDate = null
        }
        if (permitDetails?.hardwareInstallationDate == 0L) {
            permitDetails?.hardwareInstallationDate = null
        }

        // These checks run after the normalization above, so a 0L date counts as unset.
        if (permitDetails?.contractSignedDate != null) {
            return false
        }
        if (permitDetails?.permitSubmissionDate != null) {
            return false
        }
        if (permitDetails?.permitCompleteDate != null) {
            return false
        }
        if (permitDetails?.hardwareInstallationDate != null) {
            return false
        }
        if (permitDetails?.permitAHJ?.isNotEmpty() == true) {
            return false
        }
        return true
    }

    /**
     * Returns true only when all five fields are equal. Unlike checkIfInstallationDetailsEmpty, it
     * does not treat 0L as null, so 0L and null compare as different.
     */
    fun compareSolarStorage(oldPermitDetails: PermitDetails.PermitDetailsConfig, newPermitDetails: PermitDetails.PermitDetailsConfig): Boolean {
        if (oldPermitDetails.contractSignedDate != newPermitDetails.contractSignedDate) {
            return false
        }
        if (oldPermitDetails.permitAHJ != newPermitDetails.permitAHJ) {
            return false
        }
        if (oldPermitDetails.permitCompleteDate != newPermitDetails.permitCompleteDate) {
            return false
        }
        if (oldPermitDetails.permitSubmissionDate != newPermitDetails.permitSubmissionDate) {
            return false
        }
        if (oldPermitDetails.hardwareInstallationDate != newPermitDetails.hardwareInstallationDate) {
            return false
        }
        return true
    }


    /**
     * For each array, keeps the inverters whose serialNumber equals some module's serialNum, in
     * inverter-list order. A null arrays list gives an empty result, and an array with null
     * modules gets no micros. An inverter whose serial appears in two arrays is listed under both.
     */
    fun getArraysAndMicros(arrays: List<EnArray>?, inverter: List<Inverter>): List<ArrayAndMicrosInfo> {
        val arraysAndMicros = mutableListOf<ArrayAndMicrosInfo>()
        arrays?.forEach { array ->
            val provisionedMicro: MutableList<Inverter> = mutableListOf()
            inverter.forEach { micro ->
                if (array.modules?.any { it.serialNum == micro.serialNumber } == true) {
                    provisionedMicro.add(micro)
                }
            }
            arraysAndMicros.add(
                ArrayAndMicrosInfo(
                    array = array, microInverters = provisionedMicro
                )
            )
        }
        return arraysAndMicros
    }

    /**
     * Groups the per-array results by envoy, counting the micros for each envoy. Both system and
     * system.envoys must be non-null, because the !! below throws NullPointerException otherwise.
     */
    fun getArraysAndMicrosAssignedToEnvoy(
        system: EnSystem?, arrays: List<EnArray>?, inverters: List<Inverter>
    ): List<EnvoyWithArrayAndMicrosInfo> {
        val arraysAndMicros = getArraysAndMicros(arrays, inverters)
        val installerEnvoys = mutableListOf<EnvoyWithArrayAndMicrosInfo>()
        system?.envoys!!.forEach { envoy ->
            val envoyArraysAndMicros: MutableList<ArrayAndMicrosInfo> = mutableListOf()
            arraysAndMicros.forEach { item ->
                if (item.array?.provisionedEnvoy == envoy.serialNumber) {
                    envoyArraysAndMicros.add(item)
                }
            }
            val inverterList = envoyArraysAndMicros.flatMap { item ->
                item.microInverters
            }
            // Counts the micros reached through this envoy's arrays; for example, arrays with 3
            // and 4 matched micros give 7.
            val envoyActiveMicroInverters = inverterList.size

            // The ensemble envoy is inserted at index 0 and flagged true, so it leads the list,
            // and the other envoys keep their order after it.
            if (envoy.serialNumber == system.ensembleEnvoy) {
                installerEnvoys.add(
                    0,
                    EnvoyWithArrayAndMicrosInfo(envoy, envoyActiveMicroInverters, true, envoyArraysAndMicros)
                )
            } else {
                installerEnvoys.add(
                    EnvoyWithArrayAndMicrosInfo(envoy, envoyActiveMicroInverters, false, envoyArraysAndMicros)
                )
            }
        }


        // Arrays with a null or empty provisionedEnvoy form the unassigned group. Arrays that name
        // a serial matching no envoy appear in neither group.
        val unProvisionedArrays = arraysAndMicros.filter { item ->
            item.array?.provisionedEnvoy.isNullOrEmpty()
        }.toMutableList()


        val unProvisionedMicros = mutableListOf<Inverter>()
        inverters.forEach { micro ->
            if (arrays?.flatMap { it.modules!! }?.none { it.serialNum == micro.serialNumber } == true) {
                unProvisionedMicros.add(micro)
            }
        }

        // This array-less entry is always appended, so the list is never empty and the final group
        // with a null envoy is always added, even when it holds zero micros.
        unProvisionedArrays.add(
            ArrayAndMicrosInfo(
                array = null, microInverters = unProvisionedMicros
            )
        )

        if (unProvisionedArrays.isNotEmpty()) {
            // For example, one unassigned array with 2 micros plus 3 loose micros gives 5.
            val microsSize = unProvisionedArrays.flatMap { it.microInverters }.count()
            installerEnvoys.add(
                EnvoyWithArrayAndMicrosInfo(null, microsSize, false, unProvisionedArrays)
            )
        }

        return installerEnvoys
    }

    fun getSolrovoType(enSystem: EnSystem?): SolrovoType? {
        // A null system, a null list or an empty list returns null before first() is reached.
        if (enSystem?.solroVo.isNullOrEmpty()) {
            return null
        }
        // Only the first solroVo entry decides the type; unknown part numbers give null.
        return when (enSystem?.solroVo?.first()?.partNumber?.let {
            // The ^ anchors only the 800- alternative, so the other three prefixes can match
            // anywhere in the string. find() takes the first match; for example, 800-12345-r01
            // yields 800-12345.
            val pattern = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+")
            val matcher = pattern.matcher(it)
            if (matcher.find()) matcher.group(0) else null
        }) {
            "860-00276" -> SolrovoType.SOLROVO_R1
            "880-00376" -> SolrovoType.SOLROVO_R2
            else -> null
        }
    }

    /**
     * Sums, over the inverters tied to envoySN, each type's power from MicroinvertersPowerOnTypes
     * divided by 1.92, then rounds the total up. A null envoySN returns 0.
     */
    fun getExpectedEnchargeCountForPowerRatio(
        system: EnSystem, envoySN: String?, isEnsemble: Boolean
    ): Int {
        var such = 0f
        val such1 = ArrayList<Inverter>()
        if (envoySN != null) {
            system.inverters?.forEach {
                // With exactly one envoy, every inverter counts whatever its array mapping.
                // Otherwise, only inverters whose resolved envoy serial equals envoySN are
                // counted.
                if ((system.envoys?.size ?: 0) == 1 || (envoySN == it.getEnvoySerialNumber(system.arrays)))
                    such1.add(it)
            }
            such1.forEach { it ->
                val partNumber = it.partNumber?.let {
                    val pattern = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+")
                    val matcher = pattern.matcher(it)
                    if (matcher.find()) matcher.group(0) else null
                }
                // Unknown part numbers are skipped, except on ensemble systems, where they count
                // as IQ6.
                var iqType = Constants.microinvertersTypes[partNumber]
                if (isEnsemble && iqType == null) {
                    iqType = "IQ6"
                }
                iqType ?: return@forEach

                // A type missing from the power table adds 0. For example, two inverters whose
                // power is 3.84 add 2 + 2 = 4.
                such += Constants.MicroinvertersPowerOnTypes[iqType]?.let { (it / 1.92).toFloat() } ?: 0f
            }
            // On ensemble systems, PCUs that are expected but not matched are counted as IQ6; for
            // example, expectedPcuCount 10 with 8 matched adds two IQ6 shares.
            if (isEnsemble && system.expectedPcuCount > such1.size) {
                val iqPvCount = (system.expectedPcuCount - such1.size)
                if (iqPvCount > 0) {
                    val s = iqPvCount * (Constants.MicroinvertersPowerOnTypes["IQ6"]?.let { (it / 1.92).toFloat() } ?: 0f)
                    such += s
                }

            }
        }
        // ceil counts any fraction as one more unit, so 4.1 gives 5.
        return ceil(such).toInt()
    }

    /**
     * Selects inverters and applies the IQ6 fallbacks the same way as
     * getExpectedEnchargeCountForPowerRatio, but returns the raw summed power with no 1.92
     * division and no rounding. A null envoySN returns 0f.
     */
    fun getPowerRatioOfConnectedEnvoyMI(system: EnSystem, envoySN: String?, isEnsemble: Boolean): Float {
        var such = 0f
        val such1 = ArrayList<Inverter>()
        if (envoySN != null) {
            system.inverters?.forEach {
                if ((system.envoys?.size ?: 0) == 1 || (envoySN == it.getEnvoySerialNumber(system.arrays)))
                    such1.add(it)
            }
            such1.forEach { it ->
                val partNumber = it.partNumber?.let {
                    val pattern = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+")
                    val matcher = pattern.matcher(it)
                    if (matcher.find()) matcher.group(0) else null
                }
                val iqType = Constants.microinvertersTypes[partNumber]
                // The ensemble fallback adds the IQ6 power directly and skips the normal type
                // lookup below.
                if (isEnsemble && iqType == null) {
                    such += Constants.MicroinvertersPowerOnTypes["IQ6"]!!
                    return@forEach
                }

                iqType?.let {
                    Constants.MicroinvertersPowerOnTypes[it]?.let { power ->
                        such += power
                    }
                }
            }
            if (isEnsemble && system.expectedPcuCount > such1.size) {
                val iqPvCount = (system.expectedPcuCount - such1.size)
                if (iqPvCount > 0) {
                    Constants.MicroinvertersPowerOnTypes["IQ6"]?.let {
                        such += iqPvCount * (it)
                    }

                }
            }
        }
        return such
    }


    /**
     * Returns null when system or its inverter list is null, and false when the list is empty.
     * Otherwise it returns true only if every inverter's mapped type starts with
     * microinverterType; an unmapped part number counts as not matching.
     */
    fun hasMicroInverter(microinverterType: String, system: EnSystem?): Boolean? {
        val inverters = system?.inverters ?: return null
        if (inverters.isEmpty()) {
            return false
        }

        return inverters.all {
            val pn = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").matcher(it.partNumber ?: "")
            val partNumber = if (pn.find()) pn.group(0) else null
            val iqType = Constants.microinvertersTypes.get(partNumber)
            iqType?.startsWith(microinverterType) ?: false
        }
    }

    /**
     * Returns true only if no inverter's type starts with the prefix, and unmapped part numbers
     * count as other. A mix of matching and non-matching inverters makes both this method and
     * hasMicroInverter return false.
     */
    fun hasOtherMicroInverters(microinverterType: String, system: EnSystem?): Boolean? {
        val inverters = system?.inverters ?: return null
        if (inverters.isEmpty()) {
            return false
        }

        return inverters.all {
            // A null part number is matched as an empty string, which finds nothing and maps to a
            // null type.
            val pn = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").matcher(it.partNumber ?: "")
            val partNumber = if (pn.find()) pn.group(0) else null
            val iqType = Constants.microinvertersTypes.get(partNumber)
            !(iqType?.startsWith(microinverterType) ?: false)
        }
    }

    fun isMSeriesEnsembleFirmwareUpdateRequired(
        enSystem: EnSystem?, context: Context?
    ): Boolean {
        if (context != null) {
            // The A/B-gated feature set (ABGatedFeatures.Feature) carries no M-Series
            // instructions flag, so nothing turns this check off: a missing flag leaves it active.
            // Applies only to single-envoy ensemble sites that expect at least one solrovo or
            // encharge.
            if (enSystem != null && enSystem.envoys?.size == 1 && enSystem.getSystemCategory(context) == SystemCategory.ENSEMBLE && (enSystem.expectedSolrovoCount > 0 || enSystem.expectedEnchargeCount > 0)) {
                // The first envoy's trimmed part number must be in the M-series list, and
                // mSeriesFirmwareNotUpdated must be exactly true; a null flag yields false.
                if (Constants.MSeriesEnvoy.ENVOYS.contains(
                        Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").matcher(
                            enSystem.envoys!![0].partNumber ?: ""
                        )
                            .let { pattern ->
                                if (pattern.find()) pattern.group(0) else null
                            }
                    ) && enSystem.mSeriesFirmwareNotUpdated == true
                ) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Requires isPELPercentForPVEnabled to return true. After that, returns true if any envoy's
     * trimmed part number is in the SMeteredROWEnvoy list, and a null envoys list gives false.
     */
    fun shouldAllowPELConfiguration(context: Context, enSystem: EnSystem?): Boolean {
        if (enSystem?.isPELPercentForPVEnabled(context) != true) {
            return false
        }
        // An envoy without a part number counts as allowed
        return enSystem.envoys?.any { envoy ->
            envoy.partNumber?.let { partNumber ->
                val pattern = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+")
                val matcher = pattern.matcher(partNumber)
                val matchedPartNumber = if (matcher.find()) matcher.group(0) else null
                Constants.SMeteredROWEnvoy.ENVOYS.contains(matchedPartNumber)
            } ?: true
        } == true
    }

    /**
     * Needs PEL configuration to be allowed and a stored settings row whose enable is true. A null
     * system or systemId skips the lookup and returns false.
     */
    fun shouldAllowPelSummary(context: Context, currentSystem: EnSystem?): Boolean {
        val pelSettings =
            currentSystem?.systemId?.let { systemId ->
                val db =
                    DatabaseHelper.getInstance(context)
                // This lookup runs before shouldAllowPELConfiguration is evaluated, even when that
                // check returns false.
                db?.pelSettingsDao()?.getPELSettings(systemId)
            }

        return shouldAllowPELConfiguration(
            context,
            currentSystem
        ) && (pelSettings != null && pelSettings.enable)
    }

    /**
     * Returns true when IQ8 PV provisioning is blocked: always for an R1 solrovo, and for R2 only
     * when der is null. With a context, it also shows a non-cancelable alert whose single OK
     * button dismisses it. With a null context the result is the same, but no alert is shown.
     */
    fun shouldRestrictIQ8PVProvision(context: Context?, enSystem: EnSystem?): Boolean {
        when {
            // getSolrovoType is evaluated again for each branch.
            getSolrovoType(enSystem) == SolrovoType.SOLROVO_R1 -> {
                if (context != null) {
                    val title = context.resources.getString(R.string.envoy_error)
                    val msg = context.resources.getString(
                        R.string.solrovo_incompatible_with_iq8pv,
                        enSystem?.solroVo?.first()?.serialNumber
                    ).format()
                    val builder = AlertDialog.Builder(context)

                    builder.setMessage(msg).setCancelable(false)
                        .setPositiveButton(context.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }

                    val alert = builder.create()
                    alert.setTitle(title)
                    alert.show()

                }
                return true
            }

            getSolrovoType(enSystem) == SolrovoType.SOLROVO_R2 -> {
                if (enSystem?.der == null) {
                    if (context != null) {
                        val title1 = context.resources.getString(R.string.envoy_error)
                        val msg1 = context.resources.getString(R.string.solrovo_der_mapping_is_missing)
                        val builder1 = AlertDialog.Builder(context)
                        builder1.setMessage(msg1).setCancelable(false)
                            .setPositiveButton(context.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }

                        val alert1 = builder1.create()
                        alert1.setTitle(title1)
                        alert1.show()
                    }
                    return true
                }
            }

            else -> {
                return false
            }
        }

        // Reached only for R2 with a non-null der, which is allowed.
        return false

    }

    /**
     * With a null context, nothing is shown and function is never called.
     */
    fun showMSeriesFirmwareUpdateAlert(context: Context?, function: (enableUpdate: Boolean) -> Unit) {
        if (context != null) {
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_mseries_update, null)
            val dialogBuilder = AlertDialog.Builder(context).setView(dialogView)

            val tvDialogMsg: AppCompatTextView = dialogView.findViewById(R.id.tvDialogMsg)
            tvDialogMsg.text = context.getString(R.string.micros_needs_firmware_update)

            // show() creates the dialog, displays it and returns it, so the listeners below
            // receive the dialog that is on screen.
            val dialog = dialogBuilder.show()
            dialog.setCancelable(false)


            dialogView.findViewById<AppCompatButton>(R.id.btnDone).text =
                context.getString(R.string.make_site_ensemble_compatible)

            // Ids 0 and 1 select the true and false branches of DialogButtonListener.
            dialogView.findViewById<AppCompatButton>(R.id.btnDone).setOnClickListener(
                DialogButtonListener(0, dialog, function)
            )

            dialogView.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener(
                DialogButtonListener(1, dialog, function)
            )
        }
    }
}
