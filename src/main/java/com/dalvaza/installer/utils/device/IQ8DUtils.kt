/*
 * Classifies the devices of an EnSystem for IQ8D support and uses that to pick errors, dialogs and
 * form states. An inverter counts as IQ8D-family when the type looked up from its short part
 * number is "IQ8D", "IQ8H-3P" or "IQ8P-3P". An envoy counts as QD when its short part number is in
 * the QDEnvoy list. Many checks also need the "ITK_Allow_IQ8D_Support" A/B gate. Validation
 * helpers return a resource message on failure and null on pass; the object keeps no state of its
 * own.
 */
package com.dalvaza.installer.utils.device

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.utils.Constants.Companion.getMicroinverterTypeFromPartNumber
import com.dalvaza.installer.utils.Constants.OwnerType
import com.dalvaza.installer.utils.Constants.QDEnvoy
import com.dalvaza.installer.utils.DeviceUtils.getShortPartNumber
import com.dalvaza.installer.utils.DialogUtils.showErrorDialog
import com.dalvaza.installer.utils.DialogUtils.showIQ8DMicroScanIncompatibilityDialog
import com.dalvaza.installer.utils.DialogUtils.showQDEnvoyIncompatibilityDialog
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toLowCase
import timber.log.Timber
import java.util.Locale

/**
 * Stateless singleton, so each helper can be called from anywhere with only a Context and the
 * system being edited.
 */
object IQ8DUtils {
    /**
     * Returns the serial numbers of every IQ8D-family inverter, in system order; a null system or
     * inverter list gives an empty list, and a matching inverter with a null serial adds a null
     * entry.
     */
    fun getIQ8DMicroInverters(context: Context?, system: EnSystem?): ArrayList<String?> {
        val iq8DInverters = ArrayList<String?>()
        system?.inverters?.let { inverters ->
            for (inv in inverters) {
                // Inverters without a part number are skipped, because the type lookup needs one.
                inv.partNumber?.let {
                    // The type is looked up again for each of the three comparisons, so a
                    // non-matching inverter costs three lookups.
                    if ((getMicroinverterTypeFromPartNumber(context,
                                getShortPartNumber(it),
                            ) == "IQ8D") ||
                        (getMicroinverterTypeFromPartNumber(context,
                            getShortPartNumber(it),
                        ) == "IQ8H-3P"
                            ) ||
                        (getMicroinverterTypeFromPartNumber(context,
                            getShortPartNumber(it),
                        ) == "IQ8P-3P"
                            )
                    ) {
                        iq8DInverters.add(inv.serialNumber)
                    }
                }
            }
        }
        Timber.i("Invalid IQ8D Inverter is $iq8DInverters")
        return iq8DInverters
    }

