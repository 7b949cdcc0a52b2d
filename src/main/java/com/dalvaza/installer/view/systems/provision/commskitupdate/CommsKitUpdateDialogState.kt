/*
 * Names the four screens that the comms kit update dialog switches between.
 */
package com.dalvaza.installer.view.systems.provision.commskitupdate

enum class CommsKitUpdateDialogState {
	ConfirmUpdate,
	UpdateFailed,
	ContactSupport,
	UpdateSuccess,

}
