/*
 * Gson target that reads only the main_text field, which may be null.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class StructuredFormatting(
    @SerializedName("main_text")
    val mainText: String?
)
