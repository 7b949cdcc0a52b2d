/*
 * Passes SupportRepo's FAQ, community and system-access LiveData to observers, and starts the
 * getCommunitySSOLink request with the application context.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.CommunityResponse
import com.dalvaza.installer.model.data.FAQResponse
import com.dalvaza.installer.repository.SupportRepo
import com.dalvaza.installer.view.base.BaseViewModel

class SupportViewModel(application: Application) :
    BaseViewModel<SupportRepo>(application, SupportRepo()) {
    val repo: SupportRepo = repository
    /**
     * These fields alias repository LiveData captured at construction, so repository updates reach
     * observers directly.
     */
    val faqLiveData: MutableLiveData<List<FAQResponse>> = repo.faqTopicsListResponse
    val communityLiveData: MutableLiveData<CommunityResponse> = repo.communityResponse
    val requestSystemAccess: MutableLiveData<Boolean> = repo.systemAccessResponse
    val systemAccessError: MutableLiveData<String> = repo.systemAccessError

    fun getCommunitySSOLink() {
        // The Application context lives as long as the process, so nothing here ties this call to
        // a screen's lifecycle.
        val context: Context = getApplication<Application>()
        repo.getCommunitySSOLink(context)
    }
}
