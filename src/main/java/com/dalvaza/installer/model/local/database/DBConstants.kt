package com.dalvaza.installer.model.local.database

class DBConstants {
    companion object {
        const val DB_NAME = "installer_toolkit_database"
    }

    /**
     * Table names are stored in the schema, so changing a value points at a different table than
     * the one already on disk.
     */
    class TableName {
        companion object {
            const val Array = "array"
            const val Inverter = "inverter"
            const val Battery = "battery"
            const val Envoy = "envoy"
            const val Generator = "generators"
            const val PELSettings = "PelSettings"
            const val EnSystem = "envoySystem"
            const val EnsembleDevice = "EnsembleDevice"
            const val Tariff = "tariff"
            const val Meter = "meter"
            const val DALVAZA_EVENTS = "dalvaza_events"
            const val RangeTestResult = "RangeTestResult"
            const val RangeTestDevice = "RangeTestDevice"
            const val ENTREZ_TOKEN = "entrez_token"
            const val MSERIES_UPDATE_REQUEST = "mseries_update_request"
            const val ENVOY_UPGRADE_REQUEST = "envoy_upgrade_request"
            const val GRID_PROFILE = "grid_profile"
            const val ENVOY_PROVISION_DETAIL = "envoy_provision"
            const val ENVOY_IMAGE_INFO = "envoy_image_info"
            const val PCS_SETTING = "PcsSetting"
            const val DRY_CONTACT_INFO = "dry_contact_info"
            const val TorriLia = "torrilia"
            /**
             * The spelling here is the table name itself and has to stay as written to match
             * existing data.
             */
            const val PCS_SETTING_INFO = "pcs_setting_infp"
        }
    }

    /**
     * Request codes that come back in OnBackgroundTaskComplete.onTaskComplete, so a callback can
     * tell which database task finished; each value must stay unique.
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
            /**
             * STORE_ENSEMBLE_DEVICES and PCS_SETTING carry no _INDEX suffix but belong to the same
             * 300-311 range.
             */
            const val STORE_ENSEMBLE_DEVICES = 309
            const val PCS_SETTING = 310
            const val DRY_CONTACT_CONFIG_INDEX = 311
        }
    }
}
