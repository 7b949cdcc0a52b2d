/*
 * Handles a dialog button press by casting three stored objects to the types the chosen handler
 * needs and forwarding them with the dialog and button index. Kind 0 routes to the
 * permission-dialog confirm handler; every other kind routes to the firmware-update confirm
 * handler on SelroBexFragment.
 */
package app.dialog.listeners;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvaza.installer.core.data.envoy.Version;
import com.dalvaza.installer.firmwaredownload.FirmwareVersion;
import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.utils.PermissionUtility;
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;

public final class DialogEnvoyClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * All three fields are typed Object, so the caller must store values that match the kind; a
     * mismatch only shows up as a ClassCastException on click.
     */
    public final Object target;
    public final Object context;
    public final Object callback;

    public DialogEnvoyClickListener(Object obj, Object obj2, int i, Object obj3) {
        this.kind = i;
        this.target = obj;
        this.context = obj2;
        this.callback = obj3;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        Object obj = this.callback;
        Object obj2 = this.context;
        Object obj3 = this.target;
        switch (i2) {
            case 0:
                // For kind 0 the casts require target to be an AppCompatActivity, context a
                // Context and callback a PermissionStatusListener.
                DialogUtils.onPermissionDialogConfirm((AppCompatActivity) obj3, (Context) obj2, (PermissionUtility.PermissionStatusListener) obj, dialogInterface, i);
                return;
            // Any other kind: target is SelroBexFragment, context holds a FirmwareVersion
            // and callback a Version despite the field names.
            default:
                SelroBexFragment.onFirmwareUpdateConfirm((SelroBexFragment) obj3, (FirmwareVersion) obj2, (Version) obj, dialogInterface, i);
                return;
        }
    }
}
