/*
 * Dispatches clicks on a DevModeActivity to one of fourteen static handlers on DevModeActivity,
 * picked by the id given when the listener is built. Each handler receives the held activity and
 * the clicked view, so one listener class can be attached to many views as long as each gets its
 * own id.
 */
package app.devmode.listeners;

import android.view.View;

import com.dalvaza.installer.view.dev.DevModeActivity;

public final class DevModeActivityClickListener implements View.OnClickListener {
    public final int id;
    public final DevModeActivity activity;

    /**
     * The listener keeps a reference to the activity for as long as a view holds this listener.
     */
    public DevModeActivityClickListener(DevModeActivity devModeActivity, int id) {
        this.id = id;
        this.activity = devModeActivity;
    }

    @Override
    public final void onClick(View view) {
        int id = this.id;
        DevModeActivity devModeActivity = this.activity;
        // Ids 0 to 12 pick the first thirteen handlers in order, so id 12 calls
        // onThirteenthViewClicked. Every other value, 13 or more or below 0, calls
        // onFourteenthViewClicked.
        switch (id) {
            case 0:
                DevModeActivity.onFirstViewClicked(devModeActivity, view);
                return;
            case 1:
                DevModeActivity.onSecondViewClicked(devModeActivity, view);
                return;
            case 2:
                DevModeActivity.onThirdViewClicked(devModeActivity, view);
                return;
            case 3:
                DevModeActivity.onFourthViewClicked(devModeActivity, view);
                return;
            case 4:
                DevModeActivity.onFifthViewClicked(devModeActivity, view);
                return;
            case 5:
                DevModeActivity.onSixthViewClicked(devModeActivity, view);
                return;
            case 6:
                DevModeActivity.onSeventhViewClicked(devModeActivity, view);
                return;
            case 7:
                DevModeActivity.onEighthViewClicked(devModeActivity, view);
                return;
            case 8:
                DevModeActivity.onNinthViewClicked(devModeActivity, view);
                return;
            case 9:
                DevModeActivity.onTenthViewClicked(devModeActivity, view);
                return;
            case 10:
                DevModeActivity.onEleventhViewClicked(devModeActivity, view);
                return;
            case 11:
                DevModeActivity.onTwelfthViewClicked(devModeActivity, view);
                return;
            case 12:
                DevModeActivity.onThirteenthViewClicked(devModeActivity, view);
                return;
            default:
                DevModeActivity.onFourteenthViewClicked(devModeActivity, view);
                return;
        }
    }
}
