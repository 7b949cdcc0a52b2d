/*
 * Dialog click listener bound to one DalvazaWebActivity. onClick passes the activity, the dialog
 * and the button index to its onExitConfirmed or onRetainPageClicked static handler according to
 * kind.
 */
package app.dialog.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.utils.DalvazaWebActivity;

/**
 * Dialog click listener that forwards to the web activity handler selected by {@code kind}.
 */
public final class WebActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DalvazaWebActivity activity;

    public WebActivityDialogClickListener(DalvazaWebActivity dalvazaWebActivity, int i) {
        this.kind = i;
        this.activity = dalvazaWebActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind 0 selects onExitConfirmed; every other value, for example 1, selects
        // onRetainPageClicked. The button index is forwarded unchanged in both cases.
        switch (this.kind) {
            case 0:
                DalvazaWebActivity.onExitConfirmed(this.activity, dialogInterface, i);
                return;
            default:
                DalvazaWebActivity.onRetainPageClicked(this.activity, dialogInterface, i);
                return;
        }
    }
}
