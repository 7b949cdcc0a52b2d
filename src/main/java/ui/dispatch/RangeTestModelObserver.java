/*
 * Passes each observed value, with the fragment and its RangeTestViewModel, to one of four static
 * handlers on RangeTestFragment, casting the value to the type the chosen handler takes. Both
 * references are captured at construction, so the handlers receive the same view model on every
 * update.
 */
package ui.dispatch;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.utils.service.RangeTestManager;
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestViewModel;

public final class RangeTestModelObserver implements Observer {

    public final int id;
    public final RangeTestFragment fragment;
    public final RangeTestViewModel viewModel;

    // id selects which fragment handler the value is forwarded to
    public RangeTestModelObserver(RangeTestFragment fragment, RangeTestViewModel viewModel, int id) {
        this.id = id;
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    public final void onChanged(Object value) {
        // Ids 0 and 1 expect a Boolean, id 2 a RangeTestTask and any other id a PermissionStatus;
        // a value of a different type throws ClassCastException at the cast.
        switch (this.id) {
            case 0:
                RangeTestFragment.j(this.fragment, this.viewModel, (Boolean)value);
                return;
            case 1:
                RangeTestFragment.z(this.fragment, this.viewModel, (Boolean)value);
                return;
            case 2:
                RangeTestFragment.h(this.fragment, this.viewModel, (RangeTestManager.Companion.RangeTestTask)value);
                return;
            default:
                RangeTestFragment.y(this.fragment, this.viewModel, (RangeTestManager.Companion.PermissionStatus)value);
        }
    }
}
