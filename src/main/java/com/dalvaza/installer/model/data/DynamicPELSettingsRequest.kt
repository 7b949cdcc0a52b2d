/*
 * Gson body that nests PELSettings under "dynamic_pel_settings".
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class DynamicPELSettingsRequest(
        @SerializedName("dynamic_pel_settings")
        val dynamicPELSettings: PELSettings
)
