/*
 * Gson maps each language key to its own nullable DocumentData, so one document can have
 * per-language versions.
 */
package com.dalvaza.installer.core.data.support

import com.google.gson.annotations.SerializedName

data class DocumentCountry(
    @SerializedName("de") var de: DocumentData?,
    @SerializedName("en") var en: DocumentData?,
    @SerializedName("es") var es: DocumentData?,
    @SerializedName("fr") var fr: DocumentData?,
    @SerializedName("it") var it: DocumentData?,
    @SerializedName("nl") var nl: DocumentData?,
    @SerializedName("pl") var pl: DocumentData?,
    @SerializedName("pt_br") var pt_br: DocumentData?,
    @SerializedName("pt_pt") var pt: DocumentData?
)
