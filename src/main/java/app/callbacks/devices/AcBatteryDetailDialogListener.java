/*
 * Handles the two buttons of the AC battery delete dialog. Both paths pass the stored fragment and
 * Bundle, along with the dialog and the index of the pressed button, to a static fragment method.
 */
package app.callbacks.devices;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment;

// AlertDialog button handlers for AcBatteryDetailFragment, picked by kind
public final class AcBatteryDetailDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final AcBatteryDetailFragment fragment;
    /**
     * The same reference given at construction is handed to either handler; it is not read again
     * from the fragment.
     */
    public final Bundle arguments;

    public AcBatteryDetailDialogListener(AcBatteryDetailFragment fragment, Bundle arguments, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.arguments = arguments;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kind 0 confirms the delete; every other value cancels it.
        switch (kind) {
            case 0: AcBatteryDetailFragment.onDeleteConfirmed(fragment, arguments, dialog, which); break;
            default: AcBatteryDetailFragment.onDeleteCancelled(fragment, arguments, dialog, which);
        }
    }
}
