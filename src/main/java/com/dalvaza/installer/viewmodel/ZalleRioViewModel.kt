/*
 * Loads grid profiles into ZalleRioRepo, from the local database when offline and from the OAuth2
 * API otherwise. Offline, the stored rows are converted and set as repo.profiles, the repository
 * verifies them and loading is cleared. Online, a loading message is shown and
 * FetchGridProfilesCallback handles the reply.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.repository.FetchGridProfilesCallback
import com.dalvaza.installer.repository.ZalleRioRepo
import com.dalvaza.installer.view.base.BaseViewModel

import retrofit2.Call

class ZalleRioViewModel(application: Application) :
    BaseViewModel<ZalleRioRepo>(application, ZalleRioRepo()) {

    val repo = repository
    var zalleRioData: MutableLiveData<GridProfilesResponse> = repo.zalleRioData
    var defaultProfile: MutableLiveData<GridProfilesResponse.ZalleRio> = repo.defaultProfile

    fun fetchZalleRio () {
        getApplication<Application>()?.let {
            when {
                !NetworkUtility.isDeviceOnLine(it) -> {
                    //device is offline
                    val list = DatabaseHelper.getInstance(it)?.zalleRioDao()?.getAllGridProfiles()
                    // If the database helper, DAO or result is null, this list stays empty and the
                    // repository still gets a profiles response with no entries.
                    val profiles : ArrayList<GridProfilesResponse.ZalleRio> = ArrayList()
                    list?.let { values ->
                        for (profile in values) {
                            profiles.add(profile.get())
                        }
                    }
                    repo.profiles = GridProfilesResponse(profilesList = profiles)
                    // profiles is assigned just before this call, so the repository holds the
                    // offline list when it verifies.
                    repo.verifyLocalProfiles(it)
                    repo.setLoading()
                }
                else -> {
                    repo.setLoading(it.getString(R.string.loading))
                    // If getInstance returns null, nothing is enqueued and the loading message
                    // stays set.
                    val call: Call<GridProfilesResponse>? = OAuth2ApiClientHelper.getInstance(it)?.getGridProfiles()
                    call?.enqueue(FetchGridProfilesCallback(repo, it))
                }
            }
        }
    }

}
