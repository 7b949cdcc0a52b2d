/*
 * Forwards two LiveData streams of the third generator meter screen to instance methods on the
 * stored fragment.
 */
package app.callbacks.meter;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterThreeFragment;

// LiveData observers for GeneratorMeterThreeFragment, picked by kind
public final class GeneratorMeterThreeObserver implements Observer {

    public final int kind;
    public final GeneratorMeterThreeFragment fragment;

    public GeneratorMeterThreeObserver(GeneratorMeterThreeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        // Kind 0 takes a Boolean state and every other kind takes a String result, so a wrong
        // pairing fails with ClassCastException on delivery.
        switch (kind) {
            case 0: fragment.onGeneratorStateChanged((Boolean) value); break;
            default: fragment.onGeneratorStatusResult((String) value);
        }
    }
}
