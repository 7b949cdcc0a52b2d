/*
 * Refreshes a site's device inventory by starting six Retrofit requests at once in the caller's
 * scope, each wrapped in suspendCoroutine so it can be awaited. On a successful response, each
 * callback writes the body into a matching holder on repo. Every callback then resumes with null,
 * whatever the outcome, so the deferred results carry no data and an unsuccessful or failed call
 * leaves its holder unchanged. The ensemble and generator requests are skipped when the system
 * category is NONE. After all six finish, work on the Main dispatcher clears the force flag,
 * reloads systemData from SiteDataManager, hands it to updateData and calls setLoading.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Uses repo both to issue the fetches and to hold their results, and passes context to every fetch
 * and to updateData.
 */
class FetchEnvoyInventoryDataCoroutine(private val repo: DeviceAndArrayRepo, private val context: Context) {

    /**
     * The requests are started as children of the given scope rather than of the coroutine running
     * invoke, and invoke suspends until all of them have resumed.
     */
    suspend operator fun invoke(scope: CoroutineScope) {

        val nonEnsembleInventoryList = scope.async {
            // suspendCoroutine must be resumed exactly once, since a second resume throws
            // IllegalStateException, so each callback branch ends in a single resume call.
            suspendCoroutine<List<InventoryResponse>?> { continuation ->
                repo.fetchInventory(context, repo.isForceRequest, object : Callback<List<InventoryResponse>> {
                    override fun onResponse(
                        call: Call<List<InventoryResponse>>,
                        response: Response<List<InventoryResponse>>
                    ) {
                        // isSuccessful covers HTTP 2xx codes only, and a 2xx reply with no body
                        // still assigns null to the holder.
                        if (response.isSuccessful){
                            repo.nonEnsembleInventoryResponse.value = response.body()
                        }
                        // Because the assignment comes before resume, the holder is already
                        // updated by the time this deferred completes and the await below returns.
                        continuation.resume(null)
                    }

                    override fun onFailure(call: Call<List<InventoryResponse>>, t: Throwable) {
                        continuation.resume(null)
                    }
                })
            }
        }

        val productionInvertersList = scope.async {
            suspendCoroutine<List<ProductionStatusResponse>?> { continuation ->

                repo.fetchProductionInverters(context, repo.isForceRequest, object : Callback<List<ProductionStatusResponse>> {
                    override fun onResponse(
                        call: Call<List<ProductionStatusResponse>>,
                        response: Response<List<ProductionStatusResponse>>
                    ) {
                        if (response.isSuccessful){
                            repo.productionInvertersResponse.value = response.body()
                        }
                        continuation.resume(null)
                    }

                    override fun onFailure(call: Call<List<ProductionStatusResponse>>, t: Throwable) {
                        continuation.resume(null)
                    }
                })
            }
        }

        val invertersCommunication = scope.async {
            // The declared result type differs from the callback's nullable key and value types,
            // which never matters because only null is passed to resume.
            suspendCoroutine<HashMap<String, Int>?> { continuation ->
                repo.fetchInverterCommunication(context, repo.isForceRequest, object : Callback<HashMap<String?, Int?>?> {
                    override fun onResponse(
                        call: Call<HashMap<String?, Int?>?>,
                        response: Response<HashMap<String?, Int?>?>
                    ) {
                        if (response.isSuccessful) {
                            // apply here sets value on the holder itself, just as the direct
                            // assignments in the other callbacks do.
                            repo.inverterCommunicationResponse.apply { value=response.body() }
                        }
                        continuation.resume(null)
                    }

                    override fun onFailure(call: Call<HashMap<String?, Int?>?>, t: Throwable) {
                        continuation.resume(null)
                    }
                })
            }
        }

        val ensembleInventoryList = scope.async {
            suspendCoroutine<List<EnsembleInventory>?> { continuation ->
                val systemCategory = repo.systemData.value?.getSystemCategory(context)
                if (systemCategory != SystemCategory.NONE){
                    repo.fetchEnsembleInventory(context, repo.isForceRequest, object : Callback<List<EnsembleInventory>> {
                        override fun onResponse(
                            call: Call<List<EnsembleInventory>>,
                            response: Response<List<EnsembleInventory>>
                        ) {
                            if (response.isSuccessful){
                                repo.ensembleInventoryResponse.value = response.body()
                            }
                            continuation.resume(null)
                        }

                        override fun onFailure(
                            call: Call<List<EnsembleInventory>>,
                            t: Throwable
                        ) {
                            continuation.resume(null)
                        }
                    })
                }else{
                    // Systems without a category have no ensemble devices to query
                    continuation.resume(null)
                }

            }
        }

        val zalleRio = scope.async {
            suspendCoroutine<AgfProfilesResponse?> { continuation ->
                repo.fetchZalleRio(context, repo.isForceRequest, object : Callback<AgfProfilesResponse> {
                    override fun onResponse(
                        call: Call<AgfProfilesResponse>,
                        response: Response<AgfProfilesResponse>
                    ) {
                        if (response.isSuccessful){
                            repo.zalleRioResponse.value = response.body()
                        }
                        continuation.resume(null)
                    }

                    override fun onFailure(
                        call: Call<AgfProfilesResponse>,
                        t: Throwable
                    ) {
                        continuation.resume(null)
                    }
                })
            }
        }

        val generatorDetected = scope.async {
            suspendCoroutine<GenConfigResponse?> { continuation ->
                val systemCategory = repo.systemData.value?.getSystemCategory(context)
                if (systemCategory != SystemCategory.NONE){
                    // Unlike the other five fetches, this one does not pass repo.isForceRequest.
                    repo.fetchGeneratorDetected(context, object : Callback<GenConfigResponse> {
                        override fun onResponse(
                            call: Call<GenConfigResponse>,
                            response: Response<GenConfigResponse>
                        ) {
                            if (response.isSuccessful){
                                repo.generatorDetectionConfigResponse.value = response.body()
                            }
                            continuation.resume(null)
                        }

                        override fun onFailure(
                            call: Call<GenConfigResponse>,
                            t: Throwable
                        ) {
                            continuation.resume(null)
                        }
                    })
                }else{
                    continuation.resume(null)
                }

            }
        }

        // Wait for every request in order before publishing the refreshed site data
        nonEnsembleInventoryList.await()
        // The awaits run one after another, but all six requests were already started above, so
        // the total wait is set by the slowest request, not by their sum.
        productionInvertersList.await()
        invertersCommunication.await()
        ensembleInventoryList.await()
        zalleRio.await()
        generatorDetected.await()
        // The holder updates, updateData and setLoading all run together on the main thread, only
        // after every request has resumed.
        withContext(Dispatchers.Main){
            // The apply receiver goes unused, and the block simply sets the flag to false, so
            // later fetches are not forced unless something sets it again.
            repo.isForceRequest.apply { repo.isForceRequest = false }
            repo.systemData.run {
                // The site is read again from the SiteDataManager singleton rather than built from
                // the responses, and updateData runs only when that site is non-null.
                value = SiteDataManager.getInstance().site
                value?.let {
                    repo.updateData(context, it)
                }
            }
            // setLoading is called last, after systemData and updateData have been handled,
            // whether or not any request succeeded.
            repo.setLoading()
        }

    }

}
