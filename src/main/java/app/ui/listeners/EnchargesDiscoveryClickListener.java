/*
 * Sends a click on an EnchargesDiscoveryFragment control, with the stored fragment and the view,
 * to one of two static handlers. Kind 0 goes to handleContinueClick and any other kind to
 * handleBackNavigation.
 */
package app.ui.listeners;

import android.view.View;

import com.dalvaza.installer.view.support.systemrecovery.EnchargesDiscoveryFragment;

public final class EnchargesDiscoveryClickListener implements View.OnClickListener {

    public final int kind;
    public final EnchargesDiscoveryFragment fragment;

    public EnchargesDiscoveryClickListener(EnchargesDiscoveryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0:
                EnchargesDiscoveryFragment.handleContinueClick(fragment, view);
                break;
            // Every nonzero kind, including negative ones, navigates back.
            default:
                EnchargesDiscoveryFragment.handleBackNavigation(fragment, view);
                break;
        }
    }
}
