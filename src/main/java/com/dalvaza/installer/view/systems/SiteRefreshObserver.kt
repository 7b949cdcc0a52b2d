/*
 * Observer that refreshes the site configuration screen in MainActivity using the current device's
 * backup type and consumption monitor, and then leaves the screen when the save reports a change.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment

import androidx.lifecycle.Observer
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.EnsembleViewModel

class SiteRefreshObserver(
    private val viewModel: EnsembleViewModel,
    private val fragment: BackupTypeFragment
) : Observer<Boolean?> {
    override fun onChanged(isChanged: Boolean?) {
        val activity = fragment.activity
        (activity as? MainActivity)?.refreshSiteConfigurationScreen(
            viewModel.currentDevice.value?.backupType,
            isCTCopnsuOptionAvailable = viewModel.currentDevice.value?.consumptionMonitor
        )
        // The refresh above runs on every emission, but the screen closes only on true; a null
        // value throws here.
        if (isChanged!!) {
            fragment.activity?.onBackPressed()
        }
    }
}
