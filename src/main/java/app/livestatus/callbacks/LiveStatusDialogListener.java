/*
 * Serves as the button listener for LiveStatusFragment dialogs. It passes the fragment, the dialog
 * and the pressed button's index to one of four static handlers selected by kind.
 */
package app.livestatus.callbacks;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment;

public final class LiveStatusDialogListener implements DialogInterface.OnClickListener {
    // selects which callback onClick() dispatches to
    public final int kind;
    public final LiveStatusFragment fragment;

    public LiveStatusDialogListener(LiveStatusFragment liveStatusFragment, int i) {
        this.kind = i;
        this.fragment = liveStatusFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        LiveStatusFragment liveStatusFragment = this.fragment;
        switch (i2) {
            case 0:
                LiveStatusFragment.onPositiveDialogClick(liveStatusFragment, dialogInterface, i);
                return;
            case 1:
                LiveStatusFragment.onNegativeDialogClick(liveStatusFragment, dialogInterface, i);
                return;
            case 2:
                LiveStatusFragment.onNeutralDialogClick(liveStatusFragment, dialogInterface, i);
                return;
            default:
                LiveStatusFragment.onDismissDialogClick(liveStatusFragment, dialogInterface, i);
                return;
        }
    }
}
