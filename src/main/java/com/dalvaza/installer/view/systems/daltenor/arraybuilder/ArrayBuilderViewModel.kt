/*
 * Lets a screen start the array builder access check and token fetch, and upload an image, while
 * the repository does the network work. Its LiveData fields are the repository's own objects, so
 * values the repository sets reach this ViewModel's observers directly.
 */
package com.dalvaza.installer.view.systems.daltenor.arraybuilder

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.EnlightenResourceUrlType
import com.dalvaza.installer.utils.AWSUtil
import com.dalvaza.installer.view.base.BaseViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArrayBuilderViewModel(application: Application) :
    BaseViewModel<ArrayBuilderRepo>(application, ArrayBuilderRepo()) {

    val arrayBuilderRepo = repository

    /**
     * These are shared instances, not copies, so observers here see the repository's updates.
     */
    val loginResponse: MutableLiveData<LoginResponse> = arrayBuilderRepo.loginResponse
    val arrayBuilderAccessStatus: MutableLiveData<Boolean> = arrayBuilderRepo.arrayBuilderAccessStatus
    val sessionIdError: MutableLiveData<String> = arrayBuilderRepo.sessionIdError

    /**
     * Uploads on the IO dispatcher, then calls onComplete on the main thread with the key, which
     * may be null. The returned Job lets the caller cancel the upload.
     */
    fun uploadPresignedImage(context: Context, image: File, onComplete: (String?) -> Unit): Job =
        viewModelScope.launch(Dispatchers.IO) {
            val imageKey =
                AWSUtil.uploadPresignedFile(context, EnlightenResourceUrlType.ARRAY_BUILDER_IMAGE, image)
            // Deliver the result on the main thread
            return@launch withContext(Dispatchers.Main) {
                onComplete(imageKey)
            }
        }

    fun fetchArrayBuilderAccessStatus() {
        arrayBuilderRepo.fetchArrayBuilderAccessStatus(getApplication())
    }

    fun getJWToken() {
        // viewModelScope runs on the main dispatcher, so the repository's LiveData writes happen
        // on the main thread, and the fetch is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            arrayBuilderRepo.getJWToken(getApplication())
        }
    }
}
