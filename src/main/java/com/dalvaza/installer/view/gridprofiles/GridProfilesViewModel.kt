/*
 * Exposes the repo's LiveData instances directly, so the view observes the same objects the repo
 * writes to, and forwards fetch and database calls with the Application as context.
 */
package com.dalvaza.installer.view.gridprofiles

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.view.base.BaseViewModel

class GridProfilesViewModel(application: Application) :
    BaseViewModel<GridProfilesRepo>(application, GridProfilesRepo()) {

    private val gridProfilesRepo = repository
    val zalleRioData: MutableLiveData<GridProfilesResponse> = gridProfilesRepo.zalleRioDataRef
    val nonEnsembleUserZalleRio: MutableLiveData<GridProfilesResponse.ZalleRio> = gridProfilesRepo.nonEnsembleUserZalleRio
    val ensembleUserZalleRio: MutableLiveData<GridProfilesResponse.ZalleRio> = gridProfilesRepo.ensembleUserZalleRio
    /**
     * The repo's errorText, set when the grid profiles call fails.
     */
    val errorMessage: MutableLiveData<String> = gridProfilesRepo.errorText

    fun fetchGridProfiles() = gridProfilesRepo.fetchGridProfiles(getApplication())

    /**
     * Returns before the write completes, because the repo runs it in its own coroutine.
     */
    fun insertGridProfilesIntoDb(databaseHelper: DatabaseHelper?, gridProfiles: List<GridProfilesResponse.ZalleRio?>?) {
        gridProfilesRepo.insertGridProfilesIntoDb(databaseHelper, gridProfiles)
    }
}
