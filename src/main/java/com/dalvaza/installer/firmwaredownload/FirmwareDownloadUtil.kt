/*
 * Checks firmware packages for signature files. One helper inspects the file list of a parsed
 * package-info XML under the config path, and the other tests a directory on disk for one known
 * signature file.
 */
package com.dalvaza.installer.firmwaredownload

import android.content.Context
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils
import timber.log.Timber

object FirmwareDownloadUtil {

    /**
     * Returns true at the first listed file ending in ".mf.sig.eepkg". A null package info, a null
     * file list or no such file gives false.
     */
    fun doesEnvoyPackageHaveSignatureFiles(context: Context, fileName : String) : Boolean {
        FileUtils.parseAndGetPackageInfo(context, Constants.FilePath.CONFIG, fileName)
            ?.fileInfo?.forEach { fileInfo ->
                if (fileInfo.fileName.endsWith(".mf.sig.eepkg")) {
                    return true
                }
            }
        return false
    }

    /**
     * Looks only for the EMU_UPGRADE_EEC_SIG file in the given directory, not for any other
     * signature file.
     */
    fun isSignatureFileAvailable(context: Context, directory: String): Boolean {
        val isSignatureAvailable = FileUtils.existsFile(context, directory, EnvoyHelper.SignatureFiles.EMU_UPGRADE_EEC_SIG.fileName)
        Timber.i("Signature files available : %s", isSignatureAvailable)
        return isSignatureAvailable
    }
}
