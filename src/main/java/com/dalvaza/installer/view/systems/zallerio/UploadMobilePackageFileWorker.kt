/*
 * Uploads a fixed set of upgrade files from the app's assets to a remote API, starts a base
 * upgrade once every upload has succeeded, polls the upgrade status, and finally checks the API
 * version. The version decides the UPDATE_PROFILE_KEY_REQUIRED output. Control passes through
 * chained callbacks: startWork, then uploadFilesToEnvoy, then startBaseUpgrade, then
 * getBaseStatusCallback, which either repeats getBaseUpgradeStatus or calls checkXApiVersion. One
 * Completer is handed along this chain, and the step that sets it decides the work's result.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.dalvaza.installer.core.data.envoy.EnvoyUpgradeResponse
import com.dalvaza.installer.core.data.envoy.FileEnvoyResponse
import com.dalvaza.installer.core.data.envoy.XApiVersionResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.FileUtils
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.Gson
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import timber.log.Timber
import java.io.File
import java.util.HashMap

class UploadMobilePackageFileWorker(private val context: Context, workerParams: WorkerParameters) :
    ListenableWorker(context, workerParams) {

    override fun startWork(): ListenableFuture<Result> {

        Timber.i("Upload mobile package file worker do work begins...")
        return CallbackToFutureAdapter.getFuture {callback ->
            val isUpgradeRequired = inputData.getBoolean("UPGRADE_REQUIRED", false)
            Timber.i("Updating mobile pre file required? :: $isUpgradeRequired")
            if (isUpgradeRequired) {
                uploadFilesToEnvoy(context, callback)
            } else {
                // When no upgrade is needed, no request is made and the job succeeds with the
                // profile key flag already true.
                callback.set(
                    Result.success(
                        Data.Builder()
                            .putBoolean(
                                "UPDATE_PROFILE_KEY_REQUIRED",
                                true
                            )
                            .build()
                    )
                )
            }
        }
    }

    /**
     * Uses the same status callback as startBaseUpgrade, so a 202 answer leads back here and forms
     * the polling loop.
     */
    internal fun getBaseUpgradeStatus(context: Context, callback: CallbackToFutureAdapter.Completer<Result>) {
        EnvoyApiClientHelper.getClient(context)?.getBaseUpgradeStatus()
            ?.enqueue(getBaseStatusCallback(context, callback))
    }

    @VisibleForTesting
    internal fun startBaseUpgrade(context: Context, callback: CallbackToFutureAdapter.Completer<Result>) {
        Timber.i("startBaseUpgrade...")
        // Called only from the upload callback once the pending-upload map is empty.
        EnvoyApiClientHelper.getClient(context)!!.startBaseUpgrade()
            .enqueue(getBaseStatusCallback(context, callback))
    }

    @VisibleForTesting
    private fun uploadFilesToEnvoy(context: Context, callback: CallbackToFutureAdapter.Completer<Result>) {

        Timber.i("uploadFilesToEnvoy..")
        // Maps each file name to its prepared upload call. Entries are removed as uploads finish,
        // so an empty map means every upload succeeded.
        val fileUploads = HashMap<String, Call<FileEnvoyResponse>>()
        // These eight asset names are uploaded concurrently, so their order in the list does not
        // matter.
        val files = mutableListOf<String>()

        files.add("emu_upgrade.rb")
        files.add("emu_upgrade.rb.sum")
        files.add("emu_upgrade.rb.eec")

        files.add("emu_upgrade.sum")
        files.add("emu_upgrade.sum.eec")

        files.add("emu_upgrade.mf.sig")
        files.add("emu_upgrade.mf.sig.eec")
        files.add("emu_upgrade.rb.mf.sig")

        // Counts only the files for which FileUtils returned a multipart body. A null body leaves
        // that file out of both the counter and the map.
        var fileCount = 0

        files.forEach { baseUpgradeFileName ->
                val file = getFileFromAssets(context, baseUpgradeFileName)
                val multipartBody = FileUtils.getMultipartFromFile(context, file)
                multipartBody?.let {
                    Timber.i("upload file - $baseUpgradeFileName ${it.body.contentLength()}")
                    fileUploads[baseUpgradeFileName] = EnvoyApiClientHelper.getClient(context)!!.baseUpload(it)
                    ++fileCount
                }
            }
        Timber.i("File count : $fileCount fileUploads - ${fileUploads.size}")
       // Uploads proceed only if at least one body was built and the counter equals the number of
       // map entries. With all eight bodies built, the values are 8 and 8.
       if(fileCount!=0 && fileCount == fileUploads.size) {
           for (key in fileUploads.keys) {
               // Every call is enqueued in this loop before any result is handled. Each callback
               // works on the shared map by its own key.
               fileUploads[key]?.enqueue(object : ApiCallback<FileEnvoyResponse>() {
                   override fun onError(
                       code: Int,
                       response: Any?,
                       headers: Headers?
                   ) {
                       Timber.i("baseUpload error for - $key - $code")
                       //cancel other uploads if one fail
                       fileUploads.remove(key)
                       fileUploads.values.forEach {
                           it?.cancel()
                       }
                       callback.set(Result.failure())
                   }

                   override fun onSuccess(
                       response: FileEnvoyResponse?,
                       headers: Headers
                   ) {
                       Timber.i("baseUpload success for - $key")
                       // The entry is removed before the emptiness check, so the success that
                       // empties the map is the one that starts the upgrade.
                       fileUploads.remove(key)
                       //If all file are uploaded start base upgrade
                       if(fileUploads.isEmpty()){
                           startBaseUpgrade(context, callback)
                       }
                   }
               })
           }
       }else{
           Timber.i("Expected base file is not matched with upload file count..")
           callback.set(Result.failure())
       }
    }

    /**
     * Reads the raw response body as text and parses it with Gson. Any read or parse exception
     * fails the work.
     */
    fun checkXApiVersion(callback: CallbackToFutureAdapter.Completer<Result>) {
        EnvoyApiClientHelper.getClient(context)?.getApiVersion()?.enqueue(object: ApiCallback<ResponseBody>() {
            override fun onError(
                code: Int,
                response: Any?,
                headers: Headers?
            ) {
                Timber.i("Check XApi version api  - Error : $response")
                callback.set(Result.failure())
            }

            override fun onSuccess(
                response: ResponseBody?,
                headers: Headers
            ) {
                Timber.i("Check XApi version  - Response : " + response?.contentType().toString())
                // A null body or a null stream yields a null string rather than an exception.
                val jsonString: String? = try {
                    response?.byteStream()?.bufferedReader()?.use{ it.readText()
                    }
                } catch (e: Exception) {
                    Timber.i("Exception occurred while mapping response to XApiVersionResponse")
                    callback.set(Result.failure())
                    return
                }

                try {
                    // Gson returns null for a null input string, and the comparison below treats
                    // that as false.
                    val xApiVersionResponse = Gson().fromJson(jsonString, XApiVersionResponse::class.java)
                    val updateProfileKeyVersion = "02.50"
                    // compareTo returning 0 means exact string equality. "02.50" gives true, while
                    // "02.51", "2.50" or a missing api_version gives false.
                    val isUpdateProfileKeyRequired = xApiVersionResponse?.api_version?.compareTo(updateProfileKeyVersion) == 0
                    callback.set(Result.success(
                        Data.Builder()
                            .putBoolean("UPDATE_PROFILE_KEY_REQUIRED",
                                isUpdateProfileKeyRequired)
                            .build())
                    )
                } catch (e: Exception) {
                    Timber.i("Exception occurred while mapping response to XApiVersionResponse")
                    callback.set(Result.failure())
                    return
                }
            }
        } )
    }

    /**
     * Shared by startBaseUpgrade and getBaseUpgradeStatus, so the first upgrade response and every
     * poll are judged by the same status codes.
     */
    private fun getBaseStatusCallback(context: Context, callback: CallbackToFutureAdapter.Completer<Result>): ApiCallback<EnvoyUpgradeResponse> {
        return object : ApiCallback<EnvoyUpgradeResponse>() {
            override fun onError(
                code: Int,
                response: Any?,
                headers: Headers?
            ) {
                Timber.i("Base Status Callback - error :  $response")
                callback.set(Result.failure())
            }

            override fun onSuccess(
                response: EnvoyUpgradeResponse?, headers: Headers
            ) {
                val statusCode = response?.statusCode
                Timber.i("Base Status Callback - statusCode :  $statusCode ${response?.messageKey}")

                // Any status other than 200 or 202, including a null response, fails the work.
                when {
                    (statusCode == 200) -> {
                        Timber.i("Base Status Callback complete...")
                        // The version check completes the work, with success or failure.
                        checkXApiVersion(callback)
                    }

                    (statusCode == 202) -> {
                        // Upgrade still in progress: poll the status again after 3 seconds
                        val handler = Handler(Looper.getMainLooper())
                        // Runs on the main thread. The loop repeats for as long as the status
                        // calls keep returning 202.
                        handler.postDelayed({ getBaseUpgradeStatus(context, callback) }, 3000L)
                    }

                    else -> {
                        callback.set(Result.failure())
                    }
                }
            }
        }
    }

    // Copies the asset from "profile/" into the cache directory unless it is already there
    fun getFileFromAssets(context: Context, fileName: String): File {
        // An existing cached file is reused as is, without comparing it to the asset.
        val file = File(context.cacheDir, fileName)
        if (!file.exists()) {
            // The `use` blocks close both streams. If the asset cannot be opened, the exception
            // propagates to the caller.
            file.outputStream().use { cache ->
                context.assets.open("profile/$fileName").use { inputStream ->
                    inputStream.copyTo(cache)
                }
            }
        }
        return file
    }

}
