/*
 * Forwards a click, with the stored SystemRecoveryFragment and the view, to one of three static
 * handlers. Kind 0 calls onAttemptButtonClick, 1 calls onNavigationIconClick and any other kind
 * calls onRefreshContainerClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalvaza.installer.view.support.systemrecovery.SystemRecoveryFragment;

public final class SystemRecoveryClickListener implements View.OnClickListener {

    public final int kind;
    public final SystemRecoveryFragment fragment;

    public SystemRecoveryClickListener(SystemRecoveryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0:
                SystemRecoveryFragment.onAttemptButtonClick(fragment, view);
                break;
            case 1:
                SystemRecoveryFragment.onNavigationIconClick(fragment, view);
                break;
            // Unlisted kinds, including negative ones, fall to the refresh-container handler.
            default:
                SystemRecoveryFragment.onRefreshContainerClick(fragment, view);
                break;
        }
    }
}
