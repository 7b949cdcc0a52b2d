/*
 * Handles relay frames answering an ensemble request and completes a cancellable continuation,
 * preferring a null result over any thrown failure. A frame with no data, or any frame for
 * SET_OFF_GRID, BMC1, BMC2 or RESET, ends the request at once. Otherwise a 0x0A-led frame is
 * parsed as ZigbeeMsg. Its APP_MSG_REQ fragments build up an EnsObjMdlMessage whose POLL_RSP or
 * INVENTORY_RSP yields the result. APP_MSG_RSP frames only refresh the acknowledgement that later
 * fragments send back through manager.xbeeDevice.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds
import com.dalvaza.installer.model.data.ble.EnsObjxMessage
import com.dalvaza.installer.model.data.ble.EnsObjxMessage.EnsObjMdlMessage
import com.dalvaza.installer.model.data.ble.ZbMessage.ZigbeeMsg
import com.dalvaza.installer.utils.BitUtils
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.utils.toHexDecimalString
import com.dalvaza.installer.utils.extensions.toJson
import java.util.LinkedList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

/**
 * Same reassembly and completion rules as SolrovoInventoryRelayListener2. Shared Ref holders and
 * the fragment list persist across calls.
 */
class SolrovoInventoryRelayListener3(
    private val ensembleRequest: EnsembleRequest,
    private val manager: XbeeEnsembleDataManager,
    private val coroutine: CancellableContinuation<EnsObjxMessage.InventoryItem.ItemVersion?>,
    private val acknowledgement: Ref.ObjectRef<ByteArray?>,
    private val noOfFragments: Ref.IntRef,
    private val responsePayload: LinkedList<ByteArray?>,
    private val responseReceived: Ref.BooleanRef,
    private val requestUid: DalvazaUniqueIds.DalvazaUID
): IUserDataRelayReceiveListener {

    /**
     * Either returns early after resuming the coroutine or leaves the shared holders updated for
     * the next frame. No path returns a value.
     */
    override fun userDataRelayReceived(data: UserDataRelayMessage?) {
        try {
            // The run block ends the whole method through its return, so relayData is non-null for
            // the rest of the method.
            val relayData = data?.data ?: run {
                // A data-less frame completes RESET successfully. For other requests it only ends
                // the wait with null.
                if (ensembleRequest == EnsembleRequest.RESET) {
                    manager.cliResponseRecived = true
                    Timber.i("#blackstart: successfully Reset")
                }
                if (coroutine.isActive) {
                    coroutine.resumeWith(Result.success(null))
                }
                return
            }

            // Control requests finish on the first frame with data, whatever it contains.
            when (ensembleRequest) {
                EnsembleRequest.SET_OFF_GRID, EnsembleRequest.BMC1,
                EnsembleRequest.BMC2, EnsembleRequest.RESET -> {
                    manager.cliResponseRecived = true
                    Timber.i("#blackstart: successfully $ensembleRequest")
                    if (coroutine.isActive) {
                        coroutine.resumeWith(Result.success(null))
                    }
                    return
                }
                else -> {
                    // Only 0x0A-led frames are decoded. An empty array throws here and is handled
                    // by the outer catch.
                    if (relayData[0] != 0x0A.toByte()) {
                        Timber.i("#blackstart: PROTO - <<<<< returning null")
                        if (coroutine.isActive) {
                            coroutine.resumeWith(Result.success(null))
                        }
                        return
                    }

                    // Bytes from index 2 onward form the ZigbeeMsg. For a 4-byte frame 0A xx p q,
                    // only p q are parsed. Frames shorter than 2 bytes throw into the outer catch.
                    val zigbeeMessage = ZigbeeMsg.parseFrom(relayData.copyOfRange(2, relayData.size))
                    Timber.i("PROTO - ### Zb Message Payload Case ${zigbeeMessage.payloadCase}")
                    Timber.i("PROTO BLE: Zb object == $zigbeeMessage")

                    when (zigbeeMessage.payloadCase) {
                        ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                            // The getters are used directly with no fallback. Assembly runs when
                            // this zero-based number reaches maxFrags - 1; for example, fragNum 1
                            // with maxFrags 2 is the last fragment.
                            val fragNum = zigbeeMessage.appMsgReq.fragNum
                            noOfFragments.element = zigbeeMessage.appMsgReq.maxFrags
                            // Appends in arrival order, which is the order the fragments are
                            // assembled in.
                            responsePayload.add(zigbeeMessage.appMsgReq.payloadBytes.toByteArray())
                            Timber.i("PROTO - <###<< APP_MSG_REQ Response ${fragNum + 1}/${noOfFragments.element}")

                            if (fragNum == noOfFragments.element - 1) {
                                val assembledPayload = BitUtils.assembleFragments(responsePayload)
                                val appMessage = EnsObjMdlMessage.parseFrom(assembledPayload)
                                Timber.i("PROTO - ### App Message Payload Case ${appMessage.payloadCase}")

                                when (appMessage.payloadCase) {
                                    EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
                                        Timber.i("Received Poll Request Response")
                                        Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${appMessage.pollRsp.dmGroup}")

                                        // Marked as received before decoding, so a failed decode
                                        // still reports that a poll reply arrived.
                                        responseReceived.element = true
                                        val dmRecord = appMessage.pollRsp.dmRecord.toByteArray()
                                        Timber.i("PROTO - <###<< bytePayload ${dmRecord.toHexDecimalString()}")

                                        val version = try {
                                            when {
                                                // Decoder order matters: dmGroup 5 wins before the
                                                // SOLROVO device check.
                                                appMessage.pollRsp.dmGroup == 5 -> NativeClass.getEnchargeBLE(dmRecord)
                                                manager.ensembleDevice?.deviceType == DeviceType.SOLROVO.value ->
                                                    NativeClass.getDalvazaMatrixObject(dmRecord)
                                                else -> NativeClass.getEnchargeLiveStatus(dmRecord)
                                            }
                                        } catch (throwable: Throwable) {
                                            // Any Throwable from the native call becomes a null
                                            // version.
                                            Timber.i("Failed to convert to C Struct %s", throwable.message)
                                            null
                                        }

                                        // Clears the manager's listener reference before
                                        // completing the request.
                                        manager.localRelayListener = null
                                        if (coroutine.isActive) {
                                            // Decoder results that are not ItemVersion become null
                                            // through the safe cast.
                                            coroutine.resumeWith(Result.success(version as? EnsObjxMessage.InventoryItem.ItemVersion))
                                        }
                                        return
                                    }

                                    EnsObjMdlMessage.PayloadCase.INVENTORY_RSP -> {
                                        val inventoryItem = appMessage.inventoryRsp.item
                                        val version = inventoryItem.version
                                        val index = inventoryItem.type.index
                                        val deviceId = inventoryItem.type.uid
                                        val requestId = requestUid
                                        val hasRevision = inventoryItem.version.hasRevision()

                                        Timber.i("Received Inventory Response $deviceId for Request $requestId and has revision $hasRevision")
                                        Timber.i("PROTO - <###<< INVENTORY_RSP Response Item ${inventoryItem}")
                                        Timber.i("PROTO - <###<< INVENTORY_RSP Response version  ${version}")
                                        Timber.i("Has revision : $hasRevision with requested uid sames as the response uid: ${inventoryItem.type.uid == requestUid}")
                                        Timber.i("Valid response index that has revision value: $index")

                                        // Both a revision and a uid equal to requestUid are
                                        // required. Otherwise the request stays open.
                                        if (version.hasRevision() && inventoryItem.type.uid == requestUid) {
                                            Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                            responseReceived.element = true
                                            manager.localRelayListener = null
                                            coroutine.resumeWith(Result.success(version))
                                            Timber.i("PROTO - <###<< Version to show: $version")
                                            return
                                        } else {
                                            Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                            // Drops the collected fragments so the next reply
                                            // starts a fresh assembly, then falls through to the
                                            // acknowledgement below.
                                            responsePayload.clear()
                                        }
                                    }
                                    else -> {}
                                }
                            }
                            // Sends the stored APP_MSG_RSP frame after every APP_MSG_REQ that did
                            // not return above, including intermediate fragments. Send failures
                            // are only logged.
                            try {
                                Timber.i("Acknowledge E3 on successful decode")
                                manager.xbeeDevice?.sendUserDataRelay(
                                    XBeeLocalInterface.SERIAL, acknowledgement.element
                                )
                            } catch (ex: Exception) {
                                Timber.e(ex, "Exception while sending User Relay")
                            }
                        }

                        ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                            // Keeps the full raw frame as the next acknowledgement and leaves the
                            // coroutine waiting.
                            acknowledgement.element = relayData
                            Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${relayData.toJson()}")
                        }

                        else -> {
                            // Any payload type not handled above completes the request with null.
                            responseReceived.element = true
                            Timber.i("PROTO - Unhandled ${zigbeeMessage.payloadCase}")
                            if (coroutine.isActive) {
                                coroutine.resumeWith(Result.success(null))
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // Any Exception (bad frame length, parse failure) marks the CLI reply as failed,
            // clears the listener and resumes with null, so the caller never sees the exception.
            manager.cliResponseRecived = false
            Timber.e(
                exception,
                "Couldnt complete BLE fetch request with request $ensembleRequest and UID $requestUid: Exception: $exception"
            )
            manager.localRelayListener = null
            if (coroutine.isActive) {
                coroutine.resumeWith(Result.success(null))
            }
        }
    }
}
