/*
 * Callback that receives the string id of the video that was clicked.
 */
package com.dalvaza.installer.view.support.videolibrary.model

interface OnVideoClickListener {

    fun onVideoClick(id:String)
}
