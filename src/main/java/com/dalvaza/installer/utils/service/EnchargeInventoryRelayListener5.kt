/*
 * Turns XBee user data relay frames into the result of one suspended ensemble request, resuming
 * the caller's CancellableContinuation with a decoded value or null. For CLI-style requests, any
 * non-null frame counts as success. Every other frame is parsed as a Zigbee message. APP_MSG_RSP
 * frames store acknowledgement bytes, and APP_MSG_REQ frames add payload fragments to a list
 * shared with the caller; when the last fragment arrives, the assembled message is decoded as a
 * poll or inventory reply. The Ref holders, the fragment list and the manager flags are owned by
 * the caller and changed in place, so the caller can read them after this listener resumes or
 * detaches itself through manager.localRelayListener.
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
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * Keeps no state of its own: everything it changes lives in the caller-supplied Refs, list and
 * manager, and its continuation belongs to the single request it was built for.
 */
class EnchargeInventoryRelayListener5 constructor(
        private val request: EnsembleRequest,
        private val manager: XbeeEnsembleDataManager,
        private val coroutine: CancellableContinuation<Any?>,
        private val acknowledgement: Ref.ObjectRef<ByteArray?>,
        private val noOfFragments: Ref.IntRef,
        private val responsePayload: LinkedList<ByteArray>,
        private val responseReceived: Ref.BooleanRef,
        private val uid: DalvazaUniqueIds.DalvazaUID
) : IUserDataRelayReceiveListener {


    /**
     * Called once per received relay frame, possibly many times per request. Frames that are only
     * part of a reply return without resuming, so the caller keeps waiting for more.
     */
    override fun userDataRelayReceived(message: UserDataRelayMessage?) {
        try {
           if (message != null && message.data != null){

               // For these four requests the frame content is not inspected: any non-null frame
               // sets manager.cliResponseRecived and resumes with null.
               if (request == EnsembleRequest.SET_OFF_GRID || request == EnsembleRequest.BMC1 || request == EnsembleRequest.BMC2 || request == EnsembleRequest.RESET){
                   manager.cliResponseRecived = true
                   Timber.i("#blackstart: successfully $request")
                   // The isActive check skips a continuation that was cancelled or already
                   // resumed, because resuming a completed continuation a second time throws
                   // IllegalStateException.
                   if (coroutine.isActive){
                       coroutine.resume(null)
                   }
                   return
               }

               val payload = message.data

               // Only frames starting with 10 carry a Zigbee message, after a two-byte prefix
               if (payload[0].toInt() == 10){

                   // Drops the two prefix bytes. An empty frame fails at payload[0] and a one-byte
                   // frame fails here; in both cases the outer catch resumes with null.
                   val e3Payload = payload.copyOfRange(2, payload.size)
                   val Zb = ZbMessage.ZigbeeMsg.parseFrom(e3Payload)

                   Timber.i("PROTO - ### Zb Message Payload Case " + Zb.payloadCase)
                   Timber.i("PROTO BLE: Zb object == $Zb")


                   when (Zb.payloadCase) {
                       ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {

                           val Req = Zb.appMsgReq

                           val fragNumber = Req.fragNum
                           // maxFrags is taken again from every fragment, and the completion check
                           // below uses the value carried by the current frame.
                           noOfFragments.element = Req.maxFrags

                           val byteString = Req.payloadBytes
                           val byteArrayPayload = byteString.toByteArray()
                           // Fragments are appended in arrival order, and assembleFragments gets
                           // them in that order. The list is cleared when an assembled
                           // inventory reply is rejected.
                           responsePayload.add(byteArrayPayload)


                           // fragNum is zero-based. With maxFrags 3, the frames carry 0, 1 and 2,
                           // the log shows 1/3 to 3/3, and the frame with fragNum 2 triggers
                           // assembly.
                           Timber.i("PROTO - <###<< APP_MSG_REQ Response ${fragNumber + 1}/${noOfFragments.element}")

                           // After the last fragment, assemble and decode the app message
                           if (fragNumber == noOfFragments.element - 1) {

                               // Assembly depends only on fragNum, not on the list size, so a
                               // missing or repeated fragment still leads to decoding whatever the
                               // list holds. A parse failure goes to the outer catch.
                               val network = EnsObjxMessage.EnsObjMdlMessage.parseFrom(BitUtils.assembleFragments(responsePayload))
                               Timber.i("PROTO - ### App Message Payload Case ${network.payloadCase}")
                               when (network.payloadCase) {
                                   EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP -> {

                                       Timber.i("Received Poll Request Response")


                                       val pollrsp = network.pollRsp


                                       Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${Integer.toString(pollrsp.dmGroup)}")


                                       // Set before the record is converted, so the caller sees
                                       // the reply as received even when the conversion below
                                       // fails.
                                       responseReceived.element = true
                                       val bytePayload: ByteArray = pollrsp.dmRecord.toByteArray()
                                       Timber.i("PROTO - <###<< bytePayload ${toHexDecimalString(bytePayload)}")


                                       val value = try {
                                           // Picks the decoder by dmGroup and device type. Group 5
                                           // uses getEnchargeBLE. Any other group uses
                                           // getDalvazaMatrixObject when the ensemble device is
                                           // SOLROVO, and getEnchargeLiveStatus otherwise,
                                           // including when ensembleDevice is null. Any Throwable
                                           // from the conversion yields null.
                                           val enCharge =
                                                   if (pollrsp.dmGroup == 5) {
                                                       NativeClass.getEnchargeBLE(pollrsp.dmRecord.toByteArray())
                                                   } else {
                                                       if (manager.ensembleDevice?.deviceType == DeviceType.SOLROVO.value) {
                                                           NativeClass.getDalvazaMatrixObject(pollrsp.dmRecord.toByteArray())
                                                       } else {
                                                           NativeClass.getEnchargeLiveStatus(pollrsp.dmRecord.toByteArray())
                                                       }
                                                   }

                                           enCharge
                                       } catch (e: Throwable) {
                                           Timber.i("Failed to convert to C Struct %s", e.message)
                                           null
                                       }

                                       // Detaches this listener from the manager before resuming.
                                       // The fragment list is not cleared on this path.
                                       manager.localRelayListener = null

                                       if (coroutine.isActive){
                                           // Only an ItemVersion result is passed on; any other
                                           // decoded object, or a failed conversion, resumes with
                                           // null.
                                           coroutine.resume(if (value is EnsObjxMessage.InventoryItem.ItemVersion) value else null)
                                       }

                                       return
                                   }

                                   EnsObjxMessage.EnsObjMdlMessage.PayloadCase.INVENTORY_RSP -> {


                                       val inventoryRsp = network.inventoryRsp
                                       val item = inventoryRsp.item
                                       val version = item.version
                                       val devideIndex = item.type.index
                                       val deviceString = item.type.uid
                                       val requestDeviceString = uid
                                       val result = item.version.hasRevision()


                                       Timber.i("Received Inventory Response $deviceString for Request $requestDeviceString and has revision $result")


                                       Timber.i("PROTO - <###<< INVENTORY_RSP Response Item $item")
                                       Timber.i("PROTO - <###<< INVENTORY_RSP Response version  $version")

                                       Timber.i("Has revision : ${item.version.hasRevision()} with requested uid sames as the response uid: ${item.type.uid.equals(uid)}")
                                       Timber.i("Valid response index that has revision value: $devideIndex")

                                       // A reply is accepted only if its version has a revision
                                       // and its item uid equals the requested uid. Otherwise no
                                       // resume happens and the request keeps waiting for later
                                       // replies.
                                       if (version.hasRevision() && item.type.uid.equals(uid)) {
                                           Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")

                                           // Accepting marks the reply received and detaches the
                                           // listener, then returns before the acknowledgement
                                           // below would be sent.
                                           responseReceived.element = true
                                           manager.localRelayListener = null

                                           coroutine.resume(version)

                                           Timber.i("PROTO - <###<< Version to show: $version")

                                           return
                                       }
                                       Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
                                       // Empties the stored fragments so the next reply is
                                       // assembled from its own fragments only. The code then
                                       // falls through to send the acknowledgement.
                                       responsePayload.clear()


                                   }
                                   else -> {

                                   }
                               }
                           }

                           // Reached for every APP_MSG_REQ frame that did not return above:
                           // fragments before the last, rejected inventory replies and other app
                           // payload cases. The bytes sent are those stored by the latest
                           // APP_MSG_RSP frame, and stay null until one arrives. A null xbeeDevice
                           // sends nothing, and send failures are only logged, without resuming.
                           try {
                               // Send the stored acknowledgement back to the device
                               Timber.i("Acknowledge E3 on successful decode")
                               manager.xbeeDevice?.sendUserDataRelay(XBeeLocalInterface.SERIAL, acknowledgement.element)

                           } catch (e: Exception) {
                               Timber.e(e, "Exception while sending User Relay")

                           }

                       }
                       ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
                           // Stores the whole raw frame, prefix bytes included, as the
                           // acknowledgement sent after later APP_MSG_REQ frames.
                           acknowledgement.element = payload
                           Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${toJson(acknowledgement.element)}")
                       }
                       else -> {
                           // Any other Zigbee payload case ends the request with null but leaves
                           // the listener registered on the manager.
                           responseReceived.element = true
                           Timber.i("PROTO - Unhandled ${Zb.payloadCase}")


                           if (coroutine.isActive){
                               coroutine.resume(null)
                           }
                       }
                   }


               }
               else{

                   // A frame whose first byte is not 10 ends the request with null without
                   // detaching the listener.
                   Timber.i("#blackstart: PROTO - <<<<< returning null")


                   if (coroutine.isActive){
                       coroutine.resume(null)
                   }
               }
           } else {
                // With a null message or null data, RESET still counts as success; every request
                // then resumes with null.
                if (request == EnsembleRequest.RESET) {
                    manager.cliResponseRecived = true
                    Timber.i("#blackstart: successfully Reset")
                }

               if (coroutine.isActive){
                   coroutine.resume(null)
               }
           }

        } catch (e: Exception) {
            // Any exception while parsing or decoding clears the CLI success flag, detaches the
            // listener and resumes with null if the continuation is still active.
            manager.cliResponseRecived = false
            Timber.e(e, "Couldnt complete BLE fetch request with request $request and UID $uid: Exception: $e")

            manager.localRelayListener = null

            if (coroutine.isActive){
                coroutine.resume(null)
            }
        }
    }
}
