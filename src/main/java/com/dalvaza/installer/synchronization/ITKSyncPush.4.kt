package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyDeviceRequest
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.extender.ExtenderLocalData
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.system.SystemUtils
import com.google.gson.Gson
import java.io.IOException
import java.util.ArrayList
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

// Pushes envoys, extenders and generators changed offline to the server and records the results.
@SuppressLint("MissingPermission")
class ITKSyncPush(private val mContext: Context) {

    /**
     * Holds the parsed body of the most recent 422 reply from an envoy or extender push. A later
     * failing step overwrites it.
     */
    private var syncServerError: PCUSyncErrorResponse? = null

    @Throws(IOException::class)
    private fun createEnvoysOnline(
        enSystem: EnSystem,
        deviceRequests: ArrayList<NewDeviceRequest>,
        updates: java.util.ArrayList<Any>,
        mDBHelper: DatabaseHelper?
    ) {


        // Envoys deleted offline are removed from the local database and never sent. An envoy is
        // only pushed when it was created or updated offline and not deleted.
        for (envoy in enSystem.envoys ?: ArrayList()) {
            if (
                (envoy.createdOffline || envoy.updatedOffline) &&
                    !deviceDeleted(envoy.deletedOfflineFrom)
            ) {
                deviceRequests.add(
                    NewDeviceRequest(
                        serialNo = envoy.serialNumber,
                        partNo = getPartNumber(DeviceType.ENVOY),
                        envoyRefId = envoy.envoyRefId,
                        zalleRioId = envoy.zalleRioId
                    )
                )
                updates.add(envoy)
            } else if (deviceDeleted(envoy.deletedOfflineFrom)) {
                mDBHelper?.systemDao()?.deleteEnvoy(envoy)
            }
        }
        // No request or notification happens when nothing is pending.
        if (deviceRequests.isNotEmpty()) {

            updateNotification(enSystem.systemName, mContext.getString(R.string.adding_envoys))
            val envoyListResponse = OAuth2ApiClientHelper
                .getInstance(mContext)
                ?.addEnvoys(
                    enSystemId = enSystem.systemId,
                    newDeviceRequest = deviceRequests
                )?.executeRequest()

            // If the API client is null, the response is null and neither branch runs. No
            // notification is shown and the offline flags stay set.
            if (envoyListResponse?.isSuccessful == true) {

                val body = envoyListResponse.body()
                Timber.i("#ITKSync: addEnvoys response: ${body.toJson()}")
                for (update in updates) {
                    if (update is Envoy) {
                        val envoy = update
                        envoy.systemId = enSystem.systemId
                        body?.forEach {
                            if (it.serialNumber == envoy.serialNumber) {
                                envoy.partNumber = it.partNumber
                                // The server's requested grid profile id wins, unless it is empty
                                // or exactly "agf:". In that case the selected id is used. If the
                                // chosen id is null, the local value is kept.
                                envoy.zalleRioId = if (it.zalleRio?.requestedZalleRioId.isNullOrEmpty()
                                    || it.zalleRio?.requestedZalleRioId.equals("agf:")
                                ) it.zalleRio?.selectedZalleRioId
                                    ?: envoy.zalleRioId else it.zalleRio?.requestedZalleRioId
                                        ?: envoy.zalleRioId
                            }
                        }
                        // Flags are cleared only after a successful push, so envoys left unsynced
                        // are sent again on the next run.
                        envoy.createdOffline = false
                        envoy.updatedOffline = false
                        mDBHelper?.systemDao()?.updateEnvoy(envoy)
                    }
                }

                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.adding_envoys) + mContext.getString(
                        R.string.complete
                    )
                )
                Timber.i("#ITKSync: Envoys created successfully")

                // Activation sends the serials of every envoy in the system, not only the ones
                // just pushed.
                val envoyDeviceRequest = EnvoyDeviceRequest(
                    serialNos = enSystem.envoys?.map { envoy -> envoy.serialNumber })
                // swapEnvoyRefIds is cleared before activation, whether or not the update call
                // succeeds.
                enSystem.swapEnvoyRefIds = null

                val updateSystemResponse = OAuth2ApiClientHelper
                    .getInstance(mContext)
                    ?.updateSystem(
                        systemId = enSystem.systemId,
                        cellModemCredentials = envoyDeviceRequest.toString()
                    )
                    ?.executeRequest()
                // A null response, when no API client is available, matches neither branch, so
                // nothing is logged.
                when (updateSystemResponse?.isSuccessful) {
                    true -> Timber.i("#ITKSync: Envoys  Activation called successfully")
                    false -> Timber.i("#ITKSync: Envoys Activation Failed")
                }

            } else if (envoyListResponse?.isSuccessful == false) {
                var errorBodyString: String? = null

                val errorBody = envoyListResponse.errorBody()
                if (errorBody != null) {
                    // The error body can only be read once, so the string is kept and reused for
                    // both parsing steps.
                    errorBodyString = errorBody.string()
                }

                val errorCode: Int = envoyListResponse.code()
                // A duplicate-device error skips error parsing, but the notification still reports
                // a failure.
                if (!duplicateDeviceError(errorBodyString, DeviceType.ENVOY))
                    try {
                         var errorResponse: ErrorResponse? =
                            getErrorResponse(errorBodyString)
                        // Only a 422 carries a PCUSyncErrorResponse. That body drives the local
                        // add or delete of serial numbers and the error recorded for the user.
                        // Other codes record nothing.
                        if (errorCode == 422){
                            Timber.i("#ITKSync: Envoy Sync error is $errorResponse")

                            val elightenError = Gson().fromJson(
                                errorBodyString.toString(),
                                PCUSyncErrorResponse::class.java
                            )
                            syncServerError = elightenError

                            errorResponse =
                                handleSystemSyncError(mContext, errorResponse)

                            appendError(R.string.adding_envoys, errorResponse)

                            addOrDeleteValidSerialNumbersLocally(
                                mContext,
                                enSystem,
                                elightenError,
                                DeviceType.ENVOY
                            )
                        }
                    } catch (ex: Exception) {
                        Timber.e(ex, "Exception while adding Envoy to server")
                    }
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.adding_envoys) + mContext.getString(R.string.failed)
                )
                Timber.i("#ITKSync: Envoy create failed")
            }

        }
    }

    private fun createExtendersOnline(enSystem: EnSystem, mDBHelper: DatabaseHelper?) {
        val extendersToAdd: MutableList<Extender?> = ArrayList()
        for (extender in enSystem.extenders ?: emptyList()) {
            if (extender?.createdOffline!! && !deviceDeleted(extender?.deletedOfflineFrom)) {
                Timber.i("#ITKSync: extender created offline and not deleted")
                extendersToAdd.add(extender)
            } else if (extender?.updatedOffline ?: false && !deviceDeleted(extender?.deletedOfflineFrom)) {
                Timber.i("#ITKSync: extender updated offline and not deleted")
                extendersToAdd.add(extender)
            } else if (deviceDeleted(extender?.deletedOfflineFrom)) {
                Timber.i("#ITKSync: extender deleted in Step 3")
                val extenderLocalData: ExtenderLocalData = ExtenderLocalData.convert(extender)
                extenderLocalData.sysId = enSystem.systemId
                mDBHelper?.extenderDao()?.deleteExtender(extenderLocalData)
                // After a deleted extender is removed locally, the system's extender list is set
                // to null. The loop keeps going over the list it started with, but the success
                // pass below sees no extenders.
                enSystem.extenders = null
            }

        }
        if (extendersToAdd.size > 0) {

            var extenderString: String = mContext.getString(R.string.adding_extenders)
            updateNotification(enSystem.systemName, extenderString)

            val response = OAuth2ApiClientHelper
                .getInstance(mContext)
                ?.saveExtender(
                    systemId = enSystem.systemId,
                    newDeviceRequest = extendersToAdd
                )?.executeRequest()
            val isExtenderCreateSuccessful: Boolean? = response?.isSuccessful
            if (isExtenderCreateSuccessful == true) {
                // On success, every extender still in the system list has its flags cleared and is
                // saved, not only the ones that were sent.
                for (extender in enSystem.extenders ?: emptyList()) {
                    if (extender != null) {
                        extender.createdOffline = false
                        extender.updatedOffline = false
                        val extenderLocalData: ExtenderLocalData = ExtenderLocalData.convert(extender)
                        extenderLocalData.sysId = enSystem.systemId
                        mDBHelper?.extenderDao()?.updateExtender(extenderLocalData)
                    }
                }

              extenderString = mContext.getString(R.string.complete)
                updateNotification(enSystem.systemName, mContext.getString(R.string.adding_extenders) + extenderString)

                Timber.i("#ITKSync: Extenders created successfully")
            } else if (isExtenderCreateSuccessful == false) {
                try {
                    val errorBody = response.errorBody()
                    var body: String? = null
                    if (errorBody != null) body = errorBody.string()
                    var errorResponse: ErrorResponse? = getErrorResponse(body)
                    val responseCode: Int = response.code()
                    // Only a 422 is parsed for serial reconciliation. appendError below runs for
                    // every failure code.
                    if (responseCode == 422) {
                        val enlightenError = Gson().fromJson(
                            body.toString(),
                            PCUSyncErrorResponse::class.java
                        )
                        syncServerError = enlightenError
                        Timber.i("#ITKSync: syncServerError extender **** " + syncServerError?.reason)
                        addOrDeleteValidSerialNumbersLocally(mContext, enSystem, enlightenError, DeviceType.EXTENDER)
                    }
                    // An exception while reading or parsing the body skips appendError. It is
                    // logged only.
                    appendError(R.string.adding_extenders, errorResponse)
                } catch (ex: Exception) {
                    Timber.e(ex, "Exception while adding Extenders")
                }

                extenderString = mContext.getString(R.string.failed)
                updateNotification(enSystem.systemName, mContext.getString(R.string.adding_extenders) + extenderString)

                Timber.i("#ITKSync: Extenders creation failed")
            }
        }
    }

    private fun createGeneratorsOnline(enSystem: EnSystem, mDBHelper: DatabaseHelper?) {
        val enGenerator: Call<ResponseBody>?

        val enGenerators: GeneratorSettings = enSystem.generators ?: return

        var generatorString: String = mContext.getString(R.string.adding_generators)

        // A created or updated generator is sent only when SystemUtils reports its required data
        // is present. Otherwise no call is built and the offline flags remain for a later sync.
        enGenerator = if (enGenerators.createdOffline && !deviceDeleted(enGenerators.deletedOfflineFrom)) {
            generatorString = mContext.getString(R.string.adding_generators)

            if (SystemUtils.isRequiredGeneratorDataAvailable(enGenerators)) {
                Timber.i("#ITKSync: generator created offline and not deleted")
                OAuth2ApiClientHelper
                    .getInstance(mContext)
                    ?.setSystemGenerators(
                        enSystemId = enSystem.systemId,
                        generatorSettings = enGenerators
                    )
            } else {
                Timber.i("#ITKSync: generator created offline and does not contain mandatory param")
                null
            }

        } else if (enGenerators.updatedOffline && !deviceDeleted(enGenerators.deletedOfflineFrom)) {
            generatorString = mContext.getString(R.string.adding_generators)
            if (SystemUtils.isRequiredGeneratorDataAvailable(enGenerators)) {
                Timber.i("#ITKSync: generator updated offline and not deleted")
                OAuth2ApiClientHelper
                    .getInstance(mContext)
                    ?.setSystemGenerators(
                        enSystemId = enSystem.systemId,
                        generatorSettings = enGenerators
                    )
            } else {
                Timber.i("#ITKSync: generator updated offline and does not contain mandatory param")
                null
            }

        } else if (deviceDeleted(enGenerators.deletedOfflineFrom)) {
            Timber.i("#ITKSync: generator deleted in Step 3")
            val generator: Generator = Generator.convert(enGenerators)
            generator.sysId = enSystem.systemId
            mDBHelper?.generatorDao()?.deleteGenerator(generator)
            enSystem.generators = null
            null
        } else {
            null
        }

        // The "adding generators" notification is shown even when no call is made, for example
        // when there was nothing to push or the data was incomplete.
        updateNotification(enSystem.systemName, generatorString)

        if (enGenerator != null) {
            val enGeneratorResponse: Response<ResponseBody>? = enGenerator.executeRequest()

            // The offline flags are cleared only after success, so a failed or absent response
            // leaves the generator pending.
            if (enGeneratorResponse?.isSuccessful == true) {
                enGenerators.createdOffline = false
                enGenerators.updatedOffline = false
                val generator: Generator = Generator.convert(enGenerators)
                generator.sysId = enSystem.systemId
                mDBHelper?.generatorDao()?.updateGenerator(generator)

                generatorString = mContext.getString(R.string.complete)
                updateNotification(enSystem.systemName, mContext.getString(R.string.adding_generators) + generatorString)

                Timber.i("#ITKSync: Generators created successfully")
            } else if (enGeneratorResponse?.isSuccessful == false) {
                try {
                    var errorBody: String? = null
                    val responseErrorBody: ResponseBody? = enGeneratorResponse.errorBody()
                    if (responseErrorBody != null) errorBody = responseErrorBody.string()
                    val errorResponse: ErrorResponse? = getErrorResponse(errorBody)
                    // Generator failures record the parsed error for any status code. No serial
                    // reconciliation happens here.
                    appendError(R.string.adding_generators, errorResponse)
                } catch (ex: Exception) {
                    Timber.e(ex, "Exception occured while adding Generators")
                }

                generatorString = mContext.getString(R.string.failed)
                updateNotification(enSystem.systemName, mContext.getString(R.string.adding_generators) + generatorString)

                Timber.i("#ITKSync: Generators creation failed")
            }
        }
    }

}
