/*
 * Handles the relay messages for one pending request and completes the shared continuation with a
 * decoded result or null. Empty messages and requests that expect no reply complete at once.
 * Frames whose first byte is not 0x0A complete with null. Other frames are parsed as ZigbeeMsg. An
 * APP_MSG_RSP frame is kept as the acknowledgement. APP_MSG_REQ fragments collect in
 * responsePayload until the last one arrives. The fragments are then assembled into an
 * EnsObjMdlMessage. A POLL_RSP is converted through NativeClass. An INVENTORY_RSP is accepted only
 * when it has a revision and its uid matches. After a fragment that does not finish the request,
 * the stored acknowledgement is sent back. On completion the listener clears
 * manager.localRelayListener, and any exception ends the request with null.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ble.DalvazaMatrix
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds
import com.dalvaza.installer.model.data.ble.EnsObjxMessage
import com.dalvaza.installer.model.data.ble.ZbMessage
import com.dalvaza.installer.utils.BitUtils
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.utils.toHexDecimalString
import com.dalvaza.installer.utils.extensions.toJson
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import java.util.LinkedList
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

/**
 * The Ref and LinkedList parameters belong to the code that registers this listener. Values
 * written here persist across calls and are visible to that code, including awaitBleResponse
 * reading responseReceived.
 */
