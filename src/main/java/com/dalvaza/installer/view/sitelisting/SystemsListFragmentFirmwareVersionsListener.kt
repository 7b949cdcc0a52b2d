/*
 * Profile fetch callback that starts the firmware step. On success it asks the firmware manager to
 * upgrade firmware, and chains a download listener that reports back to the same fragment.
 */
package com.dalvaza.installer.view.sitelisting

import android.content.Context
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareManager
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.utils.listeners.CallCompleteListener

internal class SystemsListFragmentFirmwareVersionsListener(
  private val envoyFirmwareManager: EnvoyFirmwareManager,
  private val fragment: SystemsListFragment,
  private val context: Context
) : CallCompleteListener<Profile> {
  // Called when updated profile is fetched
  override fun onComplete(isSuccess: Boolean, profile: Profile?) {
    // A failed fetch ends the chain here with no message, and the profile value itself is never
    // read.
    if (isSuccess) {
      // The new listener gets the same fragment, context and manager, so the download result comes
      // back to this screen.
      envoyFirmwareManager.upgradeFirmware(
        false,
        callCompleteListener = SystemsListFragmentFirmwareDownloadListener(fragment, context, envoyFirmwareManager)
      )
    }
  }
}
