/*
 * Lets one Observer class serve twelve different fragment updates. The kind chosen at construction
 * picks which static GeneratorDetailsFragment handler receives the stored fragment and the new
 * value. Each handler expects its own value type, so an instance must observe data whose type
 * matches its kind.
 */
package app.generator.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment;

import kotlin.Pair;

/** Routes an observed value to the GeneratorDetailsFragment handler chosen by {@code kind}. */
public final class GeneratorDetailsObserver implements Observer {

    /**
     * Fixed for each instance. The values 0 through 10 each name one handler, and every other
     * value reaches onStatusChanged.
     */
    public final int kind;
    public final GeneratorDetailsFragment target;

    public GeneratorDetailsObserver(GeneratorDetailsFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        // The cast is checked only when a value arrives. For example, observing a String with kind
        // 0 throws ClassCastException at the Boolean cast, while a null value passes any cast and
        // reaches the handler as null.
        switch (kind) {
            case 0:
                GeneratorDetailsFragment.onLoadingChanged(target, (Boolean) obj);
                return;
            case 1:
                GeneratorDetailsFragment.onNameChanged(target, (String) obj);
                return;
            case 2:
                GeneratorDetailsFragment.onTypeChanged(target, (String) obj);
                return;
            case 3:
                GeneratorDetailsFragment.onEditableChanged(target, (Boolean) obj);
                return;
            case 4:
                GeneratorDetailsFragment.onCapacityChanged(target, (String) obj);
                return;
            case 5:
                GeneratorDetailsFragment.onConnectedChanged(target, (Boolean) obj);
                return;
            case 6:
                GeneratorDetailsFragment.onControlModeChanged(target, (String) obj);
                return;
            case 7:
                GeneratorDetailsFragment.onAcCouplingChanged(target, (String) obj);
                return;
            case 8:
                GeneratorDetailsFragment.onModelChanged(target, (String) obj);
                return;
            case 9:
                GeneratorDetailsFragment.onBackupSystemTypeChanged(target, (String) obj);
                return;
            case 10:
                // Kind 10 carries a kotlin Pair, the only value this observer forwards that is
                // neither a String nor a Boolean; the Pair's element types are left to the
                // handler.
                GeneratorDetailsFragment.onAutoStartTimerChanged(target, (Pair) obj);
                return;
            default:
                GeneratorDetailsFragment.onStatusChanged(target, (Boolean) obj);
        }
    }
}
