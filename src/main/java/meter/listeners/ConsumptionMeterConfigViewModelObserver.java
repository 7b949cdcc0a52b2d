/*
 * Observes view-model LiveData for the consumption meter configuration screen and forwards each
 * value together with the activity and its view model, since the static handlers take both as
 * arguments. Three routes exist, chosen by the kind set at construction.
 */
package meter.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigActivity;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigViewModel;

public final class ConsumptionMeterConfigViewModelObserver implements Observer {
    public final int kind;

    /**
     * General constructor; kind 0 routes Boolean flags, 1 routes Integer page values, and any
     * other value routes String messages.
     */
    public ConsumptionMeterConfigViewModelObserver(ConsumptionMeterConfigActivity consumptionMeterConfigActivity, ConsumptionMeterConfigViewModel consumptionMeterConfigViewModel, int i) {
        this.kind = i;
        this.activity = consumptionMeterConfigActivity;
        this.viewModel = consumptionMeterConfigViewModel;
    }

    /**
     * Shortcut that fixes kind to 2, the message case; its parameters come view-model first,
     * matching the message handler's argument order rather than the other constructor's.
     */
    public ConsumptionMeterConfigViewModelObserver(ConsumptionMeterConfigViewModel consumptionMeterConfigViewModel, ConsumptionMeterConfigActivity consumptionMeterConfigActivity) {
        this.kind = 2;
        this.viewModel = consumptionMeterConfigViewModel;
        this.activity = consumptionMeterConfigActivity;
    }

    public final ConsumptionMeterConfigActivity activity;
    public final ConsumptionMeterConfigViewModel viewModel;

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        ConsumptionMeterConfigActivity consumptionMeterConfigActivity = this.activity;
        ConsumptionMeterConfigViewModel consumptionMeterConfigViewModel = this.viewModel;
        switch (i) {
            case 0:
                ConsumptionMeterConfigActivity.onViewModelFlagChanged(consumptionMeterConfigActivity, consumptionMeterConfigViewModel, (Boolean) obj);
                return;
            case 1:
                ConsumptionMeterConfigActivity.onPageChanged(consumptionMeterConfigActivity, consumptionMeterConfigViewModel, (Integer) obj);
                return;
            default:
                // Unlike the other two cases, the view model is passed before the activity here,
                // following this handler's parameter order.
                ConsumptionMeterConfigActivity.onViewModelMessageChanged(consumptionMeterConfigViewModel, consumptionMeterConfigActivity, (String) obj);
                return;
        }
    }
}
