/*
 * Extension that publishes a provision status response into the repo's ensemblePairingData value.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus

fun SelroBexBaseRepo.updateEnsemblePairingData(response: EnsembleDevicesProvisionStatus){
    ensemblePairingData.value = response
}
