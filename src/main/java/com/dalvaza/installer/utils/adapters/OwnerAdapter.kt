package com.dalvaza.installer.utils.adapters

import com.dalvaza.installer.core.data.system.Owner
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class OwnerAdapter : JsonDeserializer<Owner> {
    /**
     * This adapter checks if Owner contents are an email or Owner object.
     * If it is an email, they are decoded into an Owner and used
     * Otherwise use the default gson Owner parse
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Owner {
        when {
            json.isJsonObject -> {
                return Gson().fromJson(json, Owner::class.java)
            }
            json.isJsonPrimitive -> {
                return Owner().apply {
                    email = json.asString
                }
            }
            else -> throw JsonParseException("Expected Json Object or Primitive, was $json.")
        }
    }

}
