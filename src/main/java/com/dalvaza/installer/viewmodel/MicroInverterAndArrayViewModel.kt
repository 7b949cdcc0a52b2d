/*
 * Assigns an array to a device and loads a system's arrays, using a network call when the device
 * is online and a fallback path when it is not. Both methods work through the repository: online
 * requests are enqueued with callbacks that receive the repository, and observers read results
 * from its arrays LiveData. The isOfflineMode flag decides whether loading and error feedback is
 * shown in assignArray, and whether fetchArrays falls back to fetchEnvoyData.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.EnArray as Array
import com.dalvaza.installer.model.data.AssignArrayRequest
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.repository.AssignArrayCallback
import com.dalvaza.installer.repository.AssignArraySaveTask
import com.dalvaza.installer.repository.FetchArraysCallback
import com.dalvaza.installer.repository.MicroInverterAndArrayRepo
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MicroInverterAndArrayViewModel(application: Application): SelroBexBaseViewModel<MicroInverterAndArrayRepo>(application, MicroInverterAndArrayRepo()){
    val repo get() = repository

	val microInverterAndArrayRepo: MicroInverterAndArrayRepo = repo
	/**
	 * This is the repository's own LiveData object, so any value the repository sets on it reaches
	 * observers of this property.
	 */
	val arrays: MutableLiveData<ArrayList<Array>> = microInverterAndArrayRepo.arrays

	/**
	 * Logs an analytics event first. When online, the request's outcome is handled by
	 * AssignArrayCallback, which receives the repository, the flag and every identifier. When
	 * offline, AssignArraySaveTask is invoked on the IO dispatcher.
	 */
	fun assignArray(systemId: Long, envoyId: Int, envoySerialNumber: String, currentArray: Array, isOfflineMode: Boolean){
		val context = getApplication<Application>()
		DalvazaEventManager.getInstance(context)
			?.logEvent("assign_array_to_envoy", DalvazaEventParam(array_id = currentArray.id?.toString(),
				microinvertermac_address = envoySerialNumber))
		if(NetworkUtility.isDeviceOnLine(context)){
			// Loading and network-error feedback appear only when isOfflineMode is false. The
			// request is sent either way.
			if(!isOfflineMode){
				microInverterAndArrayRepo.setLoading(context.getString(R.string.loading))
			}
			OAuth2ApiClientHelper.getInstance(context)?.assignMicroinverterArray(systemId, envoyId, AssignArrayRequest(envoySerialNumber))
				?.enqueue(AssignArrayCallback(microInverterAndArrayRepo, isOfflineMode, context, envoyId, envoySerialNumber, currentArray, systemId))
		}else{
			if(!isOfflineMode) {
				microInverterAndArrayRepo.networkError.value = context.getString(R.string.network_unavailable)
			}
			// No connection: handle the assignment in the background instead
			CoroutineScope(Dispatchers.IO).launch { AssignArraySaveTask(microInverterAndArrayRepo, context, envoyId,
				envoySerialNumber, currentArray, systemId)() }
		}
	}

	/**
	 * The loading flag is set before the request is enqueued and cleared on the offline branch. It
	 * uses setValue, so this method must be called on the main thread.
	 */
	fun fetchArrays(systemId: Long, isOfflineMode: Boolean){
		microInverterAndArrayRepo.apply {
			getApplication<Application>()?.let { context ->
				if(NetworkUtility.isDeviceOnLine(context)) {
					val bundle = Bundle()
					bundle.putLong("system_id", systemId)
					AnalyticsUtil.getInstance().logEvent(context, "get_array", bundle)
					isLoading.value = true
					OAuth2ApiClientHelper.getInstance(context)?.getArrays(systemId)?.enqueue(FetchArraysCallback(this, context, systemId, isOfflineMode))
				}else{
					// Only in offline mode does the repository load envoy data instead. The
					// loading flag is cleared and the network error is posted in both cases.
					if(isOfflineMode){
						microInverterAndArrayRepo.fetchEnvoyData(context)
					}
					isLoading.value = false
					networkError.setValue(context.getString(R.string.network_unavailable))
				}
			}
		}
	}
}
