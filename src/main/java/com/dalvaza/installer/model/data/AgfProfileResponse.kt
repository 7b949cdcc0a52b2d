/*
 * Holds one profile as Gson reads it. At the top are the identifiers, name and version, then
 * groups keyed by string. Each group has a label and parameters keyed by string. Every field is
 * nullable and most have private setters, so their values come from deserialization rather than
 * from callers.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.envoy.Version
import com.google.gson.annotations.SerializedName

class AgfProfileResponse {
    @SerializedName("uuid")
    var id: String? = null

    @SerializedName("profile_id")
    var profileId: String? = null

    @SerializedName("profile_name")
    var name: String? = null

    @SerializedName("profile_version")
    var version: Version? = null
        private set

    var groups: HashMap<String, AgfProfileReportGroup>? = null
        private set

    inner class AgfProfileReportGroup {
        var label: String? = null
            private set
        var parameters: HashMap<String, AgfProfileReportParameter>? = null
            private set
    }

    inner class AgfProfileReportParameter {
        @SerializedName("display_value")
        var displayValue: String? = null
            private set

        @SerializedName("parameter_type")
        var type: String? = null
            private set

        var units: String? = null
            private set
        var label: String? = null
            private set
    }
}