    /**
     * Chooses the dialog for an activation error, using the error code first and the message text
     * second; it shows at most one dialog and does nothing when no branch matches.
     */
    fun handleIQ8DError(
        context: Context,
        fragment: Fragment,
        invalidDevicePartNumber: List<String>? = null,
        message: String,
        errorCode: Int?,
        listener: IQ8DDialogListener,
        envoyListener: IQ8DDeleteEnvoyListener,
        envoyCreatedOffline: Boolean? = false,
    ) {
        Timber.i("IQ8D error message is $message")
        Timber.i("envoyCreatedOffline $envoyCreatedOffline")

        // Branches are tried in order and the first match wins, so the phase text check at the end
        // runs only when errorCode is null or is none of 33 to 37.
        when {
            errorCode == IQ8DErrorCode.ERROR_CODE_34.errorCode -> {
                showIQ8DMicroScanIncompatibilityDialog(context,
                    fragment,
                    message,
                    footerMessage = context.getString(R.string.Iq8d_incompatiblity_faq_mesage),
                    listener = listener)
            }

            errorCode == IQ8DErrorCode.ERROR_CODE_35.errorCode -> {
                showIQ8DMicroScanIncompatibilityDialog(context,
                    fragment,
                    message,
                    secondaryMessage = if (invalidDevicePartNumber?.let {
                            isIQ8DByPartNumber(context, it)
                        } ?: false
                    ) {
                        context.getString(R.string.iq8d_remove_microinverters_msg)
                    } else {
                        context.getString(R.string.iq8d_remove_microinverter_msg)
                    },
                    articleText = context.getString(R.string.link_retire_micros_in_enlighten),
                    footerMessage = context.getString(R.string.Iq8d_incompatiblity_faq_mesage),
                    listener = listener)
            }

            errorCode == IQ8DErrorCode.ERROR_CODE_33.errorCode -> {
                showIQ8DMicroScanIncompatibilityDialog(context,
                    fragment,
                    message,
                    footerMessage = context.getString(R.string.Iq8d_incompatiblity_faq_mesage),
                    listener = listener)
            }

            errorCode == IQ8DErrorCode.ERROR_CODE_36.errorCode -> {
                // envoyCreatedOffline is nullable, and null is handled like false, so the server
                // message and the article link are shown.
                if (envoyCreatedOffline == true) {
                    // For an envoy created offline, the server message is replaced by the local
                    // delete-system text, with no article link.
                    showQDEnvoyIncompatibilityDialog(fragment,
                        context.getString(R.string.iq8d_incomapatible_system_delete_msg),
                        listener = envoyListener,
                        envoyCreatedOffline = true)
                } else {
                    showQDEnvoyIncompatibilityDialog(fragment,
                        message,
                        context.getString(R.string.link_retire_micros_in_enlighten),
                        envoyListener,
                        envoyCreatedOffline)
                }
            }

            // Code 37 is handled exactly as code 36.
            errorCode == IQ8DErrorCode.ERROR_CODE_37.errorCode -> {
                if (envoyCreatedOffline == true) {
                    showQDEnvoyIncompatibilityDialog(fragment,
                        context.getString(R.string.iq8d_incomapatible_system_delete_msg),
                        listener = envoyListener,
                        envoyCreatedOffline = true)
                } else {
                    showQDEnvoyIncompatibilityDialog(fragment,
                        message,
                        context.getString(R.string.link_retire_micros_in_enlighten),
                        envoyListener,
                        envoyCreatedOffline)
                }
            }

            // The server message must contain the localized resource text for the current locale,
            // or this branch never fires.
            message.contains(context.getString(R.string.iq8d_incompatible_with_v1_phase_configuration)) -> {
                showNonCompatiblePhaseDialog(context, fragment.childFragmentManager)
            }
        }
    }

    /**
     * Maps the manufacturer and model fields to a form state. For example, with pvManufacturer
     * null and pvManufacturerName "Foo", a map {"foo": 5} gives OTHER_MODEL_SELECTED. An empty map
     * gives OTHER_MANUFACTURER_SELECTED, and a null name gives NOTHING_SELECTED.
     */
    @Suppress("SpreadOperator")
    fun getPVModuleState(
        enSystem: EnSystem,
        manufacturers: HashMap<String, Int>?,
    ): PVModuleState {
        return if (enSystem.pvManufacturer == null) {
            // The name is lowercased with the default locale before lookup, so map keys must be
            // lowercase; a null map counts as no match.
            val isManufactuerOther = (
                manufacturers?.containsKey(
                    enSystem.pvManufacturerName?.lowercase(
                        Locale.getDefault(),
                    ),
                ) == true
            )
            if (isManufactuerOther) {
                PVModuleState.OTHER_MODEL_SELECTED
            } else {
                if (enSystem.pvManufacturerName == null) {
                    PVModuleState.NOTHING_SELECTED
                } else {
                    PVModuleState.OTHER_MANUFACTURER_SELECTED
                }
            }
        } else {
            // When pvManufacturer is set, only the presence of pvModel decides between the two
            // remaining states.
            val isPvModelOther = enSystem.pvModel != null
            if (isPvModelOther) PVModuleState.OTHER_NOT_SELECTED else PVModuleState.OTHER_MODEL_SELECTED
        }
    }

    /**
     * Uses the same branching as getPVModuleState. A set pvManufacturer is returned as is, and a
     * name found in the map returns its mapped id. A name missing from the map returns -1, and a
     * null name returns null.
     */
    @Suppress("SpreadOperator")
    fun getManufacturerId(
        enSystem: EnSystem,
        manufacturers: HashMap<String, Int>?,
    ): Int? {
        return if (enSystem.pvManufacturer == null) {
            val isManufactuerOther = (
                manufacturers?.containsKey(
                    enSystem.pvManufacturerName?.lowercase(
                        Locale.getDefault(),
                    ),
                ) == true
            )
            if (isManufactuerOther) {
                manufacturers?.get(enSystem.pvManufacturerName?.lowercase(Locale.getDefault()))
            } else {
                enSystem.pvManufacturerName?.let {
                    "-1".toInt()
                }
            }
        } else {
            enSystem.pvManufacturer
        }
    }

