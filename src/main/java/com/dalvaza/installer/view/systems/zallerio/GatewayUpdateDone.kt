/*
 * Completion callback handed to the gateway and system update by GatewayUpdateTask. It ensures the
 * selected profile file exists locally, downloading a cleaned copy when missing, then sends the
 * selection by route and navigates back.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.GridProfilesDownloader
import com.dalvaza.installer.utils.trimAgf

class GatewayUpdateDone(private val fragment: ChangeZalleRioFragment) : (List<IntegratorGateway>?, EnSystem?) -> Unit {
    override fun invoke(gateways: List<IntegratorGateway>?, system: EnSystem?) {
        // The id is forced non-null, so a missing selection throws here.
        val isZalleRioDownloaded = FileUtils.existsFile(
            fragment.nnContext,
            Constants.FilePath.GRID_PROFILES,
            fragment.selectedZalleRio?.id!!
        )
        if (!isZalleRioDownloaded) {
            // The id is trimmed and the " (version)" suffix is stripped from the name before
            // downloading.
            val zalleRio = fragment.selectedZalleRio?.get()?.also { profile ->
                profile.id = profile.id.trimAgf()
                profile.name = profile.name?.replace(" (${profile.version})", "")
            }
            GridProfilesDownloader.downloadProfile(fragment.nnContext, zalleRio!!)
        }
        // This runs in both branches, before jumpBack.
        fragment.sendZalleRioBasedOnRoute(fragment.selectedZalleRio)
        fragment.jumpBack()
    }
}
