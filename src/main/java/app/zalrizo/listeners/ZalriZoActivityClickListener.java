/*
 * Routes clicks in a ZalriZoConfigActivity to one of eight static handlers on
 * ZalriZoConfigActivity, chosen by the id passed to the constructor. Each handler gets the held
 * activity and the clicked view. The id is final, so a view that needs a different handler needs a
 * new listener instance.
 */
package app.zalrizo.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigActivity;

public final class ZalriZoActivityClickListener implements View.OnClickListener {
    public final int id;
    public final ZalriZoConfigActivity activity;

    public ZalriZoActivityClickListener(ZalriZoConfigActivity zalriZoConfigActivity, int id) {
        this.id = id;
        this.activity = zalriZoConfigActivity;
    }

    @Override
    public final void onClick(View view) {
        int id = this.id;
        ZalriZoConfigActivity zalriZoConfigActivity = this.activity;
        // Ids 0 to 6 map in order to the first seven handlers, so id 6 calls onSeventhViewClicked.
        // Any other id, such as 7, 20 or -1, calls onEighthViewClicked.
        switch (id) {
            case 0:
                ZalriZoConfigActivity.onFirstViewClicked(zalriZoConfigActivity, view);
                return;
            case 1:
                ZalriZoConfigActivity.onSecondViewClicked(zalriZoConfigActivity, view);
                return;
            case 2:
                ZalriZoConfigActivity.onThirdViewClicked(zalriZoConfigActivity, view);
                return;
            case 3:
                ZalriZoConfigActivity.onFourthViewClicked(zalriZoConfigActivity, view);
                return;
            case 4:
                ZalriZoConfigActivity.onFifthViewClicked(zalriZoConfigActivity, view);
                return;
            case 5:
                ZalriZoConfigActivity.onSixthViewClicked(zalriZoConfigActivity, view);
                return;
            case 6:
                ZalriZoConfigActivity.onSeventhViewClicked(zalriZoConfigActivity, view);
                return;
            default:
                ZalriZoConfigActivity.onEighthViewClicked(zalriZoConfigActivity, view);
                return;
        }
    }
}
