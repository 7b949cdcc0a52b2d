/*
 * Delivers observed values to a BottomRangeTestSheet, casting each to String or SystemsListData
 * according to the fixed integer and calling the matching static handler.
 */
package n0;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.SystemsListData;
import com.dalvaza.installer.view.custom.BottomRangeTestSheet;

public final class RangeTestSheetObserver implements Observer {

    // selects which handler receives the value and how it is cast
    public final int id;
    public final BottomRangeTestSheet sheet;

    public RangeTestSheetObserver(BottomRangeTestSheet bottomRangeTestSheet, int id) {
        this.id = id;
        this.sheet = bottomRangeTestSheet;
    }

    @Override
    public final void onChanged(Object obj) {
        // Id 0 expects a String, any other id a SystemsListData; a value of the other type throws
        // ClassCastException.
        switch (this.id) {
            case 0:
                BottomRangeTestSheet.onTextChanged(this.sheet, (String) obj);
                return;
            default:
                BottomRangeTestSheet.onSystemsListChanged(this.sheet, (SystemsListData) obj);
                return;
        }
    }
}
