/*
 * Serves five toggle handlers of a GeneratorEditDetailsFragment from one OnCheckedChangeListener
 * class. The kind fixed at construction picks the static handler, which receives the stored
 * fragment, the button that changed and its new checked state.
 */
package app.generator.listeners;

import android.widget.CompoundButton;

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment;

/** Routes a checked change to the GeneratorEditDetailsFragment handler chosen by {@code kind}. */
public final class GeneratorEditCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;

    public final GeneratorEditDetailsFragment target;

    public GeneratorEditCheckedListener(GeneratorEditDetailsFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        // Kinds 0 to 3 have dedicated branches, and any other value goes to onQuietHoursToggled.
        // The checked flag is forwarded as given, so each handler sees both on and off
        // transitions.
        switch (kind) {
            case 0:
                GeneratorEditDetailsFragment.onAutoStartToggled(target, compoundButton, flag);
                return;
            case 1:
                GeneratorEditDetailsFragment.onExerciseToggled(target, compoundButton, flag);
                return;
            case 2:
                GeneratorEditDetailsFragment.onGridChargingToggled(target, compoundButton, flag);
                return;
            case 3:
                GeneratorEditDetailsFragment.onAcCouplingToggled(target, compoundButton, flag);
                return;
            default:
                GeneratorEditDetailsFragment.onQuietHoursToggled(target, compoundButton, flag);
        }
    }
}
