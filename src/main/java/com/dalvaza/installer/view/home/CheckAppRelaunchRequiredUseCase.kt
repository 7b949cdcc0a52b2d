/*
 * Returns true, meaning a relaunch is needed, when the stored A/B gating flags are missing or
 * ITKAppConfig.createInstance returns null, and false only when both exist.
 */
package com.dalvaza.installer.view.home

import android.content.Context
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.local.preference.PreferencesManager
import timber.log.Timber

class CheckAppRelaunchRequiredUseCase {

    operator fun invoke(context: Context): Boolean {

        // The safe call means a null PreferencesManager instance also counts as missing flags.
        if (PreferencesManager.getInstance(context)?.abGatedFeatures == null) {
            Timber.i("CheckAppRelaunchRequiredUseCase: There is no ab gating flags data")
            return true
        }

        if (ITKAppConfig.createInstance(context) == null) {
            Timber.i("CheckAppRelaunchRequiredUseCase: There is no firebase config data")
            return true
        }

        return false
    }

}
