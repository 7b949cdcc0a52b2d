package com.dalvaza.installer.repository

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.view.base.BaseRepo

/**
 * Repository responsible for array builder related APIs' objects
 */
class ArrayBuilderRepo(context: Context?) : BaseRepo() {
    /**
     * Result of the access check; false on error or on an empty response.
     */
    var arrayBuilderAccessStatus = MutableLiveData<Boolean>()
    /**
     * Published only when the response carries manager_token.
     */
    var managerToken = MutableLiveData<String>()
    var sessionId = MutableLiveData<String>()
    /**
     * Holds a user-facing message for a failed session request.
     */
    var sessionIdError = MutableLiveData<String>()
}
