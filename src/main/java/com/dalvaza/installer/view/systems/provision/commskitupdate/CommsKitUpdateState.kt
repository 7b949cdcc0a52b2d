/*
 * Closed set of states for the comms kit update. The two update variants carry the kit's serial
 * number and version; a failed update run publishes UpdateFailed, while a failed check publishes
 * ApiFailed.
 */
package com.dalvaza.installer.view.systems.provision.commskitupdate

sealed class CommsKitUpdateState() {
	object Initiated: CommsKitUpdateState()
	object ApiFailed : CommsKitUpdateState()
	data class UpdateRequired(val ck2SerialNumber : String, val ck2EnvoyVersion : String) : CommsKitUpdateState()
	data class UpdateFailed(val ck2SerialNumber : String, val ck2EnvoyVersion : String) : CommsKitUpdateState()
	object UpdateInProgress : CommsKitUpdateState()
	object UpdateSuccess : CommsKitUpdateState()
	object Complete: CommsKitUpdateState()
}
