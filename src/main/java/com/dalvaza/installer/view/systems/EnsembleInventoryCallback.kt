/*
 * Passes an ensemble inventory response to an optional listener. For a non-null list it saves the
 * version of each device under SOLROVO entries to preferences, stores the list in SiteDataManager,
 * then reports (true, list). A null list or an error reports to the listener without changing
 * preferences or SiteDataManager.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.toUpCase
import okhttp3.Headers
import timber.log.Timber

class EnsembleInventoryCallback (
    private val listener: CallCompleteListener<List<EnsembleInventory>?>?,
    private val context: Context
): ApiCallback<List<EnsembleInventory>?>() {
    override fun onSuccess(response: List<EnsembleInventory>?, headers: Headers) {
        Timber.i("Ensemble inventory fetched")

        // A null body is still reported as success, with null data.
        if (response == null) listener?.onComplete(true, null)
        else {

            response.forEach {

                // Every device of an SOLROVO entry writes its version to the same preference, so
                // the last device in the list wins.
                if (it.type?.toUpCase() == EnsembleInventory.DeviceType.SOLROVO.name) {
                    it.devices?.forEach { device ->

                        PreferencesManager.getInstance(context)?.setEssSolrovoVersionFromInventoryApi(
                            device.version
                        )
                    }
                }
            }


            // The list is stored before the listener runs, so the listener sees SiteDataManager
            // already updated.
            SiteDataManager.getInstance().ensembleInventory = response
            listener?.onComplete(true, response)
        }
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Ensemble inventory error")
        listener?.onComplete(false, null)
    }

}
