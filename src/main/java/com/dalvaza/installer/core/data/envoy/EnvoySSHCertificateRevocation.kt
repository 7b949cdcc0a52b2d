/*
 * Gson-mapped SSH certificate revocation record; every field is a nullable string, so a missing
 * JSON key leaves null.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoySSHCertificateRevocation(
    @field:SerializedName("crl")
    val crl: String?,
    @field:SerializedName("date")
    val date: String?,
    @field:SerializedName("serno")
    val serno: String?,
    @field:SerializedName("sig")
    val sig: String?
)
