/*
 * Asks the fragment's ZalleRio view model to request the list from the API.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

class ZalleRioListRequest(private val fragment: AddDeviceSerialNumbersFragment) {
    suspend fun run() {
        fragment.zalleRioViewModel.requestZalleRioListFromApi()
    }
}
