/*
 * Forwards a view click to one of two static handlers on AssociateAccountDialog, picked by the
 * integer given at construction, passing the stored dialog and the clicked view.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.AssociateAccountDialog;

public final class AssociateAccountClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final AssociateAccountDialog dialog;

    public AssociateAccountClickListener(AssociateAccountDialog associateAccountDialog, int id) {
        this.id = id;
        this.dialog = associateAccountDialog;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 reaches the first handler; 1 or any other value, negative ones included, falls to
        // the second.
        switch (this.id) {
            case 0:
                AssociateAccountDialog.onFirstClick(this.dialog, view);
                return;
            default:
                AssociateAccountDialog.onSecondClick(this.dialog, view);
                return;
        }
    }
}
