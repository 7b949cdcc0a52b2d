/*
 * Gson model of the video library payload: a show-all flag kept as a string, the videos and the
 * tag names. Every field has a default, so Kotlin gives the class a no-arg constructor, and keys
 * missing from the JSON keep their empty defaults.
 */
package com.dalvaza.installer.view.support.videolibrary.model

import com.google.gson.annotations.SerializedName

data class VideoLibraryDataModel(

    @SerializedName("show_all_video" ) var showAllVideo : String = "",
    @SerializedName("videos_list"    ) var videosList    : List<Videos>       = arrayListOf(),
    @SerializedName("tagList"        ) var tagList       : List<String>       = arrayListOf()

)
