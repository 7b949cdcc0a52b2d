/*
 * Answers a dialog button press for TorriliaDetailFragment's delete flow: selector 0 forwards to
 * onDeleteConfirmed and any other value to onDeleteCancelled, each receiving the fragment, the
 * stored Bundle, the dialog and the button index.
 */
package app.mivatra;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment;

public final class TorriliaDialogClickListener implements DialogInterface.OnClickListener {
    public final TorriliaDetailFragment fragment;
    /**
     * The same Bundle object given at construction, not copied here, so changes made to it before
     * the click are seen by the handler.
     */
    public final Bundle arguments;
    // Chooses which callback this instance forwards to.
    public final int selector;

    public TorriliaDialogClickListener(TorriliaDetailFragment fragment, Bundle bundle, int i) {
        this.selector = i;
        this.fragment = fragment;
        this.arguments = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is forwarded but plays no part in choosing the handler, which depends
        // on selector alone.
        switch (this.selector) {
            case 0:
                TorriliaDetailFragment.onDeleteConfirmed(this.fragment, this.arguments, dialogInterface, i);
                return;
            default:
                TorriliaDetailFragment.onDeleteCancelled(this.fragment, this.arguments, dialogInterface, i);
                return;
        }
    }
}
