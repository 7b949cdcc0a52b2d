/*
 * Gson model that maps the JSON keys community_link and session_id onto two Kotlin string
 * properties.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class CommunityResponse(
    @SerializedName(value = "community_link")
    val communityLink: String,
    @SerializedName(value = "session_id")
    val sessionId: String
) {
    override fun toString(): String {
        return ("CommunityResponse(communityLink=$communityLink, sessionId=$sessionId)")
    }
}
