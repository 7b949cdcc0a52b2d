package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DBConstants
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.service.SiteDataManager

/**
 * Implement DatabaseUtil Callback for SQL Operations
 */
class FetchSystemCallback(
        private val repo: AddDeviceCountRepo, //repository for activity(Activity's View Model)
        private val callCompleteListener: CallCompleteListener<Any?>?  //Generic call complete Listener
) : DatabaseUtil.OnBackgroundTaskComplete {

    /**
     * Loading is cleared for every code, before anything else is done.
     */
    override fun onTaskComplete(code: Int, data: Any?, status: Boolean) {
        //On Callback set Loading dismiss
        repo.setLoading()
        when (code) {

            DBConstants.DbIndex.FETCH_BY_ID_INDEX ->{

                // A null or non-EnSystem result still marks the fetch as done; the listener then
                // receives a null system alongside true.
                val system = data as? EnSystem
                if(system != null){
                    // The shared site cache is refreshed only when a system was actually read.
                    SiteDataManager.getInstance().refreshSite(system)
                }
                if (callCompleteListener != null) {
                    //inform listener of fetch system complete
                    callCompleteListener.onComplete(true, system)
                }
                // This is set to true even when no system was found.
                repo.isSiteDetailsFetched.value = true
            }
            else ->{
                //inform listener that the system was not fetched
                if (callCompleteListener != null)
                    callCompleteListener.onComplete(false, null)
            }
        }
    }


}
