/*
 * Reacts to checked-state changes on MainPanelCompatibilityFragment controls. Mode 0 routes the
 * change to the continuous-current handler and any other mode to the onNecChecked handler, passing
 * along the button and its checked state.
 */
package app.listeners2;

import android.widget.CompoundButton;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.MainPanelCompatibilityFragment;

public final class MainPanelCompatibilityCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MainPanelCompatibilityFragment fragment;
    public final int mode;

    public MainPanelCompatibilityCheckedListener(MainPanelCompatibilityFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // isChecked is the state after the change as CompoundButton reports it, so checking a box
        // delivers true.
        switch (mode) {
            case 0:
                MainPanelCompatibilityFragment.onContinuousCurrentChecked(fragment, button, isChecked);
                break;
            default:
                MainPanelCompatibilityFragment.onNecChecked(fragment, button, isChecked);
                break;
        }
    }
}
