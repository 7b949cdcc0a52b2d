/*
 * Routes the three buttons of the sixth generator meter screen to static fragment handlers,
 * passing the stored fragment and the clicked view.
 */
package app.callbacks.meter;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterSixFragment;

// Button click handlers for GeneratorMeterSixFragment, picked by kind
public final class GeneratorMeterSixClickListener implements View.OnClickListener {

    public final int kind;
    public final GeneratorMeterSixFragment fragment;

    public GeneratorMeterSixClickListener(GeneratorMeterSixFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Kind 0 sets up and kind 1 turns the generator off; every other value, including
        // negatives, goes on grid.
        switch (kind) {
            case 0: GeneratorMeterSixFragment.onSetUpClicked(fragment, view); break;
            case 1: GeneratorMeterSixFragment.onGeneratorOffClicked(fragment, view); break;
            default: GeneratorMeterSixFragment.onGoOnGridClicked(fragment, view);
        }
    }
}
