/*
 * Manages one system's generator: it saves its settings to the cloud API, mirrors them into the
 * local generator table, and retires it through the cloud, through the local gateway or offline.
 * It also reads and switches the generator mode on the local device, and fetches or unlinks a
 * generator token. Each result or error is published through a MutableLiveData field, alongside
 * loading, networkError, systemData and isPhoneEnvoyConnected from the parent repo. When a call
 * cannot reach the server, local rows are kept with createdOffline, updatedOffline or
 * deletedOfflineFrom set instead. Token calls use enlmToken, which getGeneratorTokenDetail fetches
 * first when it is null.
 */
package com.dalvaza.installer.view.systems.daltenor.generator

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeleteGenerator
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.GeneratorTokenDetails
import com.dalvaza.installer.model.data.GeneratorsStatus
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.EnvoyInventoryRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONObject
import timber.log.Timber

class GeneratorRepo : EnvoyInventoryRepo() {
    private var apiError = MutableLiveData<String?>()
    /**
     * apiErrorRef holds the instance that apiError pointed to at construction, so writes through
     * either reach the same observers; reassigning apiError later would not move apiErrorRef with
     * it.
     */
    val apiErrorRef: MutableLiveData<String?> = apiError
    val generatorSerialNumber = MutableLiveData<String?>()
    val deviceDeleted = MutableLiveData<String?>()
    val deviceUpdated = MutableLiveData<Boolean?>()
    val alwaysOnData = MutableLiveData<Boolean?>()
    val generatorStatus = MutableLiveData<String?>()
    val generatorStatusError = MutableLiveData<String?>()
    val generatorStatusForToggleSwitch = MutableLiveData<String?>()
    val generatorStatusForToggleSwitchError = MutableLiveData<String?>()
    /**
     * Receives the caller's buttonStatus pair unchanged when a mode change fails, so the toggle
     * can be set back to it.
     */
    val generatorStatusChangingError = MutableLiveData<Pair<String?, Boolean?>?>()
    val deviceDeletedError = MutableLiveData<String?>()
    val deviceAddError = MutableLiveData<String?>()
    val cartUrl = MutableLiveData<String?>()
    val pricing = MutableLiveData<Double?>()
    val purchaseStatus = MutableLiveData<String?>()
    val orderId = MutableLiveData<String?>()
    /**
     * Cached manager token. It is filled only by getGeneratorTokenDetail, and the token and
     * unassociation calls pass its current value as it is, null included.
     */
    val enlmToken = MutableLiveData<String?>()
    /**
     * Holds the last token details response. It is set to null both on failure and on an empty
     * body.
     */
    val generatorToken = MutableLiveData<GeneratorTokenDetails?>()
    val isGeneratorTokenActivated = MutableLiveData<Boolean?>()
    val isGeneratorTokenUnAssociated = MutableLiveData<Boolean?>()

    fun setSerialNumber(string: String?) {
        generatorSerialNumber.value = string
    }

    /**
     * Ignores the given statusListener and fetchStatus: the parent is always called with null and
     * false, and only isRefreshRequest is forwarded.
     */
    override fun fetchEnvoyData(
        context: Context,
        statusListener: SelroBexBaseRepo.StatusListener?,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean
    ) {
        super.fetchEnvoyData(context, null, false, isRefreshRequest)
    }

    /**
     * True when EnvoyHelper.checkAPMode finds a match in the inventory list with null entries
     * removed; a null list is passed on as null.
     */
    fun checkSelrobex(context: Context, inventories: List<Envoy?>?) {
        isPhoneEnvoyConnected.value = EnvoyHelper.checkAPMode(context, inventories?.filterNotNull()) != null
    }

