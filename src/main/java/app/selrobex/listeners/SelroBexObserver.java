/*
 * Dispatches observed values to twenty-four static SelroBexFragment handlers from one Observer
 * class, so each observed source gets its own instance with a distinct selector set in the
 * constructor. Each handler receives the fragment and the new value cast to its parameter type.
 * The values cover loading text, connection flags, Wi-Fi, Ethernet, cellular and AP-mode results,
 * errors and interface lists.
 */
package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.CellularResponse;
import com.dalvaza.installer.model.data.EnvoyDiscoveryData;
import com.dalvaza.installer.model.data.envoy.CurrentNetwork;
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse;
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;

import java.util.List;

import kotlin.Pair;

public final class SelroBexObserver
        implements Observer
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final SelroBexFragment fragment;

    // Initialization
    public SelroBexObserver(SelroBexFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // The selector must match the type its source emits. For example, an instance built with 3
        // casts to Pair, so attaching it to a Boolean source throws ClassCastException on the
        // first non-null update.
        switch ($$selector) {
        case 0: SelroBexFragment.onLoadingMessageChanged(fragment, (String) it); break;
        case 1: SelroBexFragment.onPhoneEnvoyConnectedChanged(fragment, (Boolean) it); break;
        case 2: SelroBexFragment.onWifiEnabledChanged(fragment, (Boolean) it); break;
        // Cases 3, 4, 7 and 15 all receive a raw Pair, for the Wi-Fi connect, AP mode, Ethernet
        // and network switch results. Component types are not checked at the cast.
        case 3: SelroBexFragment.onWifiConnectResult(fragment, (Pair) it); break;
        case 4: SelroBexFragment.onApModeResult(fragment, (Pair) it); break;
        case 5: SelroBexFragment.onCellularInfoChanged(fragment, (CellularResponse) it); break;
        case 6: SelroBexFragment.onEnvoyDiscovered(fragment, (EnvoyDiscoveryData) it); break;
        case 7: SelroBexFragment.onEthernetResult(fragment, (Pair) it); break;
        case 8: SelroBexFragment.onLoadingChanged(fragment, (Boolean) it); break;
        case 9: SelroBexFragment.onApiErrorMessage(fragment, (String) it); break;
        case 10: SelroBexFragment.onSuccessMessage(fragment, (String) it); break;
        // The List cast is raw, so element types are not checked here; the same holds in the
        // default case.
        case 11: SelroBexFragment.onWifiNetworksChanged(fragment, (List) it); break;
        case 12: SelroBexFragment.onWirelessResponse(fragment, (EnvoyWirelessResponse) it); break;
        case 13: SelroBexFragment.onApModeEnabledChanged(fragment, (Boolean) it); break;
        case 14: SelroBexFragment.onEthernetConnectedChanged(fragment, (Boolean) it); break;
        case 15: SelroBexFragment.onNetworkSwitchResult(fragment, (Pair) it); break;
        case 16: SelroBexFragment.onCellularConnectedChanged(fragment, (Boolean) it); break;
        case 17: SelroBexFragment.onDisconnectComplete(fragment, (Boolean) it); break;
        // The fully qualified name is needed because a bare Error would resolve to
        // java.lang.Error.
        case 18: SelroBexFragment.onErrorObserved(fragment, (com.dalvaza.installer.model.data.Error) it); break;
        case 19: SelroBexFragment.onScanComplete(fragment, (Boolean) it); break;
        case 20: SelroBexFragment.onErrorMessageChanged(fragment, (String) it); break;
        case 21: SelroBexFragment.onCurrentNetworkChanged(fragment, (CurrentNetwork) it); break;
        case 22: SelroBexFragment.onProvisionStatusChanged(fragment, (Boolean) it); break;
        // Selector 23 and every out-of-range value, such as 24 or -1, reach the interfaces handler
        // with the value cast to a raw List.
        default: SelroBexFragment.onInterfacesChanged(fragment, (List) it); break;
        }
    }
}
