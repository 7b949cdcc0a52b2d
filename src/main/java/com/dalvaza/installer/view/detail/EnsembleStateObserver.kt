/*
 * Reacts to any ensemble state emission. It copies the view model's current device settings into
 * three places: the fragment's system, its first solroVo entry and the shared site data. It then
 * publishes the system to the repository and asks the home tab's system status screen to fetch
 * again. Last, it redraws the fragment's backup type and DER mapping UI. The emitted Boolean is
 * only cast, so every emission runs the whole sequence.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import android.app.Application
import androidx.lifecycle.Observer
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.SystemStatusFragment
import com.dalvaza.installer.viewmodel.EnsembleViewModel

class EnsembleStateObserver<T>(private val model: EnsembleViewModel, private val fragment: SolrovoDetailFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        (t as Boolean?)
        // Copies the current device's values into the first solroVo entry and into the system;
        // get(0) throws if that list is empty.
        model.currentDevice.value?.consumptionMonitor?.let { cm ->
            fragment.system?.solroVo?.get(0)?.consumptionMonitor = cm
            // The consumption monitor value is also stored as the system's partialBackupType.
            fragment.system?.partialBackupType = cm
        }
        model.currentDevice.value?.backupType?.let { bt ->
            fragment.system?.solroVo?.get(0)?.backupType = bt
            fragment.system?.backupType = bt
        }
        model.currentDevice.value?.der?.let { der ->
            fragment.system?.der = der
        }
        // A backupType or consumptionMonitor that the current device does not have yet is skipped.
        model.currentDevice.value?.backupType?.let { bt ->
            SiteDataManager.getInstance().site?.backupType = bt
        }
        model.currentDevice.value?.consumptionMonitor?.let { cm ->
            SiteDataManager.getInstance().site?.partialBackupType = cm
        }
        // Assigning systemData.value publishes the updated system; nothing is published when the
        // system, view model or repo is null.
        fragment.system?.let { enSystem ->
            fragment.ensembleViewModel?.repo?.systemData?.value = enSystem
        }

        // The status fetch is requested only inside MainActivity, and only when the home tab holds
        // a SystemStatusFragment that has a system id.
        if (fragment.activity is MainActivity) {
            MainActivity.Tab.HOME.fragment.childFragmentManager.findFragmentByTag(SystemStatusFragment::class.java.simpleName)?.let {
                val childFragment = it as SystemStatusFragment
                childFragment.systemId?.toLong()?.let { systemId ->
                    val systemStatusRepo = childFragment.viewModel.systemStatusRepo ?: throw NullPointerException()
                    systemStatusRepo.fetchSystemStatusAndActivation(childFragment.viewModel.getApplication<Application>(), systemId, false)
                }
            }
        }
        // The UI is refreshed last so it reads the values copied above.
        fragment.updateBackupType()
        fragment.updateDERMappingUi(fragment.system?.der)
    }
}
