/*
 * Supplies the available tags and the videos that match a list of tag names, which may be null.
 */
package com.dalvaza.installer.view.support.videolibrary.model

interface IVideoLibraryRepo {
    fun getTagList() : List<TagListModel>
    fun filterVideoBasedOnTag(tag:List<String>?): List<Videos>
}