    /**
     * Returns pvModel when it is set; otherwise it returns -2 when only a model name exists, or
     * null when neither exists.
     */
    fun getModelId(enSystem: EnSystem): Int? {
        return if (enSystem.pvModel == null) {
            enSystem.pvModelName?.let {
                "-2".toInt()
            }
        } else {
            enSystem.pvModel
        }
    }

    /**
     * Check if an abgating is turned on for serving the IQ8d changes
     */
    fun isIQ8DABGatingEnabled(context: Context?): Boolean {
        return AbGatingManager.isAbGatedFor(context,
            "ITK_Allow_IQ8D_Support")
    }

    /**
     * Is true only when the inverter and its part number are non-null and the looked-up type is
     * one of the three IQ8D-family types. A null lookup becomes "~~UNKNOWN", which matches none of
     * them.
     */
    fun isIQ8D(context: Context?, inverter: Inverter?): Boolean {
        var isIQ8D = false
        inverter?.partNumber?.let {
            val invertType = getMicroinverterTypeFromPartNumber(
                context,
                getShortPartNumber(inverter.partNumber!!),
            )
                ?: "~~UNKNOWN"
            isIQ8D = invertType == "IQ8D" ||
                invertType == "IQ8P-3P" ||
                invertType == "IQ8H-3P"
        }

        return isIQ8D
    }

    /**
     * Gives true in two ways. The first needs a QD envoy somewhere in the system and the envoy
     * with this serial to be QD itself. The second needs an IQ8D-family inverter in a commercial
     * system with the gate on.
     */
    fun isIQ8DSystem(context: Context?, system: EnSystem?, serialNumber: String?): Boolean {
        var iq8DSystem = false
        // When no envoy has this serial, envoyObj is null and the QD test below looks up an empty
        // part number.
        val envoyObj = system?.envoys?.firstOrNull { x -> serialNumber == x.serialNumber }
        if (doesSystemHaveQDEnvoy(system, context)) {
            val isQDEnvoy =
                QDEnvoy.getQDEnvoy(context).contains(getShortPartNumber(envoyObj?.partNumber ?: ""))
            if (isQDEnvoy) {
                iq8DSystem = true
            }
        }

        if (iq8DSystem.not() && hasIQ8D(context, system)) {
            // Commercial is decided by comparing systemType with the lowercased OwnerType name.
            if (system?.systemType == OwnerType.COMMERCIAL.name.toLowCase() &&
                isIQ8DABGatingEnabled(context)
            ) {
                iq8DSystem = true
            }
        }

        return iq8DSystem
    }

    /**
     * Is true only when the system has IQ8D-family inverters or a QD envoy, the gate is on, and
     * the voltage text does not contain the 208V three-phase string.
     */
    fun isPhaseNonCompatible(
        context: Context?,
        currentPhaseVoltage: String?,
        system: EnSystem?,
    ): Boolean {
        var shouldEnable = false
        if (hasIQ8D(context, system) || doesSystemHaveQDEnvoy(system, context)) {
            shouldEnable = isIQ8DABGatingEnabled(context)
            if (shouldEnable) {
                // A null context or a null currentPhaseVoltage makes the inner test not true, so
                // after .not() the result is true and the phase counts as non-compatible.
                shouldEnable = (
                    context?.getString(R.string.iq8d_208v_3phase)?.let {
                        currentPhaseVoltage?.contains(it)
                    } == true
                    ).not()
            }
        }
        return shouldEnable
    }

