/*
 * Dispatches a view click to one of three static EnvoyDisconnectedDialog handlers chosen by a
 * fixed integer, passing the held dialog and the view that was clicked.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.EnvoyDisconnectedDialog;

public final class EnvoyDisconnectedClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final EnvoyDisconnectedDialog dialog;

    public EnvoyDisconnectedClickListener(EnvoyDisconnectedDialog envoyDisconnectedDialog, int id) {
        this.id = id;
        this.dialog = envoyDisconnectedDialog;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 and 1 map to the first and second handlers; 2 and any other value map to the
        // third.
        switch (this.id) {
            case 0:
                EnvoyDisconnectedDialog.onFirstClick(this.dialog, view);
                return;
            case 1:
                EnvoyDisconnectedDialog.onSecondClick(this.dialog, view);
                return;
            default:
                EnvoyDisconnectedDialog.onThirdClick(this.dialog, view);
                return;
        }
    }
}
