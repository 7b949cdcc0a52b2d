/*
 * Forwards view clicks to five static handlers on IQBatteryPhaseValidationFragment, chosen by the
 * kind passed at construction. The stored fragment and the clicked view are always passed along.
 */
package app.dialogs;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationFragment;

public final class IQBatteryPhaseClickListener implements View.OnClickListener {
    // selects which fragment callback onClick forwards to
    public final int kind;
    public final IQBatteryPhaseValidationFragment fragment;

    public IQBatteryPhaseClickListener(IQBatteryPhaseValidationFragment iQBatteryPhaseValidationFragment, int i) {
        this.kind = i;
        this.fragment = iQBatteryPhaseValidationFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 and 1 hit view handlers named after showSwitchIntentDialog and
        // maximizeActiveArrays. In IQBatteryPhaseDialogListener the same kind numbers select
        // dialog handlers named after those same two methods. Kinds 2, 3 and the default go to
        // onViewCreated handlers.
        switch (this.kind) {
            case 0:
                IQBatteryPhaseValidationFragment.showSwitchIntentDialog$lambda$22(this.fragment, view);
                return;
            case 1:
                IQBatteryPhaseValidationFragment.maximizeActiveArrays$lambda$13(this.fragment, view);
                return;
            case 2:
                IQBatteryPhaseValidationFragment.onViewCreated$lambda$1(this.fragment, view);
                return;
            case 3:
                IQBatteryPhaseValidationFragment.onViewCreated$lambda$2(this.fragment, view);
                return;
            default:
                IQBatteryPhaseValidationFragment.onViewCreated$lambda$3(this.fragment, view);
                return;
        }
    }
}
