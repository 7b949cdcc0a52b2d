/*
 * Routes clicks on views of a MeterWiringDiagramDialog to its zoom or close handler, based on the
 * selector given at construction.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.MeterWiringDiagramDialog;

public final class MeterWiringDiagramClickListener implements View.OnClickListener {
    public final MeterWiringDiagramDialog dialog;
    public final int selector;

    public MeterWiringDiagramClickListener(MeterWiringDiagramDialog meterWiringDiagramDialog, int i) {
        this.selector = i;
        this.dialog = meterWiringDiagramDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        MeterWiringDiagramDialog meterWiringDiagramDialog = this.dialog;
        // Only selector 0 zooms. Every other value closes the dialog, so an unexpected selector
        // shuts it rather than failing.
        switch (i) {
            case 0:
                MeterWiringDiagramDialog.handleZoomClick(meterWiringDiagramDialog, view);
                return;
            default:
                MeterWiringDiagramDialog.handleCloseClick(meterWiringDiagramDialog, view);
                return;
        }
    }
}
