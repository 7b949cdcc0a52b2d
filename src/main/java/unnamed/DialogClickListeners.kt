package unnamed

import android.content.DialogInterface

/**
 * Shared button handlers of the generator screen's information dialogs: "OK, got it" closes the
 * dialog.
 */
object DialogClickListeners {
    @JvmField
    val allowGenChargeOkListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

    @JvmField
    val quietTimeOkListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
}
