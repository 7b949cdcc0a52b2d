/*
 * Passes each observed value to one of nine static handlers on a RangeTestFragment. The id fixed
 * at construction chooses both the handler and the type the untyped value is cast to, so an
 * observer works only with data whose values match its id's branch.
 */
package ui.dispatch;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.RangeTestDevice;
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment;

import java.util.ArrayList;

public final class RangeTestObserver implements Observer {

    public final int id;
    public final RangeTestFragment fragment;

    // id selects which fragment handler the value is forwarded to
    public RangeTestObserver(RangeTestFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onChanged(Object value) {
        // Expected types by id: 0 ArrayList, 1 to 3 and 7 Boolean, 4 String, 5 RangeTestDevice, 6
        // Integer, and every other id Integer; a mismatched value throws ClassCastException.
        switch (this.id) {
            case 0:
                RangeTestFragment.e(this.fragment, (ArrayList)value);
                return;
            case 1:
                RangeTestFragment.k(this.fragment, (Boolean)value);
                return;
            case 2:
                RangeTestFragment.u(this.fragment, (Boolean)value);
                return;
            case 3:
                RangeTestFragment.x(this.fragment, (Boolean)value);
                return;
            case 4:
                RangeTestFragment.l(this.fragment, (String)value);
                return;
            case 5:
                RangeTestFragment.n(this.fragment, (RangeTestDevice)value);
                return;
            case 6:
                RangeTestFragment.B(this.fragment, (Integer)value);
                return;
            case 7:
                RangeTestFragment.F(this.fragment, (Boolean)value);
                return;
            default:
                RangeTestFragment.d(this.fragment, (Integer)value);
        }
    }
}
