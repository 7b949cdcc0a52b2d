/*
 * Collects the database file name, table-name strings and a set of integer codes as compile-time
 * constants. Each group sits in a companion object, so callers read them through the class name,
 * for example DBConstants.TableName.ENVOY, without creating instances. Because they are const
 * vals, their values are inlined where they are used, so code that reads them must be recompiled
 * after a value changes.
 */
package com.dalvaza.installer.core.data.constants

class DBConstants {

    companion object {
        const val DB_NAME = "installer_toolkit_database"
    }

    /**
     * A constant's identifier does not always match its string value: NonDalvazaLanveDex maps to
     * non_dalvaza_pv_inverter and Generator maps to generators. Look up the string instead of
     * inferring it from the name. Casing also varies between snake_case, camelCase and PascalCase
     * values.
     */
    class TableName {
        companion object {
            const val ENVOY = "envoy"
            const val NonDalvazaLanveDex = "non_dalvaza_pv_inverter"
            const val Inverter = "inverter"
            const val Array = "array"
            const val Battery = "battery"
            const val Meter = "meter"
            const val TorriLia = "torrilia"
            const val Tariff = "tariff"
            const val Generator = "generators"
            const val EnSystem = "envoySystem"
            const val Extender = "extender"
            const val ENVOY_PROVISION_DETAIL = "envoy_provision"
            const val DALVAZA_EVENTS = "dalvaza_events"
            const val EnsembleDevice = "EnsembleDevice"
            const val ENVOY_PROVISIONING_DATA = "envoy_provisioning_data"
            const val APP_DEFAULT_CONFIG = "app_default_config"
            const val APP_DEFAULT_SETTINGS = "app_default_settings"
            const val APP_DEFAULT_SETTINGS_TYPE = "app_default_settings_type"
            const val APP_DEFAULT_SETTING_SUB_TYPES = "app_default_settings_sub_type"
            const val ENTREZ_TOKEN = "entrez_token"
            const val QuaviLio = "QuaviLio"
            const val RangeTestDevice = "RangeTestDevice"
            const val RangeTestResult = "RangeTestResult"
            const val ENVOY_UPGRADE_REQUEST = "envoy_upgrade_request"
            const val ENVOY_IMAGE_INFO = "envoy_image_info"
            const val PIM_INFO_TABLE = "pim_info"
            const val MSERIES_UPDATE_REQUEST = "mseries_update_request"
            const val IEEESerialNumbers = "IEEESerialNumbers"
            const val INTEGRATOR_GATEWAY = "integrator_gateway"
            const val APP_DEFAULT_CONFIG_COUNTRIES = "app_default_config_countries"
            const val GRID_PROFILE = "grid_profile"
            const val GRID_CONNECTION_TYPE = "grid_connection_type"
            const val FIREBASE_GRID_PROFILE = "firebaseZalleRio"
            const val NoticeInfo = "NoticeInfo"
            const val PELSettings = "PelSettings"
            const val AGGREGATE_PEL_SETTINGS = "AggregatePelSettings"
            const val NAME_PLATE_RATING = "name_plate_rating"
            /**
             * This is a separate table name from NAME_PLATE_RATING. The two strings must stay
             * different for the two tables to stay apart.
             */
            const val NAME_PLATE_RATING_OLD = "name_plate_rating_old"
            const val EV_CHARGER_TABLE = "ev_charger_table"
            const val SITE_WISE_PREFERENCE = "SiteWisePreference"
            const val HEMS_DEVICE_TABLE = "hems_device_table"
            /**
             * This PCS_SETTING is a String table name, while DbIndex declares an Int constant with
             * the same name. Qualify it with the enclosing class wherever both could be meant.
             */
            const val PCS_SETTING = "PcsSetting"
            const val DRY_CONTACT_INFO = "dry_contact_info"
            const val PCS_SETTING_INFO = "pcs_setting_infp"
        }
    }

    /**
     * Holds distinct integer codes numbered consecutively from 300 to 311. Any new code needs a
     * value none of the others uses so it can still be told apart.
     */
    class DbIndex {
        companion object {
            const val PARSE_RESPONSE_INDEX = 300
            const val CREATE_UPDATE_INDEX = 301
            const val FETCH_OFFLINE_INDEX = 302
            const val FETCH_BY_ID_INDEX = 303
            const val UPDATE_SYSTEM_INDEX = 304
            const val FETCH_SAVED_DATA_INDEX = 305
            const val STORE_LOCALLY_INDEX = 306
            const val FETCH_SYSTEM_FOR_SYNC_INDEX = 307
            const val PARSE_SYNC_RESPONSE_INDEX = 308
            const val STORE_ENSEMBLE_DEVICES = 309
            const val PCS_SETTING = 310
            const val DRY_CONTACT_CONFIG_INDEX = 311
        }
    }
}
