/*
 * Gson-mapped response whose single string field is read from the JSON key image_added.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class Add_img_cx_update(
    @SerializedName("image_added")
    val image_added: String
)
