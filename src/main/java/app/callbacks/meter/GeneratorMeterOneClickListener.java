/*
 * Serves two buttons of the first generator meter screen. Whichever constructor was used, both
 * handlers receive the container first, then the fragment and the view.
 */
package app.callbacks.meter;

import android.view.View;
import android.widget.LinearLayout;

import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterOneFragment;

// Button handlers for GeneratorMeterOneFragment; the constructor's argument order picks the handler
public final class GeneratorMeterOneClickListener implements View.OnClickListener {

    public final int kind;
    public final LinearLayout container;
    public final GeneratorMeterOneFragment fragment;

    /**
     * Putting the fragment first sets kind 0, so a click runs the off grid handler.
     */
    public GeneratorMeterOneClickListener(GeneratorMeterOneFragment fragment, LinearLayout container) {
        this.kind = 0;
        this.fragment = fragment;
        this.container = container;
    }

    /**
     * Putting the container first sets kind 1, so a click runs the next layout handler. Swapping
     * the arguments at a call site therefore switches the button's behaviour with no compile
     * error.
     */
    public GeneratorMeterOneClickListener(LinearLayout container, GeneratorMeterOneFragment fragment) {
        this.kind = 1;
        this.container = container;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: GeneratorMeterOneFragment.onOffGridClick(container, fragment, view); break;
            default: GeneratorMeterOneFragment.onNextLayoutClick(container, fragment, view);
        }
    }
}
