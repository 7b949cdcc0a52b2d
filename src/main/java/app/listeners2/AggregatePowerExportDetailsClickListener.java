/*
 * Forwards view clicks to AggregatePowerExportDetailsFragment, passing the fragment and the
 * clicked view along. Mode 0 goes to the back handler, and every other mode opens the aggregate
 * power export screen.
 */
package app.listeners2;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.AggregatePowerExportDetailsFragment;

/**
 * Listener class to handle click events.
 *
 */
public final class AggregatePowerExportDetailsClickListener implements View.OnClickListener {
    public final AggregatePowerExportDetailsFragment fragment;
    public final int mode;

    public AggregatePowerExportDetailsClickListener(AggregatePowerExportDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Only 0 is tested explicitly, so 1, 7 or a negative mode all take the default branch.
        switch (mode) {
            case 0:
                AggregatePowerExportDetailsFragment.onBackClicked(fragment, it);
                break;
            default:
                AggregatePowerExportDetailsFragment.openAggregatePowerExport(fragment, it);
                break;
        }
    }
}
