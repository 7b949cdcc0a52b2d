/*
 * Dispatches clicks to one of six static BottomOptionsSheet handlers chosen by an integer fixed at
 * construction, with the sheet and the clicked view passed straight through.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.BottomOptionsSheet;

public final class BottomOptionsClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    /**
     * Passed as the first argument to whichever handler the id selects; the reference is set once
     * and never replaced.
     */
    public final BottomOptionsSheet sheet;

    public BottomOptionsClickListener(BottomOptionsSheet bottomOptionsSheet, int id) {
        this.id = id;
        this.sheet = bottomOptionsSheet;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 through 4 select the first five handlers in order; 5 and any value outside 0 to 4
        // reach the sixth.
        switch (this.id) {
            case 0:
                BottomOptionsSheet.onFirstClick(this.sheet, view);
                return;
            case 1:
                BottomOptionsSheet.onSecondClick(this.sheet, view);
                return;
            case 2:
                BottomOptionsSheet.onThirdClick(this.sheet, view);
                return;
            case 3:
                BottomOptionsSheet.onFourthClick(this.sheet, view);
                return;
            case 4:
                BottomOptionsSheet.onFifthClick(this.sheet, view);
                return;
            default:
                BottomOptionsSheet.onSixthClick(this.sheet, view);
                return;
        }
    }
}
