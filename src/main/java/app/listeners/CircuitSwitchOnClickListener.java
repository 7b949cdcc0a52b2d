/*
 * Routes a click on a view to one of five static CircuitSwitchOnFragment handlers. The selector
 * given at construction picks the handler, so one listener class can serve every button on that
 * screen.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.CircuitSwitchOnFragment;

public final class CircuitSwitchOnClickListener implements View.OnClickListener {
    public final CircuitSwitchOnFragment fragment;
    /**
     * Selector values: 0 is back, 1 is next, 2 is info and 3 is confirm. Any other value,
     * including a negative one, falls to the done handler.
     */
    public final int selector;

    public CircuitSwitchOnClickListener(CircuitSwitchOnFragment circuitSwitchOnFragment, int i) {
        this.selector = i;
        this.fragment = circuitSwitchOnFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        CircuitSwitchOnFragment circuitSwitchOnFragment = this.fragment;
        // Each case returns at once, so exactly one handler runs per click, and it receives both
        // the fragment and the clicked view.
        switch (i) {
            case 0:
                CircuitSwitchOnFragment.onBackClick(circuitSwitchOnFragment, view);
                return;
            case 1:
                CircuitSwitchOnFragment.onNextClick(circuitSwitchOnFragment, view);
                return;
            case 2:
                CircuitSwitchOnFragment.onInfoClick(circuitSwitchOnFragment, view);
                return;
            case 3:
                CircuitSwitchOnFragment.onConfirmClick(circuitSwitchOnFragment, view);
                return;
            default:
                CircuitSwitchOnFragment.onDoneClick(circuitSwitchOnFragment, view);
                return;
        }
    }
}
