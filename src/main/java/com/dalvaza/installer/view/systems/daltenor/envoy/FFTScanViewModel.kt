/*
 * Gives the scan screen the repository's two LiveData values, starts the fetch with status
 * fetching off, and closes the spectrum stream when cleared.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.app.Application
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

class FFTScanViewModel(application: Application) :
    SelroBexBaseViewModel<FFTScanRepo>(application, FFTScanRepo()) {

    val fftData = repository.fftData
    val configData = repository.configData

    fun fetchData() {
        repository.fetchEnvoyData(getApplication(), fetchStatus = false)
    }

    // The screen is left for good: its spectrum stream is closed.
    override fun onCleared() {
        repository.stopFFT()
        super.onCleared()
    }


}
