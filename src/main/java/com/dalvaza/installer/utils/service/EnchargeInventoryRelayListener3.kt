/*
 * Handles Zigbee user-data relay messages arriving for one ensemble request and resumes a
 * suspended coroutine exactly when a final answer is known: a decoded poll record, an accepted
 * inventory version, or null. Raw frames are checked, parsed as ZigbeeMsg, and sorted by payload
 * case: acknowledgement frames are stored, application fragments are gathered into the shared list
 * until the last one arrives, and any other case ends the wait. The Ref holders and the fragment
 * list are passed in from outside, so their contents persist across calls. The manager's reply
 * flag and listener slot are updated along the way. Every failure inside the handler resumes the
 * coroutine with null.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds
import com.dalvaza.installer.model.data.ble.EnsObjxMessage
import com.dalvaza.installer.model.data.ble.ZbMessage.ZigbeeMsg
import com.dalvaza.installer.utils.BitUtils
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.toHexDecimalString
import java.util.LinkedList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

/**
 * Collects the fragmented Zigbee relay responses of a single ensemble request and
 * resumes the waiting coroutine with the decoded result (or null).
 */
class EnchargeInventoryRelayListener3(
        private val request: EnsembleRequest,
        private val manager: XbeeEnsembleDataManager,
        private val coroutine: CancellableContinuation<Any?>,
        private val acknowledgement: Ref.ObjectRef<Any?>,
        private val noOfFragments: Ref.IntRef,
        private val responsePayload: LinkedList<ByteArray?>,
        private val responseReceived: Ref.BooleanRef,
        private val uid: DalvazaUniqueIds.DalvazaUID
) : IUserDataRelayReceiveListener {
    override fun userDataRelayReceived(userDataRelayMessage: UserDataRelayMessage?) {
        try {
            // A message with no data ends the wait with null; for a RESET request this empty reply
            // still counts as a successful command, so the manager flag is set first.
            if (userDataRelayMessage?.data == null) {
                if (request == EnsembleRequest.RESET) {
                    Timber.i("#blackstart: successfully Reset")
                    this.manager.cliResponseRecived = true
                }
                if (coroutine.isActive) coroutine.resumeWith(Result.success(null))
                return
            }
            // These command-style requests need no parsing: any non-empty reply marks the command
            // as answered and resumes with null.
            if (request == EnsembleRequest.SET_OFF_GRID || request == EnsembleRequest.BMC1 ||
                    request == EnsembleRequest.BMC2 || request == EnsembleRequest.RESET
            ) {
                this.manager.cliResponseRecived = true
                Timber.i("#blackstart: successfully $request")
                if (coroutine.isActive) coroutine.resumeWith(Result.success(null))
                return
            }
            val bytePayload = userDataRelayMessage.data
            // Frames whose first byte is not 10 are rejected with a null result; an empty array
            // throws here instead and ends up in the outer catch, which also resumes with null.
            if (bytePayload[0] != 10.toByte()) {
                Timber.i("#blackstart: PROTO - <<<<< returning null")
                if (coroutine.isActive) coroutine.resumeWith(Result.success(null))
                return
            }
            // The first two bytes are skipped before protobuf parsing; a one-byte frame makes
            // copyOfRange throw, again reaching the outer catch.
            val zigbeeMsgObject =
                    bytePayload.copyOfRange(2, bytePayload.size).let { ZigbeeMsg.parseFrom(it) }
            Timber.i("PROTO - ### Zb Message Payload Case " + zigbeeMsgObject.payloadCase)
            Timber.i("PROTO BLE: Zb object == $zigbeeMsgObject")
            // A missing payload case falls back to -1, which matches no branch but the final else,
            // so it resolves the coroutine with null.
            when ((zigbeeMsgObject.payloadCase ?: -1)) {
                ZigbeeMsg.PayloadCase.ACK_MSG -> {
                    // The whole raw frame, header bytes included, is kept so it can be echoed back
                    // after each later fragment.
                    acknowledgement.element = bytePayload
                    Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: " + bytePayload.toJson())
                }
                ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                    // fragNum is zero-based, as the log and the last-fragment test show: with
                    // maxFrags 3, fragments 0, 1 and 2 are logged as 1/3, 2/3 and 3/3.
                    val fragmentNo = zigbeeMsgObject.appMsgReq.fragNum
                    noOfFragments.element = zigbeeMsgObject.appMsgReq.maxFrags
                    // Fragments are appended in arrival order; fragNum is not used to place them,
                    // so a repeated fragment is stored twice.
                    responsePayload.add(zigbeeMsgObject.appMsgReq.payloadBytes.toByteArray())
                    Timber.i(
                            "PROTO - <###<< APP_MSG_REQ Response ${fragmentNo + 1}/${noOfFragments.element}"
                    )
                    // Assembly starts only on the fragment numbered maxFrags - 1, for example
                    // fragNum 2 when maxFrags is 3; earlier fragments skip straight to the
                    // acknowledgement.
                    if (fragmentNo == noOfFragments.element - 1) {
                        val appMessageDecoded = BitUtils.assembleFragments(responsePayload).let {
                            EnsObjxMessage.EnsObjMdlMessage.parseFrom(it)
                        }
                        // The list is emptied once assembled, so a rejected inventory reply or an
                        // unknown app payload starts the next message from an empty list.
                        responsePayload.clear()
                        Timber.i(
                                "PROTO - ### App Message Payload Case " + appMessageDecoded.payloadCase
                        )
                        when (appMessageDecoded.payloadCase) {
                            EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
                                Timber.i("Received Poll Request Response")
                                Timber.i(
                                        "PROTO - ### App Message POLL_RSP dmGroup: " + appMessageDecoded.pollRsp.dmGroup
                                )
                                responseReceived.element = true
                                val localDataObject =
                                        appMessageDecoded.pollRsp.dmRecord.toByteArray()
                                Timber.i("PROTO - <###<< bytePayload " + localDataObject.toHexDecimalString())
                                val localData =
                                        runCatching {
                                                    // The decoder is chosen by data group first: group
                                                    // 0x05 always uses the BLE decoder, and only other
                                                    // groups look at the ensemble device type.
                                                    if (appMessageDecoded.pollRsp.dmGroup == 0x05) {
                                                        NativeClass.getEnchargeBLE(localDataObject)
                                                    } else if (manager.ensembleDevice?.deviceType ==
                                                                    DeviceType.SOLROVO.value
                                                    ) {
                                                        NativeClass.getDalvazaMatrixObject(
                                                                localDataObject
                                                        )
                                                    } else NativeClass.getEnchargeLiveStatus(
                                                            localDataObject
                                                    )
                                                }
                                                .onFailure {
                                                    // A native decoding failure is logged and turned
                                                    // into null rather than thrown, and the manager's
                                                    // listener slot is cleared either way.
                                                    Timber.i("Failed to convert to C Struct %s", it.message)
                                                }
                                                .getOrNull()
                                                .also { manager.localRelayListener = null }
                                // The result is cast with as?, so any decoded object that is not
                                // an ItemVersion resumes the coroutine with null; returning here
                                // skips the acknowledgement.
                                if (coroutine.isActive) {
                                    coroutine.resumeWith(
                                            Result.success(
                                                    localData as? EnsObjxMessage.InventoryItem.ItemVersion
                                            )
                                    )
                                }
                                return
                            }
                            EnsObjxMessage.EnsObjMdlMessage.PayloadCase
                                    .INVENTORY_RSP -> {
                                val item = appMessageDecoded.inventoryRsp.item
                                val version = item.version
                                Timber.i(
                                        "Received Inventory Response ${item.type.uid} for Request $uid and has revision ${item.version.hasRevision()}"
                                )
                                Timber.i("PROTO - <###<< INVENTORY_RSP Response Item $item")
                                Timber.i("PROTO - <###<< INVENTORY_RSP Response version  $version")
                                Timber.i(
                                        "Has revision : " + version.hasRevision() + " with requested uid sames as the response uid: " + (item.type.uid == uid)
                                )
                                Timber.i(
                                        "Valid response index that has revision value: " + item.type.index
                                )
                                // An inventory reply is accepted only when it carries a revision
                                // and its uid equals the requested uid; otherwise control falls
                                // through to the acknowledgement and the coroutine keeps waiting.
                                if (version.hasRevision() && item.type.uid == uid) {
                                    Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                    responseReceived.element = true
                                    manager.localRelayListener = null
                                    coroutine.resumeWith(Result.success(version))
                                    Timber.i("PROTO - <###<< Version to show: $version")
                                    return
                                } else Timber.i(
                                        "PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response"
                                )
                            }
                            else -> {}
                        }
                    }
                    // Reached after every non-final fragment and after a final one that did not
                    // resolve the request, so the sender gets the stored acknowledgement frame
                    // back.
                    try {
                        Timber.i("Acknowledge E3 on successful decode")
                        // With no device on the manager nothing is sent; a non-ByteArray value in
                        // the acknowledgement holder makes the cast throw, which is logged here
                        // without ending the wait.
                        manager.xbeeDevice?.sendUserDataRelay(
                                XBeeLocalInterface.SERIAL,
                                acknowledgement.element as ByteArray?
                        )
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while sending User Relay")
                    }
                }
                else -> {
                    // Any other Zigbee payload case ends the request with null, while
                    // responseReceived is still set to true.
                    responseReceived.element = true
                    Timber.i("PROTO - Unhandled " + zigbeeMsgObject.payloadCase)
                    if (coroutine.isActive) coroutine.resumeWith(Result.success(null))
                }
            }
        } catch (ex: Exception) {
            // Any exception while handling the frame marks the command as not answered, detaches
            // the listener and resumes with null, and only while the continuation is still active.
            manager.cliResponseRecived = false
            Timber.e(
                    ex,
                    buildString {
                        append("Couldnt complete BLE fetch request with request $request")
                        append(" and UID $uid")
                        append(": Exception: $ex")
                    }
            )
            manager.localRelayListener = null
            if (coroutine.isActive) coroutine.resumeWith(Result.success(null))
        }
    }
}
