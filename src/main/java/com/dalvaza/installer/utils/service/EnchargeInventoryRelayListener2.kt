/*
 * Waits on XBee user-data relay frames for a single request and reports the outcome by resuming a
 * suspended continuation. It shares its working state with the caller through Ref cells and a
 * LinkedList passed in at construction. An APP_MSG_RSP frame becomes the stored acknowledgement.
 * APP_MSG_REQ frames are appended as fragments, and each one that does not finish the exchange is
 * answered by relaying that acknowledgement over serial. On the final fragment the pieces are
 * assembled and parsed as an ensemble object message. Control requests, poll replies, accepted
 * inventory replies, unknown frames and exceptions all resume the continuation, usually with null.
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
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import java.util.LinkedList

    // local Relay listener handles ZB level messaging
    class EnchargeInventoryRelayListener2(
            private val request: EnsembleRequest,
            private val manager: XbeeEnsembleDataManager,
            private val coroutine: CancellableContinuation<Any?>,
            private val acknowledgement: Ref.ObjectRef<ByteArray?>,
            private val noOfFragments: Ref.IntRef,
            private val responsePayload: LinkedList<ByteArray>,
            private val responseReceived: Ref.BooleanRef,
            private val uid: DalvazaUniqueIds.DalvazaUID,
        ) : IUserDataRelayReceiveListener {
            /**
             * Invoked once for each relay frame. Anything that must persist between fragments
             * lives in the constructor's shared Ref cells and list, which the caller also holds.
             */
            override fun userDataRelayReceived(message: UserDataRelayMessage?) {
                // Every Exception thrown below is caught at the end, whether from a protobuf parse
                // or from data[0] on an empty array. The catch clears cliResponseRecived and the
                // manager's listener, then resumes with null.
                try {
                    // With no data, or a null message, the wait ends with null. A RESET request
                    // also treats this as a successful reset.
                    if (message?.data == null) {
                        if(request == EnsembleRequest.RESET){
                            Timber.i("#blackstart: successfully Reset")
                            manager.cliResponseRecived = true
                        }
                        // isActive is checked so that a continuation already cancelled or
                        // completed is not resumed again, since a second resume of a completed
                        // continuation throws.
                        if (coroutine.isActive) {
                            coroutine.resume(null)
                        }
                        return
                    }
                    // These control requests do not look at the frame content. Any non-null data
                    // marks success and bypasses the ZB parsing below.
                    if ((request == EnsembleRequest.SET_OFF_GRID)
                        || (request == EnsembleRequest.BMC1)
                        ||(request== EnsembleRequest.BMC2)
                        ||(request== EnsembleRequest.RESET)
                    ) {

                        manager.cliResponseRecived = true
                        Timber.i("#blackstart: successfully $request")
                        if (coroutine.isActive) {
                            coroutine.resume(null)
                        }
                        return
                    }

                    // Decoding happens only when the first byte is 0x0a. Any other first byte
                    // resumes with null in the final branch.
                    when (message.data[0]) {
                        0x0a.toByte() -> {
                            // The first two bytes are dropped before parsing; a 12-byte frame
                            // gives the parser bytes 2 to 11 (ten bytes). A malformed protobuf
                            // throws into the outer catch.
                            val responseObjxMessage =
                                    ZbMessage.ZigbeeMsg.parseFrom(
                                            message.data.copyOfRange(
                                                    2,
                                                    message.data.size,
                                            ),
                                    )
                            Timber.i("PROTO - ### Zb Message Payload Case ${responseObjxMessage.payloadCase}")
                            Timber.i("PROTO BLE: Zb object == ${responseObjxMessage}")

                            when (responseObjxMessage.payloadCase) {
                                ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                                    // The full raw frame, leading bytes included, is kept as the
                                    // acknowledgement. It is resent unchanged after each
                                    // APP_MSG_REQ fragment, so before this case arrives the
                                    // caller's initial Ref value is what gets sent.
                                    acknowledgement.element = message.data
                                    Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${acknowledgement.element.toJson()}")
                                }

                                ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                                    // fragNum is zero-based. maxFrags is written on every
                                    // fragment, so the total reported by the latest fragment is
                                    // the one used.
                                    val fragmentNumber = responseObjxMessage.appMsgReq.fragNum
                                    noOfFragments.element = responseObjxMessage.appMsgReq.maxFrags
                                    // Fragments are appended in arrival order and never reordered
                                    // by fragNum, so assembly assumes in-order delivery. The list
                                    // is shared and is cleared when an assembled inventory reply
                                    // is rejected.
                                    responsePayload.add(responseObjxMessage.appMsgReq.payloadBytes.toByteArray())
                                    Timber.i("PROTO - <###<< APP_MSG_REQ Response ${fragmentNumber + 1}/${noOfFragments.element}")

                                    // Completion is decided by fragment number, not list length.
                                    // With maxFrags 4 the final fragment is fragNum 3, and
                                    // assembly runs then, whatever the list contains.
                                    if (fragmentNumber == noOfFragments.element - 1) {
                                        // BitUtils.assembleFragments joins the collected
                                        // fragments, and the result is parsed as an
                                        // EnsObjMdlMessage. A parse error is handled by the outer
                                        // catch.
                                        val responseMessage: EnsObjxMessage.EnsObjMdlMessage =
                                                EnsObjxMessage.EnsObjMdlMessage.parseFrom(
                                                        BitUtils.assembleFragments(
                                                                responsePayload,
                                                        ),
                                                )
                                        Timber.i("PROTO - ### App Message Payload Case ${responseMessage.payloadCase}")
                                        when (responseMessage.payloadCase) {
                                            EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
                                                Timber.i("Received Poll Request Response")
                                                Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${responseMessage.pollRsp.dmGroup}")
                                                responseReceived.element = true
                                                // The raw dmRecord bytes are converted by a native
                                                // routine picked from dmGroup and the device type.
                                                val bytePayload =
                                                        responseMessage.pollRsp.dmRecord.toByteArray()
                                                Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")
                                                var parsedBytePayload: Any? = null
                                                try {
                                                    // Group 5 goes to getEnchargeBLE. For any other
                                                    // group, a manager ensemble device whose type equals
                                                    // the SOLROVO value uses getDalvazaMatrixObject, and
                                                    // all other cases use getEnchargeLiveStatus.
                                                    parsedBytePayload =
                                                            if (responseMessage.pollRsp.dmGroup == 5) {
                                                                NativeClass.getEnchargeBLE(bytePayload)
                                                            } else {
                                                                if (manager.ensembleDevice?.deviceType == DeviceType.SOLROVO.value) {
                                                                    NativeClass.getDalvazaMatrixObject(
                                                                            bytePayload,
                                                                    )
                                                                } else {
                                                                    NativeClass.getEnchargeLiveStatus(bytePayload)
                                                                }
                                                            }
                                                } catch (e: Throwable) {
                                                    // Catching Throwable keeps errors from the native
                                                    // conversion from escaping. The parsed value is left
                                                    // null when this happens.
                                                    Timber.i("Failed to convert to C Struct %s", e.message)
                                                }

                                                // The manager's reference to this listener is
                                                // cleared before resuming, so a poll reply always
                                                // finishes the exchange.
                                                manager.localRelayListener = null
                                                if (coroutine.isActive) {
                                                    // The continuation receives the parsed value only if
                                                    // it is an ItemVersion. Otherwise, including after a
                                                    // failed conversion, it receives null.
                                                    coroutine.resume(
                                                            if (parsedBytePayload is EnsObjxMessage.InventoryItem.ItemVersion) parsedBytePayload else null,
                                                    )
                                                }
                                                return
                                            }
                                            EnsObjxMessage.EnsObjMdlMessage.PayloadCase.INVENTORY_RSP -> {
                                                val inventoryItem =
                                                        responseMessage.inventoryRsp.item
                                                val itemVersion = inventoryItem.version
                                                val index =
                                                        responseMessage.inventoryRsp.item.type.index
                                                val responseUID =
                                                        responseMessage.inventoryRsp.item.type.uid
                                                val responseRevision = itemVersion.hasRevision()

                                                Timber.i("Received Inventory Response $responseUID for Request $uid and has revision $responseRevision")
                                                Timber.i("PROTO - <###<< INVENTORY_RSP Response Item $inventoryItem")
                                                Timber.i("PROTO - <###<< INVENTORY_RSP Response version  $itemVersion")
                                                Timber.i(
                                                        "Has revision : ${itemVersion.hasRevision()}" +
                                                                " with requested uid sames as the response uid: ${responseMessage.inventoryRsp.item.type.uid == uid}",
                                                )
                                                Timber.i("Valid response index that has revision value: $index")

                                                // Both conditions must hold: the version has a
                                                // revision, and the reply's uid matches the
                                                // requested uid. Otherwise the reply is rejected and
                                                // more frames are awaited.
                                                if (itemVersion.hasRevision()  && responseMessage.inventoryRsp.item.type.uid == uid) {
                                                    Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                                    responseReceived.element = true
                                                    manager.localRelayListener = null
                                                    // This resume, unlike the others, is not preceded by
                                                    // an isActive check.
                                                    coroutine.resume(itemVersion)
                                                    Timber.i("PROTO - <###<< Version to show: $itemVersion")
                                                    return
                                                } else {
                                                    Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                                    // The shared fragment list is emptied so that a
                                                    // later reply is assembled only from its own
                                                    // fragments. Control then continues to the
                                                    // acknowledgement send below.
                                                    responsePayload.clear()
                                                }
                                            }

                                            else -> {
                                            }
                                        }
                                    }
                                    // Runs for each fragment that did not return earlier:
                                    // intermediate fragments, rejected inventory replies and
                                    // unhandled app payload cases. A failed send is logged and
                                    // waiting continues.
                                    try {
                                        Timber.i("Acknowledge E3 on successful decode")
                                        // The stored acknowledgement is sent back on the serial
                                        // interface. If the manager's xbeeDevice is null, the send
                                        // is skipped.
                                        manager.xbeeDevice?.sendUserDataRelay(
                                                XBeeLocalInterface.SERIAL,
                                                acknowledgement.element,
                                        )
                                    } catch (e: Exception) {
                                        Timber.e(e, "Exception while sending User Relay")
                                    }
                                }

                                else -> {
                                    // An unrecognised ZigbeeMsg payload case still counts as a
                                    // response received and resumes with null.
                                    responseReceived.element = true
                                    Timber.i("PROTO - Unhandled ${responseObjxMessage.payloadCase}")
                                    if (coroutine.isActive) {
                                        coroutine.resume(null)
                                    }
                                }
                            }
                        }
                        else -> {
                            Timber.i("#blackstart: PROTO - <<<<< returning null")
                            if (coroutine.isActive) {
                                coroutine.resume(null)
                            }
                            return
                        }
                    }
                } catch (e: Exception) {
                    // Marks the CLI response as failed; the control-request branches above set
                    // this flag to true on success.
                    manager.cliResponseRecived = false
                    Timber.e(
                            e,
                            "Couldnt complete BLE fetch request with request " +
                                    "$request and UID $uid: Exception: $e",
                    )
                    manager.localRelayListener = null
                    if (coroutine.isActive) {
                        coroutine.resume(null)
                    }
                }
            }
        }
