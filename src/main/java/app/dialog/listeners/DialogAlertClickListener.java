/*
 * Handles a view click inside an alert dialog by passing the stored dialog, the stored inner click
 * listener and the clicked view to one of ten DialogUtils handlers, chosen by the kind captured in
 * the constructor. The same three values reach every handler, so only kind tells, for example, a
 * positive click apart from a retry click.
 */
package app.dialog.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.dalvaza.installer.utils.DialogUtils;

public final class DialogAlertClickListener implements View.OnClickListener {
    public final int kind;
    public final View.OnClickListener listener;
    /**
     * This is the platform android.app.AlertDialog, not the AppCompat AlertDialog that
     * DialogShowListener holds.
     */
    public final AlertDialog dialog;

    public DialogAlertClickListener(AlertDialog alertDialog, View.OnClickListener onClickListener, int i) {
        this.kind = i;
        this.dialog = alertDialog;
        this.listener = onClickListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        View.OnClickListener onClickListener = this.listener;
        AlertDialog alertDialog = this.dialog;
        switch (i) {
            case 0:
                DialogUtils.onAlertPositiveClick(alertDialog, onClickListener, view);
                return;
            case 1:
                DialogUtils.onAlertNegativeClick(alertDialog, onClickListener, view);
                return;
            case 2:
                DialogUtils.onAlertOkClick(alertDialog, onClickListener, view);
                return;
            case 3:
                DialogUtils.onAlertCancelClick(alertDialog, onClickListener, view);
                return;
            case 4:
                DialogUtils.onAlertConfirmClick(alertDialog, onClickListener, view);
                return;
            case 5:
                DialogUtils.onAlertCloseClick(alertDialog, onClickListener, view);
                return;
            case 6:
                DialogUtils.onAlertContinueClick(alertDialog, onClickListener, view);
                return;
            case 7:
                DialogUtils.onAlertRetryClick(alertDialog, onClickListener, view);
                return;
            case 8:
                DialogUtils.onAlertDismissClick(alertDialog, onClickListener, view);
                return;
            // Kind 9 and any value outside 0 to 8 reach the skip handler.
            default:
                DialogUtils.onAlertSkipClick(alertDialog, onClickListener, view);
                return;
        }
    }
}
