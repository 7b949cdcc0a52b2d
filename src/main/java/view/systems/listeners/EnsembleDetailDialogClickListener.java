/*
 * Handles button presses in the dialog of EnsembleBaseDetailFragment. The fragment, context and
 * bundle are captured at construction and forwarded with the dialog and button to one of two
 * static handlers.
 */
package view.systems.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvaza.installer.view.systems.daltenor.EnsembleBaseDetailFragment;

public final class EnsembleDetailDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final EnsembleBaseDetailFragment fragment;
    public final Context context;
    public final Bundle bundle;

    public EnsembleDetailDialogClickListener(EnsembleBaseDetailFragment ensembleBaseDetailFragment, Context context, Bundle bundle, int i) {
        this.kind = i;
        this.fragment = ensembleBaseDetailFragment;
        this.context = context;
        this.bundle = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                EnsembleBaseDetailFragment.onDeleteConfirmed(this.fragment, this.context, this.bundle, dialogInterface, i);
                return;
            // Any non-zero kind takes the cancellation path.
            default:
                EnsembleBaseDetailFragment.onDeleteCancelled(this.fragment, this.context, this.bundle, dialogInterface, i);
                return;
        }
    }
}
