package com.dalvaza.installer.utils.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Whole numbers of the cloud's JSON that may come as a number, a decimal or a text; an empty or
 * unreadable text gives 0.
 */
class IntAdapter : JsonDeserializer<Int> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Int {
        if (json.isJsonNull) return 0
        val primitive = json.asJsonPrimitive
        if (primitive.isNumber) return primitive.asNumber.toDouble().toInt()
        if (primitive.isBoolean) return if (primitive.asBoolean) 1 else 0
        val text = primitive.asString.trim()
        return text.toIntOrNull() ?: text.toDoubleOrNull()?.toInt() ?: 0
    }
}
