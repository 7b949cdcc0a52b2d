/*
 * Reacts to the end of an M-series parameter download by resetting the repo's loading state and
 * posting a localized "complete" or "failed" status.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import com.dalvaza.installer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MSeriesOverrideParamsListener(private val repo: SelroBexBaseRepo,
                                     private val context: Context
) : SelroBexBaseRepo.StatusListener {
    override fun onComplete(success: Boolean) {
        repo.setLoading()
        // The LiveData writes run in a coroutine on the main dispatcher. The download-loading
        // value is cleared only on success and is left as it was on failure.
        CoroutineScope(Dispatchers.Main).launch {
            if (success) {
                repo.mSeriesParameterDownloadLoading.value = null
                repo.mSeriesParameterDownloadStatus.value = context.getString(R.string.download_complete)
            } else {
                repo.mSeriesParameterDownloadStatus.value = context.getString(R.string.download_failed)
            }
        }
    }
}
