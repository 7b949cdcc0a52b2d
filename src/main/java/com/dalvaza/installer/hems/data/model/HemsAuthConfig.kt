/*
 * Wraps the auth config response under the JSON key hems_auth_config; the field is mutable.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsAuthConfig(
    @SerializedName("hems_auth_config") var response: HemsAuthConfigResponse? = null
)
