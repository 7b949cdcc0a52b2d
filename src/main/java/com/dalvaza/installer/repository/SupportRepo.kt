/*
 * Holds the support-module LiveData fields written by the FAQ, community-link and system-access
 * callbacks.
 */
package com.dalvaza.installer.repository

import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.CommunityResponse
import com.dalvaza.installer.model.data.FAQResponse
import com.dalvaza.installer.view.base.BaseRepo

/**
 * SupportRepo
 *
 * Repository file for support module
 */
class SupportRepo : BaseRepo() {

    var faqTopicsListResponse = MutableLiveData<List<FAQResponse>>()
    var communityResponse = MutableLiveData<CommunityResponse>()
    /**
     * Access success and failure are kept in separate fields: a Boolean that the access callback
     * sets to true on success, and an error string.
     */
    var systemAccessResponse = MutableLiveData<Boolean>()
    var systemAccessError = MutableLiveData<String>()

}