    /**
     * Tells whether any inverter in scope is IQ8D-family, returning at the first match. The scope
     * is set by an envoy serial, then an envoy index, then the whole system.
     */
    fun hasIQ8D(
        context: Context?,
        system: EnSystem?,
        envoySN: String? = null,
        envoyIndexForNonApMode: Int? = null,
    ): Boolean {
        // Locks on the EnSystem class object, so this scan runs one at a time with any other block
        // that locks the same object, including the overload below; the early return releases the
        // lock.
        synchronized(EnSystem::class.java) {
            var filteredInverters: List<Inverter>? = null
            if (envoySN != null) {
                // A serial that matches no envoy uses ref id 0, and filtering a non-null inverter
                // list always gives a list. So once envoySN is given, the fallback below runs only
                // when the system or its inverters are null.
                val envoyRefId = system?.envoys?.firstOrNull { it.serialNumber == envoySN }?.envoyRefId ?: 0
                filteredInverters = system?.inverters?.filter { it.envoyRefId == envoyRefId }
            }
            // without a matching envoy, fall back to the given envoy index or to all inverters
            if (filteredInverters == null) {
                // With no serial, a given envoyIndexForNonApMode limits the scan to that ref id;
                // otherwise every inverter is checked.
                filteredInverters = if (envoyIndexForNonApMode == null) {
                    system?.inverters
                } else {
                    system?.inverters?.filter { it.envoyRefId == envoyIndexForNonApMode }
                }
            }
            filteredInverters?.let { inverters ->
                for (inverter in inverters) {
                    inverter.partNumber?.let {
                        val invertType = getMicroinverterTypeFromPartNumber(
                            context,
                            getShortPartNumber(it),
                        )
                            ?: "~~UNKNOWN"
                        when (invertType) {
                            "IQ8D",
                            "IQ8P-3P",
                            "IQ8H-3P",
                            -> {
                                return true
                            }
                        }
                    }
                }
                return false
            } ?: return false
        }
    }

    /**
     * Filters by envoyRefId directly, with no serial lookup. A call like hasIQ8D(ctx, system, 2)
     * with a plain Int reaches this overload, because the other one takes String? in that
     * position.
     */
    fun hasIQ8D(context: Context?, system: EnSystem?, envoyIndex: Int): Boolean {
        synchronized(EnSystem::class.java) {
            system?.inverters?.filter { it.envoyRefId == envoyIndex }?.let { inverters ->
                for (inverter in inverters) {
                    inverter.partNumber?.let {
                        val invertType = getMicroinverterTypeFromPartNumber(
                            context,
                            getShortPartNumber(it),
                        )
                            ?: "~~UNKNOWN"
                        when (invertType) {
                            "IQ8D",
                            "IQ8P-3P",
                            "IQ8H-3P",
                            -> {
                                return true
                            }
                        }
                    }
                }
                return false
            } ?: return false
        }
    }

