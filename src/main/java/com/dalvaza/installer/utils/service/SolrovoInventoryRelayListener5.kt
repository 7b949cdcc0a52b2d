/*
 * Turns each relayed XBee frame into progress on one ensemble request, resuming the caller's
 * continuation once the outcome is known. Command requests succeed on any non-null reply. Every
 * other frame must start with the expected byte and is parsed as a Zigbee message after its first
 * two bytes. Acknowledgement frames are remembered for replies. Fragment bodies accumulate until
 * the final fragment, then are assembled and decoded. Poll responses go through a native
 * conversion, while inventory responses must carry a revision and the requested uid. Finished
 * exchanges clear manager.localRelayListener.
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
 * Same relay handling as SolrovoInventoryRelayListener4, but the constructor values are public
 * properties. The shared Ref holders and payload list carry state between frames and back to the
 * caller.
 */
class SolrovoInventoryRelayListener5(
    val request: EnsembleRequest,
    val manager: XbeeEnsembleDataManager,
    val coroutine: CancellableContinuation<Any?>,
    val acknowledgement: Ref.ObjectRef<ByteArray?>,
    val noOfFragments: Ref.IntRef,
    val responsePayload: LinkedList<ByteArray>,
    val responseReceived: Ref.BooleanRef,
    val uid: DalvazaUniqueIds.DalvazaUID
) :
    IUserDataRelayReceiveListener {

    /**
     * Invoked per frame; the result reaches the caller only through coroutine, and any exception
     * is turned into a null result by the outer catch.
     */
    override fun userDataRelayReceived(message: UserDataRelayMessage?) {
        try {
            val data = message?.data
            // A missing payload always resumes with null; for RESET it also marks the command as
            // successful.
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

            // These four requests treat any payload as confirmation without decoding it.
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
                // A wrong first byte finishes the request with null; an empty array throws at
                // data[0] and is handled by the outer catch instead.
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

            // Slicing a two-byte frame yields an empty message whose payload case is not set, so
            // it takes the else branch; one byte makes copyOfRange throw.
            when (msg.payloadCase) {
                ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                    //has acknowledge
                    acknowledgement.element = data
                    // Only stored; the wait continues, and these bytes are echoed after
                    // APP_MSG_REQ frames.
                    Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${acknowledgement.element.toJson()}")
                }

                ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                    //sync view of fragment number
                    val fn = msg.appMsgReq.fragNum
                    // The fragment count comes from each incoming frame, overwriting any earlier
                    // value.
                    noOfFragments.element = msg.appMsgReq.maxFrags
                    responsePayload.add(msg.appMsgReq.payloadBytes.toByteArray())
                    Timber.i("PROTO - <###<< APP_MSG_REQ Response ${fn + 1}/${noOfFragments.element}")

                    // Assembly waits for fragNum == maxFrags - 1. With maxFrags 2, frame 0 adds
                    // one entry, and frame 1 adds a second and assembles both in arrival order. A
                    // repeated fragment would simply be appended again.
                    if (fn == noOfFragments.element - 1) {
                        val newMsg = EnsObjxMessage.EnsObjMdlMessage.parseFrom(BitUtils.assembleFragments(responsePayload))
                        // Clearing here keeps fragments of the next message from mixing with this
                        // one.
                        responsePayload.clear()
                        Timber.i("PROTO - ### App Message Payload Case ${newMsg.payloadCase}")

                        when (newMsg.payloadCase) {
                            EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
                                Timber.i("Received Poll Request Response")
                                Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${newMsg.pollRsp.dmGroup}")
                                responseReceived.element = true
                                val bytePayload = newMsg.pollRsp.dmRecord.toByteArray()
                                Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")
                                // dmGroup selects the native routine, and otherwise the ensemble
                                // device type does. A Throwable, including a native Error, yields
                                // null rather than reaching the outer catch.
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
                                // The exchange is closed on the manager before the caller resumes.
                                manager.localRelayListener = null
                                if (coroutine.isActive) {
                                    // Non-ItemVersion conversion results are dropped, and the
                                    // caller gets null.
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
                                // Both a revision and an equal uid are required; otherwise nothing
                                // resumes and the acknowledgement below is sent so more frames can
                                // follow.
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
                    // Sent after non-final fragments and after final messages that did not resume.
                    // It uses the last stored APP_MSG_RSP bytes and is skipped when xbeeDevice is
                    // null; a failed send is logged and swallowed.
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
                    // Other Zigbee payload cases count as a response and end the wait with null,
                    // leaving localRelayListener set.
                    responseReceived.element = true
                    Timber.i("PROTO - Unhandled ${msg.payloadCase}")
                    if (coroutine.isActive) {
                        coroutine.resume(null)
                    }
                }
            }
        } catch (exception: Exception) {
            // Any failure marks the command as not received, detaches the listener reference and
            // resumes the caller with null.
            manager.cliResponseRecived = false
            Timber.e(exception, "Couldnt complete BLE fetch request with request $request and UID $uid: Exception: $exception")
            manager.localRelayListener = null
            if (coroutine.isActive) {
                coroutine.resume(null)
            }
        }
    }
}
