/*
 * Completion callback handed to the envoy and system update by EnvoyUpdateTask. It checks that the
 * selected profile's file exists under the grid profiles path and downloads a cleaned copy if not,
 * then passes the selection to the fragment and navigates back.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.GridProfilesDownloader
import com.dalvaza.installer.utils.trimAgf

class EnvoyUpdateDone(private val fragment: ChangeZalleRioFragment) : (List<Envoy>?, EnSystem?) -> Unit {
    override fun invoke(envoys: List<Envoy>?, system: EnSystem?) {
        val isZalleRioDownloaded = FileUtils.existsFile(
            fragment.nnContext,
            Constants.FilePath.GRID_PROFILES,
            fragment.selectedZalleRio?.id!!
        )
        // The existence check needs selectedZalleRio set; a null selection throws here.
        if (!isZalleRioDownloaded) {
            // Before the download, get() yields the profile, its id is trimmed with trimAgf and
            // the version suffix is cut from its name, e.g. name "Std (1.2)" with version "1.2"
            // becomes "Std".
            val zalleRio = fragment.selectedZalleRio?.get()?.also { profile ->
                profile.id = profile.id.trimAgf()
                profile.name = profile.name?.replace(" (${profile.version})", "")
            }
            // If get() returned null, the !! throws before any download starts.
            GridProfilesDownloader.downloadProfile(fragment.nnContext, zalleRio!!)
        }
        // This runs whether or not a download was needed, and it comes before jumpBack leaves the
        // screen.
        fragment.sendZalleRioBasedOnRoute(fragment.selectedZalleRio)
        fragment.jumpBack()
    }
}
