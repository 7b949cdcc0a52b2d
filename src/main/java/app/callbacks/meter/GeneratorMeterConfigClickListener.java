/*
 * Serves every button of the generator meter configuration activity with one listener type. Each
 * instance stores the activity and a kind, and onClick forwards the activity and the clicked view
 * to the static handler for that kind.
 */
package app.callbacks.meter;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterConfigActivity;

// Button click handlers for GeneratorMeterConfigActivity, picked by kind
public final class GeneratorMeterConfigClickListener implements View.OnClickListener {

    public final int kind;
    public final GeneratorMeterConfigActivity activity;

    public GeneratorMeterConfigClickListener(GeneratorMeterConfigActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Kinds 0 through 4 map to back, next, previous, retry and cancel. Kind 5, and any value
        // outside 0 to 4, closes the screen.
        switch (kind) {
            case 0: GeneratorMeterConfigActivity.onBackClicked(activity, view); break;
            case 1: GeneratorMeterConfigActivity.onNextClicked(activity, view); break;
            case 2: GeneratorMeterConfigActivity.onPreviousClicked(activity, view); break;
            case 3: GeneratorMeterConfigActivity.onRetryClicked(activity, view); break;
            case 4: GeneratorMeterConfigActivity.onCancelClicked(activity, view); break;
            default: GeneratorMeterConfigActivity.onCloseClicked(activity, view);
        }
    }
}
