/*
 * Publishes the SelreRo list as a Resource. One path reads the repo's list for expectedCount
 * synchronously. The other refreshes from the server first and emits Loading and then Success.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.utils.AppCoroutineDispatcher
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelreRoListViewModel(
    private val repo: SelreRoRepo,
    private val appCoroutineDispatcher: AppCoroutineDispatcher,
) : ViewModel() {
    private val _selreRoList: MutableLiveData<Resource<List<SelreRo>>> = MutableLiveData()
    val selreRoList: LiveData<Resource<List<SelreRo>>> = _selreRoList

    fun getEvChargersIncludingExpected(expectedCount: Int) {
        // Setting value directly requires the main thread, and the repo read runs on the calling
        // thread.
        _selreRoList.value = Resource.Success(repo.getEvChargersIncludingExpected(expectedCount))
    }

    fun getUpdatedEvChargers(systemId: Long, expectedCount: Int) {
        // This runs in a new CoroutineScope rather than viewModelScope, so clearing the ViewModel
        // does not cancel it. The list is re-read only after the server data is saved.
        CoroutineScope(appCoroutineDispatcher.io).launch {
            _selreRoList.postValue(Resource.Loading())
            repo.getAndSaveEvChargersFromServer(systemId)
            _selreRoList.postValue(Resource.Success(repo.getEvChargersIncludingExpected(expectedCount)))
        }
    }
}
