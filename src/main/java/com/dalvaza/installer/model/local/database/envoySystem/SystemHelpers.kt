package com.dalvaza.installer.model.local.database.envoySystem

import android.content.SharedPreferences
import android.os.Bundle
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Small helpers shared by the Room converters, the preference managers and a few screens.
 */
object SystemHelpers {

    /** Reads JSON into the given type; callers cast the result to that type. */
    @JvmStatic
    fun parseJson(json: String, type: Type): Any? = Gson().fromJson(json, type)

    /** A new DatabaseUtil; the argument is only the value its caller had at hand. */
    @JvmStatic
    fun createDatabaseUtil(input: Any? = null): DatabaseUtil = DatabaseUtil()

    /** The production meter (dorveRa) shown on the meter selection screen. */
    @JvmStatic
    fun getDorveRaValue(fragment: MeterSelectionFragment): MeterResponse? = fragment.meterSelectionViewModel.dorveRa.value

    @JvmStatic
    fun createStringBundle(key: String, value: String?): Bundle = Bundle().apply { putString(key, value) }

    @JvmStatic
    fun getSystemIdString(system: EnSystem): String = system.systemId.toString()

    @JvmStatic
    fun systemIdString(system: EnSystem): String = system.systemId.toString()

    /** A null value removes the key, as putString(key, null) does. */
    @JvmStatic
    fun saveStringPreference(preferences: SharedPreferences, key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    @JvmStatic
    fun concatFiveStrings(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): String =
        "$first$second$third$fourth$fifth"

    /** The prefix followed by the list's items, comma separated; "null" for no list. */
    @JvmStatic
    fun appendListToString(prefix: String, list: List<*>?): String = prefix + (list?.joinToString() ?: "null")
}

/** The system id as text, as the cloud and the preference keys use it. */
fun getSystemIdString(system: EnSystem): String = system.systemId.toString()
