/*
 * When an earlier call completes, starts upgrade-file downloading through EnvoyFirmwareManager,
 * ignoring that call's result and data.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.utils.CallCompleteListener
import kotlin.jvm.internal.Ref

class UpgradeFilesCompleteListener(private val manager: EnvoyFirmwareManager, private val context: Context,
                                   private val filePath: String, private val upgradeUrl: Ref.ObjectRef<String>,
                                   private val buildTime: Long, private val packageFiles: EnvoyUpgradeFilesResponse) : CallCompleteListener<Any> {

    override fun onComplete(result: Boolean?, data: Any?) {
        // upgradeUrl is a mutable reference read only now, so a value assigned after construction
        // is the one used; a false result still starts the download.
        manager.downloadUpgradeFiles(context, upgradeUrl.element, filePath, buildTime, packageFiles)
    }
}
