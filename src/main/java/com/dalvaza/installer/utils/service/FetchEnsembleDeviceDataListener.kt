/*
 * Receives XBee user-data-relay messages that answer one ensemble request, and resumes a suspended
 * coroutine with the decoded result or null. Messages without data, and messages answering the
 * blackstart CLI requests, only flag the manager and resume the coroutine. Frames whose first byte
 * is 0x0a are parsed as Zigbee messages. An APP_MSG_RSP stores the acknowledgement bytes, and
 * APP_MSG_REQ fragments are collected until the last one arrives, then reassembled into an
 * ensemble object-model message that yields a version or a natively decoded poll record. Fragments
 * that don't finish the exchange are acknowledged by sending the stored acknowledgement back over
 * the serial interface.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds
import com.dalvaza.installer.model.data.ble.EnsObjxMessage.EnsObjMdlMessage
import com.dalvaza.installer.model.data.ble.EnsObjxMessage.EnsObjMdlMessage.PayloadCase.INVENTORY_RSP
import com.dalvaza.installer.model.data.ble.EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP
import com.dalvaza.installer.model.data.ble.EnsObjxMessage.InventoryItem.ItemVersion
import com.dalvaza.installer.model.data.ble.ZbMessage.ZigbeeMsg
import com.dalvaza.installer.utils.BitUtils
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.utils.toHexDecimalString
import com.dalvaza.installer.utils.extensions.toJson

import java.util.LinkedList

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellableContinuation

import timber.log.Timber

/**
 * The Ref holders and the payload list are passed in from outside and mutated here, so fragments,
 * the fragment count and the stored acknowledgement persist between calls, and the creator can
 * read responseReceived after the exchange.
 */
