/*
 * Passes each observed value to one of four static handlers on a HemGatewayConnectivityFragment,
 * casting it to the type that the handler picked by the stored id expects.
 */
package ui.gatewayconnectivity;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.hems.data.room.HemsDeviceEntity;
import com.dalvaza.installer.view.systems.gatewayconnectivity.HemGatewayConnectivityFragment;

public final class HemGatewayObserver implements Observer {

    public final int id;
    public final HemGatewayConnectivityFragment fragment;

    // id selects which fragment handler the value is forwarded to
    public HemGatewayObserver(HemGatewayConnectivityFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onChanged(Object value) {
        // Ids 0, 1 and 2 expect a String and differ only in which handler runs; every other id
        // expects a HemsDeviceEntity, so a String reaching that branch throws ClassCastException.
        switch (this.id) {
            case 0:
                HemGatewayConnectivityFragment.g(this.fragment, (String)value);
                return;
            case 1:
                HemGatewayConnectivityFragment.d(this.fragment, (String)value);
                return;
            case 2:
                HemGatewayConnectivityFragment.h(this.fragment, (String)value);
                return;
            default:
                HemGatewayConnectivityFragment.e(this.fragment, (HemsDeviceEntity)value);
        }
    }
}
