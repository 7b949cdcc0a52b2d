/*
 * Handles each XBee user-data-relay frame for an Ensemble request and completes the suspended
 * caller's continuation with a decoded result or with null. A frame whose first byte is 0x0A is
 * parsed as a ZigbeeMsg. An APP_MSG_RSP frame is stored as the acknowledgement, while APP_MSG_REQ
 * fragments are gathered in the shared list until the last one arrives. They are then assembled
 * into an EnsObjMdlMessage, and its poll or inventory reply ends the wait. The Ref holders and the
 * list belong to the caller and persist between calls, so state built by one frame carries into
 * the next. Completion and failure are also written to the manager's cliResponseRecived and
 * localRelayListener fields.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ble.EnchargeLiveStatistics
import com.dalvaza.installer.model.data.ble.DalvazaMatrix
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds.DalvazaUID
import com.dalvaza.installer.model.data.ble.EnsObjxMessage.EnsObjMdlMessage
import com.dalvaza.installer.model.data.ble.EnsObjxMessage.EnsObjMdlMessage.PayloadCase.INVENTORY_RSP
import com.dalvaza.installer.model.data.ble.EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP
import com.dalvaza.installer.model.data.ble.ZbMessage.ZigbeeMsg
import com.dalvaza.installer.utils.BitUtils
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.utils.service.EnsembleRequest.BMC1
import com.dalvaza.installer.utils.service.EnsembleRequest.BMC2
import com.dalvaza.installer.utils.service.EnsembleRequest.RESET
import com.dalvaza.installer.utils.service.EnsembleRequest.SET_OFF_GRID
import com.dalvaza.installer.utils.toHexDecimalString
import com.dalvaza.installer.utils.extensions.toJson
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import timber.log.Timber
import java.util.LinkedList

/**
 * acknowledgement, noOfFragments, responsePayload and responseReceived are mutable holders that
 * the caller passes in and this listener writes to, so the caller can read them once the
 * continuation resumes; uid is the value an inventory reply's type uid must equal before it is
 * accepted.
 */