class FetchEnsembleDeviceDataListener(
    private val request: EnsembleRequest,
    private val manager: XbeeEnsembleDataManager,
    private val coroutine: CancellableContinuation<Any?>,
    private val acknowledgement: Ref.ObjectRef<ByteArray?>,
    private val noOfFragments: Ref.IntRef,
    private val responsePayload: LinkedList<ByteArray>,
    private val responseReceived: Ref.BooleanRef,
    private val uid: DalvazaUniqueIds.DalvazaUID?
) : IUserDataRelayReceiveListener {
    /**
     * Each path that resumes the coroutine returns, or ends the method, right afterwards, so later
     * steps never run on an already resumed continuation.
     */
    override fun userDataRelayReceived(message: UserDataRelayMessage?) {
        try {
            // A null message or null data ends the wait with null; for RESET, this empty reply
            // also counts as a successful reset.
            if (message?.data == null) {
                if (request == EnsembleRequest.RESET) {
                    Timber.i("#blackstart: successfully Reset")
                    manager.cliResponseRecived = true
                }
                // The isActive guard skips resuming a continuation that has already been resumed
                // or cancelled.
                if (coroutine.isActive) coroutine.resume(null)
                return
            }
            // For these four requests, any reply with data counts as success, and its payload is
            // never inspected.
            if (request === EnsembleRequest.SET_OFF_GRID || request === EnsembleRequest.BMC1 || request === EnsembleRequest.BMC2 || request === EnsembleRequest.RESET) {
                manager.cliResponseRecived = true
                Timber.i("#blackstart: ${"successfully $request"}")
                if (coroutine.isActive) coroutine.resume(null)
                return
            }
            val data = message.data
            // The first two bytes are skipped before parsing, so a 10-byte frame is parsed from
            // bytes 2 to 9; frames with any other first byte resume with null.
            if (data[0].toInt() == 0x0a) {
                //received zb response
                val zbMessage = ZigbeeMsg.parseFrom(data.copyOfRange(2, data.size))
                Timber.i("PROTO - ### Zb Message Payload Case " + zbMessage.payloadCase)
                Timber.i("PROTO BLE: Zb object == $zbMessage")
                when (zbMessage.payloadCase) {
                    ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                        // The whole raw frame, leading bytes included, is kept and later sent back
                        // unchanged as the acknowledgement for each fragment.
                        acknowledgement.element = data
                        Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: " + acknowledgement.element.toJson())
                    }
                    ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                        // maxFrags is overwritten by every fragment, and payloads are appended in
                        // arrival order; fragNum is only used to detect the last fragment, not to
                        // place the payload.
                        val fragmentNumber = zbMessage.appMsgReq.fragNum
                        noOfFragments.element = zbMessage.appMsgReq.maxFrags
                        responsePayload.add(zbMessage.appMsgReq.payloadBytes.toByteArray())
                        Timber.i("PROTO - <###<< APP_MSG_REQ Response " + (fragmentNumber + 1) + "/" + noOfFragments.element)
                        // fragment number is 0 indexed
                        if (fragmentNumber == noOfFragments.element - 1) {
                            val ensObjMdlMessage = EnsObjMdlMessage.parseFrom(
                                BitUtils.assembleFragments(
                                    responsePayload
                                )
                            )
                            // Clearing the list lets the next response start empty; if parsing
                            // throws, this line is not reached and the outer catch resumes with
                            // null.
                            responsePayload.clear()
                            Timber.i("PROTO - ### App Message Payload Case " + ensObjMdlMessage.payloadCase)
                            // Payload cases other than these two fall through to the
                            // acknowledgement below.
                            when (ensObjMdlMessage.payloadCase) {
                                INVENTORY_RSP -> {
                                    val version: ItemVersion
                                    val item = ensObjMdlMessage.inventoryRsp.item
                                    version = item.version
                                    val index = item.type.index
                                    val deviceId = item.type.uid
                                    val hasRevision = item.version.hasRevision()
                                    Timber.i(
                                        "Received Inventory Response "
                                                + deviceId
                                                + " for Request "
                                                + uid
                                                + " and has revision "
                                                + hasRevision
                                    )
                                    Timber.i("PROTO - <###<< INVENTORY_RSP Response Item $item")
                                    Timber.i("PROTO - <###<< INVENTORY_RSP Response version  $version")
                                    Timber.i(
                                        "Has revision : " + version.hasRevision()
                                                + " with requested uid sames as the response uid: " + (item.type.uid == uid)
                                    )
                                    Timber.i("Valid response index that has revision value: $index")
                                    // The response is accepted only if it carries a revision and
                                    // its uid equals the requested uid; otherwise it is
                                    // acknowledged and the listener keeps waiting for another
                                    // response.
                                    if (version.hasRevision() && item.type.uid == uid) {
                                        Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                        responseReceived.element = true
                                        manager.localRelayListener = null
                                        coroutine.resume(version)
                                        Timber.i("PROTO - <###<< Version to show: $version")
                                        return
                                    } else {
                                        Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                    }
                                }
                                POLL_RSP -> {
                                    Timber.i("Received Poll Request Response")
                                    Timber.i("PROTO - ### App Message POLL_RSP dmGroup: " + ensObjMdlMessage.pollRsp.dmGroup)
                                    // The poll is marked received even if the native decoding
                                    // below fails.
                                    responseReceived.element = true
                                    val bytePayload = ensObjMdlMessage.pollRsp.dmRecord.toByteArray()

                                    Timber.i(
                                        "PROTO - <###<< bytePayload " + bytePayload.toHexDecimalString()
                                    )
                                    var pollResponse: Any? = null
                                    try {
                                        // Converting byte Array to c struct
                                        pollResponse = if (ensObjMdlMessage.pollRsp.dmGroup == 5) {
                                            NativeClass.getEnchargeBLE(bytePayload)
                                        } else {
                                            if (manager.ensembleDevice?.deviceType == DeviceType.SOLROVO.value) {
                                                NativeClass.getDalvazaMatrixObject(bytePayload)
                                            } else {
                                                NativeClass.getEnchargeLiveStatus(bytePayload)
                                            }
                                        }
                                    } catch (throwable: Throwable) {
                                        Timber.i(
                                            "Failed to convert to C Struct %s",
                                            throwable.message
                                        )
                                    }
                                    manager.localRelayListener = null
                                    // Only ENS_OBJ_MODEL_ENCHARGE_PHASE_REQ receives the decoded
                                    // struct; every other request resumes with null even after a
                                    // successful decode.
                                    if (coroutine.isActive) coroutine.resume(
                                        when (request) {
                                            EnsembleRequest.ENS_OBJ_MODEL_ENCHARGE_PHASE_REQ -> {
                                                pollResponse
                                            }
                                            else -> {
                                                null
                                            }
                                        }
                                    )
                                    return
                                }
                                else -> {}
                            }
                        }
                        // acknowledge the received fragment unless a response was accepted above
                        try {
                            Timber.i("Acknowledge E3 on successful decode")
                            // The frame saved from the last APP_MSG_RSP is resent; nothing is sent
                            // if xbeeDevice is null, and send failures are only logged, so the
                            // listener stays in place for further fragments.
                            manager.xbeeDevice?.sendUserDataRelay(
                                XBeeLocalInterface.SERIAL, acknowledgement.element
                            )
                        } catch (e: Exception) {
                            Timber.e(e, "Exception while sending User Relay")
                        }
                    }
                    else -> {
                        // Any other Zigbee payload case ends the wait with null.
                        responseReceived.element = true
                        Timber.i("PROTO - Unhandled " + zbMessage.payloadCase)
                        if (coroutine.isActive) coroutine.resume(null)
                    }
                }
            } else {
                //received normal response
                Timber.i("#blackstart: PROTO - <<<<< returning null")
                if (coroutine.isActive) coroutine.resume(null)
            }
        } catch (e: Exception) {
            // Failures such as a frame too short to slice or an unparsable protobuf reset the CLI
            // flag, clear the listener and resume with null, so the caller doesn't stay suspended.
            manager.cliResponseRecived = false
            Timber.e(
                e,
                "Couldnt complete BLE fetch request with request $request and UID $uid: Exception: $e"
            )
            manager.localRelayListener = null
            if (coroutine.isActive) coroutine.resume(null)
        }
    }
}
