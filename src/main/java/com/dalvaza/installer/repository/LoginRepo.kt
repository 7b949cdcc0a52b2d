/*
 * Holds the LiveData values the login screens observe. apiCallStatus turns true when a login or a
 * password reset succeeds, and userProfile is only ever set to a profile contained in
 * zalleRioData.
 */
package com.dalvaza.installer.repository

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.GeneratorListResponse
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.view.base.BaseRepo

class LoginRepo : BaseRepo() {
    //API Call status.
    val apiCallStatus = MutableLiveData<Boolean>()
    val zalleRioData = MutableLiveData<GridProfilesResponse>()

    val userProfile = MutableLiveData<GridProfilesResponse.ZalleRio>()
    val loginError = MutableLiveData<String>()
    val generatorListData = MutableLiveData<GeneratorListResponse>()
}
