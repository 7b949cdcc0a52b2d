/*
 * Dispatches clicks on the consumption meter configuration activity's buttons to its static
 * handlers, letting one listener class stand in for nine. The kind passed at construction is the
 * only state besides the activity and never changes, so each button needs its own instance built
 * with the matching number.
 */
package meter.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigActivity;

public final class ConsumptionMeterConfigClickListener implements View.OnClickListener {
    /**
     * Selectors 0 to 7 name specific buttons; 8 and any value outside that range reach the done
     * handler.
     */
    public final int kind;

    public ConsumptionMeterConfigClickListener(ConsumptionMeterConfigActivity consumptionMeterConfigActivity, int i) {
        this.kind = i;
        this.activity = consumptionMeterConfigActivity;
    }

    public final ConsumptionMeterConfigActivity activity;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ConsumptionMeterConfigActivity consumptionMeterConfigActivity = this.activity;
        // For example, a listener built with kind 3 calls the retry handler, while one built with
        // 9 or -1 calls the done handler, since default catches everything unmatched.
        switch (i) {
            case 0:
                ConsumptionMeterConfigActivity.onBackButtonClick(consumptionMeterConfigActivity, view);
                return;
            case 1:
                ConsumptionMeterConfigActivity.onNextButtonClick(consumptionMeterConfigActivity, view);
                return;
            case 2:
                ConsumptionMeterConfigActivity.onSkipButtonClick(consumptionMeterConfigActivity, view);
                return;
            case 3:
                ConsumptionMeterConfigActivity.onRetryButtonClick(consumptionMeterConfigActivity, view);
                return;
            case 4:
                ConsumptionMeterConfigActivity.onHelpButtonClick(consumptionMeterConfigActivity, view);
                return;
            case 5:
                ConsumptionMeterConfigActivity.onCloseButtonClick(consumptionMeterConfigActivity, view);
                return;
            case 6:
                ConsumptionMeterConfigActivity.onConfirmButtonClick(consumptionMeterConfigActivity, view);
                return;
            case 7:
                ConsumptionMeterConfigActivity.onCancelButtonClick(consumptionMeterConfigActivity, view);
                return;
            default:
                ConsumptionMeterConfigActivity.onDoneButtonClick(consumptionMeterConfigActivity, view);
                return;
        }
    }
}
