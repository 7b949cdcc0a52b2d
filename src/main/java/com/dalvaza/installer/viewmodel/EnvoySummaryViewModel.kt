/*
 * Exposes the summary repository's report file name and report progress LiveData as the same
 * objects, so updates posted there reach observers directly.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.repository.EnvoySummaryRepo

class EnvoySummaryViewModel(application: Application) : SelroBexBaseViewModel<EnvoySummaryRepo>(application, EnvoySummaryRepo()) {
    val repo get() = repository


    val envoySummaryRepository = repo

    var reportFileName: MutableLiveData<String> = envoySummaryRepository.reportFileName
    var reportProgress: MutableLiveData<String> = envoySummaryRepository.reportProgress

}
