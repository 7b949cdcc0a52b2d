/*
 * Connects a lifecycle Observer to IntegratorGatewayDetailsFragment. Each instance is tagged by a
 * selector, casts the emitted value to the type its handler expects and passes it on with the
 * fragment. Seven handlers cover the marker flag, gateway data and info, restart state, two log
 * statuses and a ZalleRio resource.
 */
package app.integrator.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.integratorgateway.IntegratorGatewayData;
import com.dalvaza.installer.integratorgateway.IntegratorGatewayDetailsFragment;
import com.dalvaza.installer.model.data.IntegratorGatewayInfoFromEnlighten;
import com.dalvaza.installer.view.systems.zallerio.SvmZalleRioResource;

public final class IntegratorGatewayObserver implements Observer {
    /**
     * Selects which observer callback of the fragment is called (0-5, anything else uses the last one).
     */
    public final int selector;
    public final IntegratorGatewayDetailsFragment fragment;

    public IntegratorGatewayObserver(IntegratorGatewayDetailsFragment integratorGatewayDetailsFragment, int i) {
        this.selector = i;
        this.fragment = integratorGatewayDetailsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.selector;
        IntegratorGatewayDetailsFragment integratorGatewayDetailsFragment = this.fragment;
        // Cases 0 and 3 both take Boolean, and 4 and 5 both take String, so swapping those
        // selectors would still compile and run but would send values to the wrong handler.
        switch (i) {
            case 0:
                IntegratorGatewayDetailsFragment.onCreateMarkerChanged(integratorGatewayDetailsFragment, (Boolean) obj);
                return;
            case 1:
                IntegratorGatewayDetailsFragment.onGatewayDataChanged(integratorGatewayDetailsFragment, (IntegratorGatewayData) obj);
                return;
            case 2:
                IntegratorGatewayDetailsFragment.onGatewayInfoChanged(integratorGatewayDetailsFragment, (IntegratorGatewayInfoFromEnlighten) obj);
                return;
            case 3:
                IntegratorGatewayDetailsFragment.onGatewayRestartingChanged(integratorGatewayDetailsFragment, (Boolean) obj);
                return;
            case 4:
                IntegratorGatewayDetailsFragment.onSupportLogStatusChanged(integratorGatewayDetailsFragment, (String) obj);
                return;
            case 5:
                IntegratorGatewayDetailsFragment.onCloudConnectionLogStatusChanged(integratorGatewayDetailsFragment, (String) obj);
                return;
            default:
                // Reached by selector 6 and by any value outside 0 to 5.
                IntegratorGatewayDetailsFragment.onZalleRioChanged(integratorGatewayDetailsFragment, (SvmZalleRioResource) obj);
                return;
        }
    }
}
