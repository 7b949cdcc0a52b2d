/*
 * Lets one Observer class feed eight observed fields into GeneratorEditDetailsFragment. The kind
 * picks the static handler and also fixes the type the incoming value is cast to before the stored
 * fragment and the value are passed on.
 */
package app.generator.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment;

/** Routes an observed value to the GeneratorEditDetailsFragment handler chosen by {@code kind}. */
public final class GeneratorEditObserver implements Observer {

    public final int kind;

    public final GeneratorEditDetailsFragment target;

    public GeneratorEditObserver(GeneratorEditDetailsFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        // Only kinds 2 and 4 expect a Boolean; the rest cast to String. Any kind above 6 or below
        // 0 reaches onTimerChanged. A value of the wrong type for its kind raises
        // ClassCastException here, while null is forwarded as it is.
        switch (kind) {
            case 0:
                GeneratorEditDetailsFragment.onModelChanged(target, (String) obj);
                return;
            case 1:
                GeneratorEditDetailsFragment.onTypeChanged(target, (String) obj);
                return;
            case 2:
                GeneratorEditDetailsFragment.onAutoStartChanged(target, (Boolean) obj);
                return;
            case 3:
                GeneratorEditDetailsFragment.onAcCouplingChanged(target, (String) obj);
                return;
            case 4:
                GeneratorEditDetailsFragment.onSaveEnabledChanged(target, (Boolean) obj);
                return;
            case 5:
                GeneratorEditDetailsFragment.onManufacturerChanged(target, (String) obj);
                return;
            case 6:
                GeneratorEditDetailsFragment.onRatedPowerChanged(target, (String) obj);
                return;
            default:
                GeneratorEditDetailsFragment.onTimerChanged(target, (String) obj);
        }
    }
}
