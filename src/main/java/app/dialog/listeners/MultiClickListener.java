/*
 * Click listener that carries two untyped objects and a boolean flag. On click it casts them for
 * one of five static handlers picked by kind. The typed constructors fix kind at 1, 2 or 4 and put
 * each argument in the slot its handler reads. Kinds 0 and 3 can be set only through the general
 * constructor.
 */
package app.dialog.listeners;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;

import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigViewModel;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterFiveFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.BottomLoadControlModeFragment;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;

/**
 * Click listener that forwards two targets and a flag to the handler selected by {@code kind}.
 */
public final class MultiClickListener implements View.OnClickListener {
    /**
     * 0 to 3 select explicit cases; 4 and any other value run
     * SystemStatusFragment.onSystemActionClick.
     */
    public final int kind;
    public final boolean flag;
    public final Object first;
    public final Object second;

    /**
     * General form: the caller chooses kind and must place first and second so the casts in
     * onClick succeed. For example, kind 3 needs a BottomLoadControlModeFragment as first and a
     * TimePickerDialog.OnTimeSetListener as second.
     */
    public MultiClickListener(int i, Object first, boolean flag, Object second) {
        this.kind = i;
        this.flag = flag;
        this.first = first;
        this.second = second;
    }

    /**
     * Fixes kind 1. The dialog goes to second and the fragment to first, the reverse of the
     * parameter order, which is how case 1 reads them.
     */
    public MultiClickListener(AlertDialog alertDialog, boolean flag, AddDeviceSerialNumbersFragment addDeviceSerialNumbersFragment) {
        this.kind = 1;
        this.second = alertDialog;
        this.flag = flag;
        this.first = addDeviceSerialNumbersFragment;
    }

    /**
     * Fixes kind 2, with the fragment as first and the view model as second.
     */
    public MultiClickListener(ConsumptionMeterFiveFragment consumptionMeterFiveFragment, boolean flag, ConsumptionMeterConfigViewModel consumptionMeterConfigViewModel) {
        this.kind = 2;
        this.first = consumptionMeterFiveFragment;
        this.flag = flag;
        this.second = consumptionMeterConfigViewModel;
    }

    /**
     * Fixes kind 4, which onClick handles through the default branch.
     */
    public MultiClickListener(SystemStatusFragment systemStatusFragment, EnSystem enSystem, boolean flag) {
        this.kind = 4;
        this.first = systemStatusFragment;
        this.second = enSystem;
        this.flag = flag;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        boolean flag = this.flag;
        Object second = this.second;
        Object first = this.first;
        // The flag sits at a different position in each handler's parameter list, so the arguments
        // are reordered per case rather than passed uniformly.
        switch (kind) {
            case 0:
                // Case 0 needs a framework android.app.AlertDialog in second; an androidx
                // AlertDialog would fail this cast.
                DialogUtils.onWalkThroughClick(flag, (DialogUtils.WalkThroughAlertClickListener) first, (AlertDialog) second, view);
                return;
            case 1:
                AddDeviceSerialNumbersFragment.onZalleRioConfirmClicked((AlertDialog) second, flag, (AddDeviceSerialNumbersFragment) first, view);
                return;
            case 2:
                ConsumptionMeterFiveFragment.onTroubleShooterClicked((ConsumptionMeterFiveFragment) first, flag, (ConsumptionMeterConfigViewModel) second, view);
                return;
            case 3:
                BottomLoadControlModeFragment.onTimeFieldClick(flag, (BottomLoadControlModeFragment) first, (TimePickerDialog.OnTimeSetListener) second, view);
                return;
            default:
                SystemStatusFragment.onSystemActionClick((SystemStatusFragment) first, (EnSystem) second, flag, view);
                return;
        }
    }
}
