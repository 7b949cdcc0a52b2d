/*
 * Mirrors an update-information JSON document. It holds Android and iOS entries, each with a
 * force-upgrade version and a store version made of a version code and name, plus a list of help
 * URLs by language. All properties are nullable with private setters, so Gson fills them and
 * callers only read them. Callers must handle a missing level at any depth.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

class AppUpdateDetails {
    /**
     * Each serialized name matches its Kotlin property, so the annotation keeps the JSON key fixed
     * even if the property is renamed.
     */
    @SerializedName("mobile_apps")
    var mobile_apps: MobileApps? = null
        private set

    @SerializedName("toolkitHelpUrls")
    var toolkitHelpUrls: List<ToolkitHelpUrls>? = null
        private set

    inner class MobileApps {
        @SerializedName("android")
        var android: Android? = null
            private set

        @SerializedName("ios")
        var ios: Ios? = null
            private set
    }

    inner class ToolkitHelpUrls {
        @SerializedName("lang")
        var lang: String? = null
            private set

        @SerializedName("url")
        var url: String? = null
            private set
    }

    inner class Android {
        @SerializedName("force_upgrade_version")
        var force_upgrade_version: ForceUpgradeVersion? = null
            private set

        @SerializedName("store_version")
        var store_version: StoreVersion? = null
            private set
    }

    inner class Ios {
        @SerializedName("force_upgrade_version")
        var force_upgrade_version: ForceUpgradeVersion? = null
            private set

        @SerializedName("store_version")
        var store_version: StoreVersion? = null
            private set
    }

    /**
     * version_code is a boxed Int that stays null when the JSON lacks it, so check for null before
     * comparing it with the app's own code.
     */
    inner class ForceUpgradeVersion {
        @SerializedName("version_code")
        var version_code: Int? = null
            private set

        @SerializedName("version_name")
        var version_name: String? = null
            private set
    }

    inner class StoreVersion {
        @SerializedName("version_code")
        var version_code: Int? = null
            private set

        @SerializedName("version_name")
        var version_name: String? = null
            private set
    }
}
