/*
 * Observes step state for the generator meter configuration activity. Each value is passed,
 * together with both the activity and its view model, to a static activity handler, so the handler
 * can use the model while reacting.
 */
package app.callbacks.meter;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterConfigActivity;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterConfigViewModel;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterStepProgress;

import kotlin.Pair;

// State observers for GeneratorMeterConfigActivity that also need its view model, picked by kind
public final class GeneratorMeterConfigStateObserver implements Observer {

    public final int kind;
    public final GeneratorMeterConfigActivity activity;
    public final GeneratorMeterConfigViewModel model;

    /**
     * General constructor. Kind 0 expects a step progress value, 1 an Integer index, 2 a Pair, and
     * 3 or any other value a String.
     */
    public GeneratorMeterConfigStateObserver(GeneratorMeterConfigActivity activity, GeneratorMeterConfigViewModel model, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.model = model;
    }

    /**
     * With the parameters in swapped order and no kind argument, kind is fixed at 3, the message
     * path. Passing 3 to the other constructor reaches the same handler.
     */
    public GeneratorMeterConfigStateObserver(GeneratorMeterConfigViewModel model, GeneratorMeterConfigActivity activity) {
        this.kind = 3;
        this.model = model;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: GeneratorMeterConfigActivity.onStepProgressChanged(activity, model, (GeneratorMeterStepProgress) value); break;
            case 1: GeneratorMeterConfigActivity.onStepIndexChanged(activity, model, (Integer) value); break;
            case 2: GeneratorMeterConfigActivity.onStepPairChanged(activity, model, (Pair) value); break;
            // This handler takes the model before the activity, the reverse of the other three
            // cases. In case 2 above, the raw Pair is cast without any check of its element types.
            default: GeneratorMeterConfigActivity.onStepMessageChanged(model, activity, (String) value);
        }
    }
}
