/*
 * Bundles the activity and a kind into a Runnable so that either of two refresh steps can be
 * scheduled through one class.
 */
package app.callbacks.meter;

import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterConfigActivity;

// Runnable that calls one of the GeneratorMeterConfigActivity handlers, picked by kind
public final class GeneratorMeterConfigRunnable implements Runnable {

    public final int kind;
    public final GeneratorMeterConfigActivity activity;

    public GeneratorMeterConfigRunnable(GeneratorMeterConfigActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Kind 0 refreshes live status; every other value refreshes meter readings.
        switch (kind) {
            case 0: GeneratorMeterConfigActivity.refreshLiveStatus(activity); break;
            default: GeneratorMeterConfigActivity.refreshMeterReadings(activity);
        }
    }
}