class EnchargePollDataRelayListener(
    private val request: EnsembleRequest,
    private val manager: XbeeEnsembleDataManager,
    private val coroutine: CancellableContinuation<Any?>,
    private val acknowledgement: Ref.ObjectRef<ByteArray?>,
    private val noOfFragments: Ref.IntRef,
    private val responsePayload: LinkedList<ByteArray>,
    private val responseReceived: Ref.BooleanRef,
    private val uid: DalvazaUID?) : IUserDataRelayReceiveListener{

    /**
     * Runs once for each relay frame. The resume calls are mostly guarded by isActive, because
     * resuming a continuation that has already been resumed or cancelled throws.
     */
    override fun userDataRelayReceived(userDataRelayMessage: UserDataRelayMessage?) {
        try{
            if (null != userDataRelayMessage?.data) {

                // For these four requests, any frame with data counts as success: the bytes are
                // not inspected, cliResponseRecived is set and the caller resumes with null.
                if (request == SET_OFF_GRID || request == BMC1 || request == BMC2 || request == RESET) {
                    manager.cliResponseRecived =true
                    Timber.i("#blackstart: successfully $request")
                    if (coroutine.isActive) {
                        coroutine.resume(null)
                    }
                    return
                }
                val bytes = userDataRelayMessage.data
                // Only frames starting with 0x0A are decoded, and the first two bytes are dropped
                // before protobuf parsing. An empty array fails at bytes[0] and a one-byte frame
                // fails in copyOfRange; both end in the outer catch with a null result.
                if (bytes[0] == 0x0A.toByte()) {
                    val zigbeePayload = bytes.copyOfRange(2, bytes.size)
                    val zigbeeMessage = ZigbeeMsg.parseFrom(zigbeePayload)
                    Timber.i("PROTO - ### Zb Message Payload Case ${zigbeeMessage.payloadCase}")
                    Timber.i("PROTO BLE: Zb object == $zigbeeMessage")
                    when (zigbeeMessage.payloadCase) {
                        ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                            // The whole relay frame, header bytes included, is kept and later
                            // echoed back after each APP_MSG_REQ fragment.
                            acknowledgement.element = bytes
                            Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${acknowledgement.element.toJson()}")
                        }
                        ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                            // fragNum is zero-based and maxFrags is a count, so fragNum 1 of
                            // maxFrags 3 logs as 2/3. noOfFragments is overwritten by every
                            // fragment, so the latest frame's maxFrags decides when assembly
                            // happens.
                            val responseIndex: Int = zigbeeMessage.appMsgReq.fragNum
                            noOfFragments.element = zigbeeMessage.appMsgReq.maxFrags
                            // Fragments are appended in arrival order, and fragNum is not used as
                            // a position. Assembly happens when the fragment whose fragNum equals
                            // maxFrags - 1 arrives. For example, with maxFrags 3, the frame with
                            // fragNum 2 triggers assembly of whatever has been collected. The list
                            // is cleared when an assembled inventory reply is rejected.
                            responsePayload.add(zigbeeMessage.appMsgReq.payloadBytes.toByteArray())
                            Timber.i("PROTO - <###<< APP_MSG_REQ Response ${responseIndex + 1}/${noOfFragments.element}")
                            if (responseIndex == noOfFragments.element - 1) {
                                // The joined bytes must form one complete EnsObjMdlMessage; if
                                // parsing fails, the exception goes to the outer catch.
                                val payloadBytes: ByteArray = BitUtils.assembleFragments(responsePayload)
                                val enSObjxMessage: EnsObjMdlMessage =
                                    EnsObjMdlMessage.parseFrom(payloadBytes)
                                Timber.i("PROTO - ### App Message Payload Case ${enSObjxMessage.payloadCase}")
                                when (enSObjxMessage.payloadCase) {
                                    POLL_RSP -> {
                                        Timber.i("Received Poll Request Response")
                                        Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${enSObjxMessage.pollRsp.dmGroup}")
                                        responseReceived.element = true
                                        val bytePayload: ByteArray = enSObjxMessage.pollRsp.dmRecord.toByteArray()
                                        Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")
                                        var response: Any? = null
                                        try {
                                            // dmGroup 5 is decoded with getEnchargeBLE. Any other
                                            // group is decoded by device type: a SOLROVO device
                                            // uses getDalvazaMatrixObject, and every other device
                                            // uses getEnchargeLiveStatus, including when
                                            // ensembleDevice is null.
                                            response = when (enSObjxMessage.pollRsp.dmGroup) {
                                                5 -> {
                                                    NativeClass.getEnchargeBLE(bytePayload)
                                                }
                                                else -> {
                                                    when(manager.ensembleDevice?.deviceType){
                                                        DeviceType.SOLROVO.value -> {
                                                            NativeClass.getDalvazaMatrixObject(bytePayload)
                                                        }
                                                        else -> {
                                                            NativeClass.getEnchargeLiveStatus(bytePayload)
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (ex: Throwable) {
                                            // Throwable is caught, Errors included, so a failed
                                            // native conversion leaves response null and the
                                            // caller still resumes.
                                            Timber.i("Failed to convert to C Struct %s", ex.message)
                                        }
                                        // The manager's listener reference is cleared before
                                        // resuming. The accepted-inventory path and the exception
                                        // path do the same.
                                        manager.localRelayListener = null
                                        if (coroutine.isActive) {
                                            // Only the statistics the poll's caller reads are passed
                                            // on: EnchargeLiveStatistics, or a Solrovo's
                                            // DalvazaMatrix. Any other decoded type resumes with null.
                                            coroutine.resume(if (response is EnchargeLiveStatistics || response is DalvazaMatrix) response else null)
                                        }
                                        return
                                    }
                                    INVENTORY_RSP -> {

                                        val item = enSObjxMessage.inventoryRsp.item
                                        val revision = item.version
                                        val index = item.type.index
                                        val uid = item.type.uid
                                        val requestUid = this.uid
                                        val hasRevision = item.version.hasRevision()
                                        Timber.i("Received Inventory Response $uid for Request $requestUid and has revision $hasRevision")
                                        Timber.i("PROTO - <###<< INVENTORY_RSP Response Item $item")
                                        Timber.i("PROTO - <###<< INVENTORY_RSP Response version  $revision")
                                        Timber.i("Has revision : ${revision.hasRevision()} with requested uid sames as the response uid: ${item.type.uid == requestUid}")
                                        Timber.i("Valid response index that has revision value: $index")
                                        // The reply is accepted only when its version has a
                                        // revision and its type uid equals this listener's uid. A
                                        // reply about another uid, or one without a revision,
                                        // falls through to the acknowledgement send below and the
                                        // wait goes on.
                                        if(revision.hasRevision() && item.type.uid ==requestUid)
                                        {
                                            Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                            responseReceived.element = true
                                            manager.localRelayListener = null
                                            val shownVersion: Any? = if ((revision as Any) is EnchargeLiveStatistics) revision else null
                                            coroutine.resume(shownVersion)
                                            Timber.i("PROTO - <###<< Version to show: $shownVersion")
                                            return
                                        } else {
                                            Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                            responsePayload.clear()
                                        }
                                    }
                                    else -> {
                                        /*Can be ignored*/

                                    }
                                }
                            }
                            // This is reached for every fragment except the last, and for a last
                            // fragment whose message did not resume the caller. The stored
                            // APP_MSG_RSP frame is sent back over SERIAL, and a send failure is
                            // only logged.
                            try {
                                Timber.i("Acknowledge E3 on successful decode")
                                manager.xbeeDevice?.sendUserDataRelay(XBeeLocalInterface.SERIAL, acknowledgement.element)
                            } catch (ex: Exception) {
                                Timber.e(ex, "Exception while sending User Relay")
                            }
                        }
                        else -> {
                            // Any other ZigbeeMsg case sets responseReceived and ends the request
                            // with null, even though nothing was decoded.
                            responseReceived.element = true
                            Timber.i("PROTO - Unhandled ${zigbeeMessage.payloadCase}")
                            if (coroutine.isActive) {
                                coroutine.resume(null)
                                return
                            }
                        }
                    }
                }else{

                    // A frame with data whose first byte is not 0x0A ends the request with null,
                    // unless the continuation is no longer active.
                    Timber.i("#blackstart: PROTO - <<<<< returning null")
                    if (coroutine.isActive) {
                        coroutine.resume(null)
                    }
                    return
                }
            } else {
                // When the message or its data is null, a RESET request still marks
                // cliResponseRecived, and every request resumes with null.
                if(request == RESET){
                    Timber.i("#blackstart: successfully Reset")
                    manager.cliResponseRecived =true
                }
                if (coroutine.isActive) {
                    coroutine.resume(null)
                }
            }
        }catch (ex: Exception){
            // Any Exception, such as a protobuf parse error or a short frame, clears
            // cliResponseRecived, detaches the listener from the manager and releases the caller
            // with null if it is still waiting.
            manager.cliResponseRecived =false
            Timber.e(ex, "Couldnt complete BLE fetch request with request $request and UID $uid: Exception: $ex")
            manager.localRelayListener = null
            if (coroutine.isActive) {
                coroutine.resume(null)
            }
        }
    }
}
