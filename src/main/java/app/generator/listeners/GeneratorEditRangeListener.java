/*
 * Adapts the range seekbar callback to two GeneratorEditDetailsFragment handlers, one per kind,
 * passing the stored fragment and both range values.
 */
package app.generator.listeners;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment;

/** Routes a range seekbar change to the GeneratorEditDetailsFragment handler chosen by {@code kind}. */
public final class GeneratorEditRangeListener implements OnRangeSeekbarChangeListener {

    public final int kind;

    public final GeneratorEditDetailsFragment target;

    public GeneratorEditRangeListener(GeneratorEditDetailsFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 0 goes to onStartRangeChanged and every other kind goes to onStopRangeChanged. The two
     * Numbers are forwarded unconverted, so any conversion is left to the handler.
     */
    public final void valueChanged(Number number, Number number2) {
        switch (kind) {
            case 0:
                GeneratorEditDetailsFragment.onStartRangeChanged(target, number, number2);
                return;
            default:
                GeneratorEditDetailsFragment.onStopRangeChanged(target, number, number2);
        }
    }
}
