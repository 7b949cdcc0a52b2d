/*
 * Receives lifecycle Observer updates for a CANScanDialog and passes each new value, cast to the
 * type its handler expects, to one of three static methods chosen by a fixed integer.
 */
package n0;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.custom.CANScanDialog;

public final class CANScanObserver implements Observer {

    // selects which handler receives the value and how it is cast
    public final int id;
    public final CANScanDialog dialog;

    public CANScanObserver(CANScanDialog canScanDialog, int id) {
        this.id = id;
        this.dialog = canScanDialog;
    }

    @Override
    public final void onChanged(Object obj) {
        // Ids 0 and 1 cast the value to String; any other id casts it to Error, so a value of
        // another type throws ClassCastException.
        switch (this.id) {
            case 0:
                CANScanDialog.onFirstTextChanged(this.dialog, (String) obj);
                return;
            case 1:
                CANScanDialog.onSecondTextChanged(this.dialog, (String) obj);
                return;
            default:
                CANScanDialog.onErrorChanged(this.dialog, (com.dalvaza.installer.model.data.Error) obj);
                return;
        }
    }
}
