/*
 * Handles XBee user-data relay frames for one pending request and resumes the caller's suspended
 * coroutine with an EnchargeBLE result or null. The fragment count, acknowledgement bytes,
 * reassembly list and responseReceived flag are shared with the caller through Ref holders and a
 * LinkedList, so they persist between frames. Frames are routed by request type, then by leading
 * byte, then by Zigbee payload case. Fragmented APP_MSG_REQ payloads are gathered until the final
 * fragment and decoded as a poll or inventory response. The reassembly list is emptied only when
 * an inventory response is rejected.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.core.data.ble.EnchargeBLE
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds
import com.dalvaza.installer.model.data.ble.EnsObjxMessage
import com.dalvaza.installer.model.data.ble.ZbMessage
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
 * The Ref arguments are mutated in place so the registering code sees the results; uid is compared
 * against the uid of the returned inventory item.
 */
class PhaseRelayListener (
    private val request: EnsembleRequest,
    private val manager: XbeeEnsembleDataManager,
    private var coroutine: CancellableContinuation<Any?>,
    private val acknowledgement: Ref.ObjectRef<ByteArray?>,
    private val noOfFragments: Ref.IntRef,
    private val responsePayload: LinkedList<ByteArray>,
    private val responseReceived: Ref.BooleanRef,
    private val uid: DalvazaUniqueIds.DalvazaUID
): IUserDataRelayReceiveListener {
    /**
     * This runs once per relay frame for the same request, so no per-request progress is kept in
     * locals between calls.
     */
    override fun userDataRelayReceived(userDataRelayMessage: UserDataRelayMessage?) {
        try {

            // If the message or its data is null, execution continues in the run block further
            // down.
            userDataRelayMessage?.data?.let { response ->
                if (
                    request == EnsembleRequest.SET_OFF_GRID ||
                    request == EnsembleRequest.BMC1 ||
                    request == EnsembleRequest.BMC2 ||
                    request == EnsembleRequest.RESET) {
                    // SET_OFF_GRID, BMC1, BMC2 and RESET treat any non-null frame as a completed
                    // command and resume with null without parsing.
                    manager.cliResponseRecived=true
                    Timber.i("#blackstart: successfully $request")
                    // Resuming is guarded by isActive because a continuation that has already
                    // resumed throws if resumed again.
                    if (coroutine.isActive ) coroutine.resume(null)
                    return
                }

                // Any first byte other than 10 ends the request with null; an empty frame throws
                // on this index and goes to the outer catch.
                if (response[0].toInt() != 10) {
                    Timber.i("#blackstart: PROTO - <<<<< returning null")
                    if (coroutine.isActive ) coroutine.resume(null)
                    return
                }

                // The ZigbeeMsg starts at offset 2; a short frame or invalid protobuf throws into
                // the outer catch.
                val zbMessage = ZbMessage.ZigbeeMsg.parseFrom(response.copyOfRange(2, response.size))

                Timber.i("PROTO - ### Zb Message Payload Case ${zbMessage.payloadCase}")
                Timber.i("PROTO BLE: Zb object == $zbMessage")

                when (zbMessage.payloadCase) {
                    ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                        val fragmentNum = zbMessage.appMsgReq.fragNum
                        // maxFrags is taken from each fragment, and fragNum counts from zero, as
                        // the log's fragNum + 1 shows.
                        noOfFragments.element = zbMessage.appMsgReq.maxFrags
                        responsePayload.add(zbMessage.appMsgReq.payloadBytes.toByteArray())

                        Timber.i("PROTO - <###<< APP_MSG_REQ Response ${fragmentNum + 1}/${noOfFragments.element}")

                        // Example: with maxFrags 4, reassembly happens only when fragNum is 3;
                        // fragments 0 to 2 are appended and acknowledged.
                        if (fragmentNum == noOfFragments.element - 1) {
                            // The list is not cleared after this parse, so after a poll response
                            // or an accepted inventory response the fragments remain in
                            // responsePayload.
                            val appMessage = EnsObjxMessage.EnsObjMdlMessage.parseFrom(BitUtils.assembleFragments(responsePayload))
                            Timber.i("PROTO - ### App Message Payload Case ${appMessage.payloadCase}")

                            when (appMessage.payloadCase) {
                                EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
                                    Timber.i("Received Poll Request Response")
                                    Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${appMessage.pollRsp.dmGroup}")
                                    // responseReceived is set before decoding, so a failed native
                                    // conversion still reports a received response.
                                    responseReceived.element = true
                                    val bytePayload = appMessage.pollRsp.dmRecord.toByteArray()
                                    Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")
                                    //Convert the bytes to C objects
                                    var cObject: Any? = null

                                    // NOTE : We are not using any encryption/decryption for local
                                    try {
                                        // Group 5 uses getEnchargeBLE; for other groups, SOLROVO
                                        // devices use the matrix decoder and everything else,
                                        // including a null ensembleDevice, uses the live-status
                                        // decoder.
                                        cObject = if (appMessage.pollRsp.dmGroup == 5) { // Encharge
                                            NativeClass.getEnchargeBLE(bytePayload)
                                        } else {
                                            if (manager.ensembleDevice?.deviceType == DeviceType.SOLROVO.value) {
                                                NativeClass.getDalvazaMatrixObject(bytePayload)
                                            } else {
                                                NativeClass.getEnchargeLiveStatus(bytePayload)
                                            }
                                        }
                                    } catch (t: Throwable) {
                                        // Catching Throwable keeps native failures from escaping;
                                        // cObject then stays null.
                                        Timber.i("Failed to convert to C Struct %s", t.message)
                                    }

                                    manager.localRelayListener = null
                                    // The caller gets cObject only if it is an EnchargeBLE; any
                                    // other type resumes with null.
                                    if (coroutine.isActive) coroutine.resume(cObject as? EnchargeBLE)
                                    return
                                }
                                EnsObjxMessage.EnsObjMdlMessage.PayloadCase.INVENTORY_RSP -> {
                                    val item = appMessage.inventoryRsp.item
                                    val version = item.version
                                    val index = item.type.index
                                    val itemUid = item.type.uid
                                    val requestUid = uid
                                    val hasRevision = item.version.hasRevision()
                                    Timber.i("Received Inventory Response ${itemUid} for Request ${requestUid} and has revision $hasRevision")

                                    Timber.i("PROTO - <###<< INVENTORY_RSP Response Item $item")
                                    Timber.i("PROTO - <###<< INVENTORY_RSP Response version  $version")
                                    Timber.i("Has revision : ${version.hasRevision()} with requested uid sames as the response uid: ${item.type.uid == uid}")
                                    Timber.i("Valid response index that has revision value: $index")

                                    // Both conditions are required: the version must have a
                                    // revision and the item uid must equal this listener's uid.
                                    if (version.hasRevision() && item.type.uid == uid ) {
                                        Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                        responseReceived.element = true
                                        manager.localRelayListener = null
                                        // The version is passed on only if it is an EnchargeBLE
                                        // instance; otherwise the coroutine resumes with null.
                                        coroutine.resume(if (version as? EnchargeBLE != null) version else null)
                                        Timber.i("PROTO - <###<< Version to show: ${version as? EnchargeBLE}")
                                        return
                                    }
                                    Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                    // A rejected inventory response empties the buffer so the next
                                    // fragment series does not mix with these payloads.
                                    responsePayload.clear()
                                }
                                else -> {
                                    // other payloads are only acknowledged below
                                }
                            }
                        }
                        // Fragments that did not return above are acknowledged with the bytes kept
                        // from the last APP_MSG_RSP frame; errors while sending are logged and
                        // otherwise ignored.
                        try {
                            Timber.i("Acknowledge E3 on successful decode")
                            manager.xbeeDevice?.sendUserDataRelay(XBeeLocalInterface.SERIAL, acknowledgement.element)
                        } catch (e: Exception) {
                            Timber.e(e, "Exception while sending User Relay")
                        }
                    }
                    ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                        // The whole APP_MSG_RSP frame becomes the acknowledgement payload; the
                        // request stays pending.
                        acknowledgement.element = response
                        Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${acknowledgement.element.toJson()}")
                    }
                    else -> {
                        // Unknown Zigbee payload cases mark a response as received and complete
                        // the request with null.
                        responseReceived.element = true
                        Timber.i("PROTO - Unhandled ${zbMessage.payloadCase}")
                        if (coroutine.isActive) coroutine.resume(null)
                    }
                }
            } ?: run {

                // Missing data is still treated as success for RESET; all requests then resume
                // with null.
                if (request == EnsembleRequest.RESET) {
                    Timber.i("#blackstart: successfully Reset")
                    manager.cliResponseRecived = true
                }
                if (coroutine.isActive ) coroutine.resume(null)
                return
            }

        } catch (e: Exception) {
            // On any exception, the CLI flag is reset to false, the manager's listener reference
            // is cleared, and the caller is resumed with null.
            manager.cliResponseRecived = false
            Timber.e(e, "Couldnt complete BLE fetch request with request ".plus(request).plus(" and UID ").plus(uid).plus(": Exception: ").plus(e))
            manager.localRelayListener = null
            if (coroutine.isActive) coroutine.resume(null)
        }

    }
}
