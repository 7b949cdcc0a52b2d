/*
 * Passes observed values to six IQBatteryPhaseValidationFragment handlers, with the stored
 * fragment always first. The handlers cover loading, messages, the array list, and three alert or
 * progress dialogs.
 */
package app.dialogs;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationFragment;

import java.util.ArrayList;

public final class IQBatteryPhaseObserver implements Observer {
    // selects which fragment callback onChanged forwards to
    public final int kind;
    public final IQBatteryPhaseValidationFragment fragment;

    public IQBatteryPhaseObserver(IQBatteryPhaseValidationFragment iQBatteryPhaseValidationFragment, int i) {
        this.kind = i;
        this.fragment = iQBatteryPhaseValidationFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Every kind except 1 and 2 casts the value to Boolean, so those handlers can receive null
        // if the source emits it. Kind 1 expects a String and kind 2 an ArrayList, and a type
        // mismatch throws ClassCastException.
        switch (this.kind) {
            case 0:
                IQBatteryPhaseValidationFragment.forwardLoading$lambda$39(this.fragment, (Boolean) obj);
                return;
            case 1:
                IQBatteryPhaseValidationFragment.forwardMessage$lambda$40(this.fragment, (String) obj);
                return;
            case 2:
                IQBatteryPhaseValidationFragment.onArraysChanged$lambda$17(this.fragment, (ArrayList) obj);
                return;
            case 3:
                IQBatteryPhaseValidationFragment.showDisabledArrayWithImpactStatusAlert$lambda$35(this.fragment, (Boolean) obj);
                return;
            case 4:
                IQBatteryPhaseValidationFragment.showAutoISCostReminderDialog$lambda$15(this.fragment, (Boolean) obj);
                return;
            // Kind 5 and any unlisted value reach showProgressDialog$lambda$37.
            default:
                IQBatteryPhaseValidationFragment.showProgressDialog$lambda$37(this.fragment, (Boolean) obj);
                return;
        }
    }
}
