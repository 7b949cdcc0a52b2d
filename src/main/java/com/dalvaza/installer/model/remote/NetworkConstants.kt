/*
 * Holds the shared preference keys, numeric codes and form values that the networking and
 * preference code stores under or compares against. Lookups match on the exact string value, so
 * changing a value's text, not just the constant's name, orphans anything already stored under the
 * old text. Only one member, the migration list, is built at runtime.
 */
package com.dalvaza.installer.model.remote

class NetworkConstants {

    companion object {
        const val AUTHORIZATION_HEADER = "Authorization"
        const val SOCKET_TIMEOUT_EXCEPTION_CODE = 1001
        const val NO_INTERNET_EXCEPTION_CODE = 1009

        const val AUTO_DOWNLOAD_TYPE = "AUTO_DOWNLOAD_TYPE"
        const val PERMISSION_AND_AUTO_DOWNLOAD = "PERMISSION_AND_AUTO_DOWNLOAD"
        const val SYSTEMS_FILTER_DOWNLOADED = "SYSTEMS_FILTER_DOWNLOADED"
        const val SYSTEMS_FILTER_COMPLETE = "SYSTEMS_FILTER_COMPLETE"
        const val PROVISIONED_ENVOY = "PROVISIONED_ENVOY"
        const val MICRO_INVERTER_SCAN_POPUP_STATUS = "MICRO_INVERTER_SCAN_POPUP_STATUS"
        const val CONNECTED_ENVOY_SERIAL_NUMBER: String = "CONNECTED_ENVOY_SERIAL_NUMBER"

        const val PRODUCTION = "PRODUCTION"
        const val ENVIRONMENT = "ENVIRONMENT"
        const val CURRENT_STAGES = "CURRENT_STAGES"
        const val KEY_ARRAY_BUILDER_ACCESS = "has_array_builder_access"
        const val CELLULAR_DATA = "CELLULAR_DATA"
        const val REMEMBER_USER = "REMEMBER_USER"
        const val DOWNLOADING_ENVOY_SOFTWARE = "DOWNLOADING_ENVOY_SOFTWARE"
        const val ENVOY_SOFTWARE_DOWNLOAD_FREQUENCY = "ENVOY_SOFTWARE_DOWNLOAD_FREQUENCY"
        const val PROFILES_DOWNLOAD_FREQUENCY = "PROFILES_DOWNLOAD_FREQUENCY"
        const val ENSEMBLE_USER_GRID_PROFILE = "ENSEMBLE_USER_GRID_PROFILE"
        const val ENSEMBLE_FIREBASE_GRID_PROFILE = "ENSEMBLE_FIREBASE_GRID_PROFILE"
        const val NON_ENSEMBLE_USER_GRID_PROFILE = "NON_ENSEMBLE_USER_GRID_PROFILE"
        const val NON_ENSEMBLE_FIREBASE_GRID_PROFILE = "NON_ENSEMBLE_FIREBASE_GRID_PROFILE"

        const val AUTHENTICITY_TOKEN = "authenticity_token"
        const val USER_EMAIL = "USER_EMAIL"
        const val USER_PASSWORD = "USER_PASSWORD"
        const val USER_ID = "USER_ID"
        const val ENLIGHTEN_SESSION = "ENLIGHTEN_SESSION"
        const val OAUTH_TOKEN = "OAUTH_TOKEN"
        const val OAUTH_SECRET_TOKEN = "OAUTH_SECRET_TOKEN"
        const val OAUTH2_TOKEN_TYPE = "OAUTH_TOKEN_TYPE"
        const val OAUTH2_TOKEN = "OAUTH2_TOKEN"
        const val OAUTH2_REFRESH_TOKEN = "OAUTH2_REFRESH_TOKEN"
        const val SERVICE_MANAGER_TOKEN = "SERVICE_MANAGER_TOKEN"
        const val ERROR_DESCRIPTION_FIELD = "error_description"
        const val CONNECTED_ENVOY_IP = "CONNECTED_ENVOY_IP"

        /**
         * Holds the preference keys in a fixed order. SECONDARY_USER_EMAIL is declared further
         * down, but it is a const, so its value is inlined at compile time and the forward
         * reference is valid. This list is a plain val, created when the companion object is first
         * used.
         */
        val PREFERENCES_MIGRATION_LIST = listOf(
            USER_EMAIL,
            USER_PASSWORD,
            USER_ID,
            OAUTH2_TOKEN_TYPE,
            OAUTH2_TOKEN,
            OAUTH2_REFRESH_TOKEN,
            SECONDARY_USER_EMAIL,
            ENLIGHTEN_SESSION
        )

        const val SECONDARY_ACCOUNT_LOGGED_IN = "secondary_account_logged_in"
        const val SECONDARY_USER_EMAIL = "SECONDARY_USER_EMAIL"
        const val ENTREZ_SESSION_ID = "ENTREZ_SESSION_ID"

        /**
         * These values are lowercase and mix a hyphen with underscores, unlike the keys above, so
         * they must be matched exactly as written.
         */
        const val SELF_CONSUMPTION = "self-consumption"
        const val COST_SAVINGS = "cost_savings"
        const val FULL_BACKUP = "backup_only"

    }

    /**
     * The three codes are distinct, contiguous Ints (200, 201, 202), and a stored value outside
     * that range equals none of them.
     */
    class AutoDownloadPref {

        companion object {
            const val NONE = 200
            const val WIFI_ONLY = 201
            const val WIFI_CELLULAR = 202
        }
    }

    /**
     * The values are the standard OAuth2 grant_type strings, matching the grant_type form field of
     * the token requests in OAuthApiClientHelper.
     */
    object GrantType {

        const val REFRESH_TOKEN = "refresh_token"
        const val PASSWORD = "password"

    }
}
