/*
 * Makes sure an Envoy gateway has a grid profile selected before the caller's next step runs.
 * checkGatewayHasZalleRio finds the gateway's assigned profile in the local database, and
 * getEnvoyZalleRio asks the device which profiles it holds. If the device has none selected,
 * uploadZalleRio waits for production key validation, uploads the profile file, and then
 * setZalleRioToEnvoy makes it current. Missing data and request errors are logged, and the flow
 * goes on through proceedToNextSteps rather than stopping. The retry counter is state on this
 * object, shared by every set call.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import androidx.work.WorkManager
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.model.data.AgfProfileRequest
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.SetZalleRioResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.trimAgf
import com.dalvaza.installer.utils.trimVersionInName
import com.dalvaza.installer.view.systems.zallerio.ZalleRioProdKeyValidateTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

object EnvoyZalleRioHelper{
     /**
      * Counts retries of setAgfProfile across all calls on this object, so concurrent set attempts
      * share one budget. It goes back to 0 only after the retry has also failed.
      */
     var retryCount  =0

    /**
     * Handles the envoy grid profile response.
     *
     * If the envoy has a selected grid profile, proceed further;
     * otherwise upload the given grid profile.
     */
    private fun onZalleRioCheckResponse(context: Context, profile : GridProfilesResponse.ZalleRio, proceedToNextSteps : () -> Unit, isEnvoyProfileRequired: Boolean?,zalleRioResponse:AgfProfilesResponse?){
        Timber.i("Envoy has grid profile : $zalleRioResponse")
        // A failed fetch arrives here with a null response, which also counts as having no
        // selected profile, so the upload path is taken.
        if(zalleRioResponse?.selectedProfileId.isNullOrEmpty()){
            uploadZalleRio(context = context, profile, proceedToNextSteps)
        }else{
            Timber.i("Envoy has some grid profiles.. proceed further..")
            proceedToNextSteps()
        }
    }

    /**
     * if the given grid profile is not available in envoy, then upload it
     */
    private fun uploadZalleRio(context: Context, zalleRio : GridProfilesResponse.ZalleRio, proceedToNextSteps : () -> Unit){
        Timber.i("uploadZalleRio : ${zalleRio.id}")
        ZalleRioProdKeyValidateTask.resetWorkStatus()
        val workManager = WorkManager.getInstance(context)
        ZalleRioProdKeyValidateTask.updateZalleRioKeyForProductionIfRequired(context, workManager)
        // The wait runs on an IO coroutine, so this method returns at once. The caller's
        // continuation runs later, from the upload callbacks or from the missing-file branch.
        CoroutineScope(Dispatchers.IO).launch {
            // Upload only once the production key validation work reports success
            ZalleRioProdKeyValidateTask.workStatus.first { it }.let {
                if(it) {
                    // The file is found under the grid profiles path by the profile id, not by its
                    // name.
                    val multiPartFile = FileUtils.getMultipartFile(context, Constants.FilePath.GRID_PROFILES, zalleRio.id)
                    // If the profile file is missing, nothing is uploaded and the flow moves on
                    // to the next steps.
                    if(multiPartFile!=null){
                        EnvoyApiClientHelper.getClient(context)?.uploadAgfProfile(multiPartFile)
                            ?.enqueue(object : ApiCallback<ResponseBody?>() {
                                override fun onError(statusCode: Int, responseBody: Any?, headers: Headers?) {
                                    Timber.i("Error uploading temp grid profile to envoy $statusCode")
                                    proceedToNextSteps()
                                }
                                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                                    Timber.i("Successfully uploaded temp grid profile to envoy $response")
                                    // Only a successful upload goes on to select the profile. An
                                    // upload error skips selection and continues.
                                    setZalleRioToEnvoy(context, zalleRio, proceedToNextSteps)
                                }
                            })
                    }else{
                        proceedToNextSteps()
                    }
                }
            }
        }
    }

    /**
     * Sets the given grid profile as the current grid profile of the envoy, retrying once on error
     */
    fun setZalleRioToEnvoy(context: Context, profile : GridProfilesResponse.ZalleRio?, proceedToNextSteps : () -> Unit){
        // A null profile skips the request and continues straight away.
        profile?: kotlin.run {
            proceedToNextSteps()
            return
        }
        Timber.i("Setting grid profile to envoy : ${profile.id}")
        // Name and version are asserted non-null, so a profile lacking either throws here instead
        // of reaching proceedToNextSteps. When called from checkGatewayHasZalleRio, the name has
        // already lost its version suffix.
        val request = AgfProfileRequest(name =profile.name!!, version = profile.version!!)
        EnvoyApiClientHelper.getClient(context)?.setAgfProfile(request)
            ?.enqueue(object : ApiCallback<SetZalleRioResponse?>() {
                override fun onError(statusCode: Int, responseBody: Any?, headers: Headers?) {
                    Timber.i("Setting grid profile to envoy error : $statusCode")
                    // Starting from 0, the first error bumps the count to 1 and retries. A second
                    // error resets it to 0 and continues, so one cycle makes at most two attempts.
                    if(retryCount <1){
                        retryCount++
                        Timber.i("Retry set grid profile..")
                        setZalleRioToEnvoy(context, profile, proceedToNextSteps)
                    }else{
                        retryCount = 0
                        proceedToNextSteps()
                    }
                }
                override fun onSuccess(response: SetZalleRioResponse?, headers: Headers) {
                    Timber.i("Setting grid profile to envoy success $response")
                    proceedToNextSteps()
                }
            })
    }

    /**
     * Method to check the envoy grid profile, whether it already has target grid profile applied
     */
    fun checkGatewayHasZalleRio(context: Context, currentEnvoySN : String, systemData: EnSystem, proceedToNextSteps: () -> Unit) {
        var selectedProfile: GridProfilesResponse.ZalleRio? = null
        // Every envoy is scanned, and the last one whose serial matches decides the result; a
        // match with no profile id leaves it null.
        for (envoy in systemData.envoys.orEmpty()) {
            if (envoy.serialNumber == currentEnvoySN) {
                // The id is trimmed with trimAgf before the lookup in the local zalleRio table.
                selectedProfile = envoy.zalleRioId?.trimAgf()?.let { id ->
                    (context.applicationContext as ITKApplication).databaseHelper?.zalleRioDao()?.getZalleRioById(id)?.get()
                }
            }
        }

        Timber.i("selected grid profile :$selectedProfile")

        selectedProfile ?: kotlin.run {
            proceedToNextSteps()
            return
        }

        // This changes the name on the object loaded from the database, in place; see the
        // extension at the end of this file.
        val zalleRio = selectedProfile.trimVersionInName()
        Timber.i("selected envoy grid profile :$zalleRio")
        zalleRio ?: kotlin.run {
            proceedToNextSteps()
            return
        }

        // The success flag and the fetched body go to onZalleRioCheckResponse, which chooses
        // between uploading and continuing.
        getEnvoyZalleRio(
            context=context,
            callCompleteListener = CallCompleteListener<AgfProfilesResponse> { isSuccess, response ->
                onZalleRioCheckResponse(context, zalleRio, proceedToNextSteps, isSuccess, response)
            }
        )
    }

    fun isProfileCheckRequiredForEnvoyUpgrade(envoyFirmwareVersion : Version?): Boolean {
        // True only for a known version from 04.00.00 up to but not including 07.04.00. For
        // example, 05.01.00 gives true, while 07.04.00 and null give false.
        return (envoyFirmwareVersion!= null && envoyFirmwareVersion>= Version("04.00.00") && envoyFirmwareVersion.compareTo(Version("07.04.00")) == -1)
    }

    /**
     * Reports through the listener as (true, body) on success and (false, null) on error.
     */
    private fun getEnvoyZalleRio(context: Context, callCompleteListener: CallCompleteListener<AgfProfilesResponse>) {
        EnvoyApiClientHelper.getClient(context)?.getAgfProfiles()
            ?.enqueue(object : ApiCallback<AgfProfilesResponse?>() {
                override fun onError(statusCode: Int, responseBody: Any?, headers: Headers?) {
                    Timber.i("Failed to fetch envoy grid profile: $statusCode")
                    callCompleteListener.onComplete(false, null)
                }
                override fun onSuccess(response: AgfProfilesResponse?, headers: Headers) {
                    Timber.i("Successfully fetched envoy grid profile: ${response?.toString()}")
                    callCompleteListener.onComplete(true, response)
                }
            })
    }
}

/** The profile with its version taken off its name (the form of trimVersionInName for a cloud profile). */
private fun GridProfilesResponse.ZalleRio?.trimVersionInName(): GridProfilesResponse.ZalleRio? = this?.apply {
    // The receiver itself is changed. For example, name "Grid 1.2" with a version printing as
    // "1.2" becomes "Grid". A name without that suffix, or a blank version, leaves the name as it
    // was.
    val currentVersion = version?.toString()
    if (!currentVersion.isNullOrBlank()) name = name?.removeSuffix(" $currentVersion")
}
