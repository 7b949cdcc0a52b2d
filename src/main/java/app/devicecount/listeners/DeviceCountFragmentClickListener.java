/*
 * Turns one View.OnClickListener class into several click handlers for a DeviceCountFragment. The
 * int given at construction picks which static handler on DeviceCountFragment receives each click,
 * along with the held fragment and the clicked view. Both fields are final, so a listener keeps
 * the same route for its whole life.
 */
package app.devicecount.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment;

public final class DeviceCountFragmentClickListener implements View.OnClickListener {
    public final int id;
    public final DeviceCountFragment fragment;

    public DeviceCountFragmentClickListener(DeviceCountFragment deviceCountFragment, int id) {
        this.id = id;
        this.fragment = deviceCountFragment;
    }

    @Override
    public final void onClick(View view) {
        int id = this.id;
        DeviceCountFragment deviceCountFragment = this.fragment;
        // Ids 0 to 5 map one-to-one to the first six handlers. Any other value, such as 6, 42 or
        // -1, falls to the default.
        switch (id) {
            case 0:
                DeviceCountFragment.onFirstViewClicked(deviceCountFragment, view);
                return;
            case 1:
                DeviceCountFragment.onSecondViewClicked(deviceCountFragment, view);
                return;
            case 2:
                DeviceCountFragment.onThirdViewClicked(deviceCountFragment, view);
                return;
            case 3:
                DeviceCountFragment.onFourthViewClicked(deviceCountFragment, view);
                return;
            case 4:
                DeviceCountFragment.onFifthViewClicked(deviceCountFragment, view);
                return;
            case 5:
                DeviceCountFragment.onSixthViewClicked(deviceCountFragment, view);
                return;
            default:
                DeviceCountFragment.onSeventhViewClicked(deviceCountFragment, view);
                return;
        }
    }
}
