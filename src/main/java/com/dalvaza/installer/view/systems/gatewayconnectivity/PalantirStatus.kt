package com.dalvaza.installer.view.systems.gatewayconnectivity

import com.google.gson.annotations.SerializedName

/**
 * One install-status message of a device, as the cloud answers palantir: messageType
 * MSG_TYPE_UPDATE carries the device's own status (uuid is its serial number); any other type is
 * a message for the whole request. installerIssue 3 is a device outside the site's geo boundary.
 */
data class PalantirStatus(
    @SerializedName("message_type") val messageType: String? = null,
    @SerializedName("uuid") val uuid: String? = null,
    @SerializedName("is_install_complete") val isInstallComplete: Boolean? = null,
    @SerializedName("installer_issue") val installerIssue: Int = 0,
    @SerializedName("issue_desc") val issueDesc: String? = null
)
