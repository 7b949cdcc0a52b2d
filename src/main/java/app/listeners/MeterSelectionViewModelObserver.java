/*
 * Forwards observed changes to MeterSelectionFragment dispatch methods together with a
 * MeterSelectionViewModel captured at construction. This lets each handler act on the view model
 * as well as on the new value. The selector decides both the handler and how the untyped value is
 * cast.
 */
package app.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment;
import com.dalvaza.installer.view.systems.meter.MeterSelectionViewModel;

import java.util.Map;

public final class MeterSelectionViewModelObserver implements Observer {
    public final MeterSelectionFragment fragment;
    public final MeterSelectionViewModel viewModel;
    public final int selector;

    public MeterSelectionViewModelObserver(MeterSelectionFragment meterSelectionFragment, MeterSelectionViewModel meterSelectionViewModel, int i) {
        this.selector = i;
        this.fragment = meterSelectionFragment;
        this.viewModel = meterSelectionViewModel;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.selector;
        MeterSelectionFragment meterSelectionFragment = this.fragment;
        MeterSelectionViewModel meterSelectionViewModel = this.viewModel;
        // The value is a String for 0, a Map for 1, and a Boolean for 2 and any other value. The
        // fragment and view model go to every handler in that order, and a value of the wrong type
        // throws ClassCastException.
        switch (i) {
            case 0:
                MeterSelectionFragment.dispatchObservedStringTwo(meterSelectionFragment, meterSelectionViewModel, (String) obj);
                return;
            case 1:
                MeterSelectionFragment.dispatchObservedMap(meterSelectionFragment, meterSelectionViewModel, (Map) obj);
                return;
            case 2:
                MeterSelectionFragment.dispatchObservedBooleanTwo(meterSelectionFragment, meterSelectionViewModel, (Boolean) obj);
                return;
            default:
                MeterSelectionFragment.dispatchObservedBooleanThree(meterSelectionFragment, meterSelectionViewModel, (Boolean) obj);
                return;
        }
    }
}
