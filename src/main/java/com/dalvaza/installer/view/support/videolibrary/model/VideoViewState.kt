/*
 * Immutable screen state holding a loading flag, the shown videos and tag names.
 */
package com.dalvaza.installer.view.support.videolibrary.model

data class VideoViewState(
    val isLoading: Boolean = false,
    val videoList: List<Videos> = emptyList(),
    val tagList: List<String> = emptyList()
)