    /**
     * Is true as soon as one envoy has createdOffline set; a null system or envoy list gives
     * false.
     */
    fun checkEnvoyStatus(
        system: EnSystem?,
    ): Boolean {
        system?.envoys?.let {
            for (envoy in it) {
                if (envoy.createdOffline) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * To check whether a system that is not commercial has IQ8D
     * @param context
     * @param system
     * @return if true does not allow them to activate
     */
    fun isSystemTypeIncompatible(context: Context?, system: EnSystem): Boolean {
        var isIncompatible = false
        // The commercial test here comes from SystemUtils, while isIQ8DSystem compares systemType
        // strings directly.
        val isSystemCommercial = SystemUtils.isSystemCommercial(system)

        // if it is not commercial and has IQ8D the install is not allowed for now
        if (isSystemCommercial.not() &&
            hasIQ8D(context, system)
        ) {
            isIncompatible = true
        }

        return isIncompatible
    }

    /**
     * Checks whether assigning micros to the envoy with envoySN would mix families. It returns the
     * mixed-envoy message, the add error, or null to allow. No message is produced unless the
     * context is non-null and the system has at least one QD envoy.
     */
    fun checkArrayHasIQ8DIncompatible(
        context: Context?,
        system: EnSystem?,
        envoySN: String?,
        selectedArray: EnArray?,
    ): String? {
        val envoys: List<Envoy>? = system?.envoys
        var hasQDEnvoy = false
        // hasQDEnvoy refers only to the target envoy, not to QD envoys elsewhere in the system.
        if (null != envoys) {
            for (envoy in envoys.filter { envoySN == it.serialNumber }) {
                val partNumber = envoy.partNumber

                if (QDEnvoy.getQDEnvoy(context).contains(getShortPartNumber(partNumber ?: ""))) {
                    hasQDEnvoy = true
                }
            }
        }

        // get the newly scanned microinverters
        var nonIQ8DNewSCannedCount = 0
        var iQ8DNewScannedCount = 0
        // Newly scanned micros are those mapped to this envoy through an array. A null envoySN
        // leaves this list null, so both scan counts stay 0.
        val newlyScannedMicrosInCurrentEnvoy: List<Inverter>? =
            envoySN?.let { SystemUtils.getMicrosMappedViaArrayToEnvoy(system, it) }
        newlyScannedMicrosInCurrentEnvoy?.let {
            for (microInverter in it) {
                // Micros whose valid part number is empty are left out of both scan counts. The
                // array count below has no such skip, so an unresolved type there counts as
                // non-IQ8D.
                if (SystemUtils.getValidPartNumber(microInverter) == "") {
                    continue
                }

                val invertType = getMicroinverterTypeFromPartNumber(
                    context,
                    getShortPartNumber(microInverter.partNumber ?: ""),
                )
                    ?: "~~UNKNOWN"

                when (invertType) {
                    "IQ8D",
                    "IQ8P-3P",
                    "IQ8H-3P",
                    -> {
                        iQ8DNewScannedCount++
                    }

                    else -> {
                        nonIQ8DNewSCannedCount++
                    }
                }
            }
        }

        // get the array microinverters
        var nonIQ8DArrayMicrosCount = 0
        var iQ8DArrayMicrosCount = 0
        // The selected array's module serials pick the system inverters to count. A null array or
        // null modules leaves the list null, so the filter matches nothing.
        val arrayMicroInverters: ArrayList<String?>? =
            if (null == selectedArray || null == selectedArray.modules) {
                null
            } else {
                val modules = selectedArray.modules
                val microInvertSNArrayList: ArrayList<String?> = ArrayList()
                modules?.forEach { module ->
                    microInvertSNArrayList.add(module.serialNum)
                }
                microInvertSNArrayList
            }
        system?.inverters?.let { sytemInverts ->
            val filterBySNArray =
                sytemInverts.filter { arrayMicroInverters != null && arrayMicroInverters.contains(it.serialNumber) }
            for (filteredMicroInverter in filterBySNArray) {
                val invertType = getMicroinverterTypeFromPartNumber(
                    context,
                    getShortPartNumber(filteredMicroInverter.partNumber ?: ""),
                )
                    ?: "~~UNKNOWN"
                if (invertType == "IQ8H-3P" ||
                    invertType == "IQ8P-3P" ||
                    invertType == "IQ8D"
                ) {
                    iQ8DArrayMicrosCount++
                } else {
                    nonIQ8DArrayMicrosCount++
                }
            }
        }

        return if (context != null && doesSystemHaveQDEnvoy(system, context)) {
            // A QD target with any non-IQ8D micro fails. So does a non-QD target with any IQ8D
            // micro. For example, a QD target with array counts of 2 IQ8D and 1 other gets the
            // mixed-envoy message.
            if ((nonIQ8DArrayMicrosCount > 0 || nonIQ8DNewSCannedCount > 0) && hasQDEnvoy) {
                context.getString(R.string.iq8d_microinverter_with_envoy_incompatible_message)
            } else if (hasQDEnvoy.not() && (iQ8DNewScannedCount > 0 || iQ8DArrayMicrosCount > 0)) {
                context.getString(R.string.iq8d_microinverter_with_envoy_incompatible_message)
            } else if (iQ8DNewScannedCount > 0 && nonIQ8DNewSCannedCount > 0 ||
                iQ8DArrayMicrosCount > 0 && nonIQ8DArrayMicrosCount > 0
            ) {
                context.getString(R.string.iq8d_microinverter_add_error)
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * A null context hides the phase controls. Otherwise they need the gate and an IQ8D-family
     * inverter on the envoy with this index, found through the Int overload of hasIQ8D.
     */
    fun shouldShowPhaseFilterAndPhases(
        system: EnSystem,
        context: Context?,
        envoyIndex: Int,
    ): Boolean {
        context ?: return false
        var shouldShow = isIQ8DABGatingEnabled(context)

        if (shouldShow) {
            shouldShow = hasIQ8D(context, system, envoyIndex)
        }
        return shouldShow
    }

    /**
     * The type is an already-resolved type string, not a part number; the gate is read only when
     * the type matches.
     */
    fun shouldAddPhaseDetailsToSummaryReport(type: String, context: Context): Boolean {
        return (type == "IQ8D" || type == "IQ8H-3P" || type == "IQ8P-3P") &&
            IQ8DUtils.isIQ8DABGatingEnabled(context)
    }

    /**
     * Is true when at least one envoy's short part number is in the QD list; a null system, a null
     * envoy list or no match gives false.
     */
    fun doesSystemHaveQDEnvoy(system: EnSystem?, context: Context?): Boolean {
        var hasQDEnvoy: Boolean? = null
        if (system == null) return false

        val filterBySNArray = system.envoys?.filter {
            QDEnvoy.getQDEnvoy(context).contains(
                getShortPartNumber(it.partNumber ?: ""),
            )
        }

        hasQDEnvoy = filterBySNArray.isNullOrEmpty().not()

        return hasQDEnvoy
    }

    /**
     * Shows the phase error, using the newer text when showEnvoyText is true. The logged event
     * always carries the standard text, whichever text was shown.
     */
    fun showNonCompatiblePhaseDialog(
        context: Context?,
        fragmentManager: FragmentManager,
        showEnvoyText: Boolean = false,
    ) {
        // With a null context, every string passed to the dialog is null.
        showErrorDialog(
            title = context?.getString(R.string.error),
            message = context?.getString(
                if (showEnvoyText) R.string.iq8d_incompatible_with_v1_phase_configuration_new else R.string.iq8d_incompatible_with_v1_phase_configuration
            ),
            positiveButtonText = context?.getString(R.string.ok_got_it),
            fragmentManager = fragmentManager,
        )
        ActivationLogUtils.logErrorEvent(
            context,
            "iq8d_incompatible",
            context?.getString(R.string.iq8d_incompatible_with_v1_phase_configuration),
        )
    }

    /**
     * Matches only the prefix of the phase text, so "L2:L3" and "L2" both give L2_L3. Lowercase
     * text, other text or null gives NONE, and ALL_PHASES is never returned here.
     */
    fun getMicroInverterPhase(phase: String?): InverterPhase {
        return when {
            phase?.startsWith("L1") == true -> InverterPhase.L1_L2
            phase?.startsWith("L2") == true -> InverterPhase.L2_L3
            phase?.startsWith("L3") == true -> InverterPhase.L3_L1
            else -> InverterPhase.NONE
        }
    }

    /**
     * Each constant carries the label text for its phase pair; ALL_PHASES and NONE have their own
     * labels.
     */
    enum class InverterPhase(var text: String) {
        L1_L2("L1:L2"),
        L2_L3("L2:L3"),
        L3_L1("L3:L1"),
        ALL_PHASES("All Phases"),
        NONE("NA"),
    }

    /**
     * Matches on envoySerial, not serialNumber as the other helpers do. If several envoys match,
     * the last one's part number wins; if none match, an empty part number is looked up.
     */
    fun isQDEnvoy(system: EnSystem?, currentEnvoySN: String?, context: Context?): Boolean {
        var getEnvoy = ""
        system?.envoys?.let { envoyList ->
            val filterBySNArray =
                envoyList.filter { currentEnvoySN == it.envoySerial }
            for (filteredEnvoy in filterBySNArray) {
                getEnvoy = filteredEnvoy.partNumber ?: ""
            }
        }

        return QDEnvoy.getQDEnvoy(context).contains(getShortPartNumber(getEnvoy))
    }

    /**
     * Is true at the first part number whose type is IQ8D-family; an empty list gives false.
     */
    fun isIQ8DByPartNumber(context: Context?, partNumber: List<String>): Boolean {
        for (eachPart in partNumber) {
            if ((
                    getMicroinverterTypeFromPartNumber(
                        context,
                        getShortPartNumber(eachPart),
                    )
                        ?: "~~UNKNOWN"
                    ) == "IQ8D" ||
                (
                    getMicroinverterTypeFromPartNumber(
                        context,
                        getShortPartNumber(eachPart),
                    )
                        ?: "~~UNKNOWN"
                    ) == "IQ8H-3P" ||
                (
                    getMicroinverterTypeFromPartNumber(
                        context,
                        getShortPartNumber(eachPart),
                    )
                        ?: "~~UNKNOWN"
                    ) == "IQ8P-3P"
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Applies the QD test to one part number, with null treated as an empty part number.
     */
    fun isEnvoyOfQD(context: Context?, partNumber: String?): Boolean {
        return QDEnvoy.getQDEnvoy(context).contains(getShortPartNumber(partNumber ?: ""))
    }

    /**
     * Returns the first failing provisioning message for the envoy with currentEnvoySN and the
     * given micro type, or null when every rule passes or the system is null.
     */
    fun QDEnvoyProvisioningCompatibleCheck(context: Context, system: EnSystem?, currentEnvoySN: String?, type: String): String? {
        var failureMessage: String? = null
        // Stays 0 when no envoy has the serial, so inverters with envoyRefId 0 are the ones
        // counted.
        var associatedEnvoyID = 0
        system?.let {
            system.envoys?.firstOrNull { envoyObj ->
                currentEnvoySN == envoyObj.serialNumber
            }?.let {
                associatedEnvoyID = it.envoyRefId
            }
            var envoyCount:Int = 0
            // envoyCount counts QD envoys across the whole system, not just the current one.
            system.envoys?.let { envoyList ->
                envoyCount = envoyList.filter { envoy ->
                    QDEnvoy.getQDEnvoy(context).contains(getShortPartNumber(envoy.partNumber ?: ""))
                }.count()
            }

            var MicroInvertCount:Int = 0
            var nonIQ8DMicroInvertCount:Int = 0
            // Each inverter on the associated envoy counts as matching when its valid part number
            // is in the list for this type; every other inverter counts as non-matching.
            system.inverters?.let { invertList ->
                invertList.filter { inv ->
                    inv.envoyRefId == associatedEnvoyID
                }.let {
                    for (inv in it) {
                        if (SystemUtils.getPartNumbersBasedOnTpe(type, context)
                                .contains(SystemUtils.getValidPartNumber(inv))
                        ) {
                            MicroInvertCount++
                        } else {
                            nonIQ8DMicroInvertCount++
                        }
                    }
                }
            }

            var nonQDEnvoyCount: Int = 0
            system.envoys?.let { envoyList ->
                nonQDEnvoyCount = envoyList.filter { envoy ->
                    !QDEnvoy.getQDEnvoy(context).contains(getShortPartNumber(envoy.partNumber ?: ""))
                }.count()
            }

            Timber.i("${type}MicroInvert count $MicroInvertCount")
            Timber.i("Non${type}MicroInvert count $nonIQ8DMicroInvertCount")

            // The rules form an else-if chain, so only the first failing rule's message is
            // returned. The unknown-micro rule is skipped while the "ITK_IQ8_provisioning_bypass"
            // gate is on.
            if ((nonIQ8DMicroInvertCount > 0) &&
                SystemUtils.systemHasUnknownMicroInverters(context, system) &&
                !AbGatingManager.isAbGatedFor(context, "ITK_IQ8_provisioning_bypass")
            ) {
                failureMessage = context.getString(R.string.unknown_microinverters)
            }
            else if (envoyCount > 0 &&
                nonIQ8DMicroInvertCount > 0 &&
                IQ8DUtils.isQDEnvoy(system, currentEnvoySN, context)
            ) {
                failureMessage = context.getString(R.string.please_associate_only_iq8d_microinverter_with_iq8d_envoy)
            } else if (nonQDEnvoyCount > 0 &&
                MicroInvertCount > 0 &&
                ("IQ8D" == type || "IQ8P-3P" == type || "IQ8H-3P" == type)
            ) {
                failureMessage = context.getString(R.string.please_associate_iq8d_microinverter_with_iq8d_envoy)
            } else if (MicroInvertCount > 0 && nonIQ8DMicroInvertCount > 0 &&
                type.startsWith("IQ8") &&
                type != "IQ8D" &&
                type != "IQ8H-3P" &&
                type != "IQ8P-3P"
            ) {
                failureMessage = context.getString(R.string.iq8_provision_error)
            }
        }
        return failureMessage
    }

    enum class PVModuleState {
        OTHER_MANUFACTURER_SELECTED,
        OTHER_MODEL_SELECTED,
        OTHER_NOT_SELECTED,
        NOTHING_SELECTED,
    }

    /**
     * errorCode is typed Any, and handleIQ8DError compares it with an Int? using ==. So 33 to 37
     * match equal integers, while ERROR_REASON_CODE holds a String and never equals an Int.
     */
    enum class IQ8DErrorCode(val errorCode: Any) {
        ERROR_CODE_33(33),
        ERROR_CODE_34(34),
        ERROR_CODE_35(35),
        ERROR_CODE_36(36),
        ERROR_CODE_37(37),
        ERROR_REASON_CODE("422")
    }
}
