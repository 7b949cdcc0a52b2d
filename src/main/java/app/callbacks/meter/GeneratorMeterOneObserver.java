/*
 * Relays two LiveData streams of the first generator meter screen to instance methods on the
 * stored fragment, with one observer instance per stream.
 */
package app.callbacks.meter;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.GridRelayResponse;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterOneFragment;

// LiveData observers for GeneratorMeterOneFragment, picked by kind
public final class GeneratorMeterOneObserver implements Observer {

    public final int kind;
    public final GeneratorMeterOneFragment fragment;

    public GeneratorMeterOneObserver(GeneratorMeterOneFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        // Kind 0 expects a GridRelayResponse; every other kind takes a Boolean communication flag.
        // A value of the wrong type throws ClassCastException on delivery.
        switch (kind) {
            case 0: fragment.onGridRelayResponse((GridRelayResponse) value); break;
            default: fragment.onPcUsCommunicatingChanged((Boolean) value);
        }
    }
}
