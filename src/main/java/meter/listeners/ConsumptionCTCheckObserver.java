/*
 * Feeds LiveData updates into the CT check dialog fragment; one observer class covers two streams,
 * with kind deciding how the untyped value is cast and which static fragment method receives it.
 */
package meter.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionCTCheckDialogFragment;

import kotlin.Pair;

public final class ConsumptionCTCheckObserver implements Observer {
    public final int kind;

    public ConsumptionCTCheckObserver(ConsumptionCTCheckDialogFragment consumptionCTCheckDialogFragment, int i) {
        this.kind = i;
        this.fragment = consumptionCTCheckDialogFragment;
    }

    public final ConsumptionCTCheckDialogFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        ConsumptionCTCheckDialogFragment consumptionCTCheckDialogFragment = this.fragment;
        switch (i) {
            case 0:
                // Kind 0 expects a MeterReadingsResponse; a value of another type throws
                // ClassCastException here, while null passes the cast unchanged.
                ConsumptionCTCheckDialogFragment.onMeterReadingsChanged(consumptionCTCheckDialogFragment, (MeterReadingsResponse) obj);
                return;
            default:
                // Every non-zero kind casts the value to a Kotlin Pair instead.
                ConsumptionCTCheckDialogFragment.onCheckResultChanged(consumptionCTCheckDialogFragment, (Pair) obj);
                return;
        }
    }
}