class SolrovoPollDataListener(
	private val request: EnsembleRequest,
	private val manager: XbeeEnsembleDataManager,
	private val coroutine: CancellableContinuation<Any?>,
	private val acknowledgement: Ref.ObjectRef<ByteArray?>,
	private val noOfFragments: Ref.IntRef,
	private val responsePayload: LinkedList<ByteArray>,
	private val responseReceived: Ref.BooleanRef,
	private val uid: DalvazaUniqueIds.DalvazaUID
) : IUserDataRelayReceiveListener {
	override fun userDataRelayReceived(message: UserDataRelayMessage?) {
		try {
			// A null message or null data counts as success for RESET only. Every other request
			// still completes, but with null.
			if (message?.data == null) {
				if ( request == EnsembleRequest.RESET) {
					Timber.i("#blackstart: successfully Reset" )
					manager.cliResponseRecived = true
				}
				if (coroutine.isActive) coroutine.resume(null)
				return
			}

			// The below request requires no response processing hence handled earlier
			if (request == EnsembleRequest.SET_OFF_GRID
				|| request == EnsembleRequest.BMC1
				|| request == EnsembleRequest.BMC2
				|| request == EnsembleRequest.RESET) {
				manager.cliResponseRecived = true
				Timber.i("#blackstart: successfully ${request}" )
				if (coroutine.isActive) coroutine.resume(null)
				return
			}

			// All responses which need to be processed and converted to C struct

			val data = message.data
			// If the first byte is a protobuf message entity tag
			// parse the remainder of the message after the two header bytes

			if (data[0] != 0x0A.toByte()) {
				/**
				 * Only proto messages are handled
				 * */
				Timber.i("#blackstart: PROTO - <<<<< returning null")
				if (coroutine.isActive) coroutine.resume(null)
				return
			}
			// Skips two header bytes. A one-byte frame makes copyOfRange throw, and that exception
			// ends in the catch block with null.
			val msg = ZbMessage.ZigbeeMsg.parseFrom(data.copyOfRange(2, data.size))
			Timber.i("PROTO - ### Zb Message Payload Case ${msg.payloadCase}")
			Timber.i("PROTO BLE: Zb object == $msg")

			when (msg.payloadCase) {
				ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_RSP -> {
					// Stores the whole raw frame, headers included, so it can be sent back as the
					// acknowledgement for later fragments.
					acknowledgement.element = data
					Timber.i("PROTO - <###<< APP_MSG_RSP Acknowledgement: ${data.toJson()}")
				}
				ZbMessage.ZigbeeMsg.PayloadCase.APP_MSG_REQ -> {
					/**
					 * Aggregate the fragments in the linked list and, once
					 * the last fragment has arrived, assemble them into the
					 * econet proto, check the response type and complete the
					 * flow for that request.
					 */
					val currentFragment = msg.appMsgReq.fragNum
					// fragNum is zero-based, and maxFrags is rewritten on every fragment. For
					// example, with maxFrags 3, fragments 0, 1 and 2 arrive, and the frame with
					// fragNum 2 triggers assembly.
					noOfFragments.element = msg.appMsgReq.maxFrags
					// Fragments are appended in arrival order, and the list is cleared once the
					// last fragment has been assembled.
					responsePayload.add(msg.appMsgReq.payloadBytes.toByteArray())
					Timber.i(
						"PROTO - <###<< APP_MSG_REQ Response ${currentFragment + 1}/${noOfFragments.element}"
					)
					// Completion depends on the fragment number, not the list size. Assembly
					// therefore uses whatever is in the list, in arrival order.
					if (currentFragment == noOfFragments.element - 1) {
						/*
						 * The response must be final with all
						 * fragments accounted for and hence assemble
						 * fragments and process the response
						 * */
						val entireMessage =
							EnsObjxMessage.EnsObjMdlMessage.parseFrom(BitUtils.assembleFragments(responsePayload))
						// Cleared before dispatch, so the next response starts from an empty list
						// even if this one is rejected.
						responsePayload.clear()
						Timber.i("PROTO - ### App Message Payload Case ${entireMessage.payloadCase}")
						when (entireMessage.payloadCase) {
							EnsObjxMessage.EnsObjMdlMessage.PayloadCase.POLL_RSP -> {
								Timber.i("Received Poll Request Response")
								Timber.i("PROTO - ### App Message POLL_RSP dmGroup: ${entireMessage.pollRsp.dmGroup}")
								// Set before conversion, so the request counts as answered even if
								// the native conversion fails and null is returned.
								responseReceived.element = true
								val bytePayload = entireMessage.pollRsp.dmRecord.toByteArray()
								Timber.i("PROTO - <###<< bytePayload ${bytePayload.toHexDecimalString()}")
								val refinedResponse = try {
									// dmGroup 5 always uses getEnchargeBLE. Any other group picks
									// its converter by the device type, with SOLROVO getting the
									// matrix object.
									when (entireMessage.pollRsp.dmGroup) {
										5 -> {
											NativeClass.getEnchargeBLE(bytePayload)
										}
										else -> {
											when (manager.ensembleDevice?.deviceType) {
												DeviceType.SOLROVO.value -> {
													NativeClass.getDalvazaMatrixObject(bytePayload)
												}
												else -> { NativeClass.getEnchargeLiveStatus(bytePayload) }
											}
										}
									}
								} catch (error: Throwable) {
									Timber.i("Failed to convert to C Struct %s", error.message)
									null
								}
								// Detaches this listener, so later relay frames no longer reach
								// it.
								manager.localRelayListener = null
								// Only an DalvazaMatrix result is passed on; any other type
								// becomes null.
								if (coroutine.isActive) coroutine.resume(refinedResponse as? DalvazaMatrix)
								return
							}
							EnsObjxMessage.EnsObjMdlMessage.PayloadCase.INVENTORY_RSP -> {
								val itemForm = entireMessage.inventoryRsp.item
								val version = itemForm.version
								val deviceType = itemForm.type.index
								Timber.i("Received Inventory Response ${itemForm.type.uid} for Request $uid and has revision ${itemForm.version.hasRevision()}")
								Timber.i("PROTO - <###<< INVENTORY_RSP Response Item ${itemForm}")
								Timber.i("PROTO - <###<< INVENTORY_RSP Response version  ${itemForm.version}")
								Timber.i("Has revision : ${version.hasRevision()} with requested uid sames as the response uid: ${itemForm.type.uid == uid}")
								Timber.i("Valid response index that has revision value: ${deviceType}")
								// A revision alone is not enough: a response for a different uid
								// is ignored. Rejected responses fall through to the
								// acknowledgement, and the request stays open.
								if (itemForm.version.hasRevision() && itemForm.type.uid == uid) {
									Timber.i("PROTO - <###<< INVENTORY_RSP accepted as revision exist")
									responseReceived.element = true
									manager.localRelayListener = null
									coroutine.resume(version)
									Timber.i("PROTO - <###<< Version to show: $version")
									return
								} else {
									Timber.i("PROTO - <###<< INVENTORY_RSP rejected as revision missing || different response")
								}
							}
							else -> {}
						}
					}

					// Acknowledge the received fragment
					try {
						Timber.i("Acknowledge E3 on successful decode")
						manager.xbeeDevice?.sendUserDataRelay(XBeeLocalInterface.SERIAL, acknowledgement.element)
					} catch (e: Exception) {
						Timber.e(e, "Exception while sending User Relay")
					}
				}
				else -> {
					// Any other payload case counts as a received response and ends the request
					// with null.
					responseReceived.element = true
					Timber.i("PROTO - Unhandled ${msg.payloadCase}")
					if (coroutine.isActive)
						coroutine.resume(value = null)
					return
				}
			}
		} catch (e: Exception) {
			// Parse, index and protobuf errors all land here. The manager flag is reset, the
			// listener detached and the request ended with null.
			manager.cliResponseRecived = false
			Timber.e(
				e,
				"Couldnt complete BLE fetch request with request $request and UID $uid: Exception: $e"
			)
			manager.localRelayListener = null
			if (coroutine.isActive)
				coroutine.resume(value = null)
			return
		}
	}
}
