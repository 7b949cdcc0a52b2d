/*
 * Bridges an Android dialog button press to the consumption meter configuration activity, passing
 * the dialog and the platform's button index through unchanged.
 */
package meter.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigActivity;

public final class ConsumptionMeterConfigDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the positive handler, all other values the negative one; this is separate from the
     * button index the platform supplies to onClick.
     */
    public final int kind;

    public ConsumptionMeterConfigDialogClickListener(ConsumptionMeterConfigActivity consumptionMeterConfigActivity, int i) {
        this.kind = i;
        this.activity = consumptionMeterConfigActivity;
    }

    public final ConsumptionMeterConfigActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        ConsumptionMeterConfigActivity consumptionMeterConfigActivity = this.activity;
        switch (i2) {
            case 0:
                ConsumptionMeterConfigActivity.onDialogPositiveClick(consumptionMeterConfigActivity, dialogInterface, i);
                return;
            default:
                ConsumptionMeterConfigActivity.onDialogNegativeClick(consumptionMeterConfigActivity, dialogInterface, i);
                return;
        }
    }
}
