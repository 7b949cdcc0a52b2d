/*
 * Routes values from LiveData streams to handlers of an EnvoyBleConnectivityFragment. One observer
 * instance is registered per stream with a fixed kind, and each emitted value is cast to the type
 * that kind expects before the fragment handler runs. Instances share nothing but the fragment
 * reference.
 */
package app.ble.ui;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.ble.communication.PermissionStatus;
import com.dalvaza.installer.view.systems.selrobex.configurewifissidoverble.EnvoyBleConnectivityFragment;

/**
 * Observer for the LiveData streams of {@link EnvoyBleConnectivityFragment}.
 * Forwards each value to the fragment's static handler selected by {@code kind}.
 *
 * <p>Kinds: 0 = updateBleStatus, 1 = handlePermissionStatus,
 * 2 = showMessage, other = updateEnvoyState.</p>
 */
public final class EnvoyBleConnectivityObserver implements Observer {
    public final int kind;
    public final EnvoyBleConnectivityFragment fragment;

    public EnvoyBleConnectivityObserver(EnvoyBleConnectivityFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        // Any kind above 2, or a negative one, falls to updateEnvoyState. A value of the wrong
        // type for the kind throws ClassCastException, while null passes the cast unchanged.
        switch (kind) {
            case 0:
                EnvoyBleConnectivityFragment.updateBleStatus(this.fragment, (Boolean) value);
                break;
            case 1:
                EnvoyBleConnectivityFragment.handlePermissionStatus(this.fragment, (PermissionStatus[]) value);
                break;
            case 2:
                EnvoyBleConnectivityFragment.showMessage(this.fragment, (String) value);
                break;
            default:
                EnvoyBleConnectivityFragment.updateEnvoyState(this.fragment, (String) value);
                break;
        }
    }
}
