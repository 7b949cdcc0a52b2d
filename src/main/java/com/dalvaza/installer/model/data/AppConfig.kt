/*
 * Reads a JSON config file through FileUtils and parses it with the shared Gson instance. If
 * reading or parsing throws, an empty AppConfig is returned instead. Callers then look up a help
 * URL by language, or the part numbers of all envoy definitions; both come back null or empty when
 * the data is missing.
 */
package com.dalvaza.installer.model.data

import android.content.Context
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import timber.log.Timber

class AppConfig {
    var envoyDefinitions: HashMap<String, EnvoyDefinition>? = null

    inner class HelpUrl {
        var lang: String? = null
            private set
        var url: String? = null
            private set
    }

    private var toolkitHelpUrls: ArrayList<HelpUrl>? = null

    fun getHelpUrl(lang: String): String? {
        // A missing list is treated as empty, so the lookup returns null instead of throwing. The
        // first entry whose lang equals the argument wins.
        val safeToolKitHelpUrls = toolkitHelpUrls ?: ArrayList()
        for (url in safeToolKitHelpUrls) {
            if (url.lang == lang) {
                return url.url
            }
        }
        return null
    }

    /**
     * The getter is recomputed on every read, with one entry per definition in the map's value
     * order, so duplicate part numbers repeat.
     */
    val supportedPartNumbers: ArrayList<String> get() {
        val response = ArrayList<String>()
        if (envoyDefinitions != null) {
            for (definition in envoyDefinitions!!.values) {
                response.add(definition.envoyPartNumber)
            }
        }
        return response
    }

    companion object {
        var FILE_NAME: String = "app_versions.json"

        fun createInstance(context: Context): AppConfig {
            return try {
                val json = FileUtils.readFile(context, Constants.FilePath.CONFIG, FILE_NAME)
                ServerHelper.gson.fromJson(json, AppConfig::class.java)
            } catch (ex: Exception) {
                Timber.i("App Version Failed")
                Timber.e(ex)
                AppConfig()
            }
        }
    }
}
