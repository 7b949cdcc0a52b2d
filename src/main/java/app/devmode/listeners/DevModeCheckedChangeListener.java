/*
 * Sends checked-state changes of compound buttons in a DevModeActivity to one of six static
 * handlers on DevModeActivity, selected by the construction-time id. Each handler receives the
 * held activity, the button and its new checked state.
 */
package app.devmode.listeners;

import android.widget.CompoundButton;

import com.dalvaza.installer.view.dev.DevModeActivity;

public final class DevModeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int id;
    public final DevModeActivity activity;

    public DevModeCheckedChangeListener(DevModeActivity devModeActivity, int id) {
        this.id = id;
        this.activity = devModeActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = this.id;
        DevModeActivity devModeActivity = this.activity;
        // Ids 0 to 4 map to the first five handlers. Any other id, for example 5 or -1, reaches
        // onSixthCheckedChanged. The isChecked value is forwarded exactly as given.
        switch (id) {
            case 0:
                DevModeActivity.onFirstCheckedChanged(devModeActivity, compoundButton, isChecked);
                return;
            case 1:
                DevModeActivity.onSecondCheckedChanged(devModeActivity, compoundButton, isChecked);
                return;
            case 2:
                DevModeActivity.onThirdCheckedChanged(devModeActivity, compoundButton, isChecked);
                return;
            case 3:
                DevModeActivity.onFourthCheckedChanged(devModeActivity, compoundButton, isChecked);
                return;
            case 4:
                DevModeActivity.onFifthCheckedChanged(devModeActivity, compoundButton, isChecked);
                return;
            default:
                DevModeActivity.onSixthCheckedChanged(devModeActivity, compoundButton, isChecked);
                return;
        }
    }
}
