/*
 * Dispatches clicks for EnchargeOverSubscriptionDetailsFragment. Mode 0 runs the back-navigation
 * handler and any other mode runs the edit handler, each receiving the stored fragment and the
 * clicked view.
 */
package app.listeners2;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.EnchargeOverSubscriptionDetailsFragment;

public final class EnchargeOverSubscriptionDetailsClickListener implements View.OnClickListener {
    public final EnchargeOverSubscriptionDetailsFragment fragment;
    public final int mode;

    public EnchargeOverSubscriptionDetailsClickListener(EnchargeOverSubscriptionDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Because the default branch catches every nonzero mode, an unexpected mode runs the edit
        // handler rather than being ignored.
        switch (mode) {
            case 0:
                EnchargeOverSubscriptionDetailsFragment.onNavigationBackClick(fragment, it);
                break;
            default:
                EnchargeOverSubscriptionDetailsFragment.onEditClick(fragment, it);
                break;
        }
    }
}
