/*
 * Feeds LiveData values into DorveRaPLCHigherDialog, calling onMeterReadingChanged for kind 0 and
 * onPhasePowersChanged for every other kind. Both branches cast to a raw kotlin Pair, so the
 * element types inside the pair are not checked here. A value that is not a Pair still fails at
 * the cast with ClassCastException.
 */
package dorvera;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.meter.production.DorveRaPLCHigherDialog;

import kotlin.Pair;

public final class DorveRaPlcHigherObserver implements Observer {
    // Selects which dialog callback this observer forwards to
    public final int kind;
    public final DorveRaPLCHigherDialog dialog;

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        int i = this.kind;
        DorveRaPLCHigherDialog dorveRaPLCHigherDialog = this.dialog;
        switch (i) {
            case 0:
                DorveRaPLCHigherDialog.onMeterReadingChanged(dorveRaPLCHigherDialog, (Pair) obj);
                return;
            default:
                DorveRaPLCHigherDialog.onPhasePowersChanged(dorveRaPLCHigherDialog, (Pair) obj);
                return;
        }
    }

    public DorveRaPlcHigherObserver(DorveRaPLCHigherDialog dorveRaPLCHigherDialog, int i) {
        this.kind = i;
        this.dialog = dorveRaPLCHigherDialog;
    }
}
