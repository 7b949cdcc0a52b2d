/*
 * Maps an ESS update reply: two auto-update settings as nullable strings, plus a mutable list of
 * Add_img_cx_update entries.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class EssUpdateResponse(
    @field:SerializedName("auto_update_enable")
    var autoUpdateEnable: String?,
    @field:SerializedName("auto_update_disable_8_hrs")
    var autoUpdateDisable8Hrs: String?,
    @field:SerializedName("add_img_cx_update")
    val addImgCxUpdate: MutableList<Add_img_cx_update>
)
