/*
 * Forwards clicks on a BottomConnectOtherNetworkSheet to one of seven static handlers, selected by
 * an integer fixed at construction, passing the sheet and the clicked view unchanged.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.BottomConnectOtherNetworkSheet;

public final class ConnectNetworkSheetClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    /**
     * Held sheet handed as the first argument to whichever handler the id selects.
     */
    public final BottomConnectOtherNetworkSheet sheet;

    public ConnectNetworkSheetClickListener(BottomConnectOtherNetworkSheet bottomConnectOtherNetworkSheet, int id) {
        this.id = id;
        this.sheet = bottomConnectOtherNetworkSheet;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 through 5 pick the first six handlers in order; 6 and any value outside 0 to 5,
        // such as 7 or -1, fall to the seventh, so a new handler needs its own case before
        // default.
        switch (this.id) {
            case 0:
                BottomConnectOtherNetworkSheet.onFirstClick(this.sheet, view);
                return;
            case 1:
                BottomConnectOtherNetworkSheet.onSecondClick(this.sheet, view);
                return;
            case 2:
                BottomConnectOtherNetworkSheet.onThirdClick(this.sheet, view);
                return;
            case 3:
                BottomConnectOtherNetworkSheet.onFourthClick(this.sheet, view);
                return;
            case 4:
                BottomConnectOtherNetworkSheet.onFifthClick(this.sheet, view);
                return;
            case 5:
                BottomConnectOtherNetworkSheet.onSixthClick(this.sheet, view);
                return;
            default:
                BottomConnectOtherNetworkSheet.onSeventhClick(this.sheet, view);
                return;
        }
    }
}
