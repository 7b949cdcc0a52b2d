/*
 * LiveData observer for the device count fragment, with its behaviour chosen by kind. Kind 0 takes
 * a retro flag: it reloads the site and copies the expected device counts onto it from retroSystem
 * before redrawing. Kind 1 takes an Envoy replacement result: it refreshes the status screen and
 * then pushes the counts to remote.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import androidx.lifecycle.Observer

import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.home.MainActivity

import timber.log.Timber

internal class CountUpdateObserver(private val kind: Int, private val fragment: DeviceCountFragment) : Observer<Any> {
	override fun onChanged(value: Any) {
		when (kind) {
			0 -> {
				val isRetro: Boolean = value as Boolean

				if (isRetro) {
					// The site is re-read from SiteDataManager, so the counts held on retroSystem
					// must be copied onto this new object before displayDataInUI runs.
					fragment.system = SiteDataManager.getInstance().site
					fragment.system?.let {
						Timber.i("Retro system : ${fragment.retroSystem}")
						fragment.retroSystem?.apply {
							it.expectedEnchargeCount = this.expectedEnchargeCount
							it.expectedSolrovoCount = this.expectedSolrovoCount
							it.expectedNsrCount = this.expectedNsrCount
							it.expectedAcbCount = this.expectedAcbCount
							it.expectedGeneratorCount = this.expectedGeneratorCount
							it.expectedPcuCount = this.expectedPcuCount
						}
						fragment.displayDataInUI()
					}
				}
			}
			1 -> {
				val isEnvoyReplaced: Boolean? = value as Boolean?
				if (isEnvoyReplaced == null) {
					return
				}
				fragment.system?.let {
					val siteId = it.systemId
					if (fragment.activity is MainActivity) {
						(fragment.activity as MainActivity).refreshSystemStatusScreen(siteId)
					}
				}
				// The new Envoy serial is stored and the selection flag is set before
				// updateCountToRemote, so the upload carries both.
				fragment.system?.ensembleEnvoy = fragment.serialNumber?.serialNumber
				fragment.isEnsembleEnvoySelected = true
				fragment.updateCountToRemote()
			}
			else -> throw NullPointerException()
		}
	}
}
