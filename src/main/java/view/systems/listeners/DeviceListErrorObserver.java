/*
 * Observes LiveData for DeviceListFragment and turns each emitted value into one of two dialogs.
 * Kind 0 casts the value to Boolean for the move-success dialog, and any other kind casts it to
 * the model Error type.
 */
package view.systems.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.DeviceListFragment;

public final class DeviceListErrorObserver implements Observer {
    public final int kind;
    public final DeviceListFragment fragment;

    public DeviceListErrorObserver(DeviceListFragment deviceListFragment, int i) {
        this.kind = i;
        this.fragment = deviceListFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                DeviceListFragment.showMoveSuccessDialog(this.fragment, (Boolean) obj);
                return;
            default:
                // The fully qualified name of the model Error type avoids a clash with
                // java.lang.Error.
                DeviceListFragment.showErrorDialog(this.fragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
        }
    }
}
