/*
 * Holds the LiveData fields that the case callbacks write into, one per request, and builds the
 * auth header for case calls from the stored service-manager token.
 */
package com.dalvaza.installer.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.CaseCreationResponse
import com.dalvaza.installer.model.data.CaseDetails
import com.dalvaza.installer.model.data.RecentCaseResponse
import com.dalvaza.installer.model.data.SearchCaseResponse
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.view.base.BaseRepo

/**
 * SupportCaseRepo
 * Repository file for Case operations.
 */
class SupportCaseRepo : BaseRepo() {

    var recentCasesResponse = MutableLiveData<RecentCaseResponse>()
    var caseDetailsResponse = MutableLiveData<CaseDetails>()
    var searchDetailsResponse = MutableLiveData<SearchCaseResponse>()
    var bearerTokenResponse = MutableLiveData<String>()
    var caseCreationResponse = MutableLiveData<CaseCreationResponse>()
    var siteSearchResponse = MutableLiveData<SystemsListData>()

    /**
     * Returns the auth header for Case related calls
     *
     */
    fun getBearerTokenHeader(context: Context): String {
        // Prefixes the stored token with "bearer ", so a token abc gives "bearer abc"; if the
        // preferences instance or the token is null, StringBuilder.append writes the text null
        // after the prefix.
        return StringBuilder("bearer ")
            .append(PreferencesManager.getInstance(context)?.serviceManagerToken).toString()
    }

}
