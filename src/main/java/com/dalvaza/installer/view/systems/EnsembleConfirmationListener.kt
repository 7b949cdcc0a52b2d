/*
 * Callback that runs once the Ensemble certificate check confirms. If the system needs an M-series
 * firmware update, it shows the update alert and passes the user's choice to the fragment.
 * Otherwise it sends the device data through the view model straight away.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.SystemUtils

import kotlin.jvm.internal.Ref

internal class EnsembleConfirmationListener(private val system: EnSystem, private val fragment: DeviceCountFragment, responseReceived: Ref.BooleanRef) : EnsembleCertificateVerification.CertificationConfirmationListener {
	override fun onConfirmed(status: Boolean) {
		when {
			SystemUtils.isMSeriesEnsembleFirmwareUpdateRequired(system, fragment.context) -> {
				SystemUtils.showMSeriesFirmwareUpdateAlert(fragment.context) { shouldSendUpdateToEnvoy ->
					fragment.sendMSeriesUpdateAndShowConfirmation(shouldSendUpdateToEnvoy)
				}
			}
			else -> fragment.countsViewModel.updateDeviceData(system)
		}
	}
}
