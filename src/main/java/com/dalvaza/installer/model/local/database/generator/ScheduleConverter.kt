/*
 * A Room converter pair that turns a GeneratorSettings.Default into JSON text with Gson and back,
 * mapping null to null in both directions.
 */
package com.dalvaza.installer.model.local.database.generator

import androidx.room.TypeConverter
import com.dalvaza.installer.model.data.GeneratorSettings
import com.google.gson.Gson

class ScheduleConverter {
    @TypeConverter
    fun fromString(json: String?): GeneratorSettings.Default? {
        return if (json == null) {
            null
        } else {
            // A new Gson is created on every call, and malformed JSON makes fromJson throw.
            val gson = Gson()
            gson.fromJson(json, GeneratorSettings.Default::class.java)
        }
    }

    @TypeConverter
    fun fromDefaultSoc(defaultValue: GeneratorSettings.Default?): String? {
        return if (defaultValue == null) {
            null
        } else {
            Gson().toJson(defaultValue)
        }
    }
}
