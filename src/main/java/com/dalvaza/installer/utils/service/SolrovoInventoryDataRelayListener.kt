/*
 * Handles XBee user-data-relay frames for a request aimed at one inventory item and resumes the
 * suspended caller once a matching reply is decoded. Relay data starting with 0x0A is parsed as a
 * ZigbeeMsg. APP_MSG_RSP frames replace the stored acknowledgement, and APP_MSG_REQ fragments
 * accumulate in the caller's list. When the last fragment arrives, the list is assembled into an
 * EnsObjMdlMessage and emptied. An INVENTORY_RSP with a revision and the requested uid resumes the
 * caller with that ItemVersion, while a rejected reply leaves the listener waiting after it sends
 * the acknowledgement. Errors, unhandled cases and the four command requests resume with null, and
 * the manager's cliResponseRecived and localRelayListener fields are updated along the way.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds.DalvazaUID
import com.dalvaza.installer.model.data.ble.EnsObjxMessage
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
 * acknowledgement is a non-null ByteArray holder, so the caller supplies its starting value, which
 * is echoed back until an APP_MSG_RSP frame replaces it. uid is required here because every
 * inventory reply is matched against it.
 */
class SolrovoInventoryDataRelayListener(
    private val request: EnsembleRequest,
    private val manager: XbeeEnsembleDataManager,
    private val coroutine: CancellableContinuation<Any?>,
    private val acknowledgement: Ref.ObjectRef<ByteArray>,
    private val noOfFragments: Ref.IntRef,
    private val responsePayload: LinkedList<ByteArray>,
    private val responseReceived: Ref.BooleanRef,
    private val uid: DalvazaUID
) : IUserDataRelayReceiveListener {
    /**
     * Each call handles one frame. The continuation may already be resumed or cancelled when later
     * frames arrive, so most resume calls first check isActive, since a second resume would throw.
     */
    override fun userDataRelayReceived(userDataRelayMessage: UserDataRelayMessage?) {
        try {
            if (null != userDataRelayMessage?.data) {
                // SET_OFF_GRID, BMC1, BMC2 and RESET succeed on any frame with data, whatever its
                // content. cliResponseRecived is set and the caller gets null.
                if (request == SET_OFF_GRID || request == BMC1 || request == BMC2 || request == RESET) {
                    manager.cliResponseRecived = true
                    Timber.i("#blackstart: successfully $request")
                    if (coroutine.isActive) {
                        coroutine.resume(null)
                    }
                    return
                }
                val bytes = userDataRelayMessage.data
                // The first byte selects decoding and the next byte is skipped with it. An empty
                // array throws at bytes[0] and a one-byte array throws in copyOfRange, and the
                // outer catch turns both into a null result.
                if (bytes[0] == 0x0A.toByte()) {
                    val zigbeePayload = bytes.copyOfRange(2, bytes.size)
                    val zigbeeMessage = ZigbeeMsg.parseFrom(zigbeePayload)
                    Timber.i("PROTO - ### Zb Message Payload Case ${zigbeeMessage.payloadCase}")
                    Timber.i("PROTO BLE: Zb object == $zigbeeMessage")
                    when (zigbeeMessage.payloadCase) {
                        ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                            // The latest APP_MSG_RSP frame is stored whole and reused as the reply
                            // sent after every fragment that does not end the request.
                            acknowledgement.element = bytes
                            Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${acknowledgement.element.toJson()}")
                        }
                        ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
                            // fragNum counts from zero and maxFrags is a total, so with maxFrags 4
                            // the frame with fragNum 3 triggers assembly and logs as 4/4. maxFrags
                            // is taken anew from every fragment.
                            val responseIndex: Int = zigbeeMessage.appMsgReq.fragNum
                            noOfFragments.element = zigbeeMessage.appMsgReq.maxFrags
                            // Fragments are stored in arrival order, and fragNum is used only to
                            // detect the last one (fragNum == maxFrags - 1). Out-of-order or
                            // duplicate fragments are assembled as they came. The list is
                            // cleared once the last fragment has been assembled.
                            responsePayload.add(zigbeeMessage.appMsgReq.payloadBytes.toByteArray())
                            Timber.i("PROTO - <###<< APP_MSG_REQ Response ${responseIndex + 1}/${noOfFragments.element}")
                            if (responseIndex == noOfFragments.element - 1) {
                                val payloadBytes: ByteArray = BitUtils.assembleFragments(responsePayload)
                                // The list is emptied before the parse, so the next batch starts
                                // empty even when the assembled message fails to parse, is
                                // rejected or has another payload case.
                                responsePayload.clear()
                                val enSObjxMessage: EnsObjMdlMessage =
                                    EnsObjMdlMessage.parseFrom(payloadBytes)
                                Timber.i("PROTO - ### App Message Payload Case ${enSObjxMessage.payloadCase}")
                                when (enSObjxMessage.payloadCase) {
                                    POLL_RSP -> {
                                        Timber.i("Received Poll Request Response")
                                        Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${enSObjxMessage.pollRsp.dmGroup}")
                                        responseReceived.element = true
                                        val bytePayload: ByteArray =
                                            enSObjxMessage.pollRsp.dmRecord.toByteArray()
                                        Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")
                                        var response: Any? = null
                                        try {
                                            response =
                                                when (enSObjxMessage.pollRsp.dmGroup) {
                                                    // dmGroup 5 goes to getEnchargeBLE. Other groups
                                                    // depend on the device type: SOLROVO uses
                                                    // getDalvazaMatrixObject, and anything else,
                                                    // including a null ensembleDevice, uses
                                                    // getEnchargeLiveStatus.
                                                    5 -> {
                                                        val batteryData: Any? =
                                                            NativeClass.getEnchargeBLE(bytePayload)
                                                        batteryData
                                                    }
                                                    else -> {
                                                        when (manager.ensembleDevice?.deviceType) {
                                                            DeviceType.SOLROVO.value -> {
                                                                val dalvazaMatrixData: Any? =
                                                                    NativeClass.getDalvazaMatrixObject(
                                                                        bytePayload
                                                                    )
                                                                dalvazaMatrixData
                                                            }
                                                            else -> {
                                                                val enchargeLiveData: Any? =
                                                                    NativeClass.getEnchargeLiveStatus(
                                                                        bytePayload
                                                                    )
                                                                enchargeLiveData
                                                            }
                                                        }
                                                    }
                                                }
                                        } catch (ex: Throwable) {
                                            // Throwable, not only Exception, is caught here, so a
                                            // native failure leaves response null and still
                                            // reaches the resume below.
                                            Timber.i("Failed to convert to C Struct %s", ex.message)
                                        }
                                        // The listener is detached from the manager on this path
                                        // before the caller resumes.
                                        manager.localRelayListener = null
                                        if (coroutine.isActive) {
                                            coroutine.resume(if (response is EnsObjxMessage.InventoryItem.ItemVersion) response else null)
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
                                        // Both conditions must hold. A reply without a revision,
                                        // or one whose type uid differs from the uid given to this
                                        // listener, is logged as rejected and the acknowledgement
                                        // is still sent.
                                        if(revision.hasRevision() && item.type.uid ==requestUid)
                                        {
                                            Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
                                            responseReceived.element = true
                                            manager.localRelayListener = null
                                            // On acceptance, the caller receives the ItemVersion
                                            // message itself rather than a decoded native
                                            // structure.
                                            coroutine.resume(revision)
                                            Timber.i("PROTO - <###<< Version to show: $revision")
                                            return
                                        } else {
                                            Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                        }
                                    }
                                    else -> {
                                        /*Can be ignored*/

                                    }
                                }
                            }
                            // This runs after every non-final fragment and after a final fragment
                            // that did not resume the caller. It echoes the stored acknowledgement
                            // over the SERIAL interface, and a send failure is logged without
                            // ending the request.
                            try {
                                Timber.i("Acknowledge E3 on successful decode")
                                manager.xbeeDevice?.sendUserDataRelay(
                                    XBeeLocalInterface.SERIAL,
                                    acknowledgement.element
                                )
                            } catch (ex: Exception) {
                                Timber.e(ex, "Exception while sending User Relay")
                            }
                        }
                        else -> {
                            // Any other ZigbeeMsg payload case sets responseReceived and resumes
                            // with null, because there is nothing this listener can decode from
                            // it.
                            responseReceived.element = true
                            Timber.i("PROTO - Unhandled ${zigbeeMessage.payloadCase}")
                            if (coroutine.isActive) {
                                coroutine.resume(null)
                                return
                            }
                        }
                    }
                } else {
                    // A frame with data but a first byte other than 0x0A is not parsed, and the
                    // caller resumes with null.
                    Timber.i("#blackstart: PROTO - <<<<< returning null")
                    if (coroutine.isActive) {
                        coroutine.resume(null)
                    }
                    return
                }
            } else {
                // With no message or no data, a RESET request is still counted as completed, and
                // every request resumes with null.
                if (request == RESET) {
                    Timber.i("#blackstart: successfully Reset")
                    manager.cliResponseRecived = true
                }
                if (coroutine.isActive) {
                    coroutine.resume(null)
                }
            }
        } catch (ex: Exception) {
            // Parse errors, short frames and any other Exception clear cliResponseRecived and
            // detach the listener. The caller, if still waiting, then resumes with null.
            manager.cliResponseRecived = false
            Timber.e(
                ex,
                "Couldnt complete BLE fetch request with request $request and UID $uid: Exception: $ex"
            )
            manager.localRelayListener = null
            if (coroutine.isActive) {
                coroutine.resume(null)
            }
        }
    }
}
