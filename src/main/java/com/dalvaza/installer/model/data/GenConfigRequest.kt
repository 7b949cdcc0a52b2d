/*
 * Gson request body that nests generator settings under "generator_settings".
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

class GenConfigRequest {
    @SerializedName("generator_settings")
    var generatorSettingsConfig: GenConfigResponse? = null
}
