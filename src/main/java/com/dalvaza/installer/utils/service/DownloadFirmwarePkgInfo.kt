/*
 * Asynchronously fetches the firmware package-info file from the given base URL and saves the body
 * in the "config" directory under fileNamePackageInfo. It then parses a per-variant XML file from
 * that directory into FirmwarePkgInfo with Simple XML's Persister. The result is stored in
 * preferences under the variant's package key. Success and failure are only logged, and the caller
 * gets no callback.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import com.dalvaza.installer.model.data.FirmwarePkgInfo
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.utils.FirmwarePackageUtil.FIRMWARE
import okhttp3.Headers
import okhttp3.ResponseBody
import org.simpleframework.xml.core.Persister
import timber.log.Timber

fun downloadFirmwarePkgInfo(
    firmwareBaseUrl: String,
    context: Context,
    fileNamePackageInfo: String,
    firmware: FIRMWARE
) {
    ApiClientHelper.createInstance(firmwareBaseUrl).getFirmwarePkgInfo().enqueue(object : ApiCallback<ResponseBody>() {
        override fun onSuccess(result: ResponseBody?, headers: Headers) {
            val body = result
            Timber.i("Download Firmware PkgInfo Files API Success..")
            if (body != null) {
                // The file is written before parsing. The parse below reads the file named by the
                // variant, not fileNamePackageInfo, from the same "config" directory.
                FileUtils.saveInputStream(
                    context, "config", fileNamePackageInfo,
                    body.byteStream()
                )
                //SaveData to FirmwarePkgInfo.
                var firmwarePkgInfo: FirmwarePkgInfo? = null
                try {
                    // Each ensemble variant and MASTER has its own file name. DEFAULT and any
                    // other variant use "mobile_pkg_info.xml".
                    val pkgInfoFileName: String = when (firmware) {
                        FIRMWARE.ENSEMBLE -> "ensemble_mobile_pkg_info.xml"
                        FIRMWARE.ENSEMBLE_6_1 -> "ensemble_6_1_mobile_pkg_info.xml"
                        FIRMWARE.ENSEMBLE_7_0 -> "ensemble_7_0_mobile_pkg_info.xml"
                        FIRMWARE.MASTER -> "master_mobile_pkg_info.xml"
                        else -> "mobile_pkg_info.xml"
                    }
                    val serializer = Persister()
                    firmwarePkgInfo =
                        serializer.read(
                            FirmwarePkgInfo::class.java, FileUtils.readFile(context,
                                "config", pkgInfoFileName
                                )
                        )
                } catch (e: Exception) {
                    // Any read or parse exception is logged only. firmwarePkgInfo stays null, so
                    // nothing is saved to preferences.
                    Timber.i("downloaded package info - exception : $e")
                }
                firmwarePkgInfo?.let {
                    // The preference key is found by looking up EnvoyFirmwareVersionInfo with the
                    // variant's directory.
                    PreferencesManager.getInstance(context)?.saveFirmwareChecksumInfo(
                        it, EnvoyFirmwareVersionInfo.fromDirectory(firmware.directory).pkgPreferenceKey
                    )
                }
            }
        }

        // API errors are only logged, with no retry and no report to the caller.
        override fun onError(code: Int, error: Any?, headers: Headers?) {
            Timber.i("Download Firmware PkgInfo Files API error : $error")
        }
    })
}
