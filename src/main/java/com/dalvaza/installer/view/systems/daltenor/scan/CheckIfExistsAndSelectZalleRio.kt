package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * checks if a grid profile subset exists or not and calls
 * similar grid profile or grid profile list based upon the response
 */
suspend fun AddDeviceSerialNumbersFragment.checkIfExistsAndSelectZalleRio() {
    // Runs on the caller's dispatcher; only the UI work below is switched to the main thread.
    val simpleSystem = sharedViewModel.getAutoSelectedZalleRio(system, context, envoyIndex, type == DeviceType.INTEGRATOR_GATEWAY)

    // Both branches touch the view model or fragment manager, so they run on the main thread.
    withContext(Dispatchers.Main) {
        // A null result means no auto-selected profile, so the full grid profile list is opened
        // instead.
        if (simpleSystem != null)
            sharedViewModel.onSelectingRecommendedZalleRio(system, simpleSystem, context, envoyIndex, type == DeviceType.INTEGRATOR_GATEWAY)
        else {
            (activity as? MainActivity)?.addFragment(
                ChangeZalleRioFragment(
                    system,
                    envoyIndex,
                    type == DeviceType.INTEGRATOR_GATEWAY
                ), true, true)
        }
    }
}
