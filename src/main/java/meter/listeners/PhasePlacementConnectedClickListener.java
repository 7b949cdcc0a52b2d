/*
 * Turns a click in the phase placement connected dialog into a call to its static positive or
 * negative handler.
 */
package meter.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.consumption.CTPhasePlacementConnectedDialog;

public final class PhasePlacementConnectedClickListener implements View.OnClickListener {
    /**
     * Kind 0 is the positive action; every other value is treated as negative.
     */
    public final int kind;

    public PhasePlacementConnectedClickListener(CTPhasePlacementConnectedDialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    /**
     * Fixed at construction, so one instance always acts on the same dialog.
     */
    public final CTPhasePlacementConnectedDialog dialog;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        CTPhasePlacementConnectedDialog dialog = this.dialog;
        switch (i) {
            case 0:
                CTPhasePlacementConnectedDialog.onPositiveClick(dialog, view);
                return;
            default:
                CTPhasePlacementConnectedDialog.onNegativeClick(dialog, view);
                return;
        }
    }
}
