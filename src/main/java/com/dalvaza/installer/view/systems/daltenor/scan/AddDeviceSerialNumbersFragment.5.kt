package com.dalvaza.installer.view.systems.daltenor.scan

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.utils.collectFlow
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : BaseSerialNumbersFragment(), BottomOptionsSheet.BottomOptionsSelected<EnvoySn>,
    BelritraViewModel.Listener {
    //region PRIVATE FUNCTIONS

    private lateinit var sharedViewModel: ZalleRioSharedViewModel
    private lateinit var viewModel: AddDevicesViewModel

    private lateinit var baseGatewayConnectivityViewModel: BaseGatewayConnectivityViewModel

    /*
     * Wires the fragment to the view models' live data and flows, so that
     * responses, loading state, errors and validation messages reach the screen.
     */
    private fun observeAddSerialNumberResponseData() {
        // The emitted profile is ignored; any change only triggers a refresh of the grid profile
        // display.
        sharedViewModel.selectedZalleRio.observe(viewLifecycleOwner) {
            showZalleRioDataIfAppModeIsEnsembleOneProfile()
        }
        viewModel.responseData.observe(viewLifecycleOwner) { handleResponseData(it) }
        viewModel.isLoading.observe(viewLifecycleOwner) { handleLoading(it) }
        // Both isLoading and loading feed the same handler, so the last value from either source
        // decides what the loading state shows.
        viewModel.loading.observe(viewLifecycleOwner) { handleLoading(it) }
        // The gateway connectivity view model's loading also drives the same handler as the
        // add-device view model.
        baseGatewayConnectivityViewModel.loading.observe(viewLifecycleOwner) { handleLoading(it) }
        viewModel.deviceAddError.observe(viewLifecycleOwner) { handleDeviceAddError(it) }
        viewModel.extenderUpdated.observe(viewLifecycleOwner) { handleExtenderUpdated(it) }
        viewModel.networkError.observe(viewLifecycleOwner) { handleNetworkError(it) }
        viewModel.deviceAddInfo.observe(viewLifecycleOwner) { handleDeviceAddInfo(it) }
        viewModel.error.observe(viewLifecycleOwner) { handleError(it) }
        viewModel.ensembleOneGridProfiles.observe(viewLifecycleOwner) { handleEnsembleOneGridProfiles(it) }
        viewModel.invalidSerialnumberDeleting.observe(viewLifecycleOwner) { handleInvalidSerialNumberDeleting(it) }
        // Unlike the LiveData observers, this collection is never paused while the view is
        // stopped; it runs until the view lifecycle is destroyed, so addDeviceResponse values are
        // handled even in the background.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.addDeviceResponse.collect { addDeviceResponse ->
                handleDeviceSerialNumberResponse(addDeviceResponse)
            }

        }
        // Collection is tied to STARTED, so validation errors are only handled while the view is
        // at least started.
        viewLifecycleOwner.collectFlow(viewModel.validationError, Lifecycle.State.STARTED) {
            handleValidationError(it)
        }
        baseGatewayConnectivityViewModel.unexpectedError.observe(viewLifecycleOwner) { handleUnexpectedError(it) }
    }

//endregion

}
