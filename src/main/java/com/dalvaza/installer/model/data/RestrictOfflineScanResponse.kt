/*
 * Holds ten boolean flags that Gson fills from upper-case JSON keys of the same names.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * With no declared constructor it has a no-arg one, so any flag missing from the JSON keeps its
 * initial value.
 */
class RestrictOfflineScanResponse {

    @SerializedName("ACB")
    var ACB = false
    @SerializedName("EMU")
    var EMU = false
    @SerializedName("EXT")
    var EXT = false
    @SerializedName("GEN")
    var GEN = false
    @SerializedName("NEPV")
    var NEPV = false
    @SerializedName("NSRB")
    var NSRB = false
    /**
     * Unlike the six flags above, the last four start as true.
     */
    @SerializedName("ENC")
    var ENC = true
    @SerializedName("ENP")
    var ENP = true
    @SerializedName("LCK")
    var LCK = true
    @SerializedName("PCU")
    var PCU = true

}
