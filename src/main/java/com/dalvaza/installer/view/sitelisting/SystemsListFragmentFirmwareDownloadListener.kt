/*
 * Bridges the firmware versions callback to the fragment. When the call completes, the outcome
 * goes to the fragment's download step, together with the context and manager this listener holds.
 */
package com.dalvaza.installer.view.sitelisting

import android.content.Context
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareManager
import com.dalvaza.installer.firmwaredownload.FirmwareVersions
import com.dalvaza.installer.utils.listeners.CallCompleteListener

internal class SystemsListFragmentFirmwareDownloadListener(
  private val fragment: SystemsListFragment,
  private val context: Context,
  private val envoyFirmwareManager: EnvoyFirmwareManager
) : CallCompleteListener<FirmwareVersions> {
  // Called when the firmware versions are fetched
  override fun onComplete(success: Boolean, firmwareVersions: FirmwareVersions?) {
    // Nothing is checked here, so a false flag or null versions are passed on to the fragment
    // unchanged.
    fragment.downloadUpgradeFiles(
      success,
      firmwareVersions,
      context,
      envoyFirmwareManager
    )
  }
}
