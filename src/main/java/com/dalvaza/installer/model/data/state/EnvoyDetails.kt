/*
 * Gson-mapped Envoy entry with a type, a minimum version string and a bucket URL; parsedVersion
 * builds a new Version from that string on every read.
 */
package com.dalvaza.installer.model.data.state

import com.dalvaza.installer.core.data.envoy.Version
import com.google.gson.annotations.SerializedName

class EnvoyDetails(
    @SerializedName("type") val type: String,
    @SerializedName("envoy_version") val minimumVersion: String,
    @SerializedName("s3_bucket_url") val s3BucketUrl: String
) {
    val parsedVersion: Version
        get() {
            return Version(minimumVersion)
        }
}
