/*
 * Routes dialog button presses for a DeviceCountFragment to one of three static handlers, chosen
 * by the id fixed at construction. The dialog and the pressed button's which value are passed on
 * unchanged.
 */
package app.devicecount.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment;
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment$displayDataInUI$1$6;

public final class DeviceCountFragmentDialogListener implements DialogInterface.OnClickListener {
    public final int id;
    public final DeviceCountFragment fragment;

    public DeviceCountFragmentDialogListener(DeviceCountFragment deviceCountFragment, int id) {
        this.id = id;
        this.fragment = deviceCountFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int id = this.id;
        DeviceCountFragment deviceCountFragment = this.fragment;
        switch (id) {
            case 0:
                DeviceCountFragment.onFirstDialogClick(deviceCountFragment, dialogInterface, which);
                return;
            case 1:
                DeviceCountFragment.onSecondDialogClick(deviceCountFragment, dialogInterface, which);
                return;
            // Every id other than 0 or 1 lands here, and this branch calls a handler on
            // DeviceCountFragment$displayDataInUI$1$6 rather than on the fragment class.
            default:
                DeviceCountFragment$displayDataInUI$1$6.onDialogClick(deviceCountFragment, dialogInterface, which);
                return;
        }
    }
}
