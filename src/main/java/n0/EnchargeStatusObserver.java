/*
 * Feeds observed values to an EnchargeStatusFunctionValidationDialog, casting each to a raw
 * ArrayList or a Boolean and calling one of three static handlers picked by an integer fixed at
 * construction.
 */
package n0;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.custom.EnchargeStatusFunctionValidationDialog;

import java.util.ArrayList;

public final class EnchargeStatusObserver implements Observer {

    // selects which handler receives the value and how it is cast
    public final int id;
    public final EnchargeStatusFunctionValidationDialog dialog;

    public EnchargeStatusObserver(EnchargeStatusFunctionValidationDialog enchargeStatusFunctionValidationDialog, int id) {
        this.id = id;
        this.dialog = enchargeStatusFunctionValidationDialog;
    }

    @Override
    public final void onChanged(Object obj) {
        // Id 0 expects an ArrayList, id 1 and all others a Boolean; a value of another class
        // throws ClassCastException, while null passes any of these casts.
        switch (this.id) {
            case 0:
                EnchargeStatusFunctionValidationDialog.onListChanged(this.dialog, (ArrayList) obj);
                return;
            case 1:
                EnchargeStatusFunctionValidationDialog.onFirstFlagChanged(this.dialog, (Boolean) obj);
                return;
            default:
                EnchargeStatusFunctionValidationDialog.onSecondFlagChanged(this.dialog, (Boolean) obj);
                return;
        }
    }
}
