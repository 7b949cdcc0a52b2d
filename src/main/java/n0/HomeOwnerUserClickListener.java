/*
 * Forwards clicks to one of four static HomeOwnerUserDialog handlers, chosen by the integer
 * supplied at construction, with the held dialog and the clicked view as arguments.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.HomeOwnerUserDialog;

public final class HomeOwnerUserClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final HomeOwnerUserDialog dialog;

    public HomeOwnerUserClickListener(HomeOwnerUserDialog homeOwnerUserDialog, int id) {
        this.id = id;
        this.dialog = homeOwnerUserDialog;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 to 2 select the first three handlers; 3 and every value outside 0 to 2 select the
        // fourth, so no id is left without a handler.
        switch (this.id) {
            case 0:
                HomeOwnerUserDialog.onFirstClick(this.dialog, view);
                return;
            case 1:
                HomeOwnerUserDialog.onSecondClick(this.dialog, view);
                return;
            case 2:
                HomeOwnerUserDialog.onThirdClick(this.dialog, view);
                return;
            default:
                HomeOwnerUserDialog.onFourthClick(this.dialog, view);
                return;
        }
    }
}
