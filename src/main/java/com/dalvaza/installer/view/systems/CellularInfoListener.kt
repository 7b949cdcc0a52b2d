package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

/**
 * Listener for fetching cellular information from Envoy device
 * Used to check if cellular is connected and signal strength is adequate
 */
internal class CellularInfoListener(
    private val context: Context,
    private val isLessThanMinCellModemStrength: Ref.BooleanRef,
    private val continuation: CancellableContinuation<Boolean>,
) : CallCompleteListener<CellularResponse> {
    /**
     * The success flag is ignored; a null response resumes with false.
     */
    override fun onComplete(success: Boolean?, response: CellularResponse?) {
        Timber.i("cellularInfo: ${response.toJson()}")
        val itkApp =
            ITKAppConfig.createInstance(context.applicationContext)
        // With no config the threshold is 0, so only an rssi of 0 or below counts as weak.
        val minCellModemStrength = itkApp?.minCellModemStrength ?: 0
        // true if cellular is connected
        val isCellularConnected = response?.cellular != null
        if (isCellularConnected) {
            val cellularStatus = response?.cellular?.status
            val ntwDisconnected = cellularStatus?.network == false
            val rssi = cellularStatus?.rssi
            // network not reported as down: judge the strength by the reported rssi
            if (ntwDisconnected.not()) {
                // The bound is inclusive: with a threshold of 10, an rssi of 10 is flagged. A
                // missing rssi never flags.
                if (rssi != null && rssi <= minCellModemStrength) {
                    Timber.i("[CellularService] strength is bad")
                    isLessThanMinCellModemStrength.element = true
                }
            } else {
                Timber.i("[CellularService] strength is bad")
                isLessThanMinCellModemStrength.element = true
            }
        }
        // Resume coroutine with result if still active
        if (continuation.isActive) {
            // The result reports only whether a cellular section exists; weak signal is passed
            // back through the flag, which is never reset to false here.
            continuation.resume(isCellularConnected)
        }
    }
}
