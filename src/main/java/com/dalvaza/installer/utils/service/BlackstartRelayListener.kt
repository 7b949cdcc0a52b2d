/*
 * Bridges one XBee user-data-relay reply to a suspended coroutine and hands back either null, a
 * decoded live-statistics object or an inventory version. Simple command requests finish on any
 * reply, while other replies are parsed as a ZigbeeMsg. APP_MSG_RSP frames store the
 * acknowledgement bytes. APP_MSG_REQ frames add fragments that are assembled into an
 * EnsObjMdlMessage once the last one arrives. Fragment count, stored acknowledgement, collected
 * fragments and a completion flag live in caller-owned Ref holders and a list. The manager's
 * cliResponseRecived and localRelayListener are updated on the success and failure paths.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ble.EnchargeLiveStatistics
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds
import com.dalvaza.installer.model.data.ble.EnsObjxMessage.EnsObjMdlMessage
import com.dalvaza.installer.model.data.ble.ZbMessage.ZigbeeMsg
import com.dalvaza.installer.utils.BitUtils
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.toHexDecimalString

import java.util.LinkedList

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

import timber.log.Timber

/**
 * The Ref holders and responsePayload belong to the caller and are changed here, so after the
 * coroutine resumes the caller can read the fragment count, the stored acknowledgement and the
 * completion flag. uid is the identifier an inventory reply must match.
 */
