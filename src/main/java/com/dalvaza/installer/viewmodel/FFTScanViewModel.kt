/*
 * Feeds the FFT scan chart. fetchData starts the repository fetch, and results arrive through
 * fftData, a pair of chart entry lists, and through configData. Both are the repository's own
 * LiveData.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.envoy.ChartConfig
import com.dalvaza.installer.repository.FFTScanRepo
import com.github.mikephil.charting.data.Entry

class FFTScanViewModel(application: Application) : SelroBexBaseViewModel<FFTScanRepo>(application, FFTScanRepo()) {
    val repo get() = repository


    val fftData: MutableLiveData<Pair<List<Entry>, List<Entry>>> = repo.fftData
    val configData: MutableLiveData<ChartConfig> = repo.configData

    fun fetchData() {
        repo.fetchEnvoyData(getApplication(), null, false)
    }

}
