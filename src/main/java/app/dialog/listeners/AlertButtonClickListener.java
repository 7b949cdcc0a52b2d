/*
 * Turns one AlertDialog and an integer kind into a View click listener. onClick switches on kind
 * and hands the dialog and the clicked view to one of nineteen static DialogUtils handlers. Both
 * fields are final and set only in the constructor, so an instance always routes to the same
 * handler.
 */
package app.dialog.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.dalvaza.installer.utils.DialogUtils;

/**
 * Click listener that forwards to the dialog handler selected by {@code kind}.
 */
public final class AlertButtonClickListener implements View.OnClickListener {
    /**
     * Handler selector fixed at construction. Values 0 to 17 each pick a named handler; 18 and
     * every other value, including negatives, reach the default branch.
     */
    public final int kind;
    public final AlertDialog dialog;

    /**
     * The parameters come dialog first and kind second. For example, new
     * AlertButtonClickListener(d, 3) makes every click call onAlertDoneClick with d and the
     * clicked view.
     */
    public AlertButtonClickListener(AlertDialog alertDialog, int i) {
        this.kind = i;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog and view are passed unchanged, so a null dialog reaches the handler as null.
        switch (this.kind) {
            case 0:
                DialogUtils.onAlertCloseClick(this.dialog, view);
                return;
            case 1:
                DialogUtils.onAlertCancelClick(this.dialog, view);
                return;
            case 2:
                DialogUtils.onAlertOkClick(this.dialog, view);
                return;
            case 3:
                DialogUtils.onAlertDoneClick(this.dialog, view);
                return;
            case 4:
                DialogUtils.onAlertGotItClick(this.dialog, view);
                return;
            case 5:
                DialogUtils.onAlertDismissClick(this.dialog, view);
                return;
            case 6:
                DialogUtils.onAlertContinueClick(this.dialog, view);
                return;
            case 7:
                DialogUtils.onAlertSkipClick(this.dialog, view);
                return;
            case 8:
                DialogUtils.onAlertBackClick(this.dialog, view);
                return;
            case 9:
                DialogUtils.onAlertYesClick(this.dialog, view);
                return;
            case 10:
                DialogUtils.onAlertNoClick(this.dialog, view);
                return;
            case 11:
                DialogUtils.onAlertConfirmClick(this.dialog, view);
                return;
            case 12:
                DialogUtils.onAlertRetryClick(this.dialog, view);
                return;
            case 13:
                DialogUtils.onAlertLaterClick(this.dialog, view);
                return;
            case 14:
                DialogUtils.onAlertNextClick(this.dialog, view);
                return;
            case 15:
                DialogUtils.onAlertProceedClick(this.dialog, view);
                return;
            case 16:
                DialogUtils.onAlertAcceptClick(this.dialog, view);
                return;
            case 17:
                DialogUtils.onAlertDeclineClick(this.dialog, view);
                return;
            // Reached for kind 18 and for any value outside 0 to 17, so an out-of-range kind still
            // runs onAlertLearnMoreClick rather than throwing.
            default:
                DialogUtils.onAlertLearnMoreClick(this.dialog, view);
                return;
        }
    }
}
