/*
 * Routes clicks on the aggregate power export screen to one of three static
 * AggregatePowerExportFragment handlers, chosen by the mode fixed at construction. The held
 * fragment and the clicked view are passed through unchanged.
 */
package app.listeners2;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.AggregatePowerExportFragment;

public final class AggregatePowerExportClickListener implements View.OnClickListener {
    public final AggregatePowerExportFragment fragment;
    public final int mode;

    public AggregatePowerExportClickListener(AggregatePowerExportFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Modes 0 and 1 pick back and done; any other value, such as 2 or -1, falls to the help
        // handler.
        switch (mode) {
            case 0:
                AggregatePowerExportFragment.onNavigationBackClick(fragment, it);
                break;
            case 1:
                AggregatePowerExportFragment.onDoneClick(fragment, it);
                break;
            default:
                AggregatePowerExportFragment.onAggPowerHelpClick(fragment, it);
                break;
        }
    }
}
