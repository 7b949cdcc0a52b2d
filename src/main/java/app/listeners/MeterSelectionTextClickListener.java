/*
 * Passes a click, together with a String captured at construction, to one of two phase option
 * handlers on MeterSelectionFragment.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment;

public final class MeterSelectionTextClickListener implements View.OnClickListener {
    public final MeterSelectionFragment fragment;
    public final String text;
    public final int selector;

    public MeterSelectionTextClickListener(MeterSelectionFragment meterSelectionFragment, String str, int i) {
        this.selector = i;
        this.fragment = meterSelectionFragment;
        this.text = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        String str = this.text;
        MeterSelectionFragment meterSelectionFragment = this.fragment;
        // Selector 0 calls the Second handler and any other selector calls the plain one. Both
        // receive the same text, which may be null because the constructor does not check it.
        switch (i) {
            case 0:
                MeterSelectionFragment.dispatchPhaseOptionClickSecond(meterSelectionFragment, str, view);
                return;
            default:
                MeterSelectionFragment.dispatchPhaseOptionClick(meterSelectionFragment, str, view);
                return;
        }
    }
}
