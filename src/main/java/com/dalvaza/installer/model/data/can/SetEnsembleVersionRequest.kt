/*
 * Wraps one version string, sent under the JSON key ensemble_ver, and prints it in the usual data
 * class form.
 */
package com.dalvaza.installer.model.data.can

import com.google.gson.annotations.SerializedName

data class SetEnsembleVersionRequest(
    @SerializedName("ensemble_ver")
    val ensembleVersion: String,
) {
    override fun toString(): String {
        return "SetEnsembleVersionRequest(ensembleVersion=$ensembleVersion)"
    }
}
