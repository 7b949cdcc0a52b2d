/*
 * Sends a click to one of two static SelectEnsembleEnvoyDialog handlers according to the integer
 * given at construction, together with the stored dialog and the clicked view.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.SelectEnsembleEnvoyDialog;

public final class EnsembleEnvoyClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final SelectEnsembleEnvoyDialog dialog;

    public EnsembleEnvoyClickListener(SelectEnsembleEnvoyDialog selectEnsembleEnvoyDialog, int id) {
        this.id = id;
        this.dialog = selectEnsembleEnvoyDialog;
    }

    @Override
    public final void onClick(View view) {
        // Any id except 0, including negative values, selects the second handler.
        switch (this.id) {
            case 0:
                SelectEnsembleEnvoyDialog.onFirstClick(this.dialog, view);
                return;
            default:
                SelectEnsembleEnvoyDialog.onSecondClick(this.dialog, view);
                return;
        }
    }
}
