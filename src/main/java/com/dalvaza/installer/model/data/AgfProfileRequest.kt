/*
 * Sends the chosen profile as selected_profile: the name, a colon, then the Version's string form.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.envoy.Version
import com.google.gson.annotations.SerializedName

class AgfProfileRequest (
    name: String,
    version: Version
) {
    @SerializedName("selected_profile")
    val profile: String = name + ":" + version

}
