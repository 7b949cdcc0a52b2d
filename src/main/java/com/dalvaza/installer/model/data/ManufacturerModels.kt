/*
 * Loads the stored manufacturer and model catalogue from a JSON file in the config folder and
 * serves it as id-keyed lookups. getManufacturers and getModels each read and parse that file on
 * their first successful call and keep the resulting map in companion state. getManufacturerIds
 * builds a lowercase name-to-id map on top of getManufacturers. persistData writes a new catalogue
 * to the same file and clears all three caches, so the next getter call rebuilds from the fresh
 * file.
 */
package com.dalvaza.installer.model.data

import android.content.Context
import android.os.Parcelable
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import timber.log.Timber
import java.util.Locale

/**
 * Top-level shape of the catalogue JSON; the same class is used both to parse the file and to
 * write it back in persistData.
 */
@Parcelize
data class ManufacturerModels
(
        @SerializedName("pv_manufacturers_models")
    val manufacturerModels : List<Manufacturer>? = null
):Parcelable
{
    companion object {

        private var FILE_NAME = "manufacturer_models.json"

        // Lookups built lazily from the stored config file and cached until new data is persisted
        private var manufacturers: HashMap<Int, Manufacturer>? = null

        private var models: HashMap<Int, Model>? = null

        private var manufacturerIdMap: HashMap<String, Int>? = null


        /**
         * Reverse lookup from manufacturer name to id, derived from getManufacturers rather than
         * from the file directly.
         */
        fun getManufacturerIds(context: Context?): HashMap<String, Int>? {
            if (manufacturerIdMap == null) {
                Timber.i("Manufacturer id map details with context ${context != null}")
                val manufacturers = getManufacturers(context)
                val manufacturerIdMap = hashMapOf<String,Int>()
                // Names are lowercased with the default locale, so callers must lowercase the same
                // way; "ABC Solar" becomes "abc solar". If two names lowercase alike, the one
                // iterated last wins.
                manufacturers?.keys?.forEach { index ->
                    manufacturers[index]?.let { manufacturer ->
                        manufacturer.name?.let { name ->
                            manufacturerIdMap[name.lowercase(Locale.getDefault())] = index
                        }
                    }
                }
                // Cached even when empty (for example when getManufacturers returned null), so the
                // empty map is returned until persistData resets it.
                Companion.manufacturerIdMap = manufacturerIdMap
            }
            return manufacturerIdMap
        }

        fun getManufacturers(context: Context?): HashMap<Int, Manufacturer>? {
            if (manufacturers == null) {
                Timber.i("Manufacturer details with context ${context != null}")
                val manufacturerData: ManufacturerModels? = try {
                    // A null context yields null data, leaving the cache null so a later call with
                    // a context tries again.
                    context?.let {
                        val file = FileUtils.readFile(
                            context,
                            Constants.FilePath.CONFIG,
                            FILE_NAME
                        )
                        ServerHelper.gson.fromJson(file, ManufacturerModels::class.java)
                    }
                } catch (e: Exception) {
                    Timber.i("Manufacturer Details fetch failed")
                    Timber.e(e)
                    null
                }

                if (manufacturerData != null) {
                    val manufacturerMap = hashMapOf<Int, Manufacturer>()
                    manufacturerData.manufacturerModels?.forEach {
                        // Entries without an id are skipped; a repeated id keeps the later entry.
                        it.id?.let { id ->
                            manufacturerMap[id] = it
                        }
                    }

                    manufacturers = manufacturerMap
                }
            }
            return manufacturers
        }

            /**
             * Flattens every manufacturer's models into one map keyed by model id, parsing the
             * file separately from getManufacturers, so the two caches fill independently.
             */
            fun getModels(context: Context?): HashMap<Int, Model>? {
                if (models == null) {
                    Timber.i("Model details with context ${context != null}")
                    val manufacturerData: ManufacturerModels? = try {
                        context?.let {
                            val file = FileUtils.readFile(
                                context,
                                Constants.FilePath.CONFIG,
                                FILE_NAME
                            )
                            ServerHelper.gson.fromJson(file, ManufacturerModels::class.java)
                        }
                    } catch (e: Exception) {
                        Timber.i("Model Details fetch failed")
                        Timber.e(e)
                        null
                    }

                    if (manufacturerData != null) {
                        val modelMap = hashMapOf<Int, Model>()
                        manufacturerData.manufacturerModels?.forEach {
                            it.models?.forEach { model ->
                                model.modelId?.let { id ->
                                    modelMap[id] = model
                                }
                            }
                        }

                        models = modelMap
                    }
                }

                return models
            }

            /**
             * Does nothing when either argument is null, leaving both the file and the caches
             * untouched.
             */
            fun persistData(context: Context?, manufacturerDetails: ManufacturerModels?) {
                if (context != null && manufacturerDetails != null) {
                    // Caches are cleared before the write, so the next getter call rereads the
                    // file instead of serving the previous catalogue.
                    manufacturers = null
                    models = null
                    manufacturerIdMap = null
                    val manufacturerData =
                        ServerHelper.gson.toJson(manufacturerDetails, ManufacturerModels::class.java)
                    FileUtils.writeToFile(
                        context,
                        manufacturerData,
                        Constants.FilePath.CONFIG,
                        FILE_NAME
                    )
                }
            }
        }
    }
