/*
 * Listens for Zigbee user-data relay frames answering one ensemble request and resumes a suspended
 * coroutine with the final outcome: a decoded poll record, an inventory version that matches the
 * requested uid, or null. Each frame is checked and parsed as ZigbeeMsg, then routed by payload
 * case. Acknowledgement frames are remembered, application fragments are gathered into the shared
 * list until the last one arrives, and any other case ends the wait. The Ref holders and the list
 * are created by the caller, so their values carry over between calls and can be read after the
 * coroutine resumes. The isActive checks keep a continuation that has already finished from being
 * resumed again.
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
class EnchargeInventoryRelayListener(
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
                // An empty message resolves the request with null; only for RESET is it also taken
                // as proof that the command was carried out.
                if (userDataRelayMessage?.data == null) {
                    if (request == EnsembleRequest.RESET) {
                        Timber.i("#blackstart: successfully Reset")
                        manager.cliResponseRecived = true
                    }
                    if (coroutine.isActive) coroutine.resumeWith(Result.success(null))
                    return
                }
                // For these four command requests the content of a non-empty reply is never
                // inspected: it only flags the command as answered and resumes with null.
                if (request == EnsembleRequest.SET_OFF_GRID || request == EnsembleRequest.BMC1 ||
                                request == EnsembleRequest.BMC2 ||
                                request == EnsembleRequest.RESET
                ) {
                    manager.cliResponseRecived = true
                    Timber.i("#blackstart: successfully $request")
                    if (coroutine.isActive) coroutine.resumeWith(Result.success(null))
                    return
                }
                val bytePayload = userDataRelayMessage.data
                // The first byte must equal 10 or the request resolves with null; an empty array
                // throws on this index and is handled by the outer catch, which also yields null.
                if (bytePayload[0] != 10.toByte()) {
                    Timber.i("#blackstart: PROTO - <<<<< returning null")
                    if (coroutine.isActive) coroutine.resumeWith(Result.success(null))
                    return
                }
                // Parsing starts at index 2, so the first two bytes are never part of the
                // protobuf; a frame of one byte throws in copyOfRange and takes the outer catch
                // path.
                val zigbeeMsgObject =
                        bytePayload.copyOfRange(2, bytePayload.size).let(ZigbeeMsg::parseFrom)
                Timber.i("PROTO - ### Zb Message Payload Case " + zigbeeMsgObject.payloadCase)
                Timber.i("PROTO BLE: Zb object == $zigbeeMsgObject")
                // The -1 fallback for a missing payload case matches neither named branch, so such
                // a frame lands in the final else and ends the request.
                when ((zigbeeMsgObject.payloadCase ?: -1)) {
                    ZigbeeMsg.PayloadCase.ACK_MSG -> {
                        // The complete frame, including its two leading bytes, is stored and later
                        // sent back unchanged after each application fragment.
                        acknowledgement.element = bytePayload
                        Timber.i(
                                "PROTO - <###<< APP_MSG_RSP Acknowledgement: " +
                                        bytePayload.toJson()
                        )
                    }
                    ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                        // fragNum counts from zero: with maxFrags 4 the fragments numbered 0 to 3
                        // are logged as 1/4 through 4/4.
                        val fragmentNo = zigbeeMsgObject.appMsgReq.fragNum
                        noOfFragments.element = zigbeeMsgObject.appMsgReq.maxFrags
                        // Fragments are appended as they arrive, not placed by fragNum, so
                        // out-of-order or repeated fragments reach assembleFragments in that
                        // arrival order.
                        responsePayload.add(zigbeeMsgObject.appMsgReq.payloadBytes.toByteArray())
                        Timber.i(
                                "PROTO - <###<< APP_MSG_REQ Response ${fragmentNo + 1}/${noOfFragments.element}"
                        )
                        // Only the fragment numbered maxFrags - 1 triggers assembly, for example
                        // fragNum 3 when maxFrags is 4; every earlier fragment goes directly to
                        // the acknowledgement below.
                        if (fragmentNo == noOfFragments.element - 1) {
                            val appMessageDecoded =
                                    BitUtils.assembleFragments(responsePayload).let {
                                        EnsObjxMessage.EnsObjMdlMessage.parseFrom(it)
                                    }
                            Timber.i(
                                    "PROTO - ### App Message Payload Case ${appMessageDecoded.payloadCase}"
                            )
                            when (appMessageDecoded.payloadCase) {
                                EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
                                    Timber.i("Received Poll Request Response")
                                    Timber.i(
                                            "PROTO - ### App Message POLL_RSP dmGroup: " +
                                                    appMessageDecoded.pollRsp.dmGroup
                                    )
                                    responseReceived.element = true
                                    val localDataObject =
                                            appMessageDecoded.pollRsp.dmRecord.toByteArray()
                                    Timber.i(
                                            "PROTO - <###<< bytePayload ${localDataObject.toHexDecimalString()}"
                                    )
                                    val localData =
                                            runCatching {
                                                        // Group 5 uses the Encharge BLE decoder; otherwise
                                                        // an Solrovo ensemble device uses the matrix decoder
                                                        // and everything else the live status decoder.
                                                        if (appMessageDecoded.pollRsp.dmGroup ==
                                                                        0x05
                                                        )
                                                                // Each native call receives the raw dmRecord bytes;
                                                                // any exception it throws is captured by runCatching
                                                                // and becomes null.
                                                                NativeClass.getEnchargeBLE(
                                                                        localDataObject
                                                                )
                                                        else if (manager.ensembleDevice?.deviceType ==
                                                                        DeviceType.SOLROVO.value
                                                        )
                                                                NativeClass.getDalvazaMatrixObject(
                                                                        localDataObject
                                                                )
                                                        else
                                                                NativeClass.getEnchargeLiveStatus(
                                                                        localDataObject
                                                                )
                                                    }
                                                    .onFailure {
                                                        // The failure message is logged, and the manager's
                                                        // listener slot is set to null whether decoding
                                                        // succeeded or not.
                                                        Timber.i(
                                                                "Failed to convert to C Struct %s",
                                                                it.message
                                                        )
                                                    }
                                                    .getOrNull()
                                                    .also { manager.localRelayListener = null }
                                    // The as? cast means only an ItemVersion is delivered; a
                                    // record of any other type resumes the coroutine with null,
                                    // and returning skips the acknowledgement.
                                    if (coroutine.isActive) {
                                        coroutine.resumeWith(
                                                Result.success(
                                                        localData
                                                                as?
                                                                EnsObjxMessage.InventoryItem
                                                                .ItemVersion
                                                )
                                        )
                                    }
                                    return
                                }
                                EnsObjxMessage.EnsObjMdlMessage.PayloadCase
                                        .INVENTORY_RSP -> {
                                    // The reply's type index is read here only for logging;
                                    // acceptance depends on the revision and uid alone.
                                    val item = appMessageDecoded.inventoryRsp.item
                                    val version = item.version
                                    val index = item.type.index
                                    Timber.i(
                                            "Received Inventory Response ${item.type.uid} for Request ${this.uid} and has revision ${item.version.hasRevision()}"
                                    )
                                    Timber.i(
                                            "PROTO - <###<< INVENTORY_RSP Response Item $item"
                                    )
                                    Timber.i(
                                            "PROTO - <###<< INVENTORY_RSP Response version  $version"
                                    )
                                    Timber.i(
                                            "Has revision : " + version.hasRevision() + " with requested uid sames as the response uid: " + (item.type.uid == this.uid)
                                    )
                                    Timber.i(
                                            "Valid response index that has revision value: " + index
                                    )
                                    // Both conditions must hold: a version without a revision, or
                                    // one for another uid, is rejected and the coroutine stays
                                    // suspended.
                                    if (version.hasRevision() && item.type.uid == this.uid) {
                                        Timber.i(
                                                "PROTO - <###<< INVENTORY_RSP accepted as revision exist"
                                        )
                                        // The received flag is set and the listener detached
                                        // before resuming, so they are already updated when the
                                        // waiting code continues.
                                        responseReceived.element = true
                                        manager.localRelayListener = null
                                        coroutine.resumeWith(Result.success(version))
                                        Timber.i("PROTO - <###<< Version to show: $version")
                                        return
                                    } else {
                                            Timber.i(
                                                    "PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response"
                                            )
                                            // The gathered fragments are discarded here, so the
                                            // next inventory reply is assembled from an empty
                                            // list; after a POLL_RSP or any other app payload case
                                            // the list keeps its contents.
                                            responsePayload.clear()
                                    }
                                }
                                else -> {}
                            }
                        }
                        // Runs after each non-final fragment and after a final fragment that
                        // produced no accepted result, echoing the stored acknowledgement frame to
                        // the serial interface.
                        try {
                                    Timber.i("Acknowledge E3 on successful decode")
                                    // A null device on the manager skips the send; if the
                                    // acknowledgement holder holds something other than a
                                    // ByteArray the cast throws and is only logged.
                                    manager.xbeeDevice?.sendUserDataRelay(
                                            XBeeLocalInterface.SERIAL,
                                            acknowledgement.element as ByteArray?
                                    )
                                } catch (e: Exception) {
                                    Timber.e(e, "Exception while sending User Relay")
                                }
                    }
                    else -> {
                        // Any Zigbee payload case other than an acknowledgement or an application
                        // fragment ends the request with null and sets responseReceived to true.
                        responseReceived.element = true
                        Timber.i("PROTO - Unhandled " + zigbeeMsgObject.payloadCase)
                        if (coroutine.isActive) coroutine.resumeWith(Result.success(null))
                        return
                    }
                }
            } catch (ex: Exception) {
                        // On any exception during handling, the command is flagged as not
                        // answered, the listener slot is cleared and the coroutine, if still
                        // active, resumes with null.
                        manager.cliResponseRecived = false
                        Timber.e(
                                ex,
                                buildString {
                                    append(
                                            "Couldnt complete BLE fetch request with request $request"
                                    )
                                    append(" and UID $uid")
                                    append(": Exception: $ex")
                                }
                        )
                        manager.localRelayListener = null
                        if (coroutine.isActive) coroutine.resumeWith(Result.success(null))
                    }
    }
}
