/*
 * Routes switch changes on a SettingsFragment to one of two instance handlers, chosen by the kind
 * fixed at construction.
 */
package app.settings.listeners;

import android.widget.CompoundButton;

import com.dalvaza.installer.view.settings.SettingsFragment;

/** Routes a checked change to the SettingsFragment handler chosen by {@code kind}. */
public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;

    public final SettingsFragment target;

    public SettingsCheckedListener(SettingsFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        // Kind 0 goes to onFirmwareAutoDownloadChanged, and every other value, such as 1, goes to
        // onAcbSwitchChanged. The button and its new state are passed through unchanged.
        switch (kind) {
            case 0:
                target.onFirmwareAutoDownloadChanged(compoundButton, flag);
                return;
            default:
                target.onAcbSwitchChanged(compoundButton, flag);
        }
    }
}
