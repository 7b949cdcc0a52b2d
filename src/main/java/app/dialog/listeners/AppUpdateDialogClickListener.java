/*
 * Routes a dialog button press to one of three app-update handlers, passing along the stored
 * context, the dialog and the button index; the kind set in the constructor decides which handler
 * runs.
 */
package app.dialog.listeners;

import android.content.Context;
import android.content.DialogInterface;

import com.dalvaza.installer.utils.AppUpdateUtil;

public final class AppUpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Context context;

    public AppUpdateDialogClickListener(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        Context context = this.context;
        // Kind 0 confirms a forced update and kind 1 confirms a flexible one; any other value, for
        // example 2 or -1, defers the flexible update.
        switch (i2) {
            case 0:
                AppUpdateUtil.onForceUpdateConfirm(context, dialogInterface, i);
                return;
            case 1:
                AppUpdateUtil.onFlexibleUpdateConfirm(context, dialogInterface, i);
                return;
            default:
                AppUpdateUtil.onFlexibleUpdateLater(context, dialogInterface, i);
                return;
        }
    }
}
