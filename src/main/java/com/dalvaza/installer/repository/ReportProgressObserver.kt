/*
 * Relays each observed value into the repo's reportProgress with postValue, so updates may arrive
 * from any thread. A non-String value throws ClassCastException.
 */
package com.dalvaza.installer.repository

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.work.WorkManager

class ReportProgressObserver<T>(
        private val repo: EnvoySummaryRepo,
        owner: LifecycleOwner,
        context: Context,
        doneBy: WorkManager
) : Observer<T> {
    override fun onChanged(value: T) {
        repo.reportProgress.postValue(value as String)
    }
}
