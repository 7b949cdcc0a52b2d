/*
 * Builds the video library lists from the app config's videoLibrary section. filterVideoBasedOnTag
 * picks a language filter from the device locale, unless showAllVideo is "1". It then calls
 * getVideoListBasedOnLanguage, which runs getVideosForSelectedDeviceLanguage before the tag
 * filter. That language step writes each video's id and thumbnail from its YouTube url, so every
 * Videos object passed in is mutated, including the ones filtered out.
 */
package com.dalvaza.installer.view.support.videolibrary.model

import android.content.Context
import com.dalvaza.installer.model.data.ITKAppConfig
import java.util.Locale
import java.util.regex.Pattern

class VideoLibraryRepo(
    private val context: Context,
    private val config: ITKAppConfig?
) : IVideoLibraryRepo {

    override fun getTagList(): List<TagListModel> {
        // A null config or a missing section gives an empty list.
        val tagList = config?.videoLibrary?.tagList ?: emptyList()
        return tagList.map { tag -> TagListModel(tag, false) }
    }

    override fun filterVideoBasedOnTag(tag: List<String>?): List<Videos> {
        val videoList = config?.videoLibrary?.videosList ?: emptyList()
        val deviceLanguage = Locale.getDefault().language
        // A showAllVideo of "1" passes null, which turns the language filter off; otherwise the
        // locale code, e.g. "en", is required.
        val language = if (config?.videoLibrary?.showAllVideo == "1") null else deviceLanguage
        return getVideoListBasedOnLanguage(tag, videoList, language)
    }

    fun getThumbnailFromYoutubeId(id: String): String =
        "https://img.youtube.com/vi/%s/0.jpg".format(id)

    fun getVideoIdFromYoutubeVideo(uri: String): String {
        return try {
            val pattern =
                "http(?:s)?://(?:www\\.)?youtu(?:\\.be/|be\\.com/(?:watch\\?v=|v/|embed/|user/(?:[\\w#]+/)+))([^&#?\\n]+)"
            val compiledPattern: Pattern = Pattern.compile(
                pattern,
                Pattern.CASE_INSENSITIVE
            )
            val matcher = compiledPattern.matcher(uri)
            if (matcher.find()) {
                matcher.group(1) as String
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }


    fun getVideoListBasedOnLanguage(
        tag: List<String>?,
        videos: List<Videos>,
        deviceLanguage: String?
    ): List<Videos> {
        val videosForSelectedDeviceLanguage =
            getVideosForSelectedDeviceLanguage(deviceLanguage, videos)
        // Collect the videos whose tag contains any of the requested tags
        tag?.let { tagList ->
            val taggedVideoList = mutableListOf<Videos>()
            // Outer loop is over tags, so results are grouped by requested tag order, and a video
            // matching two tags is added once. Matching is substring containment on the single
            // tag string.
            tagList.forEach { tagName ->
                videosForSelectedDeviceLanguage.forEach { video ->
                    if (video.tag.contains(tagName) && taggedVideoList.none { it === video }) {
                        taggedVideoList.add(video)
                    }
                }
            }
            // This returns from the whole method, so an empty tag list gives an empty result,
            // while a null list falls through to all language-matched videos.
            return taggedVideoList
        }
        return videosForSelectedDeviceLanguage
    }

    fun getVideosForSelectedDeviceLanguage(
        deviceLanguage: String?,
        videos: List<Videos>
    ): List<Videos> {
        val languageList = mutableListOf<Videos>()
        videos.forEach { video ->
            val videoId = getVideoIdFromYoutubeVideo(video.url)
            video.thumbnail = getThumbnailFromYoutubeId(videoId)
            video.id = videoId
            // Matching is exact membership of the code in the video's language list, e.g.
            // ["en","fr"] matches "en".
            if (deviceLanguage == null || video.language.contains(deviceLanguage)) {
                languageList.add(video)
            }
        }
        return languageList
    }

    companion object
}
