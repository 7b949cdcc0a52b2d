/*
 * Builds the Gson instances, Retrofit builders and base URLs used for the app's remote calls, and
 * turns JSON error bodies into display strings. getGsonBuilder sets up the type adapters and field
 * exclusion rules in one place. Both the shared strict gson and the lenient instances built on
 * each call come from it, and the converter properties wrap them for the Retrofit builders. Base
 * URLs come from the environment that Utility.getEnvironment returns, and getUrl and getHost add
 * an "itk" segment when DeviceUtils.shouldAppendITK allows it. formatError and getErrorResponse
 * read the "message" or "errorMessages" keys of an error body to produce one string.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.EnlightenError
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.core.data.system.Owner
import com.dalvaza.installer.core.data.utils.gson.GsonUtils
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.adapters.ArrayAdapter
import com.dalvaza.installer.utils.adapters.DateAdapter
import com.dalvaza.installer.utils.adapters.IntAdapter
import com.dalvaza.installer.utils.adapters.OwnerAdapter
import com.dalvaza.installer.utils.adapters.VersionAdapter
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.util.Date

object ServerHelper {

    internal val TIME_OUT: Long = 120

    /**
     * Registers adapters for Date, EnArray, Owner, Version and Int. It adds separate exclusion
     * strategies for serializing and deserializing that leave each field decision to GsonUtils and
     * never skip a whole class. With isLenient it also turns on Gson's lenient parsing, which
     * accepts malformed JSON such as unquoted names.
     */
    private fun getGsonBuilder(isLenient: Boolean = false): GsonBuilder {
        val gsonBuilder = GsonBuilder()
            .registerTypeAdapter(Date::class.java, DateAdapter())
            .registerTypeAdapter(EnArray::class.java, ArrayAdapter())
            .registerTypeAdapter(Owner::class.java, OwnerAdapter())
            .registerTypeAdapter(Version::class.java, VersionAdapter())
            .registerTypeAdapter(Int::class.java, IntAdapter())
            .addSerializationExclusionStrategy(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean {
                    return GsonUtils.shouldSkipFieldSerialization(f)
                }

                override fun shouldSkipClass(clazz: Class<*>): Boolean {
                    return false
                }
            })
            .addDeserializationExclusionStrategy(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean {
                    return GsonUtils.shouldSkipFieldDeserialization(f)
                }

                override fun shouldSkipClass(clazz: Class<*>): Boolean {
                    return false
                }
            })
        if (isLenient) {
            gsonBuilder.setLenient()
        }
        return gsonBuilder
    }

    /**
     * Starts from errorMessage and replaces it only when dataResponse is a JSONObject. Any other
     * type, including null, returns errorMessage unchanged.
     */
    fun formatError(
        context: Context,
        dataResponse: Any?,
        errorMessage: String,
        systemName: String? = null
    ): String {
        var message = errorMessage
        val response = dataResponse as? JSONObject
        if (response != null) {
            var msg = response.opt("message")
            // opt gives null for a missing key, so "errorMessages" is read only when "message" is
            // absent.
            if (msg == null) {
                msg = response.opt("errorMessages")
            }
            val serialNumber = response.opt("serial_num")
            val reason_status = response.opt("reason")
            if (msg is String) {
                message = msg
                // Only a reason stored as the string "422", together with a serial number,
                // switches to the other-system message formatted with that serial.
                if (serialNumber != null && reason_status == "422") {
                    message = context.getString(R.string.sn_already_present_in_other_system, serialNumber)
                }

            } else {
                // Reached when the message value is missing or is not a string, such as an array.
                // The whole body is then mapped to EnlightenError, and the first list entry is
                // taken with " - serial" appended when a serial exists.
                val errorResp = gson.fromJson<EnlightenError>(
                    response.toString(),
                    EnlightenError::class.java
                )
                val messageList = errorResp.message ?: errorResp.getErrorMessages()
                if (!messageList.isNullOrEmpty()) {
                    message = messageList[0].toString()
                }

                if (errorResp.serialNum != null) {
                    message = "$message - ${errorResp.serialNum}"
                }

                // A non-null system replaces everything built above. A name equal to systemName
                // picks the same-system string, any other name the other-system string, with the
                // serial or "" as its argument.
                if (errorResp.system != null) {
                    message = context.getString(
                        if (systemName == errorResp.system?.name)
                            R.string.sn_already_present_in_system
                        else
                            R.string.sn_already_present_in_other_system,
                        errorResp.serialNum ?: ""
                    )
                }
            }
        }
        return message
    }

    /**
     * Uses the environment's activationsStgUrl with the lenient converter; callers add the rest
     * and call build.
     */
    internal fun getActivationRetrofit(context: Context): Retrofit.Builder {
        return Retrofit.Builder()
            .baseUrl(Utility.getEnvironment(context).activationsStgUrl)
            .addConverterFactory(gsonConverterLenient)
    }

    /**
     * Accepts a JSON string or a JSONObject. Any other type, or unparsable text, throws inside the
     * try, is logged, and yields "". A body with neither key also yields "".
     */
    fun getErrorResponse(errorBody: Any?): String {
        val errMsg = StringBuilder()
        try {
            val errorResponseJson = if (errorBody is String) {
                JSONObject(errorBody as String?)
            } else {
                errorBody as JSONObject
            }
            if (errorResponseJson.has("message") || errorResponseJson.has("errorMessages")) {

                // "message" takes precedence when both keys exist. optJSONArray returns null when
                // the value is not an array, which leads to the string branch below.
                val messageArray = when {
                    errorResponseJson.has("message") -> errorResponseJson.optJSONArray("message")
                    errorResponseJson.has("errorMessages") -> errorResponseJson.optJSONArray("errorMessages")
                    else -> JSONArray()
                }
                if (messageArray != null) {
                    var message: String
                    // Array entries are joined with no separator, so ["A","B"] gives "AB".
                    val iterator = (0 until messageArray.length()).iterator()
                    while (iterator.hasNext()) {
                        val index = iterator.nextInt()
                        message = messageArray.get(index).toString()
                        errMsg.append(message)
                    }
                } else {
                    val messageString = errorResponseJson.optString("message")
                    // optString returns "" for a missing key, so fall back on an empty value
                    errMsg.append(
                        if (messageString.isNullOrEmpty()) errorResponseJson.optString("errorMessages")
                        else messageString
                    )
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception while getting Error Response")
        }
        return errMsg.toString()
    }

    /**
     * Strict instance, created on first access and then shared; formatError and gsonConverter use
     * it.
     */
    val gson: Gson by lazy { getGsonBuilder(false).create() }

    /**
     * Builds a new lenient Gson on every call.
     */
    fun getGsonLenient(): Gson {
        val gsonBuilder = getGsonBuilder(true)
        return gsonBuilder.create()
    }

    /**
     * Adds "/itk" with the slash before it, while getUrl adds "itk/" with the slash after it.
     */
    fun getHost(context: Context): String {
        val hostUrl = Utility.getEnvironment(context).serverHost
        return if (DeviceUtils.shouldAppendITK(context)) "$hostUrl/itk" else hostUrl
    }

    /**
     * Base URL comes from getUrl, so the website/server choice and the itk suffix apply here too.
     */
    internal fun getRetrofit(
        context: Context,
        shouldConsiderENHOBAseUrl: Boolean = false
    ): Retrofit.Builder {
        return Retrofit.Builder().baseUrl(getUrl(context, shouldConsiderENHOBAseUrl))
            .addConverterFactory(gsonConverterLenient)
    }

    /**
     * Only the Entrez and support builders use the strict converter; all other builders here use
     * the lenient one.
     */
    internal fun getRetrofitEntrez(context: Context): Retrofit.Builder {
        return Retrofit.Builder().baseUrl(Utility.getEnvironment(context).entrezUrl)
            .addConverterFactory(gsonConverter)
    }

    internal fun getRetrofitForSupport(context: Context): Retrofit.Builder {
        return Retrofit.Builder().baseUrl(getSupportUrl(context))
            .addConverterFactory(gsonConverter)
    }

    internal fun getStoreRetrofit(context: Context): Retrofit.Builder {
        return Retrofit.Builder().baseUrl(getStoreUrl(context))
            .addConverterFactory(gsonConverterLenient)
    }

    fun getStoreUrl(context: Context): String {
        return Utility.getEnvironment(context).storeUrl
    }

    fun getSupportUrl(context: Context): String {
        return Utility.getEnvironment(context).serviceUrl
    }

    /**
     * The flag picks websiteUrl over serverUrl. With itk on, a base ending in "x/" becomes
     * "x/itk/", which keeps the trailing slash that Retrofit's baseUrl requires.
     */
    fun getUrl(context: Context, shouldConsiderENHOBAseUrl: Boolean = false): String {
        val hostUrl: String = if (shouldConsiderENHOBAseUrl) {
            Utility.getEnvironment(context).websiteUrl
        } else {
            Utility.getEnvironment(context).serverUrl
        }
        return if (DeviceUtils.shouldAppendITK(context)) "${hostUrl}itk/" else hostUrl
    }

    internal fun getWebsiteRetrofit(context: Context): Retrofit.Builder {
        return Retrofit.Builder().baseUrl(getWebsiteUrl(context))
            .addConverterFactory(gsonConverterLenient)
    }

    /**
     * Each access creates a new factory around the shared strict gson.
     */
    internal val gsonConverter: GsonConverterFactory
        get() = GsonConverterFactory.create(gson)

    /**
     * Each access creates a new factory and a new lenient Gson.
     */
    internal val gsonConverterLenient: GsonConverterFactory
        get() = GsonConverterFactory.create(getGsonLenient())

    /**
     * The nullable context is passed to getEnvironment as is.
     */
    fun getWebsiteUrl(context: Context?): String {
        return Utility.getEnvironment(context).websiteUrl
    }
}
