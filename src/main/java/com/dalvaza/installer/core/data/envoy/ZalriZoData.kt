/*
 * Wraps a ZalriZoPayload read from or written under the JSON key storage_cfg.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class ZalriZoData(
    @SerializedName("storage_cfg")
    val storageCfg: ZalriZoPayload
)
