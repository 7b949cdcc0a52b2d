/*
 * Bundles the arguments for one of two dialog click handlers so a single OnClickListener type can
 * serve both. Each constructor fixes kind and fills the five shared fields. onClick casts those
 * fields back to their types and forwards them, together with the dialog and the clicked button
 * index. The same field holds a different type depending on kind, so the casts in onClick must
 * stay in step with the assignments in the matching constructor.
 */
package app.dialogs2;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareAlert;
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion;
import com.dalvaza.installer.firmwaredownload.FirmwareVersions;
import com.dalvaza.installer.model.data.EnsembleDeviceRequest;
import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.utils.Utility;
import com.dalvaza.installer.view.base.BaseActivity;

/** Forwards a dialog click to the firmware alert (kind 0) or the backup type dialog (kind 1). */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Chooses the branch in onClick. It is 0 only when built by the firmware constructor and 1
     * only when built by the backup type constructor, and it cannot change afterwards.
     */
    public final int kind;

    public final Activity activity;
    public final Object listener;
    public final boolean flag;
    public final Object monitor;
    public final Object extra;

    public DialogClickListener(BaseActivity baseActivity, EnvoyFirmwareAlert alert, boolean flag,
                               FirmwareVersions versions, EnvoyFirmwareVersion version) {
        this.kind = 0;
        this.activity = baseActivity;
        this.listener = alert;
        this.flag = flag;
        this.monitor = versions;
        this.extra = version;
    }

    public DialogClickListener(Activity activity, AlertDialog dialog,
                               Utility.BackupTypeDialogListener listener, boolean flag,
                               EnsembleDeviceRequest.ConsumptionMonitor monitor) {
        this.kind = 1;
        this.activity = activity;
        // In this form, listener holds the AlertDialog, monitor holds the BackupTypeDialogListener
        // and extra holds the ConsumptionMonitor. The default branch of onClick casts them back in
        // exactly this arrangement.
        this.listener = dialog;
        this.monitor = listener;
        this.flag = flag;
        this.extra = monitor;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                // The stored arguments come first, and the DialogInterface and button index i
                // follow unchanged.
                EnvoyFirmwareAlert.onFirmwareDialogClick((BaseActivity) activity, (EnvoyFirmwareAlert) listener,
                        flag, (FirmwareVersions) monitor, (EnvoyFirmwareVersion) extra,
                        dialogInterface, i);
                break;
            default:
                DialogUtils.onBackupTypeDialogClick(activity, (AlertDialog) listener,
                        (Utility.BackupTypeDialogListener) monitor, flag,
                        (EnsembleDeviceRequest.ConsumptionMonitor) extra,
                        dialogInterface, i);
                break;
        }
    }
}
