package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * Answer of api/v4/enlighten_notices: the text notices and the image notices for the user's
 * country.
 */
data class NoticeResponse(
    @SerializedName("text_notices") var textNotices: List<NoticeInfo>? = null,
    @SerializedName("image_notices") var imageNotices: List<NoticeInfo>? = null,
)
