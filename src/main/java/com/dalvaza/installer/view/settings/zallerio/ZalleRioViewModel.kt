package com.dalvaza.installer.view.settings.zallerio

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.base.BaseViewModel
import com.dalvaza.installer.view.systems.zallerio.FirebaseZalleRio
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class ZalleRioViewModel(application: Application) : BaseViewModel<ZalleRioRepo>(application, ZalleRioRepo()) {
  private val repo = repository
  val zalleRioData: LiveData<GridProfilesResponse> = repo.zalleRioData
  val defaultProfile: LiveData<GridProfilesResponse.ZalleRio?> = repo.defaultProfile
  private val gridProfiles = MutableLiveData<List<ZalleRio>>()
  private val firebaseGridProfiles = MutableLiveData<List<FirebaseZalleRio>>()
  fun fetchZalleRio() {
    repo.fetchGridProfiles(getApplication())
  }
  /**
   * @hashMapOfStates - used for Grouping the grid profiles state wise.
   * > A hashMap(keyName, array of grid profiles) is built from the STATE_NAME field of each grid profile
   * > All the ZalleRio whose STATE_NAME matches the key will come into that key array
   * > The keys are sorted alphabetically.
   * > And at the end all the hashMap key's are flattened out to one to list called : gridProfilesListBasedOnStates
   */

  private fun putZalleRioInStateHashMap(
    hashMapOfStates: HashMap<String, ArrayList<GridProfilesResponse.ZalleRio>>,
    keyName: String, zalleRio: GridProfilesResponse.ZalleRio
  ) {
    if (hashMapOfStates.containsKey(keyName)) {
      val zalleRioArrayList = hashMapOfStates[keyName] ?: arrayListOf()
      zalleRioArrayList.add(zalleRio)
      hashMapOfStates[keyName] = zalleRioArrayList
    } else {
      hashMapOfStates[keyName] = arrayListOf(zalleRio)
    }
  }

  fun getFilteredProfilesBasedOnStates(profiles: List<GridProfilesResponse.ZalleRio>): List<GridProfilesResponse.ZalleRio> {
    val hashMapOfStates: HashMap<String, ArrayList<GridProfilesResponse.ZalleRio>> = HashMap()
    // Profiles with a null state_names list are dropped entirely. An empty list, or an empty or
    // null entry in it, files the profile under "Others".
    profiles.forEach { res ->
      res.state_names?.let { state ->
        res.headerTitle = null
        if (state.isNotEmpty()) {
          state.forEach {stateName->
            if (stateName.isNullOrEmpty()) {
              putZalleRioInStateHashMap(hashMapOfStates, "Others", res)
            } else {
              // A profile with several state names is added once per state, so it can appear in
              // more than one group of the result.
              putZalleRioInStateHashMap(hashMapOfStates, stateName, res)
            }
          }
        } else {
          putZalleRioInStateHashMap(hashMapOfStates, "Others", res)
        }
      }
    }
    val gridProfilesListBasedOnStates = arrayListOf<GridProfilesResponse.ZalleRio>()
    // Sorting the keys gives alphabetical group order. "Others" sorts among the real state names,
    // not at the end. Within a group, profiles keep their input order.
    hashMapOfStates.toSortedMap().keys.forEach { it ->
      hashMapOfStates[it]?.forEachIndexed { index, zalleRio ->
        val pro = zalleRio.get()
        if(index==0){
          pro.headerTitle = it.toUpCase()
        }
        pro.isDownloaded = zalleRio.isDownloaded
        gridProfilesListBasedOnStates.add(pro)
      }
    }
    return gridProfilesListBasedOnStates
  }

  val zalleRioList: LiveData<List<ZalleRio>> get() = gridProfiles
  val firebaseZalleRioList: LiveData<List<FirebaseZalleRio>> get() = firebaseGridProfiles

  suspend fun requestZalleRioListFromApi() {
    Timber.d("requestZalleRioListFromApi - begins")
    var gridList: List<ZalleRio> = zalleRioList.value ?: listOf()
    // Each list is fetched only while its LiveData is still null. postValue sets the value
    // asynchronously, so a second call made right away can fetch again.
    if (zalleRioList.value == null) {
      gridList = repo.fetchZalleRioListFromApiAndStoreItInDb(getApplication())
      gridProfiles.postValue(gridList)
    }
    Timber.d("requestZalleRioListFromApi - firebase starts, enlighten done")

    if (firebaseZalleRioList.value == null) {
      // When the grid list was already loaded, gridList holds the loaded profiles here, so this
      // fetch receives them.
      val firebaseGridList = repo.fetchFirebaseZalleRioListFromApiAndStoreItInDb(getApplication(), gridList)
      firebaseGridProfiles.postValue(firebaseGridList)
    }
    Timber.d("requestZalleRioListFromApi - done")
  }

  fun setDefaultProfile(profile: GridProfilesResponse.ZalleRio) {
    repo.setDefaultProfile(getApplication(), profile)
  }

  /**
   * Loads the stored grid profiles from the database into gridProfiles.
   */
  fun loadGridProfilesListFromDb(): Job {
    // The returned Job lets callers wait for the database read. The list is published with
    // postValue, so observers see it after the main thread handles the post.
    return viewModelScope.launch {
      gridProfiles.postValue(DatabaseUtil().getAllZalleRioList(getApplication()))
    }
  }

  /**
   * Updates the envoys on the cloud with the selected grid profile.
   */
  fun updateEnvoysWithApi(activationId: Long, envoyList: ArrayList<Envoy>, zalleRio: ZalleRio?

                          , listener: ((Boolean) -> Unit)?, envoyIndex: Int) {
    repo.updateEnvoyWithApi(getApplication(), activationId, envoyList, zalleRio, listener, envoyIndex)
  }

  /**
   * Updates the integrator gateways on the cloud with the selected grid profile.
   */
  fun updateIntegratorGatewaysWithApi(activationId: Long, integratorGatewayList: ArrayList<IntegratorGateway>, zalleRio: ZalleRio?, listener: ((Boolean) -> Unit)?) {
    repo.updateIntegratorGatewayWithApi(getApplication(), activationId, integratorGatewayList, zalleRio, listener)
  }

  fun verifyLocalProfiles() {
    repo.verifyLocalProfiles(getApplication())
  }
}
