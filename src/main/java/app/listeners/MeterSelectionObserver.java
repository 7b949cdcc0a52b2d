/*
 * Passes each observed change to a MeterSelectionFragment dispatch method, casting the value to
 * the type that method takes. The selector chosen at construction fixes both the method and the
 * cast, so an instance must be attached only to a source that emits that type. Otherwise the first
 * update throws ClassCastException.
 */
package app.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.envoy.MeterResponse;
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment;

public final class MeterSelectionObserver implements Observer {
    public final MeterSelectionFragment fragment;
    public final int selector;

    public MeterSelectionObserver(MeterSelectionFragment meterSelectionFragment, int i) {
        this.selector = i;
        this.fragment = meterSelectionFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.selector;
        MeterSelectionFragment meterSelectionFragment = this.fragment;
        // The value is a Boolean for 0 and 1, a String for 2, and a MeterResponse for 3, 4 and any
        // other value. Selectors 3, 4 and the default reach the One, Three and Two handlers
        // respectively, and a null update reaches the handler as null.
        switch (i) {
            case 0:
                MeterSelectionFragment.dispatchObservedBooleanFour(meterSelectionFragment, (Boolean) obj);
                return;
            case 1:
                MeterSelectionFragment.dispatchObservedBooleanOne(meterSelectionFragment, (Boolean) obj);
                return;
            case 2:
                MeterSelectionFragment.dispatchObservedStringOne(meterSelectionFragment, (String) obj);
                return;
            case 3:
                MeterSelectionFragment.dispatchObservedMeterResponseOne(meterSelectionFragment, (MeterResponse) obj);
                return;
            case 4:
                MeterSelectionFragment.dispatchObservedMeterResponseThree(meterSelectionFragment, (MeterResponse) obj);
                return;
            default:
                MeterSelectionFragment.dispatchObservedMeterResponseTwo(meterSelectionFragment, (MeterResponse) obj);
                return;
        }
    }
}
