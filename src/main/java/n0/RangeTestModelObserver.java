/*
 * Passes observed values to one of two static BottomRangeTestSheet handlers, each given the stored
 * sheet and view model along with the value cast to Boolean or String by the id.
 */
package n0;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.custom.BottomRangeTestSheet;
import com.dalvaza.installer.view.support.rangetest.RangeTestViewModel;

public final class RangeTestModelObserver implements Observer {

    // selects which handler receives the value and how it is cast
    public final int id;
    public final BottomRangeTestSheet sheet;
    public final RangeTestViewModel viewModel;

    public RangeTestModelObserver(BottomRangeTestSheet bottomRangeTestSheet, RangeTestViewModel rangeTestViewModel, int id) {
        this.id = id;
        this.sheet = bottomRangeTestSheet;
        this.viewModel = rangeTestViewModel;
    }

    @Override
    public final void onChanged(Object obj) {
        // Id 0 casts to Boolean; any other id casts to String, so the id must match the type the
        // observed source emits, or onChanged throws ClassCastException.
        switch (this.id) {
            case 0:
                BottomRangeTestSheet.onModelFlagChanged(this.sheet, this.viewModel, (Boolean) obj);
                return;
            default:
                BottomRangeTestSheet.onModelTextChanged(this.sheet, this.viewModel, (String) obj);
                return;
        }
    }
}
