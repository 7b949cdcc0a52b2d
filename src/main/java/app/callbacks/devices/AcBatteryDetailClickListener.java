/*
 * Routes clicks on the AC battery detail screen to its static handlers, passing the stored
 * fragment and the clicked view. Each button gets its own instance with its own kind.
 */
package app.callbacks.devices;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment;

// View.OnClickListener handlers for AcBatteryDetailFragment, picked by kind
public final class AcBatteryDetailClickListener implements View.OnClickListener {

    public final int kind;
    public final AcBatteryDetailFragment fragment;

    public AcBatteryDetailClickListener(AcBatteryDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Kinds 0 and 1 are back and delete; any other value selects the phase handler.
        switch (kind) {
            case 0: AcBatteryDetailFragment.onBackClicked(fragment, view); break;
            case 1: AcBatteryDetailFragment.onDeleteClicked(fragment, view); break;
            default: AcBatteryDetailFragment.onPhaseSelectClicked(fragment, view);
        }
    }
}
