/*
 * Forwards a dialog button press, with the dialog and which-button index, to IxroLiaFragment's
 * positive or negative callback. Unlike the other listeners, the constructor takes the integer
 * first.
 */
package app.ixrolia;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment;

public final class IxroLiaDialogListener implements DialogInterface.OnClickListener {
    // Selects which fragment callback the click is forwarded to
    public final int type;
    public final IxroLiaFragment fragment;

    public IxroLiaDialogListener(int i, IxroLiaFragment ixroLiaFragment) {
        this.type = i;
        this.fragment = ixroLiaFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        IxroLiaFragment ixroLiaFragment = this.fragment;
        switch (i2) {
            case 0:
                IxroLiaFragment.onPositiveClick(ixroLiaFragment, dialogInterface, i);
                return;
            // Any value but 0 counts as negative.
            default:
                IxroLiaFragment.onNegativeClick(ixroLiaFragment, dialogInterface, i);
                return;
        }
    }
}
