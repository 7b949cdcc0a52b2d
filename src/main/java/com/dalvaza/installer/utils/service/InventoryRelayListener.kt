/*
 * Handles XBee user-data relay frames for one pending request and resumes the caller's suspended
 * coroutine with a decoded result or null. The caller passes in Ref holders and a fragment list,
 * so the fragment count, the stored acknowledgement frame, the reassembly buffer and the
 * responseReceived flag survive across callbacks and stay visible to the caller. Each frame is
 * routed first by request type, then by its leading byte, then by the Zigbee payload case.
 * APP_MSG_REQ fragments are buffered until the last one, then reassembled into an application
 * message and decoded as a poll or inventory response.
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
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

/**
 * Each Ref is changed in place so the code that registered this listener can read the results
 * after the callback; uid is the unit that an inventory item must match.
 */
class InventoryRelayListener(
    private val request: EnsembleRequest,
    private val manager: XbeeEnsembleDataManager,
    private var coroutine: CancellableContinuation<Any?>,
    private val acknowledgement: Ref.ObjectRef<ByteArray?>,
    private val noOfFragments: Ref.IntRef,
    private val responsePayload: LinkedList<ByteArray>,
    private val responseReceived: Ref.BooleanRef,
    private val uid: DalvazaUniqueIds.DalvazaUID
) : IUserDataRelayReceiveListener {
    /**
     * The XBee library calls this once per relay frame, and one request may span many frames, so
     * anything carried between calls lives only in the shared Refs and responsePayload.
     */
    override fun userDataRelayReceived(userDataRelayMessage: UserDataRelayMessage?) {
        try {

            // A null message or null data skips to the run block below, which resumes with null.
            userDataRelayMessage?.data?.let { response ->
                if (
                    request == EnsembleRequest.SET_OFF_GRID ||
                    request == EnsembleRequest.BMC1 ||
                    request == EnsembleRequest.BMC2 ||
                    request == EnsembleRequest.RESET) {
                    // For these four CLI-style requests, any non-null data counts as success:
                    // nothing is parsed, the manager flag is set and the coroutine resumes with
                    // null.
                    manager.cliResponseRecived=true
                    Timber.i("#blackstart: successfully $request")
                    // The isActive check stops a second resume when frames keep arriving after the
                    // request has already completed, because resuming twice throws
                    // IllegalStateException.
                    if (coroutine.isActive ) coroutine.resume(null)
                    return
                }

                // A frame whose first byte is not 10 ends the request with null; an empty array
                // throws here and lands in the outer catch.
                if (response[0].toInt() != 10) {
                    Timber.i("#blackstart: PROTO - <<<<< returning null")
                    if (coroutine.isActive ) coroutine.resume(null)
                    return
                }

                // The first two bytes are skipped and the rest is parsed as a ZigbeeMsg; a frame
                // shorter than two bytes, or malformed protobuf, throws into the outer catch.
                val zbMessage = ZbMessage.ZigbeeMsg.parseFrom(response.copyOfRange(2, response.size))

                Timber.i("PROTO - ### Zb Message Payload Case ${zbMessage.payloadCase}")
                Timber.i("PROTO BLE: Zb object == $zbMessage")



                when (zbMessage.payloadCase) {
                    ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                        // fragNum is zero-based, since the log prints fragNum + 1; every fragment
                        // overwrites maxFrags, so the current frame's value decides when the
                        // message is complete.
                        val fragmentNum = zbMessage.appMsgReq.fragNum
                        noOfFragments.element = zbMessage.appMsgReq.maxFrags
                        responsePayload.add(zbMessage.appMsgReq.payloadBytes.toByteArray())

                        Timber.i("PROTO - <###<< APP_MSG_REQ Response ${fragmentNum + 1}/${noOfFragments.element}")

                        // Example: with maxFrags 3, fragments 0 and 1 are only buffered and
                        // acknowledged, and fragment 2 triggers reassembly of the three payloads
                        // the list holds in arrival order.
                        if (fragmentNum == noOfFragments.element - 1) {
                            val appMessage = EnsObjxMessage.EnsObjMdlMessage.parseFrom(BitUtils.assembleFragments(responsePayload))
                            // The buffer is emptied right after a successful parse so the next
                            // series starts empty; if the parse throws, this clear is skipped.
                            responsePayload.clear()
                            Timber.i("PROTO - ### App Message Payload Case ${appMessage.payloadCase}")

                            when (appMessage.payloadCase) {
                                EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
                                    Timber.i("Received Poll Request Response")
                                    Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${appMessage.pollRsp.dmGroup}")
                                    // The flag is set before native decoding, so it stays true
                                    // even if conversion fails.
                                    responseReceived.element = true
                                    val bytePayload = appMessage.pollRsp.dmRecord.toByteArray()
                                    Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")
                                    //Convert the bytes to C objects
                                    var cObject: Any? = null

                                    // NOTE : We are not using any encryption/decryption for local
                                    try {
                                        // Group 5 is decoded with getEnchargeBLE; other groups use
                                        // the matrix decoder for SOLROVO devices and the
                                        // live-status decoder otherwise, which also covers a null
                                        // ensembleDevice.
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
                                        // Throwable is caught so a native decoding error leaves
                                        // cObject null and the request still completes below.
                                        Timber.i("Failed to convert to C Struct %s", t.message)
                                    }

                                    // The manager's localRelayListener reference is cleared before
                                    // the coroutine resumes.
                                    manager.localRelayListener = null
                                    // The as? cast passes cObject on only when it is an
                                    // InventoryItem.ItemVersion; any other decoded type, or a
                                    // failed decode, resumes with null.
                                    if (coroutine.isActive) coroutine.resume(cObject as? EnsObjxMessage.InventoryItem.ItemVersion)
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

                                    // The response is accepted only if its version has a revision
                                    // and its item uid equals the requested uid; otherwise it
                                    // falls through to the acknowledgement and the request keeps
                                    // waiting.
                                    if (version.hasRevision() && item.type.uid == uid ) {
                                        Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                        responseReceived.element = true
                                        manager.localRelayListener = null
                                        // The caller receives the whole version message, not only
                                        // the revision.
                                        coroutine.resume(version)
                                        Timber.i("PROTO - <###<< Version to show: $version")
                                        return
                                    }
                                    Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                }
                                else -> {
                                    // other payloads are only acknowledged below
                                }
                            }
                        }
                        // Every APP_MSG_REQ frame that did not return above is acknowledged by
                        // echoing the bytes stored from the latest APP_MSG_RSP frame. This
                        // includes non-final fragments, rejected inventory responses and other
                        // final payloads. A send failure is only logged.
                        try {
                            Timber.i("Acknowledge E3 on successful decode")
                            manager.xbeeDevice?.sendUserDataRelay(XBeeLocalInterface.SERIAL, acknowledgement.element)
                        } catch (e: Exception) {
                            Timber.e(e, "Exception while sending User Relay")
                        }
                    }
                    ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                        // The raw APP_MSG_RSP frame is kept as the acknowledgement for later
                        // fragments; nothing is resumed, so the request keeps waiting.
                        acknowledgement.element = response
                        Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${acknowledgement.element.toJson()}")
                    }
                    else -> {
                        // Any other Zigbee payload case sets responseReceived and ends the request
                        // with null.
                        responseReceived.element = true
                        Timber.i("PROTO - Unhandled ${zbMessage.payloadCase}")
                        if (coroutine.isActive) coroutine.resume(null)
                    }
                }
            } ?: run {

                // With no data, a RESET request still counts as successful; every other request
                // simply resumes with null.
                if (request == EnsembleRequest.RESET) {
                    Timber.i("#blackstart: successfully Reset")
                    manager.cliResponseRecived = true
                }
                if (coroutine.isActive ) coroutine.resume(null)
                return
            }

        } catch (e: Exception) {
            // Any exception from indexing, parsing or the steps above clears the CLI flag and the
            // listener reference, then resumes with null so the caller is not left suspended.
            manager.cliResponseRecived = false
            Timber.e(e, "Couldnt complete BLE fetch request with request ".plus(request).plus(" and UID ").plus(uid).plus(": Exception: ").plus(e))
            manager.localRelayListener = null
            if (coroutine.isActive) coroutine.resume(null)
        }

    }
}
