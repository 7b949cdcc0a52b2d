/*
 * Completes one pending ensemble request from relayed XBee user-data frames by resuming the
 * caller's suspended continuation with a result or null. Command requests finish on any reply.
 * Other requests have each frame parsed as a Zigbee protobuf message. Acknowledgement frames are
 * kept, and app-message fragments collect in the shared list until the last one arrives. The
 * fragments are then decoded as one object-model message: a poll response goes through
 * NativeClass, and an inventory response is accepted only with a revision and a matching uid.
 * State lives in caller-owned holders that change across calls, and setting
 * manager.localRelayListener to null closes the exchange.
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
 * Constructor values are shared with the caller. acknowledgement holds the raw bytes of the latest
 * APP_MSG_RSP frame, noOfFragments the latest maxFrags, and responsePayload the fragment bodies so
 * far. responseReceived turns true on a poll response, an accepted inventory response or an
 * unhandled Zigbee case. uid is only compared with inventory responses.
 */
class SolrovoInventoryRelayListener4(
    private val request: EnsembleRequest,
    private val manager: XbeeEnsembleDataManager,
    private val coroutine: CancellableContinuation<Any?>,
    private val acknowledgement: Ref.ObjectRef<ByteArray?>,
    private val noOfFragments: Ref.IntRef,
    private val responsePayload: LinkedList<ByteArray>,
    private val responseReceived: Ref.BooleanRef,
    private val uid: DalvazaUniqueIds.DalvazaUID
) :
    IUserDataRelayReceiveListener {

    /**
     * Runs once per relayed frame; exceptions from parsing or indexing reach the outer catch,
     * which resumes with null.
     */
    override fun userDataRelayReceived(message: UserDataRelayMessage?) {
        try {
            val data = message?.data
            // A null message or null data ends the wait with null for every request; only RESET
            // also records a successful command.
            if (data == null) {
                if (request == EnsembleRequest.RESET) {
                    Timber.i("#blackstart: successfully Reset")
                    manager.cliResponseRecived = true
                }
                if (coroutine.isActive) {
                    coroutine.resume(null)
                }
                return
            }

            // For these command requests any non-null reply counts as success, and its bytes are
            // never inspected.
            if (request == EnsembleRequest.SET_OFF_GRID || request == EnsembleRequest.BMC1 || request == EnsembleRequest.BMC2 || request == EnsembleRequest.RESET) {
                manager.cliResponseRecived = true
                Timber.i("#blackstart: successfully $request")
                if (coroutine.isActive) {
                    coroutine.resume(null)
                }
                return
            }

            // Frames that do not start with 0x0a are not decoded
            if (data[0] != 0x0a.toByte()) {
                // Any other first byte ends the wait with null instead of skipping the frame; an
                // empty array never gets here because data[0] throws and the outer catch resumes
                // null.
                Timber.i("#blackstart: PROTO - <<<<< returning null")
                if (coroutine.isActive) {
                    coroutine.resume(null)
                }
                return
            }

            // The first two bytes precede the Zigbee message
            val msg = ZbMessage.ZigbeeMsg.parseFrom(
                data.copyOfRange(
                    2,
                    data.size
                )
            )

            Timber.i("PROTO - ### Zb Message Payload Case ${msg.payloadCase}")
            Timber.i("PROTO BLE: Zb object == $msg")

            // A two-byte frame leaves an empty slice, which parses to a message with no payload
            // set and lands in the else branch; a one-byte frame makes copyOfRange throw.
            when (msg.payloadCase) {
                ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                    //has acknowledge
                    acknowledgement.element = data
                    // Storing the frame does not resume; this stored frame is sent back after
                    // later APP_MSG_REQ frames.
                    Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${acknowledgement.element.toJson()}")
                }

                ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                    //sync view of fragment number
                    val fn = msg.appMsgReq.fragNum
                    // maxFrags is re-read from every fragment, so the current frame's value
                    // decides completion.
                    noOfFragments.element = msg.appMsgReq.maxFrags
                    responsePayload.add(msg.appMsgReq.payloadBytes.toByteArray())
                    Timber.i("PROTO - <###<< APP_MSG_REQ Response ${fn + 1}/${noOfFragments.element}")

                    // Fragments are appended in arrival order, and only fragNum equal to maxFrags
                    // - 1 triggers assembly. With maxFrags 3, frames 0, 1 and 2 leave three
                    // entries and frame 2 assembles them. fragNum is never compared with the list
                    // size.
                    if (fn == noOfFragments.element - 1) {
                        val newMsg = EnsObjxMessage.EnsObjMdlMessage.parseFrom(BitUtils.assembleFragments(responsePayload))
                        // Emptied right after assembly so the next message starts from an empty
                        // list.
                        responsePayload.clear()
                        Timber.i("PROTO - ### App Message Payload Case ${newMsg.payloadCase}")

                        when (newMsg.payloadCase) {
                            EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
                                Timber.i("Received Poll Request Response")
                                Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${newMsg.pollRsp.dmGroup}")
                                responseReceived.element = true
                                val bytePayload = newMsg.pollRsp.dmRecord.toByteArray()
                                Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")
                                // The conversion is picked by dmGroup, then by device type.
                                // Catching Throwable also covers Errors from native code and
                                // leaves the value null.
                                val enchargeLiveStatus: Any? = try {
                                    if (newMsg.pollRsp.dmGroup == 5) {
                                        NativeClass.getEnchargeBLE(bytePayload)
                                    } else {
                                        if (manager.ensembleDevice?.deviceType == DeviceType.SOLROVO.value) {
                                            NativeClass.getDalvazaMatrixObject(bytePayload)
                                        } else {
                                            NativeClass.getEnchargeLiveStatus(bytePayload)
                                        }
                                    }
                                } catch (exception: Throwable) {
                                    Timber.i("Failed to convert to C Struct %s", exception.message)
                                    null
                                }
                                manager.localRelayListener = null
                                if (coroutine.isActive) {
                                    // Only an ItemVersion result is passed on; any other
                                    // conversion result or null resumes with null.
                                    coroutine.resume(if (enchargeLiveStatus is EnsObjxMessage.InventoryItem.ItemVersion) enchargeLiveStatus else null)
                                }
                                return
                            }

                            EnsObjxMessage.EnsObjMdlMessage.PayloadCase.INVENTORY_RSP -> {
                                val version = newMsg.inventoryRsp.item.version
                                Timber.i("Received Inventory Response ${newMsg.inventoryRsp.item.type.uid} for Request $uid and has revision ${newMsg.inventoryRsp.item.version.hasRevision()}")
                                Timber.i("PROTO - <###<< INVENTORY_RSP Response Item ${newMsg.inventoryRsp.item}")
                                Timber.i("PROTO - <###<< INVENTORY_RSP Response version  $version")
                                Timber.i("Has revision : ${version.hasRevision()} with requested uid sames as the response uid: ${newMsg.inventoryRsp.item.type.uid == uid}")
                                Timber.i("Valid response index that has revision value: ${newMsg.inventoryRsp.item.type.index}")
                                // A response without a revision or with another uid is ignored and
                                // falls through to the acknowledgement below, so the caller keeps
                                // waiting.
                                if (version.hasRevision()
                                    && newMsg.inventoryRsp.item.type.uid == uid
                                ) {
                                    Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                    responseReceived.element = true
                                    manager.localRelayListener = null
                                    coroutine.resume(version)
                                    Timber.i("PROTO - <###<< Version to show: $version")
                                    return
                                }
                                Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                            }

                            else -> {}
                        }
                    }
                    // Reached after each non-final fragment and after a final one that did not
                    // resume. It sends back the stored acknowledgement; if xbeeDevice is null
                    // nothing is sent, and a send failure is only logged.
                    try {
                        Timber.i("Acknowledge E3 on successful decode")
                        manager.xbeeDevice?.sendUserDataRelay(
                            XBeeLocalInterface.SERIAL,
                            acknowledgement.element
                        )
                    } catch (exception: Exception) {
                        Timber.e(exception, "Exception while sending User Relay")
                    }
                }

                else -> {
                    // Any other Zigbee payload case ends the wait with null, but
                    // manager.localRelayListener is not cleared here.
                    responseReceived.element = true
                    Timber.i("PROTO - Unhandled ${msg.payloadCase}")
                    if (coroutine.isActive) {
                        coroutine.resume(null)
                    }
                }
            }
        } catch (exception: Exception) {
            // On failure the command flag is reset, the listener reference cleared and the caller
            // resumed with null.
            manager.cliResponseRecived = false
            Timber.e(exception, "Couldnt complete BLE fetch request with request $request and UID $uid: Exception: $exception")
            manager.localRelayListener = null
            if (coroutine.isActive) {
                coroutine.resume(null)
            }
        }
    }
}
