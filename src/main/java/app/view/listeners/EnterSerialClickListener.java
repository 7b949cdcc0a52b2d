/*
 * Routes a click to one of five static handlers on EnterSerialNumberAndScanFragment, chosen by the
 * kind fixed at construction. Each handler receives the fragment and the clicked view.
 */
package app.view.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.scan.EnterSerialNumberAndScanFragment;

public final class EnterSerialClickListener implements View.OnClickListener {
    public final EnterSerialNumberAndScanFragment fragment;
    /**
     * Kinds 0 to 3 map to the first through fourth handlers. Any other value maps to the fifth, so
     * kind 4 and kind 9 behave the same.
     */
    public final int kind;

    public EnterSerialClickListener(EnterSerialNumberAndScanFragment enterSerialNumberAndScanFragment, int n) {
        this.kind = n;
        this.fragment = enterSerialNumberAndScanFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            default: {
                EnterSerialNumberAndScanFragment.onFifthButtonClick(this.fragment, view);
                return;
            }
            case 3: {
                EnterSerialNumberAndScanFragment.onFourthButtonClick(this.fragment, view);
                return;
            }
            case 2: {
                EnterSerialNumberAndScanFragment.onThirdButtonClick(this.fragment, view);
                return;
            }
            case 1: {
                EnterSerialNumberAndScanFragment.onSecondButtonClick(this.fragment, view);
                return;
            }
            case 0: 
        }
        // Reached only for kind 0, since every other branch returns before this line.
        EnterSerialNumberAndScanFragment.onFirstButtonClick(this.fragment, view);
    }
}
