package com.dalvaza.installer.defaultSettings

import com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfig
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfigCountries
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettings
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsData
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsSubType
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsType
import com.dalvaza.installer.model.local.database.defaultSettings.AppDefaultSettingsDao
import com.dalvaza.installer.model.remote.defaultSettings.AppDefaultSettingsResponse
import com.dalvaza.installer.model.remote.defaultSettings.AppSettingsData
import com.dalvaza.installer.model.remote.defaultSettings.SettingTypeData
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.toLowCase
import timber.log.Timber

/**
 * Class Responsible to get and Store the app default settings values.
 * It provides functions to fetch default settings from remote and stores in local db, and to get required settings
 * for a particular settings name and setting type from local db
 */

class AppDefaultSettingsRepo(
    private val oAuth2ApiClient : OAuth2ApiClientKtxHelper.OAuth2ApiClient,
    private val appDefaultSettingsDao : AppDefaultSettingsDao
) {

    /**
     * functions returns the fetched settings from the local db using the referenceId i.e the id
     */
    private suspend fun getAppDefaultSettingsById(
        id : Long,
        type : String
    ): MutableList<AppDefaultSettingsData> {
        val list = mutableListOf<AppDefaultSettingsData>()
        // A null result from the dao returns an empty list, while getAppDefaultSettings returns
        // null only when the type row itself is missing.
        val appDefaultSettingTypes = appDefaultSettingsDao.fetchAppDefaultSettings(id) ?: return list

        for(appDefaultSettingType in appDefaultSettingTypes) {
            // converting to local model to data model
            val appDefaultSettingData = appDefaultSettingType.convert(type)

            val subTypes = mutableListOf<AppDefaultSettingsData>()
            appDefaultSettingType.appDefaultSettingsSubTypeList?.forEach { subType ->
                val subTypeAppDefaultSettings = appDefaultSettingsDao.getAppDefaultSettingsTypeById(subType.settingsTypeId)
                subTypeAppDefaultSettings?.let {
                    // Recursion follows each stored sub-type link back into this function, so
                    // sub-types of sub-types are loaded too; a link whose type row is gone is
                    // skipped instead of failing the whole read.
                    subTypes.addAll(getAppDefaultSettingsById(it.settingsTypeId, it.settingsType))
                }
            }
            // Sub-types from every config of this type are merged into one list on each entry;
            // they are not kept apart per config.
            appDefaultSettingData.subTypeList = subTypes
            list.add(appDefaultSettingData)
        }

        return list
    }

    /**
     *  Function to saves all the app default settings values to local db for reusability of of these values
     *  in future. It deletes old ones and saves the new ones, on every refresh
     */
    private suspend fun saveAppDefaultSettings(appDefaultSettingsList : List<AppSettingsData>) {
        // Deletion runs per name and type pair just before its save, so pairs absent from the
        // response keep their old rows and are not cleared.
        appDefaultSettingsList.forEach { appSetting ->
            appSetting.settingTypeDataList.forEach { settingType ->
                // get existing Types and delete, so on every refresh,
                // we will always have fresh list and no redundant values in db
                appDefaultSettingsDao.deleteAppDefaultSettingsType(
                    settingName = appSetting.type.toLowCase(),
                    settingsType = settingType.type.toLowCase()
                )

                // The returned type id is unused at the top level; only sub-type saves need it for
                // linking.
                saveTypeSettings(appSetting.type, settingType)
            }
        }
    }

    private suspend fun saveTypeSettings(
        type: String,
        settingTypeData: SettingTypeData,
    ) : Long {

        Timber.i("#AppDefaultSettings: " + "saving started for : type : $type, settingTypeData : ${settingTypeData.type}")
        // Names are lowercased on save; lookups in getAppDefaultSettings pass the caller's strings
        // unchanged, so callers need lowercase input to match.
        val settingsTypeId = appDefaultSettingsDao.insertAppDefaultSettingsType(
            AppDefaultSettingsType(
                settingName = type.toLowCase(),
                settingsType = settingTypeData.type.toLowCase()
            )
        )
        /**
         * Each Type can have multiple config
         * and need to be mapped to their config, so saving them here
         */
        settingTypeData.configSettingDataList.forEach { config ->
            // Saving the default app config
            val defaultSettingsId = appDefaultSettingsDao.insertAppDefaultSetting(
                AppDefaultSettings(
                    settingsTypeId = settingsTypeId
                )
            )

            // if sub types exists to below config
            // then iterate and save every subType also
            if(!config.subTypesLIst.isNullOrEmpty()) {
                // Links are collected and inserted in one call after every sub-type is saved,
                // because each link needs the id returned by its recursive save.
                val appDefaultSubTypes = mutableListOf<AppDefaultSettingsSubType>()

                config.subTypesLIst?.forEach { subTypeSettingTypeData ->
                    // save sub types and map them to current type
                    val subTypeId = saveTypeSettings(
                        type = settingTypeData.type,
                        settingTypeData = subTypeSettingTypeData
                    )

                    // creating an AppDefaultSettingsSubType object and mapping all subtypes of current type
                    appDefaultSubTypes.add(
                        AppDefaultSettingsSubType(
                            settingsId = defaultSettingsId,
                            settingsTypeId = subTypeId
                        )
                    )
                }

                // saving all subTypes of current type
                appDefaultSettingsDao.insertAppDefaultSettingsSubTypes(
                    appDefaultSubTypes
                )
            }

            // Storing Countries Data
            val countries = mutableListOf<AppDefaultConfigCountries>()
            // Each country code becomes its own row tied to this config, so one config can apply
            // to several countries; an empty list inserts an empty batch.
            config.countries.forEach { countryCode ->
                countries.add(
                    AppDefaultConfigCountries(
                        settingsId = defaultSettingsId,
                        country = countryCode
                    )
                )
            }
            appDefaultSettingsDao.insertAppDefaultConfigCountries(
                countries
            )

            // Storing Param data for default config
            val configList = mutableListOf<AppDefaultConfig>()
            config.config.forEach { configData ->
                configList.add(
                    AppDefaultConfig(
                        settingsId = defaultSettingsId,
                        keyName = configData.key.toLowCase(),
                        value = configData.value
                    )
                )
            }
            appDefaultSettingsDao.insertAppDefaultConfigs(
                configList
            )
        }

        // The returned id is the type row's id, which the caller links from its sub-type row;
        // nested sub-types recurse through this same function, so the stored tree can be any
        // depth.
        return settingsTypeId
    }

    /**
     * Fetches AppDefaultSettings from remote and saves in local db
     */
    suspend fun fetchDefaultSettings() {
        // A failed or empty response leaves the stored settings untouched, so callers keep reading
        // the last saved values.
        oAuth2ApiClient.getAppDefaultSettings().getOrNull<AppDefaultSettingsResponse>()?.let { res ->
            saveAppDefaultSettings(res.data)
        }
    }

    /**
     * Function which returns app default configuration for the given settings name and setting type.
     * Reads the matching AppDefaultSetting type from db and returns the list of its values,
     * or null if no such type is stored
     */
    suspend fun getAppDefaultSettings(
        settingsName: String,
        settingType: String,
    ): MutableList<AppDefaultSettingsData>? {
        val appDefaultSettings = appDefaultSettingsDao.getAppDefaultSettingsType(
            settingName = settingsName,
            settingsType = settingType
        )

        Timber.i("#AppDefaultSettings: " + "getAppDefaultSettings for : $settingsName, $settingType, " +
                "fetched settingType data from db : $appDefaultSettings")
        val data = appDefaultSettings?.let {
            // The caller's settingType is passed on so the returned items carry the requested type
            // string rather than the stored lowercase one.
            getAppDefaultSettingsById(it.settingsTypeId, type = settingType)
        }

        Timber.i("#AppDefaultSettings: " + "getAppDefaultSettings returning data : ${data.toJson()}")
        return data
    }
}
