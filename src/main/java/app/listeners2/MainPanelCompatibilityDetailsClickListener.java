/*
 * Dispatches clicks on MainPanelCompatibilityDetailsFragment. Mode 0 calls the back handler and
 * every other mode calls the edit handler, each with the stored fragment and the clicked view.
 */
package app.listeners2;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.MainPanelCompatibilityDetailsFragment;

public final class MainPanelCompatibilityDetailsClickListener implements View.OnClickListener {
    public final MainPanelCompatibilityDetailsFragment fragment;
    public final int mode;

    public MainPanelCompatibilityDetailsClickListener(MainPanelCompatibilityDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // No mode is rejected; anything besides 0 is treated as an edit click.
        switch (mode) {
            case 0:
                MainPanelCompatibilityDetailsFragment.onBackClick(fragment, it);
                break;
            default:
                MainPanelCompatibilityDetailsFragment.onEditClick(fragment, it);
                break;
        }
    }
}
