/*
 * Sends one encoded request over the XBee serial user-data relay, then waits a fixed time and
 * handles a timeout if no response came. The caller shares responseReceived with a listener, which
 * sets it and resumes the continuation when a response arrives. This function only ever resumes
 * with null. If sending fails, the error is logged and the code still goes on to the wait, so a
 * failed send ends up treated as a timeout.
 */
package com.dalvaza.installer.utils.service

import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.toHexDecimalString
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import timber.log.Timber

suspend inline fun awaitBleResponse(
	request: EnsembleRequest,
	uid: DalvazaUniqueIds.DalvazaUID?,
	manager: XbeeEnsembleDataManager,
	responseReceived: Ref.BooleanRef,
	continuation: CancellableContinuation<Any?>
) {
	try {
		Timber.i("BLE REQUEST ------------------------------------------------------")
		Timber.i("PROTO - >>>>> Request Data $request - $uid")
		/**
		 * Reset the response flag before sending the request */
		manager.cliResponseRecived = false

		/**
		 * Data messages with protos extract for encharge
		 */
		val byteArray =
			manager.getRequestMessageBytes(request, uid = uid)
		Timber.i("#blackstart: Command sent to encharge for device: ${manager.ensembleDevice?.serialNumber}")
		Timber.i("#blackstart: PROTO BLE - >>>>> Command sent to encharge : ${byteArray.toHexDecimalString()}")
		@Suppress("BlockingMethodInNonBlockingContext")
		manager.xbeeDevice?.sendUserDataRelay(
			XBeeLocalInterface.SERIAL,
			byteArray
		)
	} catch (e: Exception) {
		Timber.e(e, "Exception while sending User Relay")
	}

	Timber.i("BLE REQUEST TIME OUT ------------------------------------------------------")
	Timber.i("Waiting for 10 sec for fallback just in case of device failure")
	// The full delay always runs, even when the listener has already resumed the continuation
	// early.
	delay(Constants.TimeConstants.SECONDS_10)

	Timber.i("PROTO BLE - Request Data $request - $uid - acknowledgement from encharge  - ${responseReceived.element}")
	// Copies the listener's verdict into the manager, so the manager's flag reflects the outcome
	// after the wait.
	manager.cliResponseRecived = responseReceived.element
	if (!responseReceived.element) {
		Timber.i("Request Data $request - $uid - REQUEST TIMED OUT when response not received in 10 sec")
		manager.localRelayListener = null
		// The isActive check avoids resuming twice, which throws, when the listener already
		// resumed or the coroutine was cancelled.
		if (continuation.isActive) continuation.resume(null)
		return
	}

}
