/*
 * Turns the relay frames received during one ensemble request into a single resumption of a
 * waiting coroutine. Command requests finish on any frame. Other requests read a ZigbeeMsg that
 * either supplies acknowledgement bytes or carries one fragment of an EnsObjMdlMessage. Fragments
 * collect in a shared list, and when the last one arrives they are assembled and the list is
 * emptied at once, whatever the decoded result turns out to be. A poll response is converted
 * through NativeClass, and an inventory response is accepted only for a matching uid with a
 * revision. Fragment count, acknowledgement and received flag are Ref holders the caller shares
 * across calls.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds.DalvazaUID
import com.dalvaza.installer.model.data.ble.EnsObjxMessage
import com.dalvaza.installer.model.data.ble.EnsObjxMessage.EnsObjMdlMessage
import com.dalvaza.installer.model.data.ble.ZbMessage
import com.dalvaza.installer.utils.BitUtils
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.utils.toHexDecimalString
import com.dalvaza.installer.utils.extensions.toJson
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import timber.log.Timber
import java.util.LinkedList

/**
 * All state that spans several frames is held by the caller in these Refs and the list, not in the
 * listener itself.
 */
class EnchargeInventoryRelayListener8(
    private val request: EnsembleRequest,
    private val manager: XbeeEnsembleDataManager,
    private val coroutine: CancellableContinuation<Any?>,
    private val acknowledgement: Ref.ObjectRef<ByteArray?>,
    private val noOfFragments: Ref.IntRef,
    private val responsePayload: LinkedList<ByteArray>,
    private val responseReceived: Ref.BooleanRef,
    private val uid: DalvazaUID,
) : IUserDataRelayReceiveListener {

    /**
     * Called once per relay frame, so a single request may pass through here many times before it
     * resumes.
     */
    override fun userDataRelayReceived(message: UserDataRelayMessage?) {

        try {
            // With no data there is nothing to decode: RESET is marked answered, and every request
            // resumes with null.
            if (message?.data == null) {
                if (request == EnsembleRequest.RESET) {
                    Timber.i("#blackstart: successfully Reset")
                    manager.cliResponseRecived = true
                }
                if (coroutine.isActive) {
                    coroutine.resume(null)
                }
                return
            }

            // The reply to these commands is not parsed, so any frame with data completes them
            // with null.
            if (request == EnsembleRequest.SET_OFF_GRID || request == EnsembleRequest.BMC1 || request == EnsembleRequest.BMC2 || request == EnsembleRequest.RESET) {
                manager.cliResponseRecived = true
                Timber.i("#blackstart: successfully $request")
                if (coroutine.isActive) {
                    coroutine.resume(null)
                }

            } else {

                val payload = message.data
                // A first byte other than 0x0a resumes with null; an empty array throws here and
                // is handled by the outer catch.
                if (payload[0] != 0x0a.toByte()) {
                    Timber.i("#blackstart: PROTO - <<<<< returning null")
                    if (coroutine.isActive) {
                        coroutine.resume(null)
                    }
                } else {
                    // Parsing starts at index 2, so a 12-byte frame yields a 10-byte ZigbeeMsg,
                    // and a one-byte frame throws in copyOfRange.
                    val re_payload = payload.copyOfRange(2, payload.size)
                    val zbMessage = ZbMessage.ZigbeeMsg.parseFrom(re_payload)
                    Timber.i(
                        "PROTO - ### Zb Message Payload Case ${zbMessage.payloadCase}"
                    )
                    Timber.i("PROTO BLE: Zb object == $zbMessage")

                    when (zbMessage.payloadCase) {
                        ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                            val fragNum = zbMessage.appMsgReq.fragNum
                            // maxFrags is taken afresh from every fragment, so the newest count
                            // decides the completion check.
                            noOfFragments.element = zbMessage.appMsgReq.maxFrags
                            val payloadBytes = zbMessage.appMsgReq.payloadBytes
                            // Fragments are appended in arrival order and the list is cleared
                            // once assembled. Assembly relies on them arriving in sequence.
                            responsePayload.add(payloadBytes.toByteArray())

                            Timber.i("PROTO - <###<< APP_MSG_REQ Response ${fragNum + 1}/${noOfFragments.element}")

                            // fragNum counts from zero: with maxFrags 2, fragment 0 is stored and
                            // acknowledged, and fragment 1 completes the message.
                            if (fragNum == noOfFragments.element - 1) {

                                val assembledResponse = BitUtils.assembleFragments(responsePayload)
                                // Emptying the list right after assembly means accepted, rejected
                                // and unparseable messages all leave it ready for the next
                                // sequence.
                                responsePayload.clear()
                                // A parse failure throws into the outer catch, which resumes with
                                // null.
                                val ensObjMessage = EnsObjMdlMessage.parseFrom(assembledResponse)

                                Timber.i("PROTO - ### App Message Payload Case ${ensObjMessage.payloadCase}")

                                when (ensObjMessage.payloadCase) {

                                    EnsObjMdlMessage.PayloadCase.POLL_RSP -> {

                                        Timber.i("Received Poll Request Response")

                                        Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${ensObjMessage.pollRsp.dmGroup}")

                                        // This flag is raised before conversion, so it stays set
                                        // even if the native call fails.
                                        responseReceived.element = true

                                        val bytePayload = ensObjMessage.pollRsp.dmRecord.toByteArray()
                                        Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")

                                        // Group 5 has a dedicated converter, and other groups
                                        // choose by device type, with a null ensembleDevice ending
                                        // in getEnchargeLiveStatus. Catching Throwable keeps
                                        // native errors from reaching the outer handler and yields
                                        // null.
                                        var obj: Any? =
                                            try {
                                                when (ensObjMessage.pollRsp.dmGroup) {
                                                    5 -> NativeClass.getEnchargeBLE(bytePayload)
                                                    else -> {
                                                        if (manager.ensembleDevice?.deviceType == DeviceType.SOLROVO.value) {
                                                            NativeClass.getDalvazaMatrixObject(bytePayload)
                                                        } else {
                                                            NativeClass.getEnchargeLiveStatus(bytePayload)
                                                        }
                                                    }
                                                }
                                            } catch (e: Throwable) {
                                                Timber.i("Failed to convert to C Struct %s", e.message)
                                                null
                                            }


                                        manager.localRelayListener = null
                                        if (coroutine.isActive) {
                                            // Anything other than an ItemVersion, including a
                                            // failed conversion, is delivered as null.
                                            coroutine.resume(
                                                if (obj is EnsObjxMessage.InventoryItem.ItemVersion) {
                                                    obj
                                                } else {
                                                    null
                                                }
                                            )
                                        }
                                        return
                                    }
                                    EnsObjMdlMessage.PayloadCase.INVENTORY_RSP -> {

                                        val item =
                                            ensObjMessage.inventoryRsp.item
                                        val version = item.version
                                        val index =
                                            item.type.index
                                        Timber.i("Received Inventory Response ${item.type.uid} for Request $uid and has revision ${item.version.hasRevision()}")
                                        Timber.i("PROTO - <###<< INVENTORY_RSP Response Item $item")
                                        Timber.i("PROTO - <###<< INVENTORY_RSP Response version  $version")
                                        Timber.i("Has revision : ${version.hasRevision()} with requested uid sames as the response uid: ${item.type.uid === uid}")
                                        Timber.i("Valid response index that has revision value: $index")

                                        // The uid is compared by reference, so only the identical
                                        // DalvazaUID instance is accepted, not an equal copy. A
                                        // rejected response falls through to the acknowledgement
                                        // and keeps waiting.
                                        if (version.hasRevision() && item.type.uid === uid) {
                                            Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                            // A match raises the flag and detaches before resuming
                                            // with the item's version.
                                            responseReceived.element = true

                                            manager.localRelayListener = null

                                            coroutine.resume(version)
                                            Timber.i("PROTO - <###<< Version to show: $version")
                                            return
                                        } else {
                                            // The list was already emptied after assembly, so a
                                            // rejection only logs here and then goes on to the
                                            // acknowledgement.
                                            Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                        }

                                    }
                                    else -> {}
                                }
                            }
                            // Every fragment that did not return above, including intermediate,
                            // rejected and unmatched ones, is acknowledged here while the
                            // coroutine keeps waiting. Send errors are only logged.
                            try {
                                Timber.i("Acknowledge E3 on successful decode")
                                // The bytes stored by the latest APP_MSG_RSP are sent back, and
                                // nothing is sent when xbeeDevice is null.
                                manager.xbeeDevice?.sendUserDataRelay(
                                    XBeeLocalInterface.SERIAL,
                                    acknowledgement.element
                                )
                            } catch (e: java.lang.Exception) {
                                Timber.e(e, "Exception while sending User Relay")
                            }
                        }
                        ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                            // The complete frame, including its two leading bytes, becomes the
                            // acknowledgement for later fragments.
                            acknowledgement.element = payload
                            Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${payload.toJson()}")
                        }

                        else -> {
                            // Other ZigbeeMsg cases end the request with the flag set and a null
                            // result.
                            responseReceived.element = true
                            Timber.i("PROTO - Unhandled ${zbMessage.payloadCase}")
                            if (coroutine.isActive) {
                                coroutine.resume(null)
                            }
                        }
                    }
                }
            }

        } catch (e: Exception) {
            // Parse errors, short frames and other exceptions clear cliResponseRecived, detach the
            // listener and resume with null, so the waiting caller is always released.
            manager.cliResponseRecived = false
            Timber.e(e,"Couldnt complete BLE fetch request with request $request and UID $uid: Exception: $e")
            manager.localRelayListener = null
            if (coroutine.isActive) {
                coroutine.resume(null)
            }
        }
    }
}
