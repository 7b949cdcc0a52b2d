/*
 * Routes clicks on views of a TotalHomeLoadDialogFragment to its negative, positive or reload
 * handler, according to the selector passed at construction.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.TotalHomeLoadDialogFragment;

public final class TotalHomeLoadClickListener implements View.OnClickListener {
    public final TotalHomeLoadDialogFragment fragment;
    public final int selector;

    public TotalHomeLoadClickListener(TotalHomeLoadDialogFragment totalHomeLoadDialogFragment, int i) {
        this.selector = i;
        this.fragment = totalHomeLoadDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        TotalHomeLoadDialogFragment totalHomeLoadDialogFragment = this.fragment;
        // 0 is the negative action and 1 the positive one. Every other value reloads, so an
        // unknown selector still does something rather than being ignored.
        switch (i) {
            case 0:
                TotalHomeLoadDialogFragment.onNegativeClick(totalHomeLoadDialogFragment, view);
                return;
            case 1:
                TotalHomeLoadDialogFragment.onPositiveClick(totalHomeLoadDialogFragment, view);
                return;
            default:
                TotalHomeLoadDialogFragment.onReloadClick(totalHomeLoadDialogFragment, view);
                return;
        }
    }
}
