package com.dalvaza.installer.utils

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ObteRenAction
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse.ObteRenConfigDataResponseItem
import com.dalvaza.installer.model.data.ObteRenEnvoyConfigPost
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponse
import com.dalvaza.installer.model.data.ObteRenMode
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.utils.service.SiteDataManager
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class ObteRenUtils {

    /**
     * The dry contact step of functional validation is complete when no contact of the system is
     * in use (its type is NONE), or when every contact in use has been validated.
     */
    fun isObteRenStepCompleteInFunctionalValidation(context: Context, system: EnSystem): Boolean {
        val contacts = system.getSystemDryContacts(context)?.contacts ?: return true
        val configured = contacts.filter { !it.type.equals(SheddingType.NONE.text, true) }
        return configured.all { it.isValidated == true }
    }

    /** Adds an unused entry (type NONE) for each of the four contacts that the list lacks. */
    fun checkAndAddObteRen(obteRenList: ArrayList<ObteRenConfigDataResponseItem>) {
        ObteRenType.values().forEach { type ->
            if (obteRenList.none { it.obteRen.equals(type.text, true) }) {
                obteRenList.add(ObteRenConfigDataResponseItem(name = type.text, sheddingType = SheddingType.NONE.text))
            }
        }
    }

    /** Whether the NC1 contact of the system is in use. */
    fun isObteRenNC1Configured(context: Context?, system: EnSystem?): Boolean =
        (system?.obteRen ?: system?.getSystemDryContacts(context)?.contacts)
            ?.any { it.obteRen.equals(ObteRenType.NC1.text, true) && isObteRenEnabled(it) } == true

    /** How many contacts of the current site are unlocked and in use. */
    fun getUnlockedAndConfiguredCount(): Int =
        SiteDataManager.getInstance().obteRen?.count { it.unlocked == true && isObteRenEnabled(it) } ?: 0

    companion object {
        /**
         * The four entries in each list line up with ObteRenOperationMode.index values, and
         * getAction looks them up by that position.
         */
        @JvmField
        val GRID_ACTIONS = listOf(
                ObteRenAction.APPLY,
                ObteRenAction.APPLY,
                ObteRenAction.APPLY,
                ObteRenAction.APPLY,
                ObteRenAction.SHED,
                ObteRenAction.SCHEDULE)
        @JvmField
        val MICRO_GRID_ACTIONS = listOf(
                ObteRenAction.APPLY,
                ObteRenAction.SHED,
                ObteRenAction.SHED,
                ObteRenAction.APPLY,
                ObteRenAction.SHED,
                ObteRenAction.SCHEDULE)
        @JvmField
        val GEN_ACTION = listOf(
                ObteRenAction.APPLY,
                ObteRenAction.SHED,
                ObteRenAction.APPLY,
                ObteRenAction.APPLY,
                ObteRenAction.SHED,
                ObteRenAction.SCHEDULE)

        /** How many contacts of the current site are in use (type not NONE). */
        val numberOfObteRenSConfigured: Int
            get() = SiteDataManager.getInstance().obteRen?.count { isObteRenEnabled(it) } ?: 0

        /** Dry contacts are on the IQ System Controller: the current site must have one. */
        fun isObteRenAllowed(context: Context?): Boolean =
            SiteDataManager.getInstance().site?.isSystemHasSolrovo == true

        fun shouldShowObteRenOption(context: Context?): Boolean = isObteRenAllowed(context)

        fun isObteRenEnabled(obteRen: ObteRenConfigDataResponseItem): Boolean =
            !obteRen.type.equals(SheddingType.NONE.text, true)

        /** Whether another contact of the system already uses the load name (ignoring case). */
        fun isLoadNameAlreadyPresent(application: Application, loadName: String?, system: EnSystem?, obteRenName: String?): Boolean =
            (system?.obteRen ?: system?.getSystemDryContacts(application)?.contacts)?.any {
                it.obteRen != obteRenName && isObteRenEnabled(it) && !loadName.isNullOrBlank() &&
                    it.loadName?.trim().equals(loadName.trim(), true)
            } == true

        /** The battery (microgrid), load (grid) and generator actions of a contact in the mode given. */
        fun getObteRenAction(
            sheddingType: SheddingType, type: ObteRenType, operationMode: ObteRenOperationMode
        ): Triple<ObteRenAction, ObteRenAction, ObteRenAction> = when (sheddingType) {
            SheddingType.PV -> Triple(ObteRenAction.SHED, ObteRenAction.APPLY, ObteRenAction.SHED)
            SheddingType.LOAD -> Triple(
                getAction(type, operationMode, MICRO_GRID_ACTIONS),
                getAction(type, operationMode, GRID_ACTIONS),
                getAction(type, operationMode, GEN_ACTION)
            )
            SheddingType.NONE -> Triple(ObteRenAction.APPLY, ObteRenAction.APPLY, ObteRenAction.APPLY)
        }

        /** The mode sent for a contact: SOC for battery mode, force off, else manual. */
        fun getMode(operationMode: ObteRenOperationMode): String = when (operationMode) {
            ObteRenOperationMode.BATTERY -> ObteRenMode.SOC.text
            ObteRenOperationMode.FORCE_OFF -> ObteRenMode.FORCE_OFF.text
            else -> ObteRenMode.MANUAL.text
        }

        /** What the load does while the site is on the grid in the mode given. */
        fun getOnGridText(operationMode: ObteRenOperationMode, context: Context?, resources: Resources): String =
            resources.getString(if (operationMode == ObteRenOperationMode.FORCE_OFF) R.string.off else R.string.always_on)

        /**
         * What the load does while the site is off the grid in the mode given: the schedule of the
         * essential mode, the state of charge limits of the battery mode (both limits when
         * showBetween), else the mode's own description.
         */
        fun getOffGridText(
            operationMode: ObteRenOperationMode, context: Context?, time: Pair<Int, Int>?, soc: Pair<Int, Int>?,
            resources: Resources, showBetween: Boolean = false
        ): String {
            val load = resources.getString(R.string.load_control_load)
            return when (operationMode) {
                ObteRenOperationMode.FORCE_ON -> resources.getString(R.string.always_on)
                ObteRenOperationMode.FORCE_OFF -> resources.getString(R.string.off)
                ObteRenOperationMode.BASIC_MODE -> resources.getString(R.string.load_control_basic_mode_details, load)
                ObteRenOperationMode.GENERATOR -> resources.getString(R.string.load_control_generator_mode_details, load)
                ObteRenOperationMode.BATTERY -> if (showBetween) {
                    resources.getString(R.string.load_control_battery_mode_details_between, "${soc?.first}%", load, "${soc?.second}%")
                } else resources.getString(R.string.load_control_battery_mode_details, load, "${soc?.first}%")
                ObteRenOperationMode.ESSENTIAL ->
                    "${resources.getString(R.string.scheduled)}: ${time?.let { "${getTimeFromSeconds(it.first)} - ${getTimeFromSeconds(it.second)}" }.orEmpty()}"
            }
        }

        /** How many of the contacts shed a load (type "load", any case); none gives 0. */
        fun countOfObteRenEnabledAsLoadShedding(obteRenConfig: List<ObteRenConfigDataResponseItem>?): Int =
            obteRenConfig?.count { it.type.equals(SheddingType.LOAD.text, true) } ?: 0

        /** A time of day given in seconds after midnight, as a calendar for today at that time. */
        fun getCalendarFromSeconds(seconds: Int): Calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, seconds / 3600)
            set(Calendar.MINUTE, seconds % 3600 / 60)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        /** A time of day given in seconds after midnight, in 12 hour form, e.g. 32400 is "9:00 AM". */
        fun getTimeFromSeconds(seconds: Int): String =
            SimpleDateFormat("h:mm a", Locale.getDefault()).format(getCalendarFromSeconds(seconds).time)

        fun isObteRenEnabled(obteRenConfig:
                                ArrayList<ObteRenConfigDataResponseItem>?): Boolean {
            // Returns true on the first contact whose type is not NONE, compared ignoring case; a
            // null or empty list gives false.
            obteRenConfig?.forEach { obteRen ->
                if (!obteRen.type.equals(SheddingType.NONE.text, true)) return true
            }
            return false
        }

        fun getObteRenConfigFromSystemObteRen(obteRenConfig: ObteRenConfigDataResponseItem):
                ObteRenEnvoyConfigPost {
            // Any mode other than SOC and FORCE_OFF, including null, is sent as MANUAL.
            val operationMode =
                    when (obteRenConfig.operationMode) {
                        ObteRenMode.SOC.text -> ObteRenMode.SOC.text
                        ObteRenMode.FORCE_OFF.text -> ObteRenMode.FORCE_OFF.text
                        ObteRenMode.MANUAL.text -> ObteRenMode.MANUAL.text
                        else -> ObteRenMode.MANUAL.text
                    }
            // Contact and type are sent uppercase, but the three actions are sent lowercase. A
            // missing action defaults to APPLY's text.
            val obteRen = obteRenConfig.obteRen?.uppercase()
            val type = obteRenConfig.type?.uppercase()
            val grid = obteRenConfig.grid?.lowercase() ?: ObteRenAction.APPLY.text
            val microGrid = obteRenConfig.microgrid?.lowercase() ?: ObteRenAction.APPLY.text
            val generator = obteRenConfig.generator?.lowercase() ?: ObteRenAction.APPLY.text
            // The override is sent as the string "true" or "false", and is "false" when absent.
            val override = obteRenConfig.homeOwnerOverride?.toString() ?: false.toString()
            val loadName = obteRenConfig.loadName ?: ""
            val selectedMicros = obteRenConfig.micros ?: listOf()
            // A missing SOC bound becomes 0, so a MANUAL contact still carries both numbers.
            val socLow = obteRenConfig.socLow ?: 0
            val socHigh = obteRenConfig.socHigh ?: 0

            val responseObj = ObteRenEnvoyGetResponse.ObteRenConfigResponse(
                    id = obteRen,
                    type = type,
                    gridAction = grid,
                    microGridAction = microGrid,
                    genAction = generator,
                    override = override,
                    loadName = loadName,
                    loadType = obteRenConfig.loadType,
                    pvSerialNb = selectedMicros,
                    mode = operationMode,
                    socLow = socLow,
                    socHigh = socHigh,
            )
            obteRenConfig.startTime?.let { responseObj.startTime = it }
            obteRenConfig.endTime?.let { responseObj.endTime = it }

            return ObteRenEnvoyConfigPost(obteRenConfigs = responseObj)
        }

        /**
         * NO contacts are normally open, NC contacts normally closed; the short text (as stored
         * with a contact) when shortText.
         */
        fun getObteRenContactor(type: ObteRenType, context: Context, shortText: Boolean = false): String =
                when (type) {
                    ObteRenType.NO1,
                    ObteRenType.NO2 -> context.getString(if (shortText) R.string.normally_open else R.string.normally_open_text)
                    ObteRenType.NC1,
                    ObteRenType.NC2 -> context.getString(if (shortText) R.string.normally_closed else R.string.normally_closed_text)
                }

        fun getAction(type: ObteRenType, operationMode: ObteRenOperationMode, actions: List<ObteRenAction>) =
                when (type) {
                    // Consumption contacts invert the stored action (APPLY becomes SHED and SHED
                    // becomes APPLY), while production contacts pass it through unchanged.
                    ObteRenType.NC2,
                    ObteRenType.NO2 -> {
                        // The list is indexed by operationMode.index, so every action list must
                        // have an entry for each mode index; a shorter list throws
                        // IndexOutOfBoundsException.
                        when (actions[operationMode.index]) {
                            ObteRenAction.APPLY -> ObteRenAction.SHED
                            ObteRenAction.SHED -> ObteRenAction.APPLY
                            ObteRenAction.SCHEDULE -> ObteRenAction.SCHEDULE
                            else -> ObteRenAction.NONE
                        }
                    }
                    ObteRenType.NO1,
                    ObteRenType.NC1 -> actions[operationMode.index]
                }

        /**
         * Same mapping as getAction, but it takes one action instead of looking it up in a list.
         */
        fun getAppropriateAction(type: ObteRenType, action: ObteRenAction) =
                when (type) {
                    ObteRenType.NC2,
                    ObteRenType.NO2 -> {
                        when (action) {
                            ObteRenAction.APPLY -> ObteRenAction.SHED
                            ObteRenAction.SHED -> ObteRenAction.APPLY
                            ObteRenAction.SCHEDULE -> ObteRenAction.SCHEDULE
                            else -> ObteRenAction.NONE
                        }
                    }
                    ObteRenType.NO1,
                    ObteRenType.NC1 -> action
                }

        fun getOperationMode(obteRenConfig: ObteRenConfigDataResponseItem): ObteRenOperationMode {
            // An SOC operation mode decides the result on its own, whatever the grid, microgrid
            // and generator actions are.
            return if (obteRenConfig.operationMode == ObteRenMode.SOC.text) {
                ObteRenOperationMode.BATTERY
            } else if (obteRenConfig.operationMode == ObteRenMode.FORCE_OFF.text) {
                ObteRenOperationMode.FORCE_OFF
            } else if (ObteRenAction.fromValue(obteRenConfig.grid) == ObteRenAction.SCHEDULE) {
                ObteRenOperationMode.ESSENTIAL
            } else {
                // Each stored action is first put through the same type-based inversion as
                // getAction, so the patterns below compare actions in production terms.
                val gridAppropriate = getAppropriateAction(
                        type = ObteRenType.fromValue(obteRenConfig.obteRen),
                        action = ObteRenAction.fromValue(obteRenConfig.grid)
                )
                val microAppropriate = getAppropriateAction(
                        type = ObteRenType.fromValue(obteRenConfig.obteRen),
                        action = ObteRenAction.fromValue(obteRenConfig.microgrid)
                )
                val genAppropriate = getAppropriateAction(
                        type = ObteRenType.fromValue(obteRenConfig.obteRen),
                        action = ObteRenAction.fromValue(obteRenConfig.generator)
                )
                // The patterns match the columns of the action lists: APPLY/SHED/SHED for
                // BASIC_MODE and APPLY/SHED/APPLY for GENERATOR. Any other mix falls back to
                // FORCE_ON (the load always on).
                when {
                    gridAppropriate == ObteRenAction.APPLY
                            && microAppropriate == ObteRenAction.APPLY
                            && genAppropriate == ObteRenAction.APPLY -> ObteRenOperationMode.FORCE_ON
                    gridAppropriate == ObteRenAction.APPLY
                            && microAppropriate == ObteRenAction.SHED
                            && genAppropriate == ObteRenAction.SHED -> ObteRenOperationMode.BASIC_MODE
                    gridAppropriate == ObteRenAction.APPLY
                            && microAppropriate == ObteRenAction.SHED
                            && genAppropriate == ObteRenAction.APPLY -> ObteRenOperationMode.GENERATOR
                    // This branch repeats the first condition, so it is never reached; all-APPLY
                    // in a non-SOC mode always gives FORCE_ON.
                    gridAppropriate == ObteRenAction.APPLY
                            && microAppropriate == ObteRenAction.APPLY
                            && genAppropriate == ObteRenAction.APPLY -> ObteRenOperationMode.BATTERY
                    else -> ObteRenOperationMode.FORCE_ON
                }
            }
        }
    }
}
