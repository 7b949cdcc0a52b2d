package com.dalvaza.installer.utils.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates of the cloud's JSON: epoch seconds (or milliseconds) as a number, or an ISO 8601 text.
 * Dates are written as epoch seconds.
 */
class DateAdapter : JsonDeserializer<Date>, JsonSerializer<Date> {

    private val formats = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
        if (json.isJsonNull) return null
        val primitive = json.asJsonPrimitive
        if (primitive.isNumber) {
            val value = primitive.asLong
            // Values below 10^11 are seconds: that is year 5138 in seconds, 1973 in milliseconds.
            return Date(if (value < 100_000_000_000L) value * 1000 else value)
        }
        val text = primitive.asString.trim()
        if (text.isEmpty()) return null
        text.toLongOrNull()?.let { return Date(if (it < 100_000_000_000L) it * 1000 else it) }
        for (format in formats) {
            try {
                return SimpleDateFormat(format, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)
            } catch (e: ParseException) {
                // try the next format
            }
        }
        return null
    }

    override fun serialize(src: Date?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        src?.let { JsonPrimitive(it.time / 1000) } ?: JsonNull.INSTANCE
}
