/*
 * Connects each observed LiveData stream of the consumption meter configuration screen to its
 * static handler on the activity. One class covers fifteen streams: the kind chosen at
 * construction decides both the expected type of the incoming value and the handler. Whoever
 * registers an instance must pick the kind that matches the stream's value type, or the cast in
 * onChanged throws ClassCastException on the first non-null update.
 */
package meter.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.LiveStatusResponse;
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse;
import com.dalvaza.installer.model.data.envoy.MeterResponse;
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigActivity;

import kotlin.Pair;

public final class ConsumptionMeterConfigObserver implements Observer {
    /**
     * Covers 0 to 13 explicitly; 14 and any unmatched value fall to the meter-updated handler,
     * which expects a MeterResponse.
     */
    public final int kind;

    public ConsumptionMeterConfigObserver(ConsumptionMeterConfigActivity consumptionMeterConfigActivity, int i) {
        this.kind = i;
        this.activity = consumptionMeterConfigActivity;
    }

    public final ConsumptionMeterConfigActivity activity;

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        ConsumptionMeterConfigActivity consumptionMeterConfigActivity = this.activity;
        // Several kinds share a value type but not a handler: 7 and 11 both take a
        // MeterReadingsResponse, 10 and the default both take a MeterResponse, and 0, 8 and 13 all
        // take a String, so a wrong kind in one of these groups casts without error but reaches a
        // different handler.
        switch (i) {
            case 0:
                ConsumptionMeterConfigActivity.onTitleChanged(consumptionMeterConfigActivity, (String) obj);
                return;
            case 1:
                ConsumptionMeterConfigActivity.onLoadingChanged(consumptionMeterConfigActivity, (Boolean) obj);
                return;
            case 2:
                ConsumptionMeterConfigActivity.onNextEnabledChanged(consumptionMeterConfigActivity, (Boolean) obj);
                return;
            case 3:
                ConsumptionMeterConfigActivity.onBackEnabledChanged(consumptionMeterConfigActivity, (Boolean) obj);
                return;
            case 4:
                ConsumptionMeterConfigActivity.onLiveStatusChanged(consumptionMeterConfigActivity, (LiveStatusResponse) obj);
                return;
            case 5:
                // Fully qualified because an unqualified Error would resolve to java.lang.Error.
                ConsumptionMeterConfigActivity.onErrorReceived(consumptionMeterConfigActivity, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 6:
                ConsumptionMeterConfigActivity.onLiveStatusProgressChanged(consumptionMeterConfigActivity, (LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE) obj);
                return;
            case 7:
                ConsumptionMeterConfigActivity.onMeterReadingsChanged(consumptionMeterConfigActivity, (MeterReadingsResponse) obj);
                return;
            case 8:
                ConsumptionMeterConfigActivity.onMessageChanged(consumptionMeterConfigActivity, (String) obj);
                return;
            case 9:
                ConsumptionMeterConfigActivity.onMeterEnabledChanged(consumptionMeterConfigActivity, (Boolean) obj);
                return;
            case 10:
                ConsumptionMeterConfigActivity.onMeterResponseChanged(consumptionMeterConfigActivity, (MeterResponse) obj);
                return;
            case 11:
                ConsumptionMeterConfigActivity.onLiveMeterReadingsChanged(consumptionMeterConfigActivity, (MeterReadingsResponse) obj);
                return;
            case 12:
                ConsumptionMeterConfigActivity.onPairResultChanged(consumptionMeterConfigActivity, (Pair) obj);
                return;
            case 13:
                ConsumptionMeterConfigActivity.onToastMessageChanged(consumptionMeterConfigActivity, (String) obj);
                return;
            default:
                ConsumptionMeterConfigActivity.onMeterUpdated(consumptionMeterConfigActivity, (MeterResponse) obj);
                return;
        }
    }
}
