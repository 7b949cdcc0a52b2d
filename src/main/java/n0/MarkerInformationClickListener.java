/*
 * Dispatches a view click to one of three static MarkerInformationDialog handlers according to a
 * fixed integer, passing the stored dialog and the view that was clicked.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.MarkerInformationDialog;

public final class MarkerInformationClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final MarkerInformationDialog dialog;

    public MarkerInformationClickListener(MarkerInformationDialog markerInformationDialog, int id) {
        this.id = id;
        this.dialog = markerInformationDialog;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 and 1 choose the first two handlers; 2 and any other value, negative included,
        // choose the third.
        switch (this.id) {
            case 0:
                MarkerInformationDialog.onFirstClick(this.dialog, view);
                return;
            case 1:
                MarkerInformationDialog.onSecondClick(this.dialog, view);
                return;
            default:
                MarkerInformationDialog.onThirdClick(this.dialog, view);
                return;
        }
    }
}
