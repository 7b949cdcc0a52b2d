/*
 * Forwards a view click to one of two static handlers on EnchargeStatusFunctionValidationDialog,
 * chosen by the integer fixed at construction, with the stored dialog and clicked view as
 * arguments.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.EnchargeStatusFunctionValidationDialog;

public final class EnchargeStatusClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final EnchargeStatusFunctionValidationDialog dialog;

    public EnchargeStatusClickListener(EnchargeStatusFunctionValidationDialog enchargeStatusFunctionValidationDialog, int id) {
        this.id = id;
        this.dialog = enchargeStatusFunctionValidationDialog;
    }

    @Override
    public final void onClick(View view) {
        // Id 0 reaches the first handler; 1 and any other value reach the second, so no id goes
        // unhandled.
        switch (this.id) {
            case 0:
                EnchargeStatusFunctionValidationDialog.onFirstClick(this.dialog, view);
                return;
            default:
                EnchargeStatusFunctionValidationDialog.onSecondClick(this.dialog, view);
                return;
        }
    }
}
