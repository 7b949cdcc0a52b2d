/*
 * Handles the confirm and cancel buttons of an AlertDialog for a SelroBexFragment, passing both
 * the dialog and the fragment to the matching static handler.
 */
package app.selrobex.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;

public final class SelroBexDialogClickListener
        implements View.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final AlertDialog dialog;
    public final SelroBexFragment fragment;

    // Initialization
    public SelroBexDialogClickListener(AlertDialog dialog, SelroBexFragment fragment, int selector) {
        this.$$selector = selector;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Selector 0 confirms and every other value cancels. Both handlers take the dialog before
        // the fragment.
        switch ($$selector) {
        case 0: SelroBexFragment.onDialogConfirmClick(dialog, fragment, it); break;
        default: SelroBexFragment.onDialogCancelClick(dialog, fragment, it); break;
        }
    }
}
