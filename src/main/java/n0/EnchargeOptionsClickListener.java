/*
 * Dispatches clicks to one of three static EnchargeOptionsDialog handlers chosen by a fixed
 * integer, passing along the stored dialog and the view that was clicked.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.EnchargeOptionsDialog;

public final class EnchargeOptionsClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final EnchargeOptionsDialog dialog;

    public EnchargeOptionsClickListener(EnchargeOptionsDialog enchargeOptionsDialog, int id) {
        this.id = id;
        this.dialog = enchargeOptionsDialog;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 and 1 select the first two handlers; 2 and every other value, negative ones too,
        // select the third.
        switch (this.id) {
            case 0:
                EnchargeOptionsDialog.onFirstClick(this.dialog, view);
                return;
            case 1:
                EnchargeOptionsDialog.onSecondClick(this.dialog, view);
                return;
            default:
                EnchargeOptionsDialog.onThirdClick(this.dialog, view);
                return;
        }
    }
}
