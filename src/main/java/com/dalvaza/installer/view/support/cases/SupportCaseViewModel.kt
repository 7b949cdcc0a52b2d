package com.dalvaza.installer.view.support.cases

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.core.data.CaseDetails
import com.dalvaza.installer.model.data.CaseCreationResponse
import com.dalvaza.installer.model.data.RecentCaseResponse
import com.dalvaza.installer.model.data.SearchCaseResponse
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.view.base.BaseViewModel
import timber.log.Timber

/**
 * Thin layer over SupportCaseRepo: each call starts a request in the repo and returns the repo's
 * shared LiveData, so repeated calls return the same object.
 */
class SupportCaseViewModel(application: Application) : BaseViewModel<SupportCaseRepo>(
    application,
    SupportCaseRepo()
) {

    private val repo = getRepository()
    /**
     * Exposed as a field instead of from searchSitebyNameId, so observers must attach before or
     * after the search call themselves.
     */
    val siteSearchResponse: MutableLiveData<SystemsListData> = repo.siteSearchResponse

    /**
     * Every call returns the same caseCreationResponse instance, so an observer added on a second
     * call may first receive the previous result.
     */
    fun createNewCase(siteId: String, caseSubject: String, caseDesc: String): MutableLiveData<CaseCreationResponse> {
        Timber.i("createNewCase for site ID :$siteId")
        repo.createNewCase(getApplication(), siteId, caseSubject, caseDesc)
        return repo.caseCreationResponse
    }

    //Method called to get the bearer token from the service manager.
    fun getBearerToken(username: String, password: String): MutableLiveData<String> {
        repo.getServiceManagerBearerToken(getApplication(), username, password)
        return repo.bearerTokenResponse
    }

    //Method called to get the details of SRs that have been opened on a site.
    fun getCasesDetails(siteId: String): MutableLiveData<CaseDetails> {
        Timber.i("getCasesDetails for siteId :$siteId")
        repo.getCasesDetails(getApplication(), siteId)
        return repo.caseDetailsResponse
    }

    //Method called to get a list of recent cases of an installer.
    fun getRecentCasesList(): MutableLiveData<RecentCaseResponse> {
        Timber.i("getRecentCases..")
        repo.getRecentCases(getApplication())
        return repo.recentCasesResponse
    }

    //API to search an SR ID
    fun searchCaseDetails(textToSearch: String): MutableLiveData<SearchCaseResponse> {
        Timber.i("searchCaseDetails text :$textToSearch")
        repo.searchCasesDetails(getApplication(), textToSearch)
        return repo.searchDetailsResponse
    }

    /**
     * Returns nothing; the result arrives through siteSearchResponse.
     */
    fun searchSitebyNameId(textToSearch: String) {
       repo.searchSiteByNameId(getApplication(),textToSearch)
    }


}
