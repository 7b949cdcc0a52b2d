package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.Utility
import com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironment

class SetDefaultZalleRioAction(private val fragment: AddDeviceSerialNumbersFragment)
{
    suspend fun run() {
        // Nothing is updated, and no callback fires, when the fragment has no system.
        fragment.system?.apply {
            // Falls back to an empty profile named with the na string, so a profile is always
            // assigned.
            val ensembleZalleRio =
                Utility.getEnsembleUserZalleRio(fragment.myContext) ?: GridProfilesResponse.ZalleRio()
                    .apply { name = fragment.getString(R.string.na) } //Take the grid profile selected by the user as default grid profile during the scan
            val userZalleRio = ZalleRio.convert(ensembleZalleRio)

            // Only the envoy matching selectedEnvoySnForSolrovo gets the profile; with no match
            // the envoys are saved unchanged.
            fragment.system?.envoys?.forEach { envoy ->
                if (envoy.serialNumber == fragment.selectedEnvoySnForSolrovo) {
                    envoy.zalleRioId = userZalleRio.id                //Grid Profile Id as local DB id
                    envoy.zalleRioName = userZalleRio.name
                    fragment.viewModel.updateEnvoys(
                        fragment.system!!.systemId,
                        arrayListOf(envoy),
                        userZalleRio,
                        fragment.envoyIndex
                    )
                }
            }

            // The same offline flag is passed for both flag arguments of the update.
            val isOffline = !NetworkUtility.isDeviceOnLine(AppAndroidEnvironment.applicationContext)
            DatabaseUtil().updateEnvoysAndSystem(
                fragment.myContext!!,
                listOf(fragment.system!!),
                fragment.system?.envoys!!,
                isOffline,
                isOffline,
                SetDefaultZalleRioCallback(fragment)
            )
        }
    }
}
