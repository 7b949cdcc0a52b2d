/*
 * Decodes XBee user-data relay replies to one ensemble request and resumes the caller's suspended
 * coroutine with an inventory item version or null. The control requests SET_OFF_GRID, BMC1, BMC2
 * and RESET finish on the first reply and set manager.cliResponseRecived. Other requests accept
 * only frames that start with 0x0A, which are parsed as ZigbeeMsg after their first two bytes are
 * dropped. APP_MSG_REQ fragments are collected in the caller-owned responsePayload list until the
 * last one arrives, and are then assembled and parsed as an EnsObjMdlMessage. APP_MSG_RSP frames
 * are stored in the shared acknowledgement holder, which is sent back after each APP_MSG_REQ that
 * does not end the request.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds
import com.dalvaza.installer.model.data.ble.EnsObjxMessage
import com.dalvaza.installer.model.data.ble.ZbMessage
import com.dalvaza.installer.utils.BitUtils
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.utils.toHexDecimalString
import com.dalvaza.installer.utils.extensions.toJson
import java.util.LinkedList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

/**
 * Every holder is supplied by the caller. acknowledgement keeps the latest APP_MSG_RSP frame,
 * noOfFragments keeps the announced fragment count, responsePayload keeps fragments in arrival
 * order, and responseReceived is set once a poll reply, an accepted inventory reply or an
 * unhandled payload arrives.
 */
