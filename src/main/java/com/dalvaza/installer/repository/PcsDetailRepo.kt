package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.ObteRenConfigDataResponse

import java.util.ArrayList

class PcsDetailRepo : SelroBexBaseRepo() {

    /**
     * Observers receive the contact list only after it has been written to the database, because
     * only ObteRenLocalUpdateListener posts to it.
     */
    var obteRenData: MutableLiveData<ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>> =
        MutableLiveData()
    var apiError: MutableLiveData<String> = MutableLiveData()
}
