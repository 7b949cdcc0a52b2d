/*
 * Carries a text value and a phase type captured at construction into a MeterSelectionFragment
 * handler when its view is clicked. This lets one class serve many views that each need their own
 * text and phase.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.model.data.MeterEnumData;
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment;

public final class MeterSelectionPhaseClickListener implements View.OnClickListener {
    public final MeterSelectionFragment fragment;
    public final MeterEnumData.PhaseType phaseType;
    public final String text;
    public final int selector;

    public MeterSelectionPhaseClickListener(MeterSelectionFragment meterSelectionFragment, String str, MeterEnumData.PhaseType phaseType, int i) {
        this.selector = i;
        this.fragment = meterSelectionFragment;
        this.phaseType = phaseType;
        this.text = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        MeterSelectionFragment meterSelectionFragment = this.fragment;
        // The captured values come from final fields, so every click on the same instance sends
        // the same text and phase. Changing them needs a new instance.
        MeterEnumData.PhaseType phaseType = this.phaseType;
        String str = this.text;
        // 0 goes to the meter location change handler, and every other value goes to the meter
        // enabling dialog handler. Both receive the text, the phase and the view in that order.
        switch (i) {
            case 0:
                MeterSelectionFragment.dispatchMeterLocationChange(meterSelectionFragment, str, phaseType, view);
                return;
            default:
                MeterSelectionFragment.dispatchMeterEnablingDialogClick(meterSelectionFragment, str, phaseType, view);
                return;
        }
    }
}
