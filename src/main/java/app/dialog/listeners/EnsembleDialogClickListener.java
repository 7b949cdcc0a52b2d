/*
 * Routes a button click in an ensemble alert dialog to the positive or negative DialogUtils
 * handler, passing along the stored platform AlertDialog, the ensemble dialog listener and the
 * clicked view.
 */
package app.dialog.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.dalvaza.installer.utils.DialogUtils;

public final class EnsembleDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final DialogUtils.EnsembleAlertDialogListner listener;

    public EnsembleDialogClickListener(AlertDialog alertDialog, DialogUtils.EnsembleAlertDialogListner ensembleAlertDialogListner, int i) {
        this.kind = i;
        this.dialog = alertDialog;
        this.listener = ensembleAlertDialogListner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        DialogUtils.EnsembleAlertDialogListner ensembleAlertDialogListner = this.listener;
        AlertDialog alertDialog = this.dialog;
        // Kind 0 is treated as the positive button; every other value, not only 1, is treated as
        // negative.
        switch (i) {
            case 0:
                DialogUtils.onEnsemblePositiveClick(alertDialog, ensembleAlertDialogListner, view);
                return;
            default:
                DialogUtils.onEnsembleNegativeClick(alertDialog, ensembleAlertDialogListner, view);
                return;
        }
    }
}
