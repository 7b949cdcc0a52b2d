/*
 * Sends button clicks to static handlers on DorveRaPLCHigherDialog, passing the clicked View, with
 * the kind fixed at construction choosing the positive, negative or reload handler. The listener
 * holds the dialog rather than an activity, so each click acts on the dialog instance given to the
 * constructor.
 */
package dorvera;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.production.DorveRaPLCHigherDialog;

public final class DorveRaPlcHigherClickListener implements View.OnClickListener {
    // Selects which dialog callback this listener forwards to
    public final int kind;
    public final DorveRaPLCHigherDialog dialog;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int i = this.kind;
        DorveRaPLCHigherDialog dorveRaPLCHigherDialog = this.dialog;
        // Kinds 0 and 1 map to the positive and negative handlers. Kind 2 and every other value
        // trigger onReloadClicked.
        switch (i) {
            case 0:
                DorveRaPLCHigherDialog.onPositiveClicked(dorveRaPLCHigherDialog, view);
                return;
            case 1:
                DorveRaPLCHigherDialog.onNegativeClicked(dorveRaPLCHigherDialog, view);
                return;
            default:
                DorveRaPLCHigherDialog.onReloadClicked(dorveRaPLCHigherDialog, view);
                return;
        }
    }

    public DorveRaPlcHigherClickListener(DorveRaPLCHigherDialog dorveRaPLCHigherDialog, int i) {
        this.kind = i;
        this.dialog = dorveRaPLCHigherDialog;
    }
}
