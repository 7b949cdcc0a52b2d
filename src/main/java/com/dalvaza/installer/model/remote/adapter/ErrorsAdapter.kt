/*
 * Deserializes an error payload into ErrorResponse. A JSON object goes to a new default Gson,
 * which maps it by reflection rather than through the context. A JSON array becomes a list of each
 * element's JSON text. Null or any other element type throws JsonParseException.
 */
package com.dalvaza.installer.model.remote.adapter

import com.dalvaza.installer.model.remote.ErrorResponse
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class ErrorsAdapter : JsonDeserializer<ErrorResponse> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ErrorResponse {
        json?.let {
            if (json.isJsonObject) {
                return Gson().fromJson(json, ErrorResponse::class.java)
            } else if (json.isJsonArray) {
                val returnValue = ErrorResponse(arrayListOf())
                json.asJsonArray?.let { jsonArray ->
                    val errorList: MutableList<String> = arrayListOf()
                    for (i in 0 until jsonArray.size()) {
                        // toString gives the element's JSON text, so string elements keep their
                        // quotes: ["bad"] becomes a list holding "\"bad\"".
                        errorList.add(jsonArray[i].toString())
                    }
                    returnValue.errors.addAll(errorList)
                }
                return returnValue
            }
        }
        throw JsonParseException("Expected Json Object or Primitive, was $json.")
    }
}
