/*
 * Implemented by the host screen to check a user's certification for a device type and to show
 * dialogs when certification is needed or another certified user must confirm.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import com.dalvaza.installer.model.data.DeviceCount
import com.dalvaza.installer.utils.CheckCertificationResultType
import com.dalvaza.installer.utils.EnsembleCertificateVerification

interface CertificationCheckListener {
    fun checkCertification(deviceType: String): CheckCertificationResultType
    fun showNeedCertificationDialog(expectedDeviceCount: DeviceCount?)
    fun showSelectOtherCertifiedUserDialog(
        expectedDeviceCount: DeviceCount,
        onConfirmationListener: EnsembleCertificateVerification.CertificationConfirmationListener
    )
}
