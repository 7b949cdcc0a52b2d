/*
 * Dispatches clicks to one of four static VerifyCTsFragment handlers, picked by the selector fixed
 * when the listener is built.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.VerifyCTsFragment;

public final class VerifyCTsClickListener implements View.OnClickListener {
    public final VerifyCTsFragment fragment;
    public final int selector;

    public VerifyCTsClickListener(VerifyCTsFragment verifyCTsFragment, int i) {
        this.selector = i;
        this.fragment = verifyCTsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        VerifyCTsFragment verifyCTsFragment = this.fragment;
        // 0 retries, 1 continues and 2 skips. Any other value closes, so a new action must get its
        // own case before the default.
        switch (i) {
            case 0:
                VerifyCTsFragment.onRetryClick(verifyCTsFragment, view);
                return;
            case 1:
                VerifyCTsFragment.onContinueClick(verifyCTsFragment, view);
                return;
            case 2:
                VerifyCTsFragment.onSkipClick(verifyCTsFragment, view);
                return;
            default:
                VerifyCTsFragment.onCloseClick(verifyCTsFragment, view);
                return;
        }
    }
}
