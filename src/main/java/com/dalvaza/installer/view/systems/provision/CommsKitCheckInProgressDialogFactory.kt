/*
 * A no-argument factory whose each invoke calls the CommsKitCheckInProgressDialog constructor and
 * returns a new dialog.
 */
package com.dalvaza.installer.view.systems.provision

object CommsKitCheckInProgressDialogFactory :
    () -> CommsKitCheckInProgressDialog by ::CommsKitCheckInProgressDialog
