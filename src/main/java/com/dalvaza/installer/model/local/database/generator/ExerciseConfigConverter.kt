/*
 * Room type converter that turns ExerciseConfig into a JSON string and back with Gson. Null passes
 * through unchanged in both directions.
 */
package com.dalvaza.installer.model.local.database.generator

import androidx.room.TypeConverter
import com.google.gson.Gson

class ExerciseConfigConverter {

    @TypeConverter
    fun fromString(exerciseConfig: String?): ExerciseConfig? {
        if (exerciseConfig == null) {
            return null
        }

        // A new Gson is built on each call. Malformed text throws instead of yielding null.
        return Gson().fromJson(exerciseConfig, ExerciseConfig::class.java)
    }

    @TypeConverter
    fun fromDefaultSoc(exerciseConfig: ExerciseConfig?): String? {
        if (exerciseConfig == null) {
            return null
        }

        return Gson().toJson(exerciseConfig)
    }

}
