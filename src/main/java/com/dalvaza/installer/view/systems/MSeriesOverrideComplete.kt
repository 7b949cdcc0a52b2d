/*
 * Reports how an M-series parameter download ended through the repo's observable status, and
 * clears the loading value only on success.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.R

fun SelroBexBaseRepo.mSeriesOverrideComplete(isSuccess: Boolean, context: Context) {
    if (isSuccess)
    {
        mSeriesParameterDownloadLoading.value = null
        mSeriesParameterDownloadStatus.value = context.getString(R.string.download_complete)
    } else
        mSeriesParameterDownloadStatus.value = context.getString(R.string.download_failed)
}