class SolrovoInventoryRelayListener2(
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
     * Runs once for each relay frame, so all progress between calls lives in the shared holders.
     * Every path that ends the request resumes the coroutine with a success result; failures are
     * reported as null, not as an exception.
     */
    override fun userDataRelayReceived(message: UserDataRelayMessage?) {
        try {
            // An empty relay message completes the request without a result
            if (message?.data == null) {
                // Only RESET counts a data-less frame as a successful CLI reply. For every other
                // request a data-less frame just ends the wait with null.
                if (ensembleRequest == EnsembleRequest.RESET) {
                    Timber.i("#blackstart: successfully Reset")
                    manager.cliResponseRecived = true
                }
                // The isActive guard stops a second resume once the request has already completed
                // or been cancelled, so frames that arrive late are ignored.
                if (coroutine.isActive) {
                    coroutine.resumeWith(Result.success(null))
                }
                return
            }
            message.data?.let { messageData ->

                if (
                    ensembleRequest == EnsembleRequest.SET_OFF_GRID ||
                    ensembleRequest == EnsembleRequest.BMC1 ||
                    ensembleRequest == EnsembleRequest.BMC2 ||
                    ensembleRequest == EnsembleRequest.RESET
                ) {
                    // For these control requests the reply's content is never inspected. Any
                    // non-empty frame counts as success and the result is null.
                    manager.cliResponseRecived = true
                    Timber.i("#blackstart: successfully $ensembleRequest")
                    if (coroutine.isActive) {
                        coroutine.resumeWith(Result.success(null))
                    }
                    return
                }

                // Only frames starting with 0x0A are parsed as Zigbee messages
                if (messageData[0] != 0x0A.toByte()) {
                    Timber.i("#blackstart: PROTO - <<<<< returning null")
                    if (coroutine.isActive) {
                        coroutine.resumeWith(Result.success(null))
                    }
                    return
                }

                // Extract payload and parse
                val payload = messageData.copyOfRange(2, messageData.size)
                val zbMessage = ZbMessage.ZigbeeMsg.parseFrom(payload)
                Timber.i("PROTO - ### Zb Message Payload Case ${zbMessage.payloadCase}")
                Timber.i("PROTO BLE: Zb object == $zbMessage")

                // Process zigbee Messages
                when (zbMessage.payloadCase) {

                    ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                        // fragNum is zero-based. With maxFrags 3, fragments 0, 1 and 2 arrive, and
                        // only fragNum 2 (3 - 1) triggers assembly.
                        val fragmentNumber = zbMessage.appMsgReq?.fragNum ?: 0
                        noOfFragments.element = zbMessage.appMsgReq?.maxFrags ?: 0
                        // Fragments are appended in arrival order and assembled in that order. The
                        // list is cleared only when an INVENTORY_RSP is rejected.
                        responsePayload.add(zbMessage.appMsgReq?.payloadBytes?.toByteArray())
                        Timber.i("PROTO - <###<< APP_MSG_REQ Response ${fragmentNumber + 1}/${noOfFragments.element}")

                        if (fragmentNumber == noOfFragments.element - 1) {
                            val assembledData = BitUtils.assembleFragments(responsePayload)
                            val ensObjxMessage = EnsObjxMessage.EnsObjMdlMessage.parseFrom(assembledData)
                            Timber.i("PROTO - ### App Message Payload Case ${ensObjxMessage.payloadCase}")

                            when (ensObjxMessage.payloadCase) {

                                EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
                                    Timber.i("Received Poll Request Response")
                                    Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${ensObjxMessage.pollRsp.dmGroup}")
                                    // Set before decoding, so it stays true even when the native
                                    // decode fails and the result is null.
                                    responseReceived.element = true
                                    val bytePayload = ensObjxMessage.pollRsp.dmRecord.toByteArray()
                                    Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")

                                    // Decode the telemetry record
                                    val updatedVersion = try {
                                        // dmGroup 5 uses the Encharge BLE decoder regardless of
                                        // device type. Otherwise the choice depends on whether the
                                        // current device is SOLROVO.
                                        if (ensObjxMessage.pollRsp.dmGroup == 5) {
                                            NativeClass.getEnchargeBLE(bytePayload)
                                        } else {
                                            if (manager.ensembleDevice?.deviceType == DeviceType.SOLROVO.value) {
                                                NativeClass.getDalvazaMatrixObject(bytePayload)
                                            } else {
                                                NativeClass.getEnchargeLiveStatus(bytePayload)
                                            }
                                        }
                                    } catch (throwable: Throwable) {
                                        // Any Throwable from the native decoders, including
                                        // Errors, is logged and turned into a null version instead
                                        // of failing the request.
                                        Timber.i("Failed to convert to C Struct %s", throwable.message)
                                        null
                                    }
                                    // Clean up listeners
                                    manager.localRelayListener = null
                                    if (coroutine.isActive) {
                                        // The safe cast turns any decoder result that is not an
                                        // ItemVersion into null.
                                        coroutine.resumeWith(Result.success(updatedVersion as? EnsObjxMessage.InventoryItem.ItemVersion))
                                    }
                                    return

                                }

                                EnsObjxMessage.EnsObjMdlMessage.PayloadCase.INVENTORY_RSP -> {
                                    val inventoryItem = ensObjxMessage.inventoryRsp.item
                                    val version = inventoryItem.version
                                    val index = inventoryItem.type.index
                                    val deviceId = inventoryItem.type.uid
                                    val requestId = requestUid
                                    val responseHar = inventoryItem.version.hasRevision()
                                    Timber.i("Received Inventory Response $deviceId for Request $requestId and has revision $responseHar")
                                    Timber.i("PROTO - <###<< INVENTORY_RSP Response Item $inventoryItem")
                                    Timber.i("PROTO - <###<< INVENTORY_RSP Response version  $version")
                                    Timber.i("Has revision : $responseHar with requested uid sames as the response uid: ${inventoryItem.type.uid == requestUid}")

                                    Timber.i("Valid response index that has revision value: $index")
                                    // A reply counts only if its version has a revision and its
                                    // uid equals requestUid. When rejected, the fragments are
                                    // cleared so the next reply is reassembled from scratch, the
                                    // coroutine keeps waiting, and control falls through to the
                                    // acknowledgement.
                                    if (!responseHar || inventoryItem.type.uid != requestUid) {
                                        Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                        responsePayload.clear()
                                    } else {
                                        Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                        responseReceived.element = true

                                        // Clean up listeners
                                        manager.localRelayListener = null
                                        coroutine.resumeWith(Result.success(version))
                                        Timber.i("PROTO - <###<< Version to show: $version")

                                        return
                                    }
                                }
                                else -> {}
                            }
                        }
                        // Send acknowledgment
                        try {
                            // Reached for non-final fragments, rejected inventory replies and
                            // other app payloads. It sends the last stored APP_MSG_RSP frame over
                            // the SERIAL interface. Send failures are only logged and do not end
                            // the request.
                            Timber.i("Acknowledge E3 on successful decode")
                            manager.xbeeDevice?.sendUserDataRelay(
                                XBeeLocalInterface.SERIAL,
                                acknowledgement.element
                            )
                        } catch (ex: Exception) {
                            Timber.e(ex, "Exception while sending User Relay")
                        }
                    }

                    // Stores the whole raw frame, including its two leading bytes, for later
                    // APP_MSG_REQ acknowledgements. It does not resume the coroutine.
                    ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                        acknowledgement.element = messageData
                        Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${messageData.toJson()}")
                    }

                    else -> {
                        // Any other Zigbee payload ends the request with null and marks a response
                        // as received.
                        responseReceived.element = true
                        Timber.i("PROTO - Unhandled ${zbMessage.payloadCase}")
                        if (coroutine.isActive) {
                            coroutine.resumeWith(Result.success(null))
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // Catches parse, indexing and range failures, marking the CLI reply as not received
            // and clearing the listener. Errors thrown outside the decoder block are not caught
            // here.
            manager.cliResponseRecived = false
            Timber.e(exception, "Couldnt complete BLE fetch request with request $ensembleRequest and UID $requestUid: Exception: $exception")
            manager.localRelayListener = null
            if (coroutine.isActive) {
                coroutine.resumeWith(Result.success(null))
            }
        }
    }
}
