/*
 * Routes a radio group's selection change to a static handler on one of six screen or binding
 * types. The stored id both chooses the handler and decides what type the untyped target is cast
 * to, so target and id must be paired correctly when the listener is built; a mismatch shows up
 * only when a selection changes.
 */
package ui.dispatch;

import android.widget.RadioGroup;

import com.dalvaza.installer.databinding.DialogRangeTestChoiceBinding;
import com.dalvaza.installer.view.support.rangetest.RangeTestChoiceDialog;
import com.dalvaza.installer.view.systems.meter.EnableMeterFragment;
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigActivity;
import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaPhaseSelectionFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment;

public final class ChoiceRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final int id;
    /**
     * Held as Object because the targets share no common type; each switch branch narrows it with
     * its own cast.
     */
    public final Object target;

    // id selects the target's type and the handler the change is forwarded to
    public ChoiceRadioListener(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Example: new ChoiceRadioListener(meterSelectionFragment, 2) casts the target to
        // MeterSelectionFragment and calls its handler, while the same fragment with id 1 throws
        // ClassCastException at the cast to EnableMeterFragment. Ids 5 and above all fall to the
        // BackupTypeFragment branch.
        switch (this.id) {
            case 0:
                RangeTestChoiceDialog.b((DialogRangeTestChoiceBinding)this.target, group, checkedId);
                return;
            case 1:
                EnableMeterFragment.d((EnableMeterFragment)this.target, group, checkedId);
                return;
            case 2:
                MeterSelectionFragment.n((MeterSelectionFragment)this.target, group, checkedId);
                return;
            case 3:
                ConsumptionMeterConfigActivity.k((ConsumptionMeterConfigActivity)this.target, group, checkedId);
                return;
            case 4:
                TorriLiaPhaseSelectionFragment.f((TorriLiaPhaseSelectionFragment)this.target, group, checkedId);
                return;
            default:
                BackupTypeFragment.f((BackupTypeFragment)this.target, group, checkedId);
        }
    }
}
