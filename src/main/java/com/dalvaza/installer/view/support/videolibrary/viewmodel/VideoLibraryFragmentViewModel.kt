/*
 * Turns the user's tag selection into a filtered video list exposed as LiveData.
 * getDataListBasedOnTag first publishes a loading state, then filters through the repo on the IO
 * dispatcher, and finally returns to Main to publish the result.
 */
package com.dalvaza.installer.view.support.videolibrary.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalvaza.installer.view.support.videolibrary.model.IVideoLibraryRepo
import com.dalvaza.installer.view.support.videolibrary.model.TagListModel
import com.dalvaza.installer.view.support.videolibrary.model.VideoViewState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoLibraryFragmentViewModel(val repo: IVideoLibraryRepo) : ViewModel() {
    private val _viewState = MutableLiveData<VideoViewState>()
    val viewState: LiveData<VideoViewState> = _viewState

    private fun getSelectedListOfTagString(tag: List<TagListModel>?): List<String>? {
        val list =  mutableListOf<String>()
        // Null or empty input gives null, while a list with nothing selected gives an empty list,
        // and the repo receives whichever one comes out.
        if(tag.isNullOrEmpty()) return null
        tag.forEach {
            if (it.isSelected) {
                list.add(it.tag)
            }
        }
        return list
    }

    fun getDataListBasedOnTag(tag: List<TagListModel>?) {
        _viewState.value = VideoViewState(isLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val tagString = getSelectedListOfTagString(tag)
            val videoList = repo.filterVideoBasedOnTag(tagString)
            withContext(Dispatchers.Main) {
                // This copies the loading state set at the start of the call, so only isLoading
                // and videoList change.
                _viewState.value = _viewState.value?.copy(isLoading = false, videoList = videoList)
            }
        }
    }

    fun getTagList(): List<TagListModel> {
        return repo.getTagList()
    }

}
