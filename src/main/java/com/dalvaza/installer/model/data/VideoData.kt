/*
 * Pairs a display title with a video identifier; both are non-null.
 */
package com.dalvaza.installer.model.data

data class VideoData(val title: String, val videoId: String)
