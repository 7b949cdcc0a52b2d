/*
 * Takes each XBee packet received during a configuration sequence and either aborts the sequence
 * or moves it forward. Every packet is logged and classified by the manager as an AT command
 * response or a user data relay response, then parsed that way. If the manager has been stopped,
 * communication is torn down and the waiting coroutine gets a communication error. Otherwise the
 * parsed response goes to RangeTestManager.handleNextCommand along with the shared counters,
 * finished flag, command array and key bytes. The Ref wrappers let those counters and the flag
 * keep their changed values across successive callbacks.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.listeners.IPacketReceiveListener
import com.digi.xbee.api.packet.XBeePacket
import com.dalvaza.installer.model.data.RangeTestDevice
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

/**
 * A [IPacketReceiveListener] class for handling the callback of a received packet.
 * [commandRetryCount] - A [Ref.IntRef] of counter for number of times a command needs to be executed.
 * [atCommandCount] - A [Ref.IntRef] counter to maintain the count of at command config.
 * [coroutine] - A reference to [CancellableContinuation] to resume.
 * [manager] - A reference to the [RangeTestManager] class
 * [isFinished] - A [Ref.BooleanRef] to maintain a flag
 * [panId] - A byte array for proper processing of ble commands
 * [linkKey] - A byte array for proper processing of ble commands
 * [xbeeDevice] - A reference to the [XBeeBLEDevice] device
 * [configurationCommands] - A array of Pairs containing AT Commands to be configured and their command values
 * [rangeTestDevice] - A reference to the device to be discovered for Range test
 */
class ConfigPacketListener(
    private val manager: RangeTestManager,
    private val coroutine: CancellableContinuation<Pair<String?, RangeTestManager.Companion.BleError?>>,
    private val xbeeDevice: XBeeBLEDevice,
    private val rangeTestDevice: RangeTestDevice,
    private val commandRetryCount: Ref.IntRef,
    private val atCommandCount: Ref.IntRef,
    private val configurationCommands: Array<Pair<String, ByteArray>>,
    private val isFinished: Ref.BooleanRef,
    private val linkKey: ByteArray,
    private val panId: ByteArray,
) : IPacketReceiveListener {
    /**
     * Method to perform callback of packetReceived Event to perform the networking configuration commands check.
     *
     */
    override fun packetReceived(receivedPacket: XBeePacket?) {
        Timber.i("Packet = %s", receivedPacket?.toPrettyString())
        val responseType = manager.getFrameType(receivedPacket)
        Timber.i("Response Type is %s", responseType.toString())

        // Any frame type other than AT, including one the manager cannot identify, is parsed as a
        // user data relay response.
        val response = if (responseType == RangeTestManager.Companion.FrameType.AT) {
            manager.getAtCommandResponse(receivedPacket)
        } else {
            manager.getUserDataRelayResponse(receivedPacket)
        }

        // The stop check comes after parsing, so a packet is still parsed even when its response
        // is then discarded.
        if (manager.isProcessStopped) {
            RangeTestManager.terminateCommunication(
                xbeeDevice,
                manager,
                rangeTestDevice,
                this
            )
            // Resuming a continuation that has already completed throws, so the error is delivered
            // only while the continuation is still active.
            if (coroutine.isActive) {
                coroutine.resume(
                    Pair(
                        null,
                        RangeTestManager.Companion.BleError.COMM_ERROR
                    )
                )
                coroutine.cancel()
            }
        } else {
            // The parsed response and all shared state go to the manager, which decides whether to
            // retry, send the next command or finish.
            RangeTestManager.handleNextCommand(
                commandRetryCount,
                atCommandCount,
                configurationCommands,
                xbeeDevice,
                isFinished,
                manager,
                rangeTestDevice,
                coroutine,
                linkKey,
                panId,
                response
            )
        }
    }
}