    /**
     * Online, it posts the settings to the cloud and mirrors them locally as online on success.
     * Offline, it reports networkError and saves locally with the offline flags set. A null
     * context does nothing at all.
     */
    fun saveGenerator(context: Context?, currentGenerator: GeneratorSettings, sysId: Long) {
        if (context != null) {
            if (NetworkUtility.isDeviceOnLine(context)) {
                loading.value = context.getString(R.string.loading)
                val apiClient = OAuth2ApiClientHelper.getInstance(context)
                if (apiClient != null) {
                    val call = apiClient.setSystemGenerators(sysId, currentGenerator)
                    if (call != null) {
                        call.enqueue(object : ApiCallback<ResponseBody?>() {

                            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                                Timber.i("Saving Generator to Enlighten : Success")
                                loading.setValue(null)
                                // With an empty body the local copy is not touched, even though
                                // the server reported success.
                                if (response != null)
                                    saveGeneratorAssignmentLocally(context, true, currentGenerator, sysId)
                            }

                            override fun onError(code: Int, response: Any?, headers: Headers?) {
                                Timber.i("Saving Generator to Enlighten : Failed")
                                loading.setValue(null)
                                // A 422 response body is parsed as JSON. If it has no "message"
                                // key, deviceAddError is left unchanged; if parsing throws, the
                                // generic message is used.
                                if (code == 422) {
                                    try {
                                        val obj = JSONObject(response.toString())
                                        if (obj.has("message"))
                                            deviceAddError.value = obj.get("message")
                                                .toString()
                                    } catch (e: Exception) {
                                        deviceAddError.value = context.getString(R.string.unable_to_save_generator)
                                    }

                                } else {
                                    deviceAddError.value = context.getString(R.string.unable_to_save_generator)
                                }
                            }
                        })
                    }
                }
            } else {
                loading.setValue(null)
                networkError.value = context.getString(R.string.network_unavailable)
                // Passing false makes the local row carry createdOffline or updatedOffline,
                // depending on whether a row already exists.
                saveGeneratorAssignmentLocally(context, false, currentGenerator, sysId)
            }
        }
    }

    /**
     * Inserts when no row exists for sysId and updates otherwise. Both branches write the settings
     * into the cached site and systemData and post deviceUpdated = true. Example: isOnline=false
     * with no row gives createdOffline=true and an insert. With an existing row and a null
     * generatorType, nothing is written and deviceUpdated is not posted.
     */
    fun saveGeneratorAssignmentLocally(
        context: Context?,
        isOnline: Boolean,
        currentGenerator: GeneratorSettings,
        sysId: Long
    ) {
        if (context != null) {
            val generatorDao = DatabaseHelper.getInstance(context)?.generatorDao()
            if (generatorDao != null) {
                val generators = generatorDao.fetchGeneratorsById(sysId)
                // The sysId comparison also sends a returned row with a different sysId down the
                // insert path.
                if (generators == null || generators.sysId != sysId) {
                    // Sets the flag on the caller's object before conversion so the stored row
                    // carries it. The caller's GeneratorSettings is therefore modified.
                    currentGenerator.createdOffline = !isOnline
                    val createGen = Generator.convert(currentGenerator)
                    createGen.sysId = sysId
                    val generator = SiteDataManager.getInstance().site
                    if (generator != null)
                        generator.generators = currentGenerator
                    if (systemData.value != null)
                        systemData.value!!.generators = currentGenerator
                    // Observers are told of the update before the insert below runs.
                    deviceUpdated.value = true
                    generatorDao.insert(createGen)
                } else {
                    if (currentGenerator.generatorType != null) {
                        currentGenerator.updatedOffline = !isOnline
                        val updateGen = Generator.convert(currentGenerator)
                        updateGen.sysId = sysId
                        val generator = SiteDataManager.getInstance().site
                        if (generator != null)
                            generator.generators = currentGenerator
                        deviceUpdated.value = true
                        if (systemData.value != null)
                            systemData.value!!.generators = currentGenerator
                        generatorDao.updateGenerator(updateGen)
                    }
                }
            }
        }
    }

    /**
     * Retires remotely only when online and not in AP mode; otherwise it marks the local row
     * deleted offline and reports that retirement will follow. Both paths clear the generator
     * meter flag on the cached site.
     */
    fun deleteDevices(context: Context, systemId: Long) {
        if (NetworkUtility.isDeviceOnLine(context) && !EnvoyHelper.isConnectedViaAPMode(context)) {
            loading.setValue(context.getString(R.string.retiring))
            val apiClient = OAuth2ApiClientHelper.getInstance(context)
            if (apiClient != null) {
                val call = apiClient.deleteGenerators(systemId)
                if (call != null) {
                    call.enqueue(object : ApiCallback<ResponseBody?>() {
                        override fun onSuccess(response: ResponseBody?, headers: Headers) {
                            Timber.i("Deleting Generator from Enlighten : Success")
                            loading.setValue(null)
                            // The row to delete is rebuilt from the site's cached settings plus
                            // sysId, not read from the table.
                            val sysId = systemId
                            val generatorDao = DatabaseHelper.getInstance(context)?.generatorDao()
                            if (generatorDao != null) {
                                val generator = SiteDataManager.getInstance().site
                                if (generator != null && generator.generators != null) {
                                    val gen = Generator.convert(generator.generators!!)
                                    gen.sysId = sysId
                                    generatorDao.deleteGenerator(gen)
                                    Timber.i("Generator deleted ")
                                    // Clears the cached generator on both the site singleton and
                                    // systemData so views stop showing it.
                                    SiteDataManager.getInstance().site?.generators = null
                                    if (systemData.value != null)
                                        systemData.value!!.generators = null
                                }
                                Timber.i("Generator deleted ")
                            }
                            // Runs after the delete above, so it only changes a row that is still
                            // present, for example when the site had no cached generators.
                            deleteGeneratorFromLocal(context, systemId)
                            updateGeneratorMeterStatusLocally(context, false)
                            deviceDeleted.value = context.getString(
                                R.string.devices_retire_success,
                                context.getString(R.string.generator)
                            )
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            Timber.i("Deleting Generator from Enlighten : Failed")
                            loading.setValue(null)
                            // Only 422 is handled. Any other error code just clears loading and
                            // posts nothing.
                            if (code == 422) {
                                try {
                                    val jsonObject = JSONObject(response.toString())
                                    if (jsonObject.has("message")) {
                                        deviceDeletedError.value =
                                            jsonObject.get("message").toString()
                                    }
                                } catch (e: java.lang.Exception) {
                                    // Posts the literal string "null", not a null value, when the
                                    // 422 body cannot be parsed.
                                    deviceDeleted.value = "null"
                                }
                            }
                        }
                    })
                }
            }
        } else {
            // Reached when offline or in AP mode. The row is soft-deleted so it can be retired on
            // a later sync.
            loading.setValue(null)
            deleteGeneratorFromLocal(context, systemId)
            updateGeneratorMeterStatusLocally(context, false)
            deviceDeleted.value =
                context.getString(R.string.network_unavailable) + ", " + context.getString(
                    R.string.devices_will_be_retired_soon,
                    context.getString(R.string.generator)
                )
        }
    }

    /**
     * Sends the delete request to the local device client, with no online check. On success it
     * hard-deletes the local row keyed by enSystem.systemId and clears the meter flag. Unlike
     * deleteDevices, it does not clear the cached site generators or systemData.
     */
    fun deleteGeneratorFromEnvoy(context: Context?, gen: GeneratorSettings, enSystem: EnSystem) {
        if (context != null) {
            loading.setValue(context.getString(R.string.loading))
            val apiClient = EnvoyApiClientHelper.getClient(context)
            if (apiClient != null) {
                val gentDeleteEnvoy = DeleteGenerator(true)
                val call = apiClient.deleteGenerator(gentDeleteEnvoy)
                if (call != null) {
                    call.enqueue(object : ApiCallback<ResponseBody?>() {
                        override fun onSuccess(response: ResponseBody?, headers: Headers) {
                            loading.setValue(null)
                            // The success message is posted before the local row is removed.
                            deviceDeleted.value = context.getString(
                                R.string.generator_retired_success_wait_for_15_mins,
                                context.getString(R.string.generator)
                            )
                            val generatorDao = DatabaseHelper.getInstance(context)?.generatorDao()
                            if (generatorDao != null) {
                                val createGen = Generator.convert(gen)
                                createGen.sysId = enSystem.systemId
                                generatorDao.deleteGenerator(createGen)
                                Timber.i("Generator deleted ")
                            }
                            updateGeneratorMeterStatusLocally(context, false)
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            loading.setValue(null)
                            // Every error code is reported as the literal string "null".
                            deviceDeleted.value = "null"
                        }
                    })
                }
            }
        }

    }

    /**
     * Soft delete: the row stays in the table with deletedOfflineFrom set to sysId. When no row
     * exists for sysId, nothing happens.
     */
    fun deleteGeneratorFromLocal(context: Context?, sysId: Long) {
        if (context != null) {
            val generatorDao = DatabaseHelper.getInstance(context)?.generatorDao()
            if (generatorDao != null) {
                val gen = generatorDao.fetchGeneratorsById(sysId)
                if (gen != null) {
                    gen.deletedOfflineFrom = sysId
                    generatorDao.updateGenerator(gen)
                    Timber.i("Generator virtually deleted from local $gen")
                }
            }
        }
    }

    /**
     * Reads the current mode command from the local device. Without a client it returns without
     * posting anything.
     */
    fun getGeneratorStatusForToggleSwitch(context: Context) {
        val apiClient = EnvoyApiClientHelper.getClient(context) ?: return
        val call = apiClient.getGeneratorStatusForToggleSwitch()
        if (call != null) {
            call.enqueue(object : ApiCallback<GeneratorsStatusForToggleSwitch?>() {
                override fun onSuccess(body: GeneratorsStatusForToggleSwitch?, headers: Headers) {
                    Timber.i("fetched Generator Status from to envoy")
                    // The error value is cleared before the new mode is posted. On failure,
                    // setError is used and this error LiveData is not set.
                    generatorStatusForToggleSwitchError.setValue(null)
                    // A null body posts null as the mode.
                    generatorStatusForToggleSwitch.value = body?.genCmd
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    setError(
                        context.getString(R.string.there_was_an_error_while_fetching_the_generator_mode),
                        java.lang.Exception(response.toString()),
                        ErrorShow.TOAST,
                        ErrorType.ENVOY
                    )
                }
            })
        }
    }

    /**
     * Asks the local device to switch to the given status string. On success only loading is
     * cleared and generatorStatusForToggleSwitch is not updated here. On failure the caller's
     * buttonStatus is posted back.
     */
    fun changeGeneratorStatus(
        context: Context,
        buttonStatus: Pair<String, Boolean>,
        status: String
    ) {
        // Loading is shown before the client lookup, and the early return below does not clear it.
        loading.value = context.getString(R.string.loading)
        val apiClient = EnvoyApiClientHelper.getClient(context) ?: return
        val changeMode = GeneratorsStatusForToggleSwitch(status)
        val call = apiClient.setGeneratorStatusForToggleSwitch(changeMode)
        call?.enqueue(object : ApiCallback<ResponseBody?>() {
            override fun onSuccess(body: ResponseBody?, headers: Headers) {
                Timber.i("Generator Status mode updated")
                loading.setValue(null)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setError(
                    context.getString(R.string.there_was_an_error_while_changing_the_generator_mode),
                    java.lang.Exception(response.toString()),
                    ErrorShow.TOAST,
                    ErrorType.ENVOY
                )
                loading.setValue(null)
                // Posted after setError and clearing loading, so observers see the error toast
                // request first.
                generatorStatusChangingError.value = buttonStatus
            }
        })
    }

    /**
     * Fetches the generator status from the local device using a client obtained with a second
     * argument of true. Failures go to setError as a toast; generatorStatusError is not set here.
     */
    fun getGeneratorStatus(context: Context?) {
        if (context == null) return
        val apiClient = EnvoyApiClientHelper.getClient(context, true) ?: return
        val call = apiClient.getGeneratorStatus()
        if (call != null) {
            call.enqueue(object : ApiCallback<GeneratorsStatus?>() {
                override fun onSuccess(body: GeneratorsStatus?, headers: Headers) {
                    Timber.i("fetched Generator Status from to envoy")
                    generatorStatus.value = body?.status
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    setError(
                        context.getString(R.string.there_was_an_error_while_fetching_the_generator_status),
                        java.lang.Exception(response.toString()), ErrorShow.TOAST, ErrorType.ENVOY
                    )
                }
            })
        }
    }

    /**
     * When offline, it reports networkError and returns before showing loading. Otherwise it first
     * obtains the manager token if none is cached, then runs getGeneratorToken, which checks the
     * network and sets loading again.
     */
    fun getGeneratorTokenDetail(context: Context, systemId: Long) {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            networkError.value = context.getString(R.string.network_unavailable)
            return
        }
        setLoading(context.getString(R.string.loading))
        if (enlmToken.value == null) {
            // The manager token is fetched first, then used for the token details request
            CoroutineScope(Dispatchers.Main).launch {
                // Resource.Loading is ignored, so only Failure or Success changes state.
                when (val response = SessionAndTokenManager.getSessionAndToken(context)) {
                    is Resource.Failure -> {
                        setLoading()
                        Timber.e("Login Json Failure - ${response.code}")
                    }
                    is Resource.Success -> {
                        Timber.i("Login Json success")
                        // If the session has no manager token, enlmToken stays null and the next
                        // call fetches it again.
                        enlmToken.value = response.data?.managerToken
                        getGeneratorToken(context, systemId)
                    }
                    is Resource.Loading -> {}
                }
            }
        } else {
            getGeneratorToken(context, systemId)
        }
    }

    /**
     * Requests token details with the cached manager token. Any returned response is published.
     * When it names a manufacturer, a GeneratorSettings built from the null first argument and the
     * manufacturer and model names is stored locally as online.
     */
    fun getGeneratorToken(context: Context, systemId: Long) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.loading))
            val apiClient = OAuth2ApiClientHelper.getActivationInstance(context, enlmToken.value)
            if (apiClient != null) {
                val call = apiClient.getGeneratorTokenDetails(systemId)
                call?.enqueue(object : ApiCallback<GeneratorTokenDetails?>() {
                    override fun onSuccess(response: GeneratorTokenDetails?, headers: Headers) {
                        Timber.i("Generator token details success")
                        generatorToken.value = response
                        setLoading()
                        // The null check on the manufacturer name also lets response be used as
                        // non-null in the call below.
                        if ((response?.generatorManufacturerName != null))
                            saveGeneratorAssignmentLocally(
                                context,
                                true,
                                GeneratorSettings(
                                    null, response.generatorManufacturerName,
                                    response.generatorModelName
                                ), systemId
                            )
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.e("Generator token details failed")
                        setLoading()
                        // Failure and an empty body both leave generatorToken null, so observers
                        // cannot tell them apart from the value alone.
                        generatorToken.value = null
                    }
                })
            }
        } else {
            networkError.value = context.getString(R.string.network_unavailable)
        }
    }

    /**
     * Unlinks the token in the cloud, then removes the local generator. A row with a manufacturer
     * but no generatorType is hard-deleted here. Any other case, including no row, goes through
     * deleteDevices, which runs its own network checks and loading.
     */
    fun unAssociateGeneratorToken(context: Context, systemId: Long) {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            networkError.value = context.getString(R.string.network_unavailable)
            return
        }
        setLoading(context.getString(R.string.loading))
        val apiClient = OAuth2ApiClientHelper.getActivationInstance(context, enlmToken.value)
        if (apiClient != null) {
            val call = apiClient.unAssociateGeneratorToken(systemId)
            call?.enqueue(object : ApiCallback<ResponseBody?>() {
                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("Generator token un association success")
                    val sysId = systemId
                    val generatorDao = DatabaseHelper.getInstance(context)?.generatorDao()
                    if (generatorDao != null) {
                        val gen = generatorDao.fetchGeneratorsById(sysId)
                        // Example: a row with manufacturer set and generatorType null is deleted
                        // directly. A row with generatorType set, or no row at all, takes the
                        // deleteDevices path.
                        if (gen?.manufacturer != null && gen.generatorType == null) {
                            gen.sysId = sysId
                            generatorDao.deleteGenerator(gen)
                            Timber.i("Generator deleted ")
                            SiteDataManager.getInstance().site?.generators = null
                            if (systemData.value != null)
                                systemData.value!!.generators = null
                            deviceDeleted.value = context.getString(
                                R.string.devices_retire_success,
                                context.getString(R.string.generator)
                            )
                            setLoading()
                        } else {
                            // Loading is left as set above until deleteDevices replaces or clears
                            // it.
                            deleteDevices(context, systemId)
                        }
                    }
                    // Posted true after either branch, even when the DAO is missing or a remote
                    // delete started by deleteDevices is still pending.
                    isGeneratorTokenUnAssociated.value = true
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.e("Generator token un association failed")
                    setLoading()
                    isGeneratorTokenUnAssociated.value = false
                }
            })
        }
    }

    /**
     * Runs on the IO dispatcher in a new scope that is not tied to any lifecycle, and returns
     * before the write completes. It always marks the cached site updatedOffline, even after a
     * successful remote delete. Every caller in this class passes false.
     */
    private fun updateGeneratorMeterStatusLocally(context: Context, isEnabled: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val site = SiteDataManager.getInstance().site
            if (site != null) {
                site.updatedOffline = true
                site.generatorMeterEnabled = isEnabled
                val dbHelper = DatabaseHelper.getInstance(context)
                // The same site object held by SiteDataManager is changed in place and then
                // written through systemDao.
                dbHelper?.systemDao()?.updateSystem(listOf(site))
            }
        }
    }
}
