/*
 * Room access for app default settings spread over linked tables: a settings type row, settings
 * rows that point to it through settingsTypeId, and their configs, sub types and config countries.
 * Each table is written by its own REPLACE insert. The Long returned by the type and setting
 * inserts is the new row id, which can serve as the key on dependent rows. Reads go by type id or
 * by the settingName and settingsType pair, and that pair also selects rows for deletion.
 */
package com.dalvaza.installer.model.local.database.defaultSettings

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfig
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfigCountries
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettings
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsSubType
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsType
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsWithConfig

@Dao
interface AppDefaultSettingsDao {

    /**
     * Returns the SQLite row id of the inserted row. Under REPLACE, a conflicting row is removed
     * first, and the new row receives the returned id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppDefaultSetting(appDefaultSetting: AppDefaultSettings): Long

    // Insert list of AppDefaultConfig
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppDefaultConfigs(appDefaultConfigList: List<AppDefaultConfig>)

    @Query("SELECT * FROM app_default_settings WHERE settingsTypeId = :settingsTypeId")
    @Transaction
    suspend fun fetchAppDefaultSettings(settingsTypeId: Long): List<AppDefaultSettingsWithConfig>

    // Insert AppDefaultSettingsType
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppDefaultSettingsType(appDefaultSettingsType: AppDefaultSettingsType): Long

    // Insert list of AppDefaultSettingsSubType
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppDefaultSettingsSubTypes(appDefaultSettingsSubTypeList: List<AppDefaultSettingsSubType>)

    // Insert list of AppDefaultConfigCountries
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppDefaultConfigCountries(appDefaultConfigCountriesList: List<AppDefaultConfigCountries>)

    /**
     * Both settingName and settingsType must match exactly. When several rows qualify, Room maps
     * the first one.
     */
    @Query("SELECT * FROM app_default_settings_type where settingName = :settingName AND settingsType = :settingsType")
    suspend fun getAppDefaultSettingsType(settingName: String, settingsType: String): AppDefaultSettingsType

    /**
     * Removes every type row that matches both values. Rows in other tables change only through
     * foreign-key actions declared in the schema.
     */
    @Query("DELETE FROM app_default_settings_type where settingName = :settingName AND settingsType = :settingsType")
    suspend fun deleteAppDefaultSettingsType(settingName: String, settingsType: String)

    /**
     * Looks up the type row by its id, the same value that settings rows hold in settingsTypeId.
     */
    @Query("SELECT * FROM app_default_settings_type where settingsTypeId = :settingsTypeId")
    suspend fun getAppDefaultSettingsTypeById(settingsTypeId: Long): AppDefaultSettingsType
}
