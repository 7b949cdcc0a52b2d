/*
 * Serves several unrelated click targets with one class by storing two untyped references and
 * letting the constructor's selector decide how to cast them. Cases 0 to 3 treat the owner as a
 * SelroBexFragment and the payload as a layout binding or an AP-mode info object. Case 4 and the
 * default reuse the same fields for other owners and payloads.
 */
package app.selrobex.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.dalvaza.installer.core.data.envoy.EnvoyInfoForAPModeUI;
import com.dalvaza.installer.databinding.LayoutSelroBexNonApModeBinding;
import com.dalvaza.installer.databinding.LayoutSelroBexOptionsBinding;
import com.dalvaza.installer.databinding.LayoutSetWifiApModeBinding;
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;
import com.dalvaza.installer.view.systems.selrobex.EnvoyNetworkConnectAdapter;
import com.dalvaza.installer.view.systems.selrobex.EnvoyNetworkConnectionList;
import com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment;

import kotlin.jvm.functions.Function1;

public final class SelroBexBindingClickListener
        implements View.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final Object owner;
    /**
     * Its meaning depends on the selector: selector 4 needs an EnvoyNetworkConnectionList here and
     * a Function1 as owner, while the default needs an IqGatewayBreakerLocationCheckFragment here
     * and an AlertDialog as owner.
     */
    public final Object payload;

    // Initialization
    public SelroBexBindingClickListener(Object owner, Object payload, int selector) {
        this.$$selector = selector;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View it) {
        // Casts happen at click time, not at construction, so an owner or payload of the wrong
        // type only fails with ClassCastException when the view is clicked.
        switch ($$selector) {
        case 0: SelroBexFragment.onNonApModeOptionClick((SelroBexFragment) owner, (LayoutSelroBexNonApModeBinding) payload, it); break;
        case 1: SelroBexFragment.onConnectivityOptionClick((SelroBexFragment) owner, (LayoutSelroBexOptionsBinding) payload, it); break;
        case 2: SelroBexFragment.onApModeInfoClick((SelroBexFragment) owner, (EnvoyInfoForAPModeUI) payload, it); break;
        case 3: SelroBexFragment.onSetWifiApModeClick((SelroBexFragment) owner, (LayoutSetWifiApModeBinding) payload, it); break;
        case 4: EnvoyNetworkConnectAdapter.EnvoyNetworkConnectHolder.handleJoinClick((Function1) owner, (EnvoyNetworkConnectionList) payload, it); break;
        default: IqGatewayBreakerLocationCheckFragment.onBreakerLocationDialogClick((AlertDialog) owner, (IqGatewayBreakerLocationCheckFragment) payload, it); break;
        }
    }
}
