/*
 * Stores a Version in JSON as a single string, built with toString on the way out and passed back
 * to the Version constructor on the way in.
 */
package com.dalvaza.installer.utils.adapters

import com.dalvaza.installer.core.data.envoy.Version
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class VersionAdapter : JsonSerializer<Version>, JsonDeserializer<Version> {

    override fun serialize(
        version: Version?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return if (version == null) {
            null
        } else {
            JsonPrimitive(version.toString())
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Version? {
        // Only a primitive is parsed. A JSON object, an array, a JSON null or a missing element
        // gives null and does not throw.
        return if (json?.isJsonPrimitive == true) {
            Version(json.asString)
        } else {
            null
        }
    }
}
