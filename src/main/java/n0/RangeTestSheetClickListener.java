/*
 * Forwards a view click to one of two static BottomRangeTestSheet handlers chosen by an integer
 * fixed at construction, passing the held sheet and the clicked view.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.BottomRangeTestSheet;

public final class RangeTestSheetClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final BottomRangeTestSheet sheet;

    public RangeTestSheetClickListener(BottomRangeTestSheet bottomRangeTestSheet, int id) {
        this.id = id;
        this.sheet = bottomRangeTestSheet;
    }

    @Override
    public final void onClick(View view) {
        // Only id 0 reaches the first handler; every other value reaches the second.
        switch (this.id) {
            case 0:
                BottomRangeTestSheet.onFirstClick(this.sheet, view);
                return;
            default:
                BottomRangeTestSheet.onSecondClick(this.sheet, view);
                return;
        }
    }
}
