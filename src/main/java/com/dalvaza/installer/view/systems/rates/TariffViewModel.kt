/*
 * Wraps a TariffRepo, passing it the application context for Envoy checks, Envoy fetches and
 * tariff refreshes, and re-exposes its canGoBack LiveData. It also reports whether any SelreRo
 * charger has been scanned. In addition, it marks storage configuration as set on the server and
 * copies the returned storage mode into the in-memory site and the database.
 */
package com.dalvaza.installer.view.systems.rates

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

class TariffViewModel(application: Application) :
    SelroBexBaseViewModel<TariffRepo>(application, TariffRepo()) {

    private val repo = getRepository()

    /**
     * Same instance as the repository's, so values posted by refreshTariff reach observers of the
     * view model.
     */
    val canGoBack: MutableLiveData<Boolean> = repo.canGoBack

    fun isAnySelreRoScanned(context: Context, enSystem: EnSystem?): Boolean {
        // Unsupported systems return false without touching the SelreRo repository.
        if (SelreRoUtils.isSupported(context, enSystem)) {
            // A null system or a missing expected count passes 0 to the expected-charger lookup.
            return SelreRoUtils.isAnySelreRoScanned(
                SelreRoRepoImpl.getInstance(context).getEvChargersIncludingExpected(
                    enSystem?.expectedSelreRoCount ?: 0
                )
            )
        }
        return false
    }

    fun checkSelroBex(envoys: List<Envoy>?) {
        repo.checkSelrobex(getApplication(), envoys)
    }

    fun fetchEnvoyData(getStatus: Boolean = true) {
        repo.fetchEnvoyData(getApplication(), null, getStatus)
    }

    fun refreshTariff(enSystem: EnSystem?) {
        repo.refreshTariff(getApplication(), enSystem)
    }

    /**
     * Returns the launched Job so callers can wait for or cancel the update.
     */
    fun updateStorageConfigurationState(): Job {
        return viewModelScope.launch {
            val enSystem = SiteDataManager.getInstance().site
            enSystem ?: return@launch
            val id = enSystem.systemId

            // Nothing is sent when there is no site or its storage mode is already marked set.
            if (SiteDataManager.getInstance().site?.storageMode?.set == true) {
                return@launch
            }

            val payload = JSONObject()
            // Only the storage_conf_set flag is sent, targeting this site's systemId.
            payload.put("storage_conf_set", true)
            Timber.i("Sending Payload")


            val result = OAuth2ApiClientKtxHelper.getInstance(getApplication()).updateSystem(id, payload)
            Timber.i("Storage Configuration State for updating storage status: ${result.isSuccess}")
            // On failure the result is only logged and local state stays unchanged.
            if (result is ApiResult.Success) {
                val data = result.data
                // The returned storage mode replaces the site's and the whole site is written to
                // the database; a response without a storage mode leaves both untouched.
                SiteDataManager.getInstance().site?.let {
                    (data.response as EnSystem?)?.storageMode?.let {storageMode->
                        it.storageMode = storageMode
                        DatabaseHelper.getInstance(getApplication()).systemDao()
                                .updateSystem(listOf( it ))
                    }
                }
            }
        }
    }
}
