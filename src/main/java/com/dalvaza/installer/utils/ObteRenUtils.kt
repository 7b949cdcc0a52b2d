package com.dalvaza.installer.utils

import android.content.Context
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
                ObteRenAction.APPLY)
        @JvmField
        val MICRO_GRID_ACTIONS = listOf(
                ObteRenAction.APPLY,
                ObteRenAction.SHED,
                ObteRenAction.SHED,
                ObteRenAction.APPLY)
        @JvmField
        val GEN_ACTION = listOf(
                ObteRenAction.APPLY,
                ObteRenAction.SHED,
                ObteRenAction.APPLY,
                ObteRenAction.APPLY)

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
            // Any mode other than SOC, including null, is sent as MANUAL.
            val operationMode =
                    when (obteRenConfig.operationMode) {
                        ObteRenMode.SOC.text -> ObteRenMode.SOC.text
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
                    obteRen = obteRen,
                    type = type,
                    grid = grid,
                    microgrid = microGrid,
                    generator = generator,
                    override = override,
                    loadName = loadName,
                    selectedMicros = selectedMicros,
                    operationMode = operationMode,
                    socLow = socLow,
                    socHigh = socHigh,
            )

            return ObteRenEnvoyConfigPost(obteRen = responseObj)
        }

        fun getObteRenContactor(type: ObteRenType, context: Context) =
                when (type) {
                    ObteRenType.NO_PRODUCTION,
                    ObteRenType.NO_CONSUMPTION -> context.getString(R.string.normally_open_text)
                    // Any type not listed here is shown as normally open.
                    ObteRenType.NC_PRODUCTION,
                    ObteRenType.NC_CONSUMPTION -> context.getString(R.string.normally_closed_text)
                    else -> context.getString(R.string.normally_open_text)
                }

        fun getAction(type: ObteRenType, operationMode: ObteRenOperationMode, actions: List<ObteRenAction>) =
                when (type) {
                    // Consumption contacts invert the stored action (APPLY becomes SHED and SHED
                    // becomes APPLY), while production contacts pass it through unchanged.
                    ObteRenType.NC_CONSUMPTION,
                    ObteRenType.NO_CONSUMPTION -> {
                        // The list is indexed by operationMode.index, so every action list must
                        // have an entry for each mode index; a shorter list throws
                        // IndexOutOfBoundsException.
                        when (actions[operationMode.index]) {
                            ObteRenAction.APPLY -> ObteRenAction.SHED
                            ObteRenAction.SHED -> ObteRenAction.APPLY
                            else -> ObteRenAction.NONE
                        }
                    }
                    ObteRenType.NO_PRODUCTION,
                    ObteRenType.NC_PRODUCTION -> actions[operationMode.index]
                }

        /**
         * Same mapping as getAction, but it takes one action instead of looking it up in a list.
         */
        fun getAppropriateAction(type: ObteRenType, action: ObteRenAction) =
                when (type) {
                    ObteRenType.NC_CONSUMPTION,
                    ObteRenType.NO_CONSUMPTION -> {
                        when (action) {
                            ObteRenAction.APPLY -> ObteRenAction.SHED
                            ObteRenAction.SHED -> ObteRenAction.APPLY
                            else -> ObteRenAction.NONE
                        }
                    }
                    ObteRenType.NO_PRODUCTION,
                    ObteRenType.NC_PRODUCTION -> action
                }

        fun getOperationMode(obteRenConfig: ObteRenConfigDataResponseItem): ObteRenOperationMode {
            // An SOC operation mode decides the result on its own, whatever the grid, microgrid
            // and generator actions are.
            return if (obteRenConfig.operationMode == ObteRenMode.SOC.text) {
                ObteRenOperationMode.BATTERY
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
                // SMART_CONTROL_DISABLED.
                when {
                    gridAppropriate == ObteRenAction.APPLY
                            && microAppropriate == ObteRenAction.APPLY
                            && genAppropriate == ObteRenAction.APPLY -> ObteRenOperationMode.SMART_CONTROL_DISABLED
                    gridAppropriate == ObteRenAction.APPLY
                            && microAppropriate == ObteRenAction.SHED
                            && genAppropriate == ObteRenAction.SHED -> ObteRenOperationMode.BASIC_MODE
                    gridAppropriate == ObteRenAction.APPLY
                            && microAppropriate == ObteRenAction.SHED
                            && genAppropriate == ObteRenAction.APPLY -> ObteRenOperationMode.GENERATOR
                    // This branch repeats the first condition, so it is never reached; all-APPLY
                    // in a non-SOC mode always gives SMART_CONTROL_DISABLED.
                    gridAppropriate == ObteRenAction.APPLY
                            && microAppropriate == ObteRenAction.APPLY
                            && genAppropriate == ObteRenAction.APPLY -> ObteRenOperationMode.BATTERY
                    else -> ObteRenOperationMode.SMART_CONTROL_DISABLED
                }
            }
        }
    }
}
