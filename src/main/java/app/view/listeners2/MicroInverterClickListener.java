/*
 * Sends clicks on the micro-inverter validation screen to one of three static handlers on its
 * fragment, picked by the kind given at construction, passing the fragment and the clicked view.
 */
package app.view.listeners2;

import android.view.View;

import com.dalvaza.installer.view.systems.microvalidation.MicroInverterValidationFragment;

public final class MicroInverterClickListener implements View.OnClickListener {
    // Selects which click handler of the fragment is called
    public final int kind;
    public final MicroInverterValidationFragment fragment;

    public MicroInverterClickListener(MicroInverterValidationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MicroInverterValidationFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                MicroInverterValidationFragment.onFirstButtonClick(fragment, view);
                return;
            case 1:
                MicroInverterValidationFragment.onSecondButtonClick(fragment, view);
                return;
            // Kind 2 and any value besides 0 and 1 reach the third handler, so kind 3 runs it as
            // well.
            default:
                MicroInverterValidationFragment.onThirdButtonClick(fragment, view);
                return;
        }
    }
}
