/*
 * Routes clicks in the CT placement confirmation dialog to its static positive or negative
 * handler, using the kind fixed at construction.
 */
package meter.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.consumption.CTPlacementConfirmationDialog;

public final class PlacementConfirmationClickListener implements View.OnClickListener {
    /**
     * Only 0 means positive; any other value, negative or large, reaches the negative handler.
     */
    public final int kind;

    public PlacementConfirmationClickListener(CTPlacementConfirmationDialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    public final CTPlacementConfirmationDialog dialog;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        CTPlacementConfirmationDialog dialog = this.dialog;
        switch (i) {
            case 0:
                CTPlacementConfirmationDialog.onPositiveClick(dialog, view);
                return;
            default:
                CTPlacementConfirmationDialog.onNegativeClick(dialog, view);
                return;
        }
    }
}
