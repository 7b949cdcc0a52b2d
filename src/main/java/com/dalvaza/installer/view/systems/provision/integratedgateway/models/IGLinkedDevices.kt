/*
 * Gson model for the device block: a count and a list of linked devices, each null when absent
 * from the JSON.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway.models

import com.google.gson.annotations.SerializedName

data class IGLinkedDevices(
    @Suppress("unused") // Used by Gson (de)serializer
    @SerializedName("dev_num") private val devicesCount: Int? = null,
    @SerializedName("dev_list") val linkedDevices: List<IGLinkedDevice>? = null
)
