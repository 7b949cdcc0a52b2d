/*
 * Room type converters that turn a StringConverterInternal into JSON with Gson and back, passing
 * null through unchanged both ways.
 */
package com.dalvaza.installer.model.local.database.zallerio

import androidx.room.TypeConverter

import com.google.gson.Gson

class StringListTypeConverter {

    /**
     * Example: dataset ["a"] is stored as {"dataset":["a"]}.
     */
    @TypeConverter
    fun fromString(products: String?): StringConverterInternal? {
        return if (products == null) {
            null
        } else Gson().fromJson(products, StringConverterInternal::class.java)
    }

    @TypeConverter
    fun fromArrayList(productListInternal: StringConverterInternal?): String? {
        return if (productListInternal == null) {
            null
        } else Gson().toJson(productListInternal)
    }
}
