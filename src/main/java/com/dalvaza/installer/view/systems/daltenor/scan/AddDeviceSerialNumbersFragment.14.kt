package com.dalvaza.installer.view.systems.daltenor.scan

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.device.IQ8Utils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.support.ISupportRepoInterface
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : Hilt_AddDeviceSerialNumbersFragment(), BottomOptionsSheet.BottomOptionsSelected<EnvoySn>,
    BelritraViewModel.Listener {

    private var closeOnCompletion = true

    private var envoyIndex = 0

    private lateinit var belritraViewModel: BelritraViewModel

    @Inject
    lateinit var supportRepo: ISupportRepoInterface

    @Inject
    lateinit var commonUseCase : IITKCommonUseCase

    private var type: DeviceType = DeviceType.ENVOY

    /**
     * Called with true when the flow goes on and false when it returns; the default does nothing,
     * so leaving it out drops the result silently.
     */
    private var onAddDeviceSerialNumbersReturned: (proceeding: Boolean) -> Unit = {}

    private var fromMicroInverterFragment = false

    private var skipScanning : Boolean = false

    private var removePreviousFragment : Boolean = false

    private var isEnsembleNotCompatible : Boolean = false

    private lateinit var data: List<Device>

    enum class ACTION {
        RETURN, PROCEED_TO_ARRAY
    }

    private var system: EnSystem? = null

    /**
     * The title and the unique id are the same string, so two phases with equal values count as
     * the same option.
     */
    class Phase(val value : String) : Option() {
        override fun getTitle(): String = value
        override val uniqueId: String = value
    }

    /**
     * Only errorCode and invalidSerialNumbers are passed on; isSyncError is accepted but has no
     * effect on the handling here.
     */
    private fun handleIQ8Error(errorCode: Int, invalidSerialNumbers: List<String>?, isSyncError: Boolean?) {
        IQ8Utils.handleIQ8Error(
            this,
            { handleIQ8ErrorCallback(invalidSerialNumbers) },
            errorCode
        )
    }

    override fun onInactiveTimeout() {}

    /**
     * Keeps the torch control in step with the scanner's state each time it changes.
     */
    override fun onStateChanged() {
        updateTorchUi()
    }

    override fun onConnectivityChange(
        isConnected: Boolean,
        tag: NetworkCallbackState
    ) {}

    override fun clearTimeoutOverlay() {}

    private fun resumeFrameSource() {
        belritraViewModel.resumeFrameSource(this)
    }

    /**
     * The launch runs on a new IO scope that nothing keeps or cancels, so it is not tied to the
     * fragment's lifecycle and can keep running after the view is gone.
     */
    private fun setEnsembleUserZalleRioToEnvoyAsDefault() = CoroutineScope(Dispatchers.IO).launch {
        setEnsembleDefaultZalleRio()
    }

    companion object {

        /**
         * envoyIndex has no default and must always be given; every other setting falls back to
         * the defaults listed here.
         */
        fun newInstance(
            system: EnSystem?,
            type: DeviceType,
            skipScanning : Boolean = false,
            removePreviousFragment : Boolean = false,
            isEnsembleNotCompatible : Boolean = false,
            onAddDeviceSerialNumbersReturned: (proceeding: Boolean) -> Unit = {},
            closeOnCompletion : Boolean = true,
            envoyIndex: Int,
            fromMicroInverterFragment: Boolean = false
        ) = AddDeviceSerialNumbersFragment().apply {
            setSystem(system)
            this.type = type
            this.skipScanning = skipScanning
            this.removePreviousFragment = removePreviousFragment
            this.isEnsembleNotCompatible = isEnsembleNotCompatible
            this.onAddDeviceSerialNumbersReturned = onAddDeviceSerialNumbersReturned
            this.closeOnCompletion = closeOnCompletion
            this.envoyIndex = envoyIndex
            this.fromMicroInverterFragment = fromMicroInverterFragment
        }

        @JvmStatic private fun ignoreDialog(dialog: DialogInterface?, which: Int) {}

        @JvmStatic private fun dismissZalleRioDialog(dialog: AlertDialog, view: View) {
            dialog.dismiss()
        }

    }

}
