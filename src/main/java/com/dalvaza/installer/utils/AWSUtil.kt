/*
 * Moves JSON configuration files and uploads between the app and S3, using presigned URLs that the
 * backend issues per resource type. For downloads, the public fetch functions check connectivity
 * and then call downloadConfigResource. It starts an IO coroutine that gets a URL from
 * getPresignedUrl, downloads the body through the S3 client, strips all whitespace and writes the
 * text to a file in filesDir. Because that coroutine runs on its own, the fetch functions return
 * before the file exists; callers learn the outcome through the optional StatusListener.
 * uploadPresignedFile runs in the caller's coroutine and returns the presigned URL once the upload
 * succeeds.
 */
package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.model.data.EnlightenResourceUrl
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.EnlightenResourceUrlType
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.utils.logging.LogUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo.StatusListener
import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import timber.log.Timber

object AWSUtil {

    /**
     * This function gets the pre signed url from the BE
     */
    private suspend fun getPresignedUrl(context: Context, type: EnlightenResourceUrlType, deviceId: String? = null): String? {
        val apiClient = OAuth2ApiClientKtxHelper.getInstance(context)
        // type.type is the wire value sent to the backend; deviceId stays null for config
        // downloads and is set for uploads.
        val presignedUrlResult = apiClient.getEnlightenResourceUrl(type.type, deviceId)
        // A null here counts as a failed fetch and makes the function return null.
        val enlightenResponse = presignedUrlResult.getOrNull<EnlightenResourceUrl?>()
        val successFlagFetch = (enlightenResponse != null)
        Timber.i("log upload: get resource " + type + ": " + successFlagFetch)
        return enlightenResponse?.presignedUrl
    }

    /**
     * this is used to fetch the generator profile json from the s3
     */
    fun fetchGeneratorProfileFromS3(context: Context) {
        try {
            // When offline it returns at once, before any request, and this function has no
            // listener to notify.
            if (!NetworkUtility.isDeviceOnLine(context)) {
                Timber.i("No Network Available - Couldn't Fetch Generator Profile from S3 bucket..")
                return
            }
            Utility.getEnvironment(context)
            Timber.i("Fetch Generator Profile from S3 bucket begins..")
            // Exceptions thrown inside the launched coroutine are handled there, not by this
            // catch.
            downloadConfigResource(context, EnlightenResourceUrlType.GENERATOR_PROFILE, "GeneratorProfile.json")
        } catch (e: Exception) {
            Timber.e("Exception : " + e.localizedMessage)
        }
    }

    /*
    this is used to fetch the M Envoy  params
     */
    fun fetchMEnvoyParamsFromS3(context: Context, statusListener: StatusListener? = null) {
        try {
            if (!NetworkUtility.isDeviceOnLine(context)) {
                Timber.i("No Network Available - Couldn't Fetch M Envoy Parameters from S3 bucket..")
                // Reporting false keeps a caller that waits on the listener from waiting forever
                // when offline.
                statusListener?.onComplete(false)
                return
            }
            Utility.getEnvironment(context)
            Timber.i("Fetch M Envoy Parameters from S3 bucket begins..")
            downloadConfigResource(context, EnlightenResourceUrlType.M_SERIES_OVERRIDE, "Mseries_override_params.json", statusListener)
        } catch (e: Exception) {
            statusListener?.onComplete(false)
            Timber.e("Exception : " + e.localizedMessage)
        }
    }

    /**
     * Returns the presigned URL if the upload succeeded, or null if no URL was issued, the upload
     * failed or an exception was thrown.
     */
    suspend fun uploadPresignedFile(context: Context, type: EnlightenResourceUrlType, file: File): String? {
        try {
            val resourceDeviceId = LogUtils.getDeviceId(context)

            val presignedUrl = getPresignedUrl(context, type, resourceDeviceId)
            presignedUrl?.let {
                val body = file.asRequestBody(
                    "application/octet-stream".toMediaTypeOrNull()
                )
                val headerMap = HashMap<String, String>()
                  // ITK_LOGS is sent as application/zip and ARRAY_BUILDER_IMAGE as image/jpeg; any
                  // other type gets no explicit header and keeps the body's octet-stream type.
                  if (type == EnlightenResourceUrlType.ITK_LOGS) {


                      headerMap["Content-type"] = "application/zip"
                  }else if(type == EnlightenResourceUrlType.ARRAY_BUILDER_IMAGE){
                      headerMap["Content-type"]="image/jpeg"
                  }

                val apiClient = ApiClientHelper.createInstanceForS3(context)
                val upload = apiClient.uploadEnlightenResourceUrl(it, body, headerMap)
                val responseBody = upload.getOrNull<ResponseBody>()
                val successFlagUpload = (responseBody != null)
                Timber.i("log upload: upload resource: " + successFlagUpload)
                // The URL is returned so the caller can refer to the uploaded object.
                return if (successFlagUpload) it else null
            }
        } catch (e: Exception) {
            Timber.e("log upload: caught exception " + e.message)
        }
        return null
    }

    /**
     * Downloads a config resource by type and writes it to filesDir/pathName, reporting through
     * statusListener.
     */
    private fun downloadConfigResource(
        context: Context,
        type: EnlightenResourceUrlType,
        pathName: String,
        statusListener: StatusListener? = null
    ) {
        // This scope is not tied to any lifecycle, so the download continues after the caller
        // returns.
        CoroutineScope(Dispatchers.IO).launch {

            try {
                Timber.i("downloadConfigResource : begins")
                val presignUrl = getPresignedUrl(context, type)

                if (presignUrl == null) {
                    statusListener?.onComplete(false)
                    return@launch
                }

                Timber.i("downloadConfigResource fetched: download begins $type")

                val apiClient = ApiClientHelper.createInstanceForS3(context)
                when (val downloadFromS3 = apiClient.getResourceFromUrl(presignUrl)) {
                    is ApiResult.Success<*> -> {
                        (downloadFromS3.data.response as? ResponseBody)?.byteStream()?.let { content ->
                            BufferedReader(InputStreamReader(content)).readLines().joinToString("").replace("""\s""".toRegex(), "").also {
                                // it is the body with line breaks dropped by joinToString("") and
                                // every whitespace char removed by the \s regex, so { "name": "A
                                // B" } becomes {"name":"AB"}, spaces inside strings included.
                                val file = File(context.filesDir, pathName)
                                // FileWriter replaces any existing file with the same name, so
                                // each download overwrites the last copy.
                                val writer = FileWriter(file)
                                writer.append(it)
                                writer.flush()
                                writer.close()
                                Timber.i("downloadConfigResource fetched: download completed $type")
                                // Success is reported only after the writer has flushed and closed
                                // the file.
                                statusListener?.onComplete(true)
                            }
                        }
                    }
                    is ApiResult.Failure -> {
                        // The failure's code is logged with the type to show why the download
                        // failed.
                        Timber.i("downloadConfigResource fetched: download failed $type" + ", " + downloadFromS3.data.code)
                        statusListener?.onComplete(false)
                    }
                    ApiResult.NoNetwork -> {
                        Timber.i("downloadConfigResource fetched: download failed no network $type")
                        statusListener?.onComplete(false)
                    }
                    else -> {
                        // no-op
                    }
                }
            } catch (e: Exception) {
                // This catch covers the URL request, the download and the file write alike.
                Timber.i("Fetch $type failed error.")
                statusListener?.onComplete(false)
                Timber.e(e.localizedMessage)
            }
        }
    }
}
