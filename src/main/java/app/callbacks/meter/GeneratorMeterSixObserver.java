/*
 * Dispatches four LiveData streams of the sixth generator meter screen to static fragment
 * handlers. The kind, fixed at construction, chooses both the handler and the type the value is
 * cast to.
 */
package app.callbacks.meter;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.GridRelayResponse;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterSixFragment;

// LiveData observers for GeneratorMeterSixFragment, picked by kind
public final class GeneratorMeterSixObserver implements Observer {

    public final int kind;
    public final GeneratorMeterSixFragment fragment;

    public GeneratorMeterSixObserver(GeneratorMeterSixFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        // Kind 0, kind 3 and any unlisted value expect a Boolean; 1 expects a String result and 2
        // a GridRelayResponse. A mismatch throws ClassCastException when the value arrives, while
        // null passes the cast.
        switch (kind) {
            case 0: GeneratorMeterSixFragment.onGeneratorStatusChanged(fragment, (Boolean) value); break;
            case 1: GeneratorMeterSixFragment.onGeneratorTurnOffResult(fragment, (String) value); break;
            case 2: GeneratorMeterSixFragment.onGridRelayResponse(fragment, (GridRelayResponse) value); break;
            default: GeneratorMeterSixFragment.onPcusCommunicatingChanged(fragment, (Boolean) value);
        }
    }
}
