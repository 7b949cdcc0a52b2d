/*
 * Sends view clicks to one of two setupView handlers on LedStatusHelpFragment, picked by kind. The
 * stored fragment and the clicked view are passed along.
 */
package app.dialogs;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.encharge.LedStatusHelpFragment;

public final class LedStatusHelpClickListener implements View.OnClickListener {
    // selects which fragment callback onClick forwards to
    public final int kind;
    public final LedStatusHelpFragment fragment;

    public LedStatusHelpClickListener(LedStatusHelpFragment ledStatusHelpFragment, int i) {
        this.kind = i;
        this.fragment = ledStatusHelpFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only kind 0 selects setupView$lambda$2; 1 and every other number select
        // setupView$lambda$5.
        switch (this.kind) {
            case 0:
                LedStatusHelpFragment.setupView$lambda$2(this.fragment, view);
                return;
            default:
                LedStatusHelpFragment.setupView$lambda$5(this.fragment, view);
                return;
        }
    }
}