class BlackstartRelayListener(
    private val request: EnsembleRequest,
    private var manager: XbeeEnsembleDataManager,
    private var coroutine: CancellableContinuation<Any?>,
    private var acknowledgement: Ref.ObjectRef<Any>,
    private var noOfFragments: Ref.IntRef,
    private var responsePayload: LinkedList<ByteArray>,
    private var responseReceived: Ref.BooleanRef,
    private val uid: DalvazaUniqueIds.DalvazaUID,
) : IUserDataRelayReceiveListener {
    override fun userDataRelayReceived(message: UserDataRelayMessage?) {
        try {
            // A relay with no data still wakes the waiting call with null. Only a RESET request
            // treats that as success, by setting cliResponseRecived.
            if (message?.data == null) {
                if (request == EnsembleRequest.RESET) {
                    Timber.i("#blackstart: successfully Reset")
                    manager.cliResponseRecived = true
                }
                if (coroutine.isActive) coroutine.resume(null)
                return
            }

            // For these four commands any payload counts as success and is never parsed, so the
            // parsing below applies only to other requests.
            if (request == EnsembleRequest.SET_OFF_GRID || request == EnsembleRequest.BMC1 || request == EnsembleRequest.BMC2 || request == EnsembleRequest.RESET) {
                manager.cliResponseRecived = true
                Timber.i("#blackstart: successfully $request")
                if (coroutine.isActive) coroutine.resume(null)
                return
            }

            var msgArray: ByteArray = message.data
            // Payloads whose first byte is not 0xA are not parsed, and the waiting call gets null.
            if (msgArray[0].compareTo(0xA) != 0) {
                Timber.i("#blackstart: PROTO - <<<<< returning null")
                if (coroutine.isActive) coroutine.resume(null)
                return
            }
            // The first two bytes are dropped and the rest is parsed as a ZigbeeMsg. A parse
            // failure ends up in the outer catch.
            val newArray = msgArray.copyOfRange(2, msgArray.size)
            val zbMessage: ZigbeeMsg = ZigbeeMsg.parseFrom(newArray)

            Timber.i("PROTO - ### Zb Message Payload Case ${zbMessage.payloadCase}")

            Timber.i("PROTO BLE: Zb object == $zbMessage")

            when (zbMessage.payloadCase) {
                ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {

                    // The raw relay bytes are kept so that each later APP_MSG_REQ fragment can be
                    // acknowledged by sending them back. This branch does not resume the
                    // coroutine.
                    acknowledgement.element = message.data
                    Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${message.data.toJson()}")
                }

                ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                    // fragNum is zero-based. With maxFrags 3 the fragments are 0, 1 and 2, and
                    // assembly happens when fragment 2 arrives. Fragments are appended in arrival
                    // order, and the list is cleared when an assembled inventory reply is rejected.
                    val fragmentNum = zbMessage.appMsgReq.fragNum
                    // maxFrags is re-read from every fragment, and each fragment's bytes are
                    // appended whatever its fragNum.
                    noOfFragments.element = zbMessage.appMsgReq.maxFrags
                    responsePayload.add(zbMessage.appMsgReq.payloadBytes.toByteArray())

                    Timber.i(
                        "PROTO - <###<< APP_MSG_REQ Response ${
                            (fragmentNum + 1)
                        }/${noOfFragments.element}"
                    )

                    // Before the last fragment, for example fragNum 1 of maxFrags 3, nothing is
                    // assembled and control falls through to the acknowledgement alone.
                    if (fragmentNum == noOfFragments.element - 1) {
                        val protoMessage =
                            EnsObjMdlMessage.parseFrom(BitUtils.assembleFragments(responsePayload))
                        Timber.i("PROTO - ### App Message Payload Case ${protoMessage.payloadCase}")

                        when (protoMessage.payloadCase) {
                            EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
                                Timber.i("Received Poll Request Response")
                                Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${protoMessage.pollRsp.dmGroup}")
                                responseReceived.element = true
                                val bytePayload = protoMessage.pollRsp.dmRecord.toByteArray()
                                Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")
                                // A decode failure is logged and becomes null instead of failing
                                // the request. A result that is not an EnchargeLiveStatistics is
                                // also resumed as null by the safe cast below.
                                val enchargeLiveStatus = try {
                                    // dm group 5 is decoded with the BLE structure
                                    if (protoMessage.pollRsp.dmGroup == 5) {
                                        NativeClass.getEnchargeBLE(bytePayload)
                                    } else {
                                        // Groups other than 5 choose the decoder from the
                                        // manager's device type: SOLROVO gets the matrix object,
                                        // and every other type gets the live status struct.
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
                                // The manager's listener reference is cleared before the result is
                                // handed back.
                                manager.localRelayListener = null
                                if (coroutine.isActive) coroutine.resume(enchargeLiveStatus as? EnchargeLiveStatistics)
                                return
                            }

                            EnsObjMdlMessage.PayloadCase.INVENTORY_RSP -> {
                                val responseItem = protoMessage.inventoryRsp.item
                                val responseVersion = responseItem.version
                                val responseIndex = responseItem.type.index
                                val responseUid = responseItem.type.uid
                                val responseRevision = responseVersion.hasRevision()
                                Timber.i("Received Inventory Response $responseUid for Request $uid and has revision $responseRevision")
                                Timber.i("PROTO - <###<< INVENTORY_RSP Response Item $responseItem")
                                Timber.i("PROTO - <###<< INVENTORY_RSP Response version  $responseVersion")
                                Timber.i(
                                    "Has revision : " +
                                        "${responseVersion.hasRevision()} with " +
                                        "requested uid sames as the response uid: ${responseItem.type.uid == uid}"
                                )
                                Timber.i("Valid response index that has revision value: $responseIndex")

                                // An inventory reply completes the call only when it has a
                                // revision and its uid equals the requested one. Otherwise the
                                // collected fragments are discarded, the acknowledgement is still
                                // sent, and the coroutine keeps waiting for another reply.
                                if (responseVersion.hasRevision() && responseItem.type.uid == uid) {
                                    Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                    responseReceived.element = true
                                    manager.localRelayListener = null
                                    val versionToShow = responseVersion
                                    coroutine.resume(versionToShow)
                                    Timber.i("PROTO - <###<< Version to show: $versionToShow")
                                    return
                                } else {
                                    Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                    responsePayload.clear()
                                }
                            }

                            else -> {}
                        }
                    }
                    // Reached for every fragment that did not complete the call. A failed send, or
                    // a stored acknowledgement that is not a ByteArray, is only logged and does
                    // not resume the coroutine.
                    try {
                        Timber.i("Acknowledge E3 on successful decode")
                        manager.xbeeDevice?.sendUserDataRelay(
                            XBeeLocalInterface.SERIAL, acknowledgement.element as ByteArray
                        )
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while sending User Relay")
                    }
                }

                else -> {
                    // Any other Zigbee payload ends the wait with null but still marks
                    // responseReceived as true.
                    responseReceived.element = true
                    Timber.i("PROTO - Unhandled ${zbMessage.payloadCase}")
                    if (coroutine.isActive) coroutine.resume(null)
                }
            }
        } catch (e: Exception) {
            // Any exception, including a proto parse error, marks the command as not received,
            // clears the listener reference and resumes the waiting call with null.
            manager.cliResponseRecived = false
            Timber.e(
                e, "Couldnt complete BLE fetch request with request ${request}" +
                    " and UID ${uid}: Exception: $e"
            )
            manager.localRelayListener = null
            if (coroutine.isActive) coroutine.resume(null)
        }
    }
}
