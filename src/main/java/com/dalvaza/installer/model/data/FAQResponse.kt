/*
 * Gson mapping of one FAQ entry: link, ordering number, title, topic and topic key, plus a
 * top-question flag.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class FAQResponse(
    @SerializedName("link") val link: String,
    @SerializedName("sl_no") val serialNo: Int,
    @SerializedName("title") val title: String,
    @SerializedName("top_qsn") val topQuestion: Boolean,
    @SerializedName("topic") val topic: String,
    @SerializedName("topic_key") val topicKey: String
)
