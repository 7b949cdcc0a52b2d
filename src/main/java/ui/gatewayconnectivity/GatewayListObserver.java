/*
 * Passes each observed value to one of four static handlers on a GatewayConnectivityListFragment,
 * casting it to the type taken by the handler the stored id selects.
 */
package ui.gatewayconnectivity;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.hems.data.room.HemsDeviceEntity;
import com.dalvaza.installer.view.systems.gatewayconnectivity.GatewayConnectivityListFragment;

public final class GatewayListObserver implements Observer {

    public final int id;
    public final GatewayConnectivityListFragment fragment;

    // id selects which fragment handler the value is forwarded to
    public GatewayListObserver(GatewayConnectivityListFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onChanged(Object value) {
        // Id 0 expects a Boolean, id 1 a HemsDeviceEntity, and id 2 and every id outside 0 to 2 a
        // String; a value of another type throws ClassCastException, while a null value passes
        // every cast.
        switch (this.id) {
            case 0:
                GatewayConnectivityListFragment.l(this.fragment, (Boolean)value);
                return;
            case 1:
                GatewayConnectivityListFragment.g(this.fragment, (HemsDeviceEntity)value);
                return;
            case 2:
                GatewayConnectivityListFragment.i(this.fragment, (String)value);
                return;
            default:
                GatewayConnectivityListFragment.d(this.fragment, (String)value);
        }
    }
}
