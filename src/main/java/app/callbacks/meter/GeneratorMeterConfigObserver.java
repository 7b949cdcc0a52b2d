/*
 * Turns each LiveData stream of the generator meter configuration activity into a call on one
 * static activity handler. Each observer holds the activity and a kind fixed at construction.
 * onChanged casts the delivered Object to the type that kind expects, so an observer must be
 * attached to a stream carrying that type.
 */
package app.callbacks.meter;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.LiveStatusResponse;
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse;
import com.dalvaza.installer.utils.DeviceUtils;
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterConfigActivity;

// LiveData observers for GeneratorMeterConfigActivity, picked by kind
public final class GeneratorMeterConfigObserver implements Observer {

    public final int kind;
    public final GeneratorMeterConfigActivity activity;

    public GeneratorMeterConfigObserver(GeneratorMeterConfigActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        // Types by kind: 0, 4 and 7 take a String; 1 the model Error; 2 a live status progress
        // state; 3 a relay state; 5 a Boolean; 6 meter readings; 8 and any unlisted value a
        // LiveStatusResponse. A mismatched value throws ClassCastException during delivery, while
        // null passes every cast.
        switch (kind) {
            case 0: GeneratorMeterConfigActivity.onProgressMessageChanged(activity, (String) value); break;
            // The fully qualified name keeps this Error apart from java.lang.Error, which the bare
            // name would resolve to.
            case 1: GeneratorMeterConfigActivity.onErrorChanged(activity, (com.dalvaza.installer.model.data.Error) value); break;
            case 2: GeneratorMeterConfigActivity.onLiveStatusProgressChanged(activity, (LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE) value); break;
            case 3: GeneratorMeterConfigActivity.onRelayStateChanged(activity, (DeviceUtils.RelayState) value); break;
            case 4: GeneratorMeterConfigActivity.onStatusMessageChanged(activity, (String) value); break;
            case 5: GeneratorMeterConfigActivity.onLoadingChanged(activity, (Boolean) value); break;
            case 6: GeneratorMeterConfigActivity.onMeterReadingsChanged(activity, (MeterReadingsResponse) value); break;
            case 7: GeneratorMeterConfigActivity.onInfoMessageChanged(activity, (String) value); break;
            default: GeneratorMeterConfigActivity.onLiveStatusChanged(activity, (LiveStatusResponse) value);
        }
    }
}
