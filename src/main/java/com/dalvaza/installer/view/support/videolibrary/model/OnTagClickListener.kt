/*
 * Callback with no arguments, called when a tag is clicked.
 */
package com.dalvaza.installer.view.support.videolibrary.model

interface OnTagClickListener {
    fun onTagClicked()
}
