/*
 * Holds the detail of one SelreRo for observers. getUpdatedSelreRoData fetches it from the repo on
 * the io dispatcher and publishes the repo's Resource through selreRo.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.utils.AppCoroutineDispatcher
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepo
import kotlinx.coroutines.launch

class SelreRoDetailViewModel(
    private val repo: SelreRoRepo,
    private val appCoroutineDispatcher: AppCoroutineDispatcher,
) : ViewModel() {

    private val _selreRo: MutableLiveData<Resource<SelreRo>> = MutableLiveData()
    val selreRo: LiveData<Resource<SelreRo>> = _selreRo

    fun getUpdatedSelreRoData(systemId: Long, serialNo: Long) {
        // viewModelScope cancels the fetch when the ViewModel is cleared. postValue is needed
        // because this runs off the main thread.
        viewModelScope.launch(appCoroutineDispatcher.io) {
            _selreRo.postValue(repo.getSelreRoDetail(systemId, serialNo))
        }
    }
}
