/*
 * Converts EnArray to and from JSON and sets or writes its kind from the "battery_array_id" key.
 * Deserializing parses the fields and then sets type to BATTERY when that key is present, or
 * MICROINVERTER otherwise. Serializing writes a battery array's id under "battery_array_id"
 * instead of "id".
 */
package com.dalvaza.installer.utils.adapters

import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date

class ArrayAdapter : JsonDeserializer<EnArray>, JsonSerializer<EnArray> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): EnArray {
        // A separate Gson that does not have this adapter registered parses the fields, so the
        // call does not re-enter deserialize. DateAdapter handles the Date fields.
        val gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, DateAdapter())
            .create()
        val array = gson.fromJson(json, EnArray::class.java)
        array.type = if (json.asJsonObject.has("battery_array_id"))
            DeviceType.BATTERY.value
        else
            DeviceType.MICROINVERTER.value

        return array
    }

    override fun serialize(
        src: EnArray,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val gson = GsonBuilder().create()
        val element = gson.toJsonTree(src, EnArray::class.java)
        // The comparison ignores case. For a battery, an id of 7 is written as "battery_array_id":
        // 7 and the "id" key is removed.
        if (src.type.equals(DeviceType.BATTERY.value, true)) {
            element.asJsonObject.add("battery_array_id", JsonPrimitive(src.id))
            element.asJsonObject.remove("id")
        }

        return element
    }
}
