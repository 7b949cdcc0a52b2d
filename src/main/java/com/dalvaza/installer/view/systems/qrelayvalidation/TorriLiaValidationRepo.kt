/*
 * Loads the provisioned TorriLia devices into LiveData for the validation screen and marks a
 * device as validated. fetchInventory uses the inventory fetch inherited from SiteDataRepo and
 * fills the list in its callback. updateTorriLiaAsValidated sets the flag on the matching nsrs
 * entries in the site and systemData, writes it to the local database on IO, and then fetches
 * again on Main so the list follows the stored state.
 */
package com.dalvaza.installer.view.systems.qrelayvalidation

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SiteDataRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class TorriLiaValidationRepo: SiteDataRepo() {
    val torriLiaList = MutableLiveData<List<TorriLia>?>()

    fun fetchInventory(context: Context) {
        setLoading(context.getString(R.string.loading))
        // The callback runs after the inherited fetch, and both of its arguments are ignored.
        fetchInventory(context, true) { _, _ ->
            // Only provisioned Q-Relays are listed
            torriLiaList.value = SiteDataManager.getInstance().envoyInventory?.torriLia?.filter { it.apModeData.isProvisioned == true }
            Timber.i("#IQRelayValidation: TorriLia Devices: ${torriLiaList.value?.map { it.serialNumber to it.isValidated }}")
            setLoading()
        }
    }

    fun updateTorriLiaAsValidated(context: Context, serialNumber: String) {
        // With no site loaded, nothing is flagged, stored or refetched.
        SiteDataManager.getInstance().site?.let { site ->
            site.nsrs?.firstOrNull { it.serialNumber == serialNumber }?.isValidated = true
            systemData.value?.nsrs?.firstOrNull { it.serialNumber == serialNumber }?.isValidated = true
            // LiveData.value is set synchronously here, so this method must be called on the main
            // thread.
            torriLiaList.value = SiteDataManager.getInstance().envoyInventory?.torriLia?.filter { it.apModeData.isProvisioned == true }
            // Inside launch, this refers to the coroutine scope, so the repo is captured first.
            val torriLiaValidationRepo = this
            CoroutineScope(Dispatchers.IO).launch {
                val dao = DatabaseHelper.getInstance(context).systemDao()
                // A serial with no stored record skips the write, but the inventory is still
                // fetched again.
                dao.fetchTorriLiaBySN(serialNumber)?.let {
                    it.updatedOffline = true
                    it.isValidated = true
                    dao.storeQRelays(listOf(it))
                }
                // fetchInventory sets LiveData values, so it runs on Main.
                withContext(Dispatchers.Main) {
                    torriLiaValidationRepo.fetchInventory(context)
                }
            }
        }
    }
}
