/*
 * Serves four click targets of MainPanelCompatibilityFragment through one class: mode 0 is back
 * navigation, 1 is done, 2 is export limit help, and any other mode is heading help. The fragment
 * and the clicked view go to the matching static fragment method.
 */
package app.listeners2;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.MainPanelCompatibilityFragment;

public final class MainPanelCompatibilityClickListener implements View.OnClickListener {
    public final MainPanelCompatibilityFragment fragment;
    public final int mode;

    public MainPanelCompatibilityClickListener(MainPanelCompatibilityFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Modes are checked in the order 0, 1, 2, and a mode of 3 or any unlisted number reaches
        // the heading help handler. A new target therefore needs its own case before the default.
        switch (mode) {
            case 0:
                MainPanelCompatibilityFragment.onNavigationBackClicked(fragment, it);
                break;
            case 1:
                MainPanelCompatibilityFragment.onDoneClicked(fragment, it);
                break;
            case 2:
                MainPanelCompatibilityFragment.onExportLimitHelpClicked(fragment, it);
                break;
            default:
                MainPanelCompatibilityFragment.onHeadingHelpClicked(fragment, it);
                break;
        }
    }
}
