/*
 * Splits one document entry by region: Gson maps the JSON keys "emea", "na" and "row" each to a
 * DocumentCountry.
 */
package com.dalvaza.installer.core.data.support

import com.google.gson.annotations.SerializedName

data class DocumentRegion (

    @SerializedName("emea")
    var emea: DocumentCountry,

    @SerializedName("na")
    var na: DocumentCountry,

    @SerializedName("row")
    var row: DocumentCountry
)
