/*
 * Room type converter that stores DefaultSOC as a JSON string column using Gson. Null maps to null
 * in both directions.
 */
package com.dalvaza.installer.model.local.database.generator

import androidx.room.TypeConverter
import com.google.gson.Gson

class DefaultSocConverter {

    @TypeConverter
    fun fromString(defaultSOC: String?): DefaultSOC? {
        if (defaultSOC == null) {
            return null
        }
        val gson = Gson()

        // Fields missing from the JSON stay null. Malformed text makes Gson throw rather than
        // return null.
        return gson.fromJson(defaultSOC, DefaultSOC::class.java)
    }

    @TypeConverter
    fun fromDefaultSoc(defaultSOC: DefaultSOC?): String? {
        if (defaultSOC == null) {
            return null
        }

        return Gson().toJson(defaultSOC)
    }

}
