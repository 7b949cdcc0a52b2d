/*
 * Puts the pair's first element into ensemblePairingData and ignores the CommsKitStatus half. A
 * null pair sets null.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.core.data.wrapper.CommsKitStatus
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus

fun SelroBexBaseRepo.setCommsKitAndParingStatus(result: Pair<EnsembleDevicesProvisionStatus?, CommsKitStatus?>?) {
    ensemblePairingData.value = result?.first
}
