/*
 * Pairs a tag name with a selection flag that can be changed in place.
 */
package com.dalvaza.installer.view.support.videolibrary.model

data class TagListModel (val tag:String, var isSelected: Boolean)
