/*
 * Decides whether a URL points to a PDF, either asynchronously through viewState or directly
 * through isPdfUrl; both use FileUtils.isPdf.
 */
package com.dalvaza.installer.view.systems

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class WebViewActivityViewModel: ViewModel() {
    /**
     * Holds null until a check finishes, then whatever FileUtils.isPdf returned.
     */
    private val _viewState = MutableLiveData<Boolean?>()
    val viewState: LiveData<Boolean?> = _viewState


    fun checkDocType(url: String) {
        // Perform the check on a background thread
        viewModelScope.launch(Dispatchers.IO) {
            val isPdf = FileUtils.isPdf(url)
            withContext(Dispatchers.Main) {
                // Update the LiveData on the main thread
                _viewState.value = isPdf
            }
        }
    }
    /**
     * Runs the check on the caller's thread and leaves viewState untouched, unlike checkDocType.
     */
    fun isPdfUrl(url: String): Boolean? {
        Timber.d("viewModel isPdfUrl called")
        return FileUtils.isPdf(url)
    }

}
