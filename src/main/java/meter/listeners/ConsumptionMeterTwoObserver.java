/*
 * Observes three LiveData streams for the second consumption meter step and passes each cast value
 * to the matching static fragment handler.
 */
package meter.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterTwoFragment;

public final class ConsumptionMeterTwoObserver implements Observer {
    /**
     * 0 expects a String phase error, 1 a MeterReadingsResponse and any other value a Boolean for
     * the phase-connected pop-up; a mismatched value type throws ClassCastException, though null
     * passes any of these casts.
     */
    public final int kind;

    public ConsumptionMeterTwoObserver(ConsumptionMeterTwoFragment consumptionMeterTwoFragment, int i) {
        this.kind = i;
        this.fragment = consumptionMeterTwoFragment;
    }

    public final ConsumptionMeterTwoFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        ConsumptionMeterTwoFragment consumptionMeterTwoFragment = this.fragment;
        switch (i) {
            case 0:
                ConsumptionMeterTwoFragment.onPhaseErrorChanged(consumptionMeterTwoFragment, (String) obj);
                return;
            case 1:
                ConsumptionMeterTwoFragment.onMeterReadingChanged(consumptionMeterTwoFragment, (MeterReadingsResponse) obj);
                return;
            default:
                ConsumptionMeterTwoFragment.onPhaseConnectedPopUpChanged(consumptionMeterTwoFragment, (Boolean) obj);
                return;
        }
    }
}
