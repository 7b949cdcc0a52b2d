/*
 * Holds one device's descriptive fields, each mapped by Gson from a snake_case JSON key onto a
 * camelCase, non-null String property.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * All twelve properties are var, so a parsed instance can be edited in place.
 */
data class DeviceInfo(
    @SerializedName("device")
    var device: String,
    @SerializedName("device_id")
    var deviceId: String,
    @SerializedName("driver")
    var driver: String,
    @SerializedName("hw_version")
    var hwVersion: String,
    @SerializedName("mac")
    var mac: String,
    @SerializedName("manufacturer")
    var manufacturer: String,
    @SerializedName("model")
    var model: String,
    @SerializedName("serial")
    var serial: String,
    @SerializedName("usb_slot")
    var usbSlot: String,
    @SerializedName("usb_spec")
    var usbSpec: String,
    @SerializedName("vendor")
    var vendor: String,
    @SerializedName("vendor_id")
    var vendorId: String
)
