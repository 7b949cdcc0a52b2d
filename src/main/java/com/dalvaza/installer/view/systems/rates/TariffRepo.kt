/*
 * Refreshes a system's tariff and storage mode from the cloud, then copies them into the local
 * database and the in-memory site held by SiteDataManager. refreshTariff makes an asynchronous
 * getSystem call. On failure it clears loading and sets an error. On success it reads the stored
 * row in an IO coroutine, rebuilds the tariff through TariffUtility and writes it back. It then
 * switches to the main thread to update the site, clear loading and post canGoBack. checkSelrobex
 * separately records whether an Envoy is in AP mode, using state inherited from SelroBexBaseRepo.
 */
package com.dalvaza.installer.view.systems.rates

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.tariffandstorage.StorageMode
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import timber.log.Timber

class TariffRepo : SelroBexBaseRepo() {

    /**
     * Posted true after a successful fetch with a non-null response has been applied;
     * TariffViewModel exposes this same instance to its observers.
     */
    val canGoBack = MutableLiveData<Boolean>()

    fun checkSelrobex(context: Context, envoys: List<Envoy>?) {
        // True whenever EnvoyHelper.checkAPMode returns non-null for these envoys; assigning value
        // rather than posting means this must run on the main thread.
        isPhoneEnvoyConnected().value = EnvoyHelper.checkAPMode(context, envoys) != null
    }

    fun refreshTariff(context: Context, system: EnSystem?) {
        // A null system or an offline device ends the call here, with no loading state, request or
        // error.
        system?.let { system ->
            system.systemId.takeIf {
                NetworkUtility.isDeviceOnLine(context)
            }?.let {
                setLoading(context.getString(R.string.loading))
                // The request is queued asynchronously, so refreshTariff returns before any data
                // arrives and the callbacks below decide the outcome.
                OAuth2ApiClientHelper.getInstance(context)?.getSystem(system.systemId)
                    ?.enqueue(object : ApiCallback<EnSystem>() {
                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            Timber.i("refreshTariff Unable to refresh Tariff Data ")
                            // Loading is cleared first, then the localized retry message is
                            // published as the error.
                            setLoading()
                            setError(
                                context.getString(
                                    R.string.failed_to_get_details_from_dalvaza_cloud_please_retry
                                )
                            )
                        }

                        override fun onSuccess(response: EnSystem?, headers: Headers) {
                            Timber.i("refreshTariff Tariff Data fetched successfully - EnSystem :")
                            // A new IO scope, not tied to any lifecycle, keeps the database read
                            // and write off the main thread.
                            val ioScope = CoroutineScope(Dispatchers.IO)
                            ioScope.launch {
                                val enSystem = DatabaseHelper.getInstance(context).systemDao().fetchSystemByIdAsync(system.systemId)
                                // revertConfig and offLine are only logged; nothing below branches
                                // on them.
                                val revertConfig = enSystem?.revertBatteryConfig
                                val offLine = enSystem?.updatedOffline

                                Timber.i("refreshTariff - revertBatteryConfig: $revertConfig updatedOffline: $offLine" )
                                response?.let {
                                    // The tariff and its Gson JSON string are computed once and
                                    // reused for both the database row and the in-memory site, so
                                    // the two match.
                                    val tariff = TariffUtility.getTariff(context, response)
                                    val tariffInternal = ServerHelper.gson.toJson(tariff)

                                    // When no row exists for this systemId the database write is
                                    // skipped, yet the in-memory site below is still updated.
                                    enSystem?.apply {
                                        this.tariff = tariff
                                        this.tariffInternal = tariffInternal
                                        this.tariffImportStructure = response.tariffImportStructure
                                        // A fresh StorageMode is built from the response's four
                                        // fields instead of reusing the response's object.
                                        this.storageMode = StorageMode(
                                            response.storageMode.name,
                                            response.storageMode.set,
                                            response.storageMode.isBatterySet,
                                            response.storageMode.isProfileSet
                                        )
                                        DatabaseHelper.getInstance(context).systemDao()
                                            .updateSystem(listOf(this))
                                    }

                                    // Mirror the refreshed tariff into the in-memory site on the main thread
                                    withContext(Dispatchers.Main) {
                                        // Only a site already loaded in SiteDataManager is
                                        // changed, and updateSystemData receives that same object.
                                        SiteDataManager.getInstance().site?.let {
                                            it.tariff = tariff
                                            it.tariffInternal = tariffInternal
                                            it.tariffImportStructure =
                                                response.tariffImportStructure
                                            it.storageMode = StorageMode(
                                                response.storageMode.name,
                                                response.storageMode.set,
                                                response.storageMode.isBatterySet,
                                                response.storageMode.isProfileSet
                                            )
                                            updateSystemData(it)
                                            Timber.i("refreshTariff - Updated tariff locally")
                                        }
                                        setLoading()
                                        // Posted even when no site is loaded, as long as the
                                        // response was non-null.
                                        canGoBack.postValue(true)
                                    }


                                }
                            }
                        }
                    })
            }
        }
    }
}
